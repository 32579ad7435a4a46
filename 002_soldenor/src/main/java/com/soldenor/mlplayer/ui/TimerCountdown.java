package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows the time left (h:mm:ss or mm:ss) of a countdown from the base (ms; 0 = not set). start()
 * counts down from the base, stop() halts and keeps the time left, resume() goes on from there.
 * At zero the OnTickDownListener is told once.
 */
public class TimerCountdown extends TextView {

	public interface OnTickDownListener {
		void onTickDown(TimerCountdown timer);
	}

	private long mBase = 0;
	private long mLeft = 0;
	private long mDeadline = 0;
	private boolean mRunning = false;
	private OnTickDownListener mListener;
	private final Handler mHandler = new Handler();
	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			mLeft = Math.max(0, mDeadline - SystemClock.elapsedRealtime());
			show();
			if (mLeft == 0) {
				mRunning = false;
				if (mListener != null) {
					mListener.onTickDown(TimerCountdown.this);
				}
			} else {
				long d = mLeft % 1000; // next tick on the next whole second
				mHandler.postDelayed(this, d == 0 ? 1000 : d);
			}
		}
	};

	public TimerCountdown(Context context) {
		super(context);
	}

	public TimerCountdown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBase(long base) {
		mBase = base;
		mLeft = base;
		show();
	}

	public long getBase() {
		return mBase;
	}

	/** The time left in ms. */
	public long getCurrent() {
		if (mRunning) {
			mLeft = Math.max(0, mDeadline - SystemClock.elapsedRealtime());
		}
		return mLeft;
	}

	public void setOnTickDownListener(OnTickDownListener l) {
		mListener = l;
	}

	public void start() {
		mLeft = mBase;
		resume();
	}

	public void stop() {
		getCurrent();
		mRunning = false;
		mHandler.removeCallbacks(mTick);
	}

	public void resume() {
		if (mRunning || mLeft <= 0) {
			return;
		}
		mRunning = true;
		mDeadline = SystemClock.elapsedRealtime() + mLeft;
		mHandler.removeCallbacks(mTick);
		mHandler.post(mTick);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mTick);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mRunning) {
			mHandler.removeCallbacks(mTick);
			mHandler.post(mTick);
		}
	}

	private void show() {
		long s = (mLeft + 999) / 1000;
		if (s >= 3600) {
			setText(String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		} else {
			setText(String.format(Locale.US, "%02d:%02d", s / 60, s % 60));
		}
	}
}
