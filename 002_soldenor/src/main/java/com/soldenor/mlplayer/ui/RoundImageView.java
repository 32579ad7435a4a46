package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldenor.zydx.R;

/**
 * An image view drawn as a circle (a head image), with an optional ring: border_thickness wide,
 * border_inside_color within border_outside_color.
 */
public class RoundImageView extends ImageView {
	private int mBorder = 0;
	private int mInsideColor = 0;
	private int mOutsideColor = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
			mBorder = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
			mInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
			mOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
			a.recycle();
		}
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float r = Math.min(cx, cy);
		if (r <= 0) {
			super.onDraw(canvas);
			return;
		}
		int borders = (mInsideColor != 0 ? 1 : 0) + (mOutsideColor != 0 ? 1 : 0);
		float inner = r - borders * mBorder;
		canvas.save();
		mClip.reset();
		mClip.addCircle(cx, cy, inner, Path.Direction.CW);
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorder > 0) {
			mPaint.setStrokeWidth(mBorder);
			float ring = inner + mBorder / 2f;
			if (mInsideColor != 0) {
				mPaint.setColor(mInsideColor);
				canvas.drawCircle(cx, cy, ring, mPaint);
				ring += mBorder;
			}
			if (mOutsideColor != 0) {
				mPaint.setColor(mOutsideColor);
				canvas.drawCircle(cx, cy, ring, mPaint);
			}
		}
	}
}
