/*
 * Searches books through BooksManager page by page in a pull-to-refresh list, and can instead show
 * all books from DBManager as a shelf. Loads run on worker threads and send results to handler on
 * the main thread. Message 1 shows a fresh search list, 2 shows the shelf, and 3 appends one
 * fetched page. Each load takes a new generation number in start, and results tagged with an older
 * number are dropped. getBooks is synchronized, so page fetches run one at a time and pageNum
 * advances once per page.
 */
package com.talnelia.bookstore;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talnelia.bookstore.ui.PopMenu;
import com.talnelia.bookstore.xml.BooksManager;
import com.talnelia.db.DBManager;
import com.talnelia.reading.ReadingActivity;
import com.quavetor.talnelia.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends Activity implements XListView.IXListViewListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	private BooksAdapter mAdapter;
	private Handler mHandler;
	private List<Book> items = new ArrayList<Book>();

	/**
	 * pageNum is the next page to request. getBooks advances it after each non-empty page, and
	 * resetMs sets it back to 1.
	 */
	private int pageSize = 20;
	private int pageNum = 1;
	private int totalPageNum = 1;

	private String type = "教材";
	/**
	 * Static, so it is shared by every instance. Each load increments it and copies the value into
	 * start as that load's generation.
	 */
	private static int refreshCnt = 0;
	/**
	 * Volatile because worker threads write it while the main thread and other workers compare
	 * against it.
	 */
	private volatile int start = 0;
	private XListView mListView;
	private boolean isShelf;
	private LoadThread loadThread;
	private LoadShelfThread loadShelfThread;
	private PopMenu popMenu = null;
	/**
	 * These values match the popup menu positions in order, since the menu stores its clicked
	 * position directly in searcheType.
	 */
	private int APABI_SEARCH_ALL = 0;
	private int APABI_SEARCH_BOOKTITLE = 1;
	private int APABI_SEARCH_AUTHOE = 2;
	private int APABI_SEARCH_PUBLISH = 3;
	private int APABI_SEARCH_ABSTRACT = 4;
	private int searcheType = APABI_SEARCH_BOOKTITLE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);

		mListView = (XListView) findViewById(R.id.xListView);
		mListView.setPullLoadEnable(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		// Placeholder total; handler later replaces it with totalPageNum or the shelf's item
		// count.
		mListView.setTotalNum(120);
		mHandler = new Handler();

		buttons();
		popMenu = new PopMenu(this);
		String[] data = new String[] { "全面检索", "书名检索", "作者检索", "出版社检索", "摘要检索" };
		popMenu.addItems(data);
		popMenu.setOnItemClickListener(popmenuItemClickListener);

	}

	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			System.out.println("下拉菜单点击" + position);
			searcheType = position;
			popMenu.dismiss();
		}
	};
	Handler handler = new Handler() {

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Sent by LoadThread once its first page has been requested. The new adapter wraps the
			// list that thread created.
			if (msg.what == 1) {
				isShelf = false;
				mAdapter = new BooksAdapter(SearchActivity.this, items);
				mListView.setAdapter(mAdapter);
				mListView.setTotalNum(totalPageNum);
				onLoad();
				if (items == null || items.size() == 0) {
					Toast.makeText(SearchActivity.this, "暂时没有相关图书",
							Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 3) {
				// A page that getBooks fetched on a worker thread joins the list here.
				if (msg.arg1 == start) {
					// arg1 holds the generation that fetched the page. A page from an older
					// generation is not added, but the adapter is still notified.
					items.addAll((List<Book>) msg.obj);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (msg.what == 2) {
				mAdapter = new BooksAdapter(SearchActivity.this, items);
				isShelf = true;
				mAdapter.setShelfState();
				mListView.setAdapter(mAdapter);
				// The shelf is shown in full at once, so the total is simply its item count.
				mListView.setTotalNum(items.size());
				onLoad();
				if (items == null || items.size() == 0) {
					Toast.makeText(SearchActivity.this, "没有相关图书",
							Toast.LENGTH_LONG).show();
				}
				
			}
			
		}

	};

	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}

	@Override
	public void onRefresh() {
		// stopLoad only suppresses the old thread's final message; that thread keeps running, but
		// its pages are dropped once start has moved on.
		if (loadThread != null) {
			loadThread.stopLoad();
		}
		if (loadShelfThread != null) {
			loadShelfThread.stopLoad();
		}
		resetMs();
		loadThread = new LoadThread();
		loadThread.start();
	}

	public void onShelf() {
		// The zero delay still defers the switch to the main thread's queue. Both running loads
		// are flagged before the shelf load starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadShelfThread != null) {
					loadShelfThread.stopLoad();
				}
				if (loadThread != null) {
					loadThread.stopLoad();
				}
				loadShelfThread = new LoadShelfThread();
				loadShelfThread.start();

			}
		}, 0);
	}

	@Override
	public void onLoadMore() {
		new Thread() {
			@Override
			public void run() {
				// Fetches the next page on this worker thread; getBooks hands it to handler, which
				// appends it to items and refreshes the existing adapter instead of replacing it.
				getBooks();
				// handler and mHandler both post to the main looper, so page message 3 is handled
				// before this runnable. The load-more indicator stops even when no page came back.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListView.setTotalNum(totalPageNum);
						onLoad();
					}
				});
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		if (!isShelf) {
			// 列表首项为下拉刷新头，需减一
			int idx = position - 1;
			if (idx >= 0 && idx < items.size()) {
				BookStoreActivity.curBook = items.get(idx);
				intent = new Intent(this, BookOpenActivity.class);
			}
		} else {
			intent = new Intent(this, ReadingActivity.class);
			// Shelf rows also sit one position below the list header. The selected book's id is
			// passed as "bookid".
			intent.putExtra("bookid", items.get(position - 1).getId());
		}

		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * 标签栏按钮
	 */
	int ids[] = new int[] { R.id.bookshelf, R.id.books_jc, R.id.books_store,
			R.id.books_tips, R.id.books_tj, R.id.left, R.id.search,
			R.id.btn_title_popmenu };

	int barids[] = new int[] { R.id.books_bar_bottom_0,
			R.id.books_bar_bottom_1, R.id.books_bar_bottom_2,
			R.id.books_bar_bottom_0, R.id.books_bar_bottom_4 };

	/**
	 * Each id in ids is cast to Button, so every one must be a Button in the search layout.
	 */
	private void buttons() {
		for (int i = 0; i < ids.length; i++) {
			((Button) findViewById(ids[i])).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// A new search resets paging in onRefresh, so it always requests page 1.
		switch (v.getId()) {
		case R.id.btn_title_popmenu:
			popMenu.showAsDropDown(v);
			break;
		case R.id.left:
			finish();
			break;
		case R.id.search:
			onRefresh();
			break;
		default:
			break;

		}

	}

	/**
	 * 重置分页
	 */
	private void resetMs() {
		pageSize = 20;
		pageNum = 1;
		totalPageNum = 1;
	}

	/**
	 * Set to R.id.search, which makes getBooks take its search branch.
	 */
	int typeMenuPos = R.id.search;
	int typeBarsPos = R.id.books_bar_bottom_1;

	/**
	 * 获取图书
	 */
	public synchronized void getBooks() {
		List<Book> books = null;
		// Generation captured before the slow fetch. If another load changes start meanwhile, the
		// result is discarded and pageNum is left unchanged.
		int gen = start;
		/**
		 * 获取搜索关键字,并转化成utf-8编码格式
		 */
		String searchKey = ((EditText) findViewById(R.id.seach_key)).getText()
				.toString();
		try {
			// Encodes the key so it can go into a request URL. If encoding fails, the raw text is
			// used.
			searchKey = URLEncoder.encode(searchKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		switch (typeMenuPos) {
		case R.id.bookshelf:
			break;
		case R.id.search:
			books = BooksManager.getInstances().getSearchBooks(pageNum,
					pageSize, searchKey, searcheType);
			break;
		case R.id.books_tj:
			books = BooksManager.getInstances()
					.getTuiJianBooks(pageNum, pageSize);
			break;
		case R.id.books_store:
			books = BooksManager.getInstances().getBooks(pageNum, pageSize,
					1);
			break;
		case R.id.books_tips:

			break;
		case R.id.books_jc:
			books = BooksManager.getInstances()
					.getJiaoCaiBooks(pageNum, pageSize);
			break;
		default:
			books = BooksManager.getInstances().getSearchBooks(pageNum,
					pageSize, searchKey, searcheType);
			break;
		}
		// A null or empty page leaves pageNum where it was, so the next load-more asks for the
		// same page again.
		if (books != null && books.size() != 0 && gen == start) {
			pageNum++;
			totalPageNum = BooksManager.getInstances().totalSize;
			handler.obtainMessage(3, gen, 0, books).sendToTarget();
		}
	}

	private class LoadThread extends Thread {
		boolean stop = false;

		@Override
		public void run() {
			// The new generation is taken first, so a fetch still running for an older load cannot
			// add its page.
			start = ++refreshCnt;
			// A new list: the adapter on screen keeps the old one until message 1 replaces it.
			items = new ArrayList<Book>();
			getBooks();
			// Only the final message is suppressed. Pages already sent as message 3 still pass the
			// generation check if start has not moved on.
			if (!stop) {
				handler.sendEmptyMessage(1);
			}
		}

		public void stopLoad() {
			stop = true;
		}
	}

	/**
	 * 加载书架
	 */
	private class LoadShelfThread extends Thread {
		boolean stop = false;

		@Override
		public void run() {
			start = ++refreshCnt;
			// The shelf replaces items with the whole database list; pageNum is not used here.
			items = DBManager.getInstance(SearchActivity.this).getBooks();
			if (!stop) {
				handler.sendEmptyMessage(2);
			}
		}

		public void stopLoad() {
			stop = true;
		}
	}
}
