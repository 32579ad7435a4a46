/*
 * A full-screen video player screen that drives the shared CMPlayerUtility from CMGlobal and draws
 * the frames it delivers onto a SurfaceView. The bundled MediaController calls back into this
 * activity through the MediaPlayerControl methods, and each one forwards to the player with a null
 * check. Lifecycle callbacks play, pause, stop and close the player, and they swap the player's
 * observer so that frame and error callbacks reach this activity only between onResume and
 * onPause. A popup menu from the controller offers favorite, comment and like actions on the
 * current item. Opening comments pauses playback, and playback resumes once the fragment back
 * stack is empty again.
 */
package com.soldenor.mlplayer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TBrowserItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.mlplayer.ui.MediaController;
import com.soldenor.zydx.R;

public class CMPlayerUI extends BaseActivity implements
		IMDataInter.IMPlayerUtilityObserver, MediaController.MediaPlayerControl,
		SurfaceHolder.Callback, IMCommon.IMRatingListener, IMCommon.IMUpdateDataListener {

	private static final String TAG = "CMPlayerUI";
	private SurfaceView mView = null;
	private SurfaceHolder holder = null;
	private MediaController mController = null;
	private CMPlayerUtility mPlayerUtility = null;
	private boolean mFullScreen = false;
	private PopupWindow mPopMenu = null;
	private Bitmap m_bitmap = null;
	private boolean m_bHasCal = false;
	private Rect m_showRect = new Rect();
	private Handler mHandler = new Handler();

	public CMPlayerUI() {
		super();
		mView = null;
		holder = null;
		mController = null;
	}

	/**
	 * 初始化界面控件
	 * 
	 */
	private void initView() {
		// Every later step is guarded by this null check, so without a player no controller,
		// surface callback or popup is set up.
		mPlayerUtility = CMGlobal.getInstance().GetPlayUtility();
		if (null != mPlayerUtility) {
			mView = (SurfaceView) findViewById(R.id.videoctrl);
			if (CMSettings.GetInstance().GetPlayMode() == 1) {
				mFullScreen = true;
			} else {
				mFullScreen = false;
			}
			ImageButton bt = (ImageButton) findViewById(R.id.favoritebutton);

			if(null != bt){
				bt.setOnClickListener(mFavoriteOnClickListener);
			}
			ImageButton bt1 = (ImageButton) findViewById(R.id.commentbutton);
			if(null != bt1){
				bt1.setOnClickListener(mCommentOnClickListener);
			}
			// The surface callback is registered here, so surfaceCreated and surfaceDestroyed only
			// fire after this setup has run.
			holder = null;
			holder = mView.getHolder();
			holder.setFormat(PixelFormat.RGB_565);
			holder.addCallback(this);
			mController = null;
			mController = new MediaController(this);
			mController.setMediaPlayer(this);
			mController.setAnchorView(mView);

			// The popup must exist before the controller's pop button can toggle it.
			popdata();

			ImageButton mPopButton = (ImageButton) mController.findViewById(R.id.poptbutton);

			mPopButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (mPopMenu.isShowing()) {
						mPopMenu.dismiss();
					} else {
						mPopMenu.showAsDropDown(v, 0, 15);
						mPopMenu.update();
						// The controller is kept visible for 20 seconds while the menu is open.
						mController.show(20000);
					}
				}
			});

			mController.setTitle(mPlayerUtility.m_sDes);

		}
	}

	/**
	 * Builds the drop-down menu once per activity; the favorite and comment buttons share their
	 * listeners with the on-screen buttons.
	 */
	private void popdata() {
		final boolean mBool;
		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.new_pop_course, null);
		view.getBackground().setAlpha(230);
		mPopMenu = new PopupWindow(view,	LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		mPopMenu.setOutsideTouchable(true);
		mPopMenu.setFocusable(true);
		mPopMenu.setBackgroundDrawable(new ColorDrawable(0));

		Button btF = (Button) view.findViewById(R.id.favoritebutton);

		if(null != btF){
			btF.setOnClickListener(mFavoriteOnClickListener);
		}
		Button btC = (Button) view.findViewById(R.id.commentbutton);
		if(null != btC){
			btC.setOnClickListener(mCommentOnClickListener);
		}
		Button btL = (Button) view.findViewById(R.id.likebutton);
		CMGlobal global = CMGlobal.getInstance();
		// The like state is read once here and captured in mBool, so both the selected look and
		// the click branch use the value from when the popup was built.
		mBool = global.mWmlUIData.bool;
		if(mBool) {
			btL.setSelected(true);
		}
		if(null != btL){
			btL.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Already-liked items only show a toast; otherwise this activity becomes the
					// rating listener and OnRating reports the result.
					mPopMenu.dismiss();

					if(mBool) {
						Toast.makeText(CMPlayerUI.this, getString(R.string.duplicaterating), Toast.LENGTH_SHORT).show();
					}else {
						CMGlobal global = CMGlobal.getInstance();
						TBrowserItem mComment = global.mPlayUIData.item;
						mComment.SetListener(null, CMPlayerUI.this);
						mComment.RatingCourseinfo();
					}
				}
			});
		}
	}

	/**
	 * Closes the menu and hands the current play item to CMGlobal for favoriting.
	 */
	View.OnClickListener mFavoriteOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mPopMenu.dismiss();

			CMGlobal global = CMGlobal.getInstance();
			global.FavoriteItem(CMPlayerUI.this, global.mPlayUIData.item);
		}

	};

	View.OnClickListener mCommentOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CMCommentFragment newFragment;
			mPopMenu.dismiss();
			// Playback is paused before the comment fragment is pushed; mbackListener restarts it
			// once the back stack empties.
			pause();
			CMGlobal global = CMGlobal.getInstance();
			 // Courseware items pass their set id as the second argument and their own id as the
			 // fourth; other items pass their own id second and an empty string fourth.
			 if(global.mPlayUIData.item instanceof TCoursewareItem){
				 TCoursewareItem mPlay = (TCoursewareItem) global.mPlayUIData.item;

				newFragment = CMCommentFragment.newInstance(mPlay.GetTitle(), mPlay.GetSetID(), mPlay.GetFlag(),mPlay.GetID(),mPlay.GetEnablecomment());
			 }else{
				newFragment = CMCommentFragment.newInstance(global.mPlayUIData.item.GetTitle(), global.mPlayUIData.item.GetID(), global.mPlayUIData.item.GetFlag(),"",global.mPlayUIData.item.GetEnablecomment());
			 }

			 PushFragmentTo(newFragment, null, 0);

		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.player);
		// A logged-out user is sent back to login and initView is skipped, so mPlayerUtility stays
		// null and the later lifecycle calls do nothing.
		if (!CMGlobal.getInstance().mLoginUIData.mblogin) {
			CMGlobal.getInstance().BackToLogin(this);
		} else {
			initView();
			getSupportFragmentManager().addOnBackStackChangedListener(mbackListener);
		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (null != mPlayerUtility) {
			mPlayerUtility.Stop();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is closed only when the activity is really finishing, so a destroy that does
		// not finish it leaves the player open.
		if (isFinishing() && null != mPlayerUtility) {
			mPlayerUtility.Close();
		}
	}


	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// Clearing the flag makes the next VideoDraw recompute the display rectangle for the new
		// surface size.
		m_bHasCal = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mController.setEnabled(true);
		if (null != mPlayerUtility) {
			holder.setKeepScreenOn(true);
			// The surface and its current view size go to the player, and the screen is kept on
			// while the surface exists.
			mPlayerUtility.SetSurface(holder.getSurface(), mView.getWidth(),
					mView.getHeight());
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mController.setEnabled(false);
		mController.hide();
		if (null != mPlayerUtility) {
			// The player is detached from the surface before the surface goes away.
			mPlayerUtility.SetSurface(null, 0, 0);
		}
	}

	/**
	 * Reports the play position as a percentage of the duration, not a buffer level; for example
	 * position 30000 of duration 120000 gives 25, and a zero duration gives 0.
	 */
	public int getBufferPercentage() {
		return null != mPlayerUtility ? (mPlayerUtility.Duration() > 0 ? (mPlayerUtility
				.GetPosition() * 100 / mPlayerUtility.Duration())
				: 0)
				: 0;
	}

	public int getCurrentPosition() {
		return null != mPlayerUtility ? mPlayerUtility.GetPosition() : 0;
	}

	public int getDuration() {
		return null != mPlayerUtility ? mPlayerUtility.Duration() : 0;
	}

	public boolean isPlaying() {
		return null != mPlayerUtility ? mPlayerUtility.IsPlaying() : false;
	}

	public void pause() {
		if (null != mPlayerUtility) {
			mPlayerUtility.SetManuPause(true);
			mPlayerUtility.Pause();
		}
	}

	/**
	 * Seeks are dropped unless the player is playing and reports a positive duration.
	 */
	public void seekTo(int pos) {
		if ((null != mPlayerUtility) && mPlayerUtility.IsPlaying()
				&& mPlayerUtility.Duration() > 0) {
			mPlayerUtility.SetPosition(pos);
		}
	}

	public void start() {
		if (null != mPlayerUtility) {
			mPlayerUtility.SetManuPause(false);
			mPlayerUtility.Play();
		}
	}

	public boolean canPause() {
		return true;
	}

	public boolean canSeekBackward() {
		return true;
	}

	public boolean canSeekForward() {
		return true;
	}

	/**
	 * The controller is hidden first and the activity finishes 500 ms later on the main handler.
	 */
	public void back() {
		mController.hide();
		mHandler.postDelayed(new Runnable() {

			public void run() {
				finish();
			}
		}, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (null != mPlayerUtility) {
			setTitle(mPlayerUtility.m_sDes);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (null != mPlayerUtility) {
			// Resuming clears the manual-pause flag, restarts playback and makes this activity the
			// observer again.
			mPlayerUtility.SetManuPause(false);
			mPlayerUtility.Play();
			mPlayerUtility.SetObserver(this);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != mPlayerUtility) {
			mPlayerUtility.Pause();
			// A null observer replaces this activity so player callbacks made while paused do not
			// reach it.
			mPlayerUtility.SetObserver(new CMGlobal.CMNullOberser());
		}

	}

	public void OnAllCompleted() {

	}

	public void OnError(int nErrorCode) {
		if (null != mPlayerUtility) {
			mPlayerUtility.Stop();
		}
	}

	public void ProgressChange(int nBufPer, int nPlayPos) {

	}

	public void StateChange(int nNew, int nOld) {
	}

	/**
	 * Each frame is drawn only once a display rectangle is known, computed on demand by
	 * CalcShowRect; the bitmap is rebuilt from the pixel array for every frame.
	 */
	public void VideoDraw(int[] data, int width, int height) {

		if (m_bHasCal || CalcShowRect(width, height)) {

			m_bitmap = Bitmap.createBitmap(data, width, height,
					Bitmap.Config.RGB_565);
			Rect tmpsrc = new Rect(0, 0, width, height);
			Rect dirty = new Rect(m_showRect);
			// Only the display rectangle is locked; if no canvas is available the frame is skipped
			// but the bitmap is still recycled.
			Canvas canvas = holder.lockCanvas(dirty);
			if (null != canvas) {
				canvas.drawBitmap(m_bitmap, tmpsrc, m_showRect, null);
				holder.unlockCanvasAndPost(canvas);
			}
			m_bitmap.recycle();
			m_bitmap = null;
		}
	}

	/**
	 * Fits a width by height frame into the view and stores the result in m_showRect; it returns
	 * false while the holder, the frame size or the view size is zero.
	 */
	private boolean CalcShowRect(int width, int height) {
		if (null == holder) {
			return false;
		}

		if (0 == width || 0 == height) {
			return false;
		}

		int showwidth = mView.getWidth();
		int showheight = mView.getHeight();
		if (0 == showwidth || 0 == showheight) {
			return false;
		}

		// Mode 2 stretches the frame over the whole view and ignores its aspect ratio.
		if (CMSettings.GetInstance().GetFullScreenMode() == 2) {
			m_showRect.left = 0;
			m_showRect.right = showwidth;
			m_showRect.top = 0;
			m_showRect.bottom = showheight;
		} else {
			double dxy = 1.0 * width / height;
			double dsxy = 1.0 * showwidth / showheight;

			// When the frame is narrower than the view, bars go left and right; for example a
			// 640x480 frame in a 1280x720 view gives w = 720*640/480 = 960 and left = 160, right =
			// 1120.
			if (dxy < dsxy) {
				int w = showheight * width / height;
				m_showRect.left = (showwidth - w) / 2;
				m_showRect.right = m_showRect.left + w;
				m_showRect.top = 0;
				m_showRect.bottom = showheight;
			} else {
				// Otherwise bars go top and bottom; for example a 1920x800 frame in a 1280x720
				// view gives h = 533 and top = 93, bottom = 626.
				int h = showwidth * height / width;
				m_showRect.left = 0;
				m_showRect.right = showwidth;
				m_showRect.top = (showheight - h) / 2;
				m_showRect.bottom = m_showRect.top + h;
			}
		}

		// The whole surface is painted black once so the bars are cleared. m_bHasCal is set only
		// when this lock succeeds, so a failed lock makes the next frame recompute the rectangle,
		// while this frame is still drawn.
		Canvas canvas = holder.lockCanvas();
		if (null != canvas) {
			canvas.drawRGB(0, 0, 0);
			holder.unlockCanvasAndPost(canvas);
			m_bHasCal = true;
		}
		return true;
	}

	/**
	 * Restarts playback once every pushed fragment, such as the comment screen, has been popped.
	 */
	FragmentManager.OnBackStackChangedListener mbackListener = new FragmentManager.OnBackStackChangedListener(){

		@Override
		public void onBackStackChanged() {

			FragmentManager fg = getSupportFragmentManager();
			int entryCount = fg.getBackStackEntryCount();

			if(entryCount <= 0){
				start();
			}

		}

	};

	public void OnUpdateDataProgress(int nPercent) {

	}

	public void OnUpdateDataFinish(int Result) {

	}

	@Override
	public void OnRating(int nNewRating, int Result) {

		// Only a zero result counts as success; other results show nothing.
		if(Result == 0){
			Toast.makeText(CMPlayerUI.this, getString(R.string.ratingsuccess), Toast.LENGTH_SHORT).show();
		}
	}
}
