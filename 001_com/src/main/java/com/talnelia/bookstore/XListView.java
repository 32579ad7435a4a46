/*
 * Extends ListView with a foldable header for pull-down refresh and a footer for pull-up or tap
 * load-more, and reports both through IXListViewListener. onTouchEvent follows the finger: moves
 * at the top open the header, and moves at the bottom add to a footer pull. When the gesture ends,
 * startRefresh or startLoadMore fires if the pull passed PULL_DELTA. The refreshing and loading
 * flags stay set until the owner calls stopRefresh or stopLoadMore. While either flag is set, no
 * load-more starts, and the footer's content shows only while hasMore holds.
 */
package com.talnelia.bookstore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quavetor.talnelia.R;

/**
 * A list with pull-down refresh and pull-up (or tap on the footer) load-more. It adds one header view
 * (position 0) and one footer view. setTotalNum gives the number of items there are in all: once the
 * list holds that many, the footer's content hides and no more pages are asked for.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** How far (px) the header or footer must be pulled to refresh or load. */
	private static final int PULL_DELTA = 60;
	/**
	 * Finger movement is divided by this before it opens the header or counts as footer pull: a 90
	 * px drag in one move opens the header 50 px, so passing PULL_DELTA takes a drag of more than
	 * 108 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	private IXListViewListener listener;
	private final View header;
	private final View headerContent;
	private final TextView headerHint;
	private final TextView headerTime;
	private final ProgressBar headerProgress;
	private final View footer;
	private final View footerContent;
	private final TextView footerHint;
	private final ProgressBar footerProgress;
	private boolean footerAdded;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * Until setTotalNum is called, every list counts as having more to load.
	 */
	private int total = Integer.MAX_VALUE;
	/**
	 * Raw screen y of the last touch event; set to -1 when a gesture ends.
	 */
	private float lastY = -1;
	/**
	 * Pixels the list has been pulled up at its bottom in the current gesture, never below 0.
	 */
	private int footerPull;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		// The header starts folded to zero height and is added as a non-selectable view, so it
		// takes position 0.
		setHeaderHeight(0);
		addHeaderView(header, null, false);
		footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The footer is added only on the first call; every later adapter keeps the same footer.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer, null, false);
		}
		super.setAdapter(adapter);
		// The new adapter may hold a different count, so the footer's visibility is worked out
		// again.
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		updateFooter();
	}

	/** The number of items there are in all. */
	public void setTotalNum(int total) {
		this.total = total;
		updateFooter();
	}

	private int loaded() {
		// Counts the adapter's items alone: with 20 books, one header and one footer, getCount is
		// 22 and this gives 20.
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	private boolean hasMore() {
		// Example: 20 loaded of a total of 45 gives true; once 45 are loaded, or with no adapter
		// or with pull-load off, it gives false.
		return pullLoadEnable && getAdapter() != null && loaded() < total;
	}

	private void updateFooter() {
		footerContent.setVisibility(hasMore() ? View.VISIBLE : View.GONE);
		footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		footerHint.setText(loading ? R.string.xlistview_header_hint_loading : R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		updateFooter();
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		if (lp == null) {
			// Before the header content has layout params, new ones are made here; the
			// constructor's call with 0 makes sure headerHeight finds them later.
			lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		}
		lp.height = Math.max(0, height);
		headerContent.setLayoutParams(lp);
		if (!refreshing) {
			// While no refresh runs, the hint tells whether letting go now would refresh (above
			// PULL_DELTA) or not.
			headerHint.setText(height > PULL_DELTA ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
	}

	private int headerHeight() {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		return lp == null ? 0 : lp.height;
	}

	private void startRefresh() {
		// Ignored while a refresh runs or when there is no listener; the header stays open with
		// its progress until stopRefresh folds it.
		if (!refreshing && listener != null) {
			refreshing = true;
			headerHint.setText(R.string.xlistview_header_hint_loading);
			headerProgress.setVisibility(View.VISIBLE);
			listener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Only one load at a time, none during a refresh, and none once every item is loaded.
		if (!loading && !refreshing && hasMore() && listener != null) {
			loading = true;
			updateFooter();
			listener.onLoadMore();
		}
	}

	/** The first row shows from its top: the (folded) header is right above it. */
	private boolean atTop() {
		int first = getFirstVisiblePosition();
		// Position 0 first means the header row is on screen; position 1 first, with its top at
		// the padding, means the first item sits right under the folded header.
		return first == 0 || (first == 1 && getChildCount() > 0 && getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			footerPull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float delta = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// A downward move at the top opens the header, and while it is open an upward move
			// shrinks it again.
			if (atTop() && (headerHeight() > 0 || delta > 0)) {
				setHeaderHeight(headerHeight() + (int) (delta / OFFSET_RADIO));
			} else if (getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || delta < 0)) {
				// delta is negative for an upward move, so subtracting it grows the pull: a move
				// of 126 px up adds 70, which passes PULL_DELTA and shows the ready hint.
				footerPull = Math.max(0, footerPull - (int) (delta / OFFSET_RADIO));
				footerHint.setText(footerPull > PULL_DELTA ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		default:
			// Up, cancel and every other action end the gesture.
			lastY = -1;
			if (headerHeight() > PULL_DELTA) {
				startRefresh();
			}
			// Once a refresh has started, the header stays open; otherwise it folds back.
			if (!refreshing) {
				setHeaderHeight(0);
			}
			if (footerPull > PULL_DELTA) {
				startLoadMore();
			}
			footerPull = 0;
			break;
		}
		// The event still goes to ListView, so scrolling and item clicks work as usual.
		return super.onTouchEvent(ev);
	}
}
