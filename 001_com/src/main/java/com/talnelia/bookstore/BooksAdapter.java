/*
 * Feeds a list of Book objects to an AdapterView, as plain list rows or, once setShelfState is
 * called, as shelf cells with the borrow button hidden and a delete badge that shows in edit
 * state. Each cover comes first from the Book's cached bitmap, then from its <id>.jpg file, then
 * from a background GetBookCover download. The cover view's tag holds the Book it is bound to, so
 * a late download only paints a view still showing that book. A confirmed delete returns the loan
 * and removes files on a worker thread, while the database row and list entry go at once.
 */
package com.talnelia.bookstore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnelia.db.DBManager;
import com.talnelia.util.ImageUtils;
import com.talnelia.util.PathUtil;
import com.quavetor.talnelia.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class BooksAdapter extends BaseAdapter implements View.OnClickListener{

	/**
	 * Held by reference, not copied, so onClick's removals change the caller's list too; a null
	 * list shows as zero rows.
	 */
	private List<Book> books;
	private Activity context;
	/**
	 * Call setShelfState before any row is built: views inflated from list_item have no del
	 * holder, and recycled views keep the layout they were first inflated with.
	 */
	private boolean isShelf = false;
	private boolean isEditState;
	
	public BooksAdapter(Activity context, List<Book> books) {
		this.context = context;
		this.books = books;
	}
	@Override
	public int getCount() {
		return books == null ? 0 : books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if(convertView == null) {
			holder = new ItemHolder();
			if(isShelf) {
				convertView = context.getLayoutInflater().inflate(R.layout.gride_item, null);
				holder.del = (ImageView) convertView.findViewById(R.id.del);
			} else {
				convertView = context.getLayoutInflater().inflate(R.layout.list_item, null);
			}
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.creater = (TextView) convertView.findViewById(R.id.auther);
			holder.publisher = (TextView) convertView.findViewById(R.id.publisher);
			holder.borrow = (Button) convertView.findViewById(R.id.borrow);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			convertView.setTag(holder);
		}
		holder = (ItemHolder) convertView.getTag();
		if(isShelf) {
			if(isEditState)
				holder.del.setVisibility(View.VISIBLE);
			else
				holder.del.setVisibility(View.GONE);
			holder.borrow.setVisibility(View.GONE);
			// The position is set again on each bind because recycled cells move between
			// positions; onClick reads it back from this tag.
			holder.del.setOnClickListener(this);
			holder.del.setTag(position);
		}
		Book book = books.get(position);
		holder.name.setText(book.getName());
		holder.creater.setText(book.getAuther());
		holder.publisher.setText(book.getPuhlisher());
		// Binds the cover view to this book so GetBookCover can tell whether the view was recycled
		// before its download finished.
		holder.cover.setTag(book);
		if(book.getCover() != null)
			holder.cover.setImageBitmap(book.getCover());
		else {
			// For a book with id "7" this reads 7.jpg from bookDir("7"); a hit is kept on the Book
			// so later binds skip the disk read.
			String coverPath = PathUtil.bookDir(book.getId(), book.getId() + ".jpg").getAbsolutePath();
			book.setCover(ImageUtils.readBitmap(coverPath));
			holder.cover.setImageBitmap(book.getCover());
			if(book.getCover() == null) {
				holder.cover.setImageBitmap(null);
				new GetBookCover(book, holder.cover).execute();
			}
		}
		return convertView;
	}
	
	public void setShelfState() {
		isShelf = true;
	}
	
	private class ItemHolder{
		public TextView name;
		public TextView creater;
		public TextView publisher;
		public Button borrow;
		public ImageView cover;
		public ImageView del;
	}
	
	/**
	 * Downloads one cover off the UI thread and stores it on the Book; in shelf mode it also
	 * writes it to <id>.jpg so the next bind finds it on disk.
	 */
	private class GetBookCover extends AsyncTask<Integer, Integer, Integer> {
		private Book book;
		private ImageView cover;
		
		public GetBookCover(Book book, ImageView cover) {
			this.book = book;
			this.cover = cover;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Skips painting when the view's tag is now a different Book, which happens when the
			// row was recycled while the download ran.
			if(this.cover != null && this.cover.getTag() == this.book && this.book.getCover() != null) {
				this.cover.setImageBitmap(this.book.getCover());
			}
		}
		
		@Override
		protected Integer doInBackground(Integer... params) {
			this.book.setCover(getCover(this.book.getCoverUrl()));
			if(isShelf && book.getCover() != null) {
				String bookId = book.getId();
				try {
					ImageUtils.saveMyBitmap(PathUtil.bookDir(bookId, bookId+".jpg").getAbsolutePath(), book.getCover());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return 0;
		}
	}

	@Override
	public void onClick(final View v) {
        switch (v.getId()) {
        	case R.id.del:
        		new AlertDialog.Builder(context).setTitle("提示").setMessage("确认删除图书？")
    			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog1, int which) {
    					// Read when the user confirms, so it is the position the badge was last
    					// bound to.
    					final int position = (Integer) v.getTag();
    					final Book book = books.get(position);
    					final File cvxFile = PathUtil.bookDir(book.getId(), book.getId() + ".cvx");
    					// The return request is network I/O, so it runs on its own thread, and
    					// delBookFile waits for it there, because the return request is built from
    					// the .cvx voucher that delBookFile removes.
    					new Thread() {
    						@Override
    						public void run() {
    							BorrowProcess.returnBook(cvxFile.getAbsolutePath());
    							delBookFile(book);
    						}
    					}.start();
    					// Runs on the UI thread at once without waiting for the return thread, so
    					// the shelf updates even if the return request fails.
    					DBManager.getInstance(context).delBook(book);
    					books.remove(position);
    					notifyDataSetChanged();
    				}
    			}).setNegativeButton("返回", new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int which) {}
    				}).show();
        		break;
		}
	}
	
	/**
	 * Removes the .cebx, .cvx and .jpg files for the book, skipping any that are absent.
	 */
	private void delBookFile(Book book) {
		File cebxFile = PathUtil.bookDir(book.getId(), book.getId() + ".cebx");
		File cvxFile = PathUtil.bookDir(book.getId(), book.getId() + ".cvx");
		File coverFile = PathUtil.bookDir(book.getId(), book.getId() + ".jpg");
		if(cebxFile.exists())
		  cebxFile.delete();
		if(cvxFile.exists())
		  cvxFile.delete();
		if(coverFile.exists())
		  coverFile.delete();
	}
	
	/**
	 * Returns null for an empty or null URL, a non-200 status, an undecodable body or any
	 * exception; a null URL throws inside the try and is caught like the rest. Connect and read
	 * timeouts are 20 seconds each.
	 */
	public Bitmap getCover(String coverUrl) {
		HttpClient httpclient = null;
		HttpGet httpRequest = null;
		try{
			if (coverUrl.length() <= 0){
				return null;
			}
			httpRequest = new HttpGet(coverUrl);
			httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 20000);
			HttpResponse response = httpclient.execute(httpRequest);
			Bitmap bmp = null;
			if (response.getStatusLine().getStatusCode() == 200){
				HttpEntity entity = response.getEntity();
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				InputStream instream = bufHttpEntity.getContent();
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bmp = BitmapFactory.decodeStream(instream, null, opt);
				instream.close();
			}
			return bmp;
		} catch (Exception e) {
			if (httpRequest != null){
				httpRequest.abort();
			}
			e.printStackTrace();
		} finally {
			if (httpclient != null){
				// Each call builds its own client, so its connection manager is shut down here on
				// every path.
				httpclient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
	/**
	 * Re-binds all rows so the delete badges show or hide at once.
	 */
	public void setShelfEditState(boolean state) {
		isEditState = state;
		this.notifyDataSetChanged();
	}
}
