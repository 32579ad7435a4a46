package com.talnelia.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Toast;

import com.talnelia.bookstore.xml.BooksManager;
import com.talnelia.db.DBManager;
import com.talnelia.reading.ReadingActivity;
import com.talnelia.util.PathUtil;
import com.quavetor.talnelia.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The store's start: tabs bookshelf (borrowed books, from DBManager), textbooks, recommended and store
 * (pages from BooksManager), and a button to the keyword search. Started by the launcher or by the
 * learning app with the extras userId, enc and org, kept for the single sign-on of a borrow.
 * Pages load on worker threads; the list changes only in handler, on the main thread.
 */
public class BookStoreActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/** The book that BookOpenActivity shows. */
	public static Book curBook;

	private static final int MSG_PAGE = 1;
	private static final int MSG_SHELF = 2;

	private XListView mListView;
	private BooksAdapter mAdapter;
	private List<Book> items = new ArrayList<Book>();
	private final int pageSize = 20;
	private int pageNum = 1;
	/** Counts loads: a page that arrives after a newer load started is dropped. */
	private int loadNo = 0;
	private boolean editing;

	int ids[] = new int[] { R.id.bookshelf, R.id.books_jc, R.id.books_store, R.id.books_tj };
	int barids[] = new int[] { R.id.books_bar_bottom_0, R.id.books_bar_bottom_1, R.id.books_bar_bottom_2,
			R.id.books_bar_bottom_4 };
	int typeMenuPos = R.id.books_jc;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		PathUtil.init(this);
		BookStoreAPI.init(this);
		Intent intent = getIntent();
		BookStoreAPI.setLogin(intent.getStringExtra("userId"), intent.getStringExtra("enc"),
				intent.getStringExtra("org"));
		BorrowProcess.initApp(this);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.search).setOnClickListener(this);
		findViewById(R.id.edit_book).setOnClickListener(this);
		selectTab(R.id.books_jc);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A borrow or a return may have changed the shelf while another screen showed.
		if (typeMenuPos == R.id.bookshelf) {
			onRefresh();
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.arg1 != loadNo) {
				return;
			}
			List<Book> books = (List<Book>) msg.obj;
			if (msg.what == MSG_SHELF || pageNum == 1) {
				items = books;
				mAdapter = new BooksAdapter(BookStoreActivity.this, items);
				if (msg.what == MSG_SHELF) {
					mAdapter.setShelfState();
					mAdapter.setShelfEditState(editing);
				}
				mListView.setAdapter(mAdapter);
			} else {
				items.addAll(books);
				mAdapter.notifyDataSetChanged();
			}
			// pageNum advances only on a non-empty page, so an empty page is asked for again next time.
			if (msg.what == MSG_PAGE && !books.isEmpty()) {
				pageNum++;
			}
			mListView.setTotalNum(msg.what == MSG_SHELF ? items.size() : msg.arg2);
			mListView.stopRefresh();
			mListView.stopLoadMore();
			mListView.setRefreshTime(getString(R.string.xlistview_header_last_time));
			if (items.isEmpty()) {
				Toast.makeText(BookStoreActivity.this, R.string.empty_search_result, Toast.LENGTH_LONG).show();
			}
		}
	};

	private void selectTab(int id) {
		typeMenuPos = id;
		for (int i = 0; i < ids.length; i++) {
			findViewById(barids[i]).setVisibility(ids[i] == id ? View.VISIBLE : View.INVISIBLE);
			findViewById(ids[i]).setSelected(ids[i] == id);
		}
		findViewById(R.id.edit_book).setVisibility(id == R.id.bookshelf ? View.VISIBLE : View.GONE);
		onRefresh();
	}

	@Override
	public void onRefresh() {
		pageNum = 1;
		load();
	}

	@Override
	public void onLoadMore() {
		load();
	}

	/** Loads the current tab's next page (or the shelf) on a worker thread. */
	private void load() {
		final int no = ++loadNo;
		final int tab = typeMenuPos;
		final int page = pageNum;
		new Thread() {
			@Override
			public void run() {
				List<Book> books;
				int total = 0;
				if (tab == R.id.bookshelf) {
					books = DBManager.getInstance(BookStoreActivity.this).getBooks();
				} else {
					BooksManager bm = BooksManager.getInstances();
					synchronized (bm) {
						if (tab == R.id.books_tj) {
							books = bm.getTuiJianBooks(page, pageSize);
						} else if (tab == R.id.books_store) {
							books = bm.getBooks(page, pageSize, 1);
						} else {
							books = bm.getJiaoCaiBooks(page, pageSize);
						}
						total = bm.totalSize;
					}
				}
				handler.obtainMessage(tab == R.id.bookshelf ? MSG_SHELF : MSG_PAGE, no, total,
						books == null ? new ArrayList<Book>() : books).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		case R.id.search:
			startActivity(new Intent(this, SearchActivity.class));
			break;
		case R.id.edit_book:
			editing = !editing;
			if (mAdapter != null && typeMenuPos == R.id.bookshelf) {
				mAdapter.setShelfEditState(editing);
			}
			break;
		default:
			editing = false;
			selectTab(v.getId());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the list's pull-down header.
		int idx = position - 1;
		if (idx < 0 || idx >= items.size()) {
			return;
		}
		if (typeMenuPos == R.id.bookshelf) {
			Intent intent = new Intent(this, ReadingActivity.class);
			intent.putExtra("bookid", items.get(idx).getId());
			startActivity(intent);
		} else {
			curBook = items.get(idx);
			startActivity(new Intent(this, BookOpenActivity.class));
		}
	}
}
