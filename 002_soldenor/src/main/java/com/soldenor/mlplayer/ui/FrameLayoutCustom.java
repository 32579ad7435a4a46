package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that reports horizontal flings over it (DetailActivity and DialogActivity close on
 * direction 2). Its children still get every touch.
 */
public class FrameLayoutCustom extends FrameLayout {
	private final FlingDetector mFling;

	public FrameLayoutCustom(Context context) {
		this(context, null);
	}

	public FrameLayoutCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		mFling = new FlingDetector(context);
	}

	public void setOnFlingListener(OnFlingListener l) {
		mFling.mListener = l;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mFling.onTouch(ev);
		return super.dispatchTouchEvent(ev);
	}
}
