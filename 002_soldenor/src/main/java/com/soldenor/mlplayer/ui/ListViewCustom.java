package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A list that refreshes when pulled down from its top. It adds exactly one header row, the
 * refresh header, so the adapter's row i is list position i + 1.
 */
public class ListViewCustom extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mRefreshListener;
	private final PullRefreshHeader mHeader;

	public ListViewCustom(Context context) {
		this(context, null);
	}

	public ListViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new PullRefreshHeader(this, new PullRefreshHeader.Trigger() {
			@Override
			public void onRefresh() {
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
		});
	}

	public void setonRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	/** Turns refreshing by pulling down on or off (on by default). */
	protected void setPullEnabled(boolean enable) {
		mHeader.mEnabled = enable;
	}

	/** Shows the refreshing header and calls onRefresh, as a pull does. */
	public void showHeadViewForRefresh() {
		mHeader.refresh();
	}

	/** Hides the refresh header once the refreshed data is in. */
	public void onRefreshComplete() {
		mHeader.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		mHeader.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
