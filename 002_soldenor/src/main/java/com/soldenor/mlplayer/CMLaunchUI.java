/*
 * Acts as the launch splash: it starts an update check when created, loads a stored advertisement
 * image 1.5 s after each resume, and then moves on through GoMain. GoMain can be reached from
 * three places: the image listener's cancelLoading, a button on the update dialog, or a no-update
 * result when no image URL is known. isGoMain stops it running twice, and isUpdate stops the image
 * path from navigating while the update dialog is showing. GoMain opens CMLeadUI on the first
 * launch and CMLoginUI afterwards.
 */
package com.soldenor.mlplayer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.soldenor.mlplayer.ui.WebImageCache;
import com.soldenor.zydx.R;

/************************************************************
 * 开机启动广告页 *
 * 
 ***********************************************************/
public class CMLaunchUI extends BaseActivity implements
		UmengUpdateListener {
	private ImageView mImageView = null;
	private String imgUrl = null;
	private long startTime = 0;
	private long endTime = 0;

	/**
	 * Set at the very start of GoMain, so every later trigger sees it and skips navigation.
	 */
	boolean isGoMain = false; // 是否已经进行了goMain()

	// 创建监听器,用于监听当地址图片加载未完成时.
	private WebImageCache.ImageLoadingCancellListener listener = new WebImageCache.ImageLoadingCancellListener() {

		@Override
		public void cancelLoading() {
			// Stamps the end of image loading so GoMain can subtract the loading time from its
			// two-second wait.
			endTime = System.currentTimeMillis();
			mImageView.setBackgroundResource(R.drawable.login_bg);
			// While an update dialog is pending, navigation is left to the dialog's button
			// listener.
			if (!isUpdate && !isGoMain)
				GoMain();
		}

		@Override
		public void LoadingCachefinish() {
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);

		Bundle bd = getIntent().getExtras();
		// With an exitflag extra of true the activity finishes at once, without starting the
		// update check.
		if (bd != null && bd.getBoolean("exitflag", false)) {
			finish();
		} else {

			mImageView = (ImageView) findViewById(R.id.img);

			// Allows the update check on any network, not only WiFi.
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(this);
			UmengUpdateAgent.update(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				final SharedPreferences shared = getSharedPreferences(
						"advertisement", MODE_PRIVATE);
				// imgUrl is read only inside this delayed runnable, so an update result that
				// arrives within the first 1500 ms still sees null and navigates without waiting
				// for the image.
				imgUrl = shared.getString("imageurl", null);
				if (imgUrl != null && !imgUrl.equals("")) {
					// startTime is stamped here when loading starts, while endTime is stamped in
					// cancelLoading.
					startTime = System.currentTimeMillis();
					WebImageCache.getInstance().loadBitmap(mImageView, imgUrl,
							0, listener);

				}
			}
		}, 1500);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void GoMain() {
		isGoMain = true;

		final long waitTime;

		// 如果没有广告图片地址,延时2秒
		// 假如地址不为null,延时(2000 - (endTime - startTime)).

		if ((imgUrl == null || imgUrl.equals(""))) {
			// Example of the normal case: loading starts at 1000 and ends at 1800, so the wait is
			// 2000 − 800 = 1200 ms; if loading took 2500 ms the delay is −500, which the Handler
			// runs immediately.
			waitTime = 2000;
		} else if (startTime != 0 && endTime != 0) {
			// 如果加载时间大于两秒,则直接快速跳入下一个页面,如果小于两秒,设置相应的停留时间
			if (endTime < startTime) {
				// Guards against a negative elapsed time by waiting the full two seconds.
				waitTime = 2000;
			} else {
				waitTime = 2000 - (endTime - startTime);
			}
		} else {
			// With an image URL but either timestamp still zero (the update dialog's button came
			// before the image), the full two seconds are waited.
			waitTime = 2000;
		}

		mImageView.postDelayed(new Runnable() {
			public void run() {
				SharedPreferences shared = getSharedPreferences("guide",
						MODE_PRIVATE);
				// act_first defaults to true, so only the first launch reaches the guide; the flag
				// is written false right after CMLeadUI is started.
				boolean bFirst = shared.getBoolean("act_first", true);
				if (bFirst) {
					Intent intent = new Intent();
					intent.setClass(CMLaunchUI.this, CMLeadUI.class);
					startActivity(intent);
					CMGlobal.overridePendingTransition(CMLaunchUI.this,
							R.anim.slide_in_right, R.anim.slide_out_left);

					SharedPreferences.Editor editor = shared.edit();
					editor.putBoolean("act_first", false);
					editor.commit();
				} else {
					Intent intent = new Intent();
					intent.setClass(CMLaunchUI.this, CMLoginUI.class);
					startActivity(intent);
					CMGlobal.overridePendingTransition(CMLaunchUI.this,
							R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		}, waitTime);

	}

	boolean isUpdate = false; // 是否有更新

	@Override
	public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
		switch (updateStatus) {
		// Status 0 shows the update dialog, and whichever button is pressed continues to GoMain
		// unless it has already run.
		case 0: // has update
			UmengUpdateAgent.showUpdateDialog(this, updateInfo);
			UmengUpdateAgent
					.setDialogListener(new UmengDialogButtonListener() {
						@Override
						public void onClick(int status) {
							if (!isGoMain)
								GoMain();
						}
					});
			isUpdate = true;
			SharedPreferences sharedPreferences = getSharedPreferences("guide",
					MODE_PRIVATE);
			break;

		default:
			// With no update, this call navigates only when no image URL is known; otherwise
			// cancelLoading does it.
			isUpdate = false;
			if ((imgUrl == null || imgUrl.equals("")) && !isGoMain)
				GoMain();
			break;
		}
	}
}
