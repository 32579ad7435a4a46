package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.soldenor.zydx.R;

/**
 * A ring, or a pie when "fill" is set, drawn as an arc: it starts at setmStartProgress degrees
 * (0 = top, clockwise) and spans setProgress degrees (of max, 360 by default). Show_Bottom draws
 * the whole ring faintly below it.
 */
public class RoundProgressBar extends View {
	private int mMax = 360;
	private boolean mFill = false;
	private int mPaintWidth;
	private int mInsideInterval = 0;
	private boolean mShowBottom = false;
	private int mStart = 0;
	private int mProgress = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBottom = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaintWidth = (int) (6 * getResources().getDisplayMetrics().density);
		int color = 0xFF45C01A;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
			mMax = a.getInteger(R.styleable.RoundProgressBar_max, 360);
			mFill = a.getBoolean(R.styleable.RoundProgressBar_fill, false);
			mPaintWidth = a.getDimensionPixelSize(R.styleable.RoundProgressBar_Paint_Width, mPaintWidth);
			color = a.getColor(R.styleable.RoundProgressBar_Paint_Color, color);
			mShowBottom = a.getBoolean(R.styleable.RoundProgressBar_Show_Bottom, false);
			mInsideInterval = a.getDimensionPixelSize(R.styleable.RoundProgressBar_Inside_Interval, 0);
			a.recycle();
		}
		mPaint.setColor(color);
		mPaint.setStyle(mFill ? Paint.Style.FILL : Paint.Style.STROKE);
		mPaint.setStrokeWidth(mPaintWidth);
		mBottom.setColor(color);
		mBottom.setAlpha(50);
		mBottom.setStyle(Paint.Style.STROKE);
		mBottom.setStrokeWidth(mPaintWidth);
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	public void setmStartProgress(int start) {
		mStart = start;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float half = mFill ? 0 : mPaintWidth / 2f;
		float inset = half + mInsideInterval;
		mOval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		if (mShowBottom) {
			canvas.drawOval(mOval, mBottom);
		}
		float sweep = 360f * mProgress / (mMax <= 0 ? 360 : mMax);
		float start = 360f * mStart / (mMax <= 0 ? 360 : mMax) - 90;
		canvas.drawArc(mOval, start, sweep, mFill, mPaint);
	}
}
