package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout with a left panel (a view it does not own) that showLeftView shows or hides in turn.
 */
public class LinearLayoutSliding extends LinearLayout {
	private View mLeftView;

	public LinearLayoutSliding(Context context) {
		super(context);
	}

	public LinearLayoutSliding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftView(View v) {
		mLeftView = v;
	}

	public void showLeftView() {
		if (mLeftView != null) {
			mLeftView.setVisibility(mLeftView.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		}
	}
}
