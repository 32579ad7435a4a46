/*
 * Gives an expandable list the same pull-down refresh as ListViewCustom by passing each touch to a
 * PullRefreshHeader before the list's own handling. When the header fires, the listener set with
 * setonRefreshListener is called, and onRefreshComplete tells the header the load is done.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * An expandable list that refreshes when pulled down from its top (one header row, as
 * ListViewCustom).
 */
public class ExpandableListViewCustom extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener mRefreshListener;
	private final PullRefreshHeader mHeader;

	public ExpandableListViewCustom(Context context) {
		this(context, null);
	}

	public ExpandableListViewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeader = new PullRefreshHeader(this, new PullRefreshHeader.Trigger() {
			@Override
			public void onRefresh() {
				// The header can fire before a listener is set; the pull then does nothing.
				if (mRefreshListener != null) {
					mRefreshListener.onRefresh();
				}
			}
		});
	}

	public void setonRefreshListener(OnRefreshListener l) {
		mRefreshListener = l;
	}

	public void onRefreshComplete() {
		mHeader.complete();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The header's handling does not change the result, so the list still scrolls and expands
		// as usual.
		mHeader.onTouch(ev);
		return super.onTouchEvent(ev);
	}
}
