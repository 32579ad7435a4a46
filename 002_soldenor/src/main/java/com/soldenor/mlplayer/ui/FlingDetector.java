package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Watches the touches passing through a layout (without taking them) for a clearly horizontal
 * fling and reports its direction to the layout's OnFlingListener.
 */
class FlingDetector extends GestureDetector.SimpleOnGestureListener {
	private final GestureDetector mDetector;
	private final float mMinDistance;
	OnFlingListener mListener;

	FlingDetector(Context context) {
		mDetector = new GestureDetector(context, this);
		mMinDistance = 80 * context.getResources().getDisplayMetrics().density;
	}

	void onTouch(MotionEvent ev) {
		if (mListener != null) {
			mDetector.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
		if (e1 == null || e2 == null || mListener == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		float dy = e2.getY() - e1.getY();
		if (Math.abs(dx) >= mMinDistance && Math.abs(dx) > 2 * Math.abs(dy)) {
			mListener.OnFling(dx > 0 ? 2 : 1);
			return true;
		}
		return false;
	}
}
