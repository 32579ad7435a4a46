/*
 * Shows the book picked in the store (the static BookStoreActivity.curBook) and lets the user
 * borrow or read it. A borrow runs on a worker thread that hands uiHandler to BorrowProcess, and
 * progress values and a final done message come back through that handler on the main thread.
 * Whether the book counts as borrowed is judged only by its content and voucher files in the book
 * folder. The buttons therefore show "Read" or "Borrow" from the disk state, both when the screen
 * opens and after each borrow.
 */
package com.talnelia.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talnelia.reading.ReadingActivity;
import com.talnelia.util.ImageUtils;
import com.talnelia.util.PathUtil;
import com.quavetor.talnelia.R;

/**
 * Details of BookStoreActivity.curBook. "Borrow" runs BorrowProcess.startBorrow on a worker thread with
 * its progress; the borrow succeeded when the book file and its voucher are there afterwards, and then
 * "Read" opens the book.
 */
public class BookOpenActivity extends Activity implements View.OnClickListener {
	/** Sent after startBorrow returns. */
	private static final int MSG_DONE = 1000;

	private Book book;
	private Button borrow;
	private Button open;
	private ProgressBar progress;
	private TextView tips;

	private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Any what from 0 to 100 is taken as a progress value; MSG_DONE is 1000, outside that
			// range, so the two never mix.
			if (msg.what >= 0 && msg.what <= 100) {
				progress.setProgress(msg.what);
			} else if (msg.what == MSG_DONE) {
				progress.setVisibility(View.GONE);
				// Success is read from the files on disk, not from startBorrow, so a borrow that
				// returns without writing both files shows the voucher error.
				boolean ok = borrowed();
				showButtons();
				tips.setText(ok ? R.string.btn_book_deatail_read : R.string.error_download_voucherfile);
				Toast.makeText(BookOpenActivity.this, tips.getText(), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.book_open);
		book = BookStoreActivity.curBook;
		// With no picked book there is nothing to show, so the screen closes at once, and the
		// return keeps the view setup below from running.
		if (book == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.bookname)).setText(book.getName());
		((TextView) findViewById(R.id.author_text_id)).setText(book.getAuther());
		((TextView) findViewById(R.id.publisher)).setText(book.getPuhlisher());
		((TextView) findViewById(R.id.time_text_id)).setText(book.getPublishDate());
		((TextView) findViewById(R.id.content_text_id)).setText(book.getAbstractInfo());
		Bitmap cover = book.getCover();
		// With no cover in memory, the JPEG saved in the book's folder is tried; if none is there,
		// readBitmap gives null and the image stays empty.
		if (cover == null) {
			cover = ImageUtils.readBitmap(PathUtil.bookDir(book.getId(), book.getId() + ".jpg").getAbsolutePath());
		}
		((ImageView) findViewById(R.id.cover)).setImageBitmap(cover);
		borrow = (Button) findViewById(R.id.borrow);
		open = (Button) findViewById(R.id.open);
		progress = (ProgressBar) findViewById(R.id.progress);
		tips = (TextView) findViewById(R.id.tips);
		borrow.setOnClickListener(this);
		open.setOnClickListener(this);
		findViewById(R.id.btn_title_back).setOnClickListener(this);
		showButtons();
	}

	/**
	 * True only when both the .cebx book file and the .cvx voucher exist in the book's folder,
	 * which bookDir creates when missing.
	 */
	private boolean borrowed() {
		return PathUtil.bookDir(book.getId(), book.getId() + ".cebx").exists()
				&& PathUtil.bookDir(book.getId(), book.getId() + ".cvx").exists();
	}

	private void showButtons() {
		boolean ok = borrowed();
		open.setVisibility(ok ? View.VISIBLE : View.GONE);
		borrow.setVisibility(ok ? View.GONE : View.VISIBLE);
		// Re-enables Borrow, which onClick disables for as long as a borrow runs.
		borrow.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.borrow:
			// Disabled so a second tap cannot start another borrow thread while this one runs.
			borrow.setEnabled(false);
			progress.setProgress(0);
			progress.setVisibility(View.VISIBLE);
			tips.setText(R.string.downloading);
			new Thread() {
				@Override
				public void run() {
					BorrowProcess.init().startBorrow(getApplicationContext(), book, uiHandler);
					// Sent after startBorrow returns, whatever its outcome, so the handler always
					// hides the progress and updates the buttons.
					uiHandler.sendEmptyMessage(MSG_DONE);
				}
			}.start();
			break;
		case R.id.open:
			Intent intent = new Intent(this, ReadingActivity.class);
			intent.putExtra("bookid", book.getId());
			startActivity(intent);
			break;
		case R.id.btn_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
