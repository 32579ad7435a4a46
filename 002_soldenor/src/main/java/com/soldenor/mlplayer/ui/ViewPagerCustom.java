package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The app's pager (the support ViewPager, as PagerSlidingTabStrip and the pager adapters expect).
 */
public class ViewPagerCustom extends ViewPager {

	public ViewPagerCustom(Context context) {
		super(context);
	}

	public ViewPagerCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
