package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The tab row above a pager: tab i (child i) shows the adapter's page title i, a tap on it shows
 * page i, and a bar in the indicator colour marks the current page. The strip listens to the
 * pager beside any listener set on the pager before.
 */
public class PagerSlidingTabStrip extends LinearLayout {
	private ViewPager mPager;
	private final Paint mIndicator = new Paint();
	private final int mIndicatorHeight;
	private int mCurrent = 0;
	private float mOffset = 0;

	private final ViewPager.OnPageChangeListener mPageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float offset, int pixels) {
			mCurrent = position;
			mOffset = offset;
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setWillNotDraw(false);
		mIndicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		mIndicator.setColor(0xFF45C01A);
	}

	/** Builds one tab per page of the pager's adapter; called again after the pages change. */
	public void setViewPager(ViewPager pager) {
		if (mPager != null) {
			mPager.removeOnPageChangeListener(mPageListener);
		}
		mPager = pager;
		removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			final int index = i;
			TextView tab = new TextView(getContext());
			CharSequence title = adapter.getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setFocusable(true);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(index);
					select(index);
				}
			});
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		pager.addOnPageChangeListener(mPageListener);
		mOffset = 0;
		select(pager.getCurrentItem());
	}

	public void setIndicatorColor(int color) {
		mIndicator.setColor(color);
		invalidate();
	}

	private void select(int position) {
		mCurrent = position;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == position);
			if (getChildAt(i) instanceof TextView) {
				((TextView) getChildAt(i)).setTextColor(i == position ? mIndicator.getColor()
						: 0xFF666666);
			}
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = getChildAt(mCurrent);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = getChildAt(mCurrent + 1);
		if (mOffset > 0 && next != null) {
			left += mOffset * (next.getLeft() - left);
			right += mOffset * (next.getRight() - right);
		}
		canvas.drawRect(left, getHeight() - mIndicatorHeight, right, getHeight(), mIndicator);
	}
}
