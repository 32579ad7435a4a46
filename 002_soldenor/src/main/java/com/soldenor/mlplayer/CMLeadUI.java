/*
 * Shows a guide made of five full-screen images in a ViewPagerCustom, each page built as an
 * ImageView on demand and removed when the pager destroys it. The skip button opens CMLoginUI from
 * any page. Only the last page gets a touch listener, which opens CMLoginUI when a leftward swipe
 * of more than 20 px is seen.
 */
package com.soldenor.mlplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldenor.mlplayer.ui.ViewPagerCustom;
import com.soldenor.zydx.R;

/**
 * 引导页
 * 
 */
public class CMLeadUI extends BaseActivity {
	// 初始数据
	private int draws[] = new int[]{ R.drawable.lead_1, R.drawable.lead_2,
			R.drawable.lead_3, R.drawable.lead_4, R.drawable.lead_5 };
	ViewPagerCustom viewPager = null;
	FrameLayout layout = null;
	Button butOff = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lead);
		viewPager = (ViewPagerCustom) findViewById(R.id.viewpage);
		layout = (FrameLayout) findViewById(R.id.main);
		butOff = (Button) findViewById(R.id.but_off);

		butOff.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CMLeadUI.this, CMLoginUI.class);
				startActivity(intent);
				CMGlobal.overridePendingTransition(CMLeadUI.this,
						R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		PageAdapter adapter = new PageAdapter(CMLeadUI.this);
		viewPager.setAdapter(adapter);
	}

	private class PageAdapter extends PagerAdapter {
		private Context mContext = null;

		PageAdapter(Context context) {
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return draws.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			ImageView view = new ImageView(mContext);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(draws[position]);
			// The view is both added to the container and returned as the page key, which is what
			// the identity check in isViewFromObject relies on.
			container.addView(view);
			// Only the final page (index 4 with five images) gets the swipe listener, so earlier
			// pages just page normally.
			if (position == draws.length - 1) {
				view.setOnTouchListener(touchListener);
			}
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// These coordinates live in the single listener instance and carry the down position over
		// to the later event of the same gesture.
		float xdown = 0;
		float xup = 0;

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				xdown = event.getX();
				v.requestFocusFromTouch();

			}
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			// 最后一页向左滑动时进入登录界面
			case MotionEvent.ACTION_CANCEL: {
				xup = event.getX();
				// Example: down at x = 300 and cancel at x = 270 gives 30 > 20, so login opens; a
				// rightward drag gives a negative difference and is ignored.
				if (xdown - xup > 20) {
					Intent intent = new Intent();
					intent.setClass(CMLeadUI.this, CMLoginUI.class);
					startActivity(intent);
					CMGlobal.overridePendingTransition(CMLeadUI.this,
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
				break;

			case MotionEvent.ACTION_UP:
				break;
			}

			// Returning true for every action keeps this listener receiving the rest of the
			// gesture after ACTION_DOWN.
			return true;
		}
	};

}
