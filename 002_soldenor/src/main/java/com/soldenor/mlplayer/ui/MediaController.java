/*
 * Builds a control panel in code and shows it in a PopupWindow at the bottom of the anchor view,
 * passing taps and drags to a MediaPlayerControl. show opens the window if it is closed and the
 * anchor is attached, then restarts a once-a-second progress refresh and a hide timer; hide stops
 * both and closes the window. The seek bar runs from 0 to 1000 and is mapped to and from the
 * player's duration in ms. While the user drags, the periodic refresh leaves the bar alone.
 */
package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldenor.zydx.R;

import java.util.Locale;

/**
 * The player's controls, shown over the anchor view for a while: back, title, menu button
 * (R.id.poptbutton), play/pause, position bar and times. It drives a MediaPlayerControl.
 */
public class MediaController extends FrameLayout {

	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

		boolean canPause();

		boolean canSeekBackward();

		boolean canSeekForward();

		/** The user asked to leave the player. */
		void back();
	}

	/**
	 * Hide delay in ms used after taps and after a drag ends.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;

	private MediaPlayerControl mPlayer;
	private View mAnchor;
	private final PopupWindow mWindow;
	private final TextView mTitle;
	private final ImageButton mPause;
	private final SeekBar mProgress;
	private final TextView mCurrent;
	private final TextView mEnd;
	/**
	 * True while the popup is shown; it also keeps mUpdate reposting itself.
	 */
	private boolean mShowing = false;
	/**
	 * Set during a seek-bar drag so updateProgress does not move the thumb under the finger.
	 */
	private boolean mDragging = false;
	private final Handler mHandler = new Handler();
	/**
	 * Kept as fields so removeCallbacks can cancel exactly the posted runnables.
	 */
	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};
	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			if (mShowing) {
				// Repeats only while shown; hide removes the pending run and clears mShowing,
				// which ends the loop.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	public MediaController(Context context) {
		super(context);
		setBackgroundColor(0xCC000000);
		LinearLayout bar = new LinearLayout(context);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setGravity(Gravity.CENTER_VERTICAL);

		ImageButton back = new ImageButton(context);
		back.setImageResource(android.R.drawable.ic_media_previous);
		back.setId(R.id.prev);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer != null) {
					mPlayer.back();
				}
			}
		});
		mPause = new ImageButton(context);
		mPause.setId(R.id.pause);
		mPause.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayer == null) {
					return;
				}
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
				} else {
					mPlayer.start();
				}
				// The icon is taken from the player's state after the call, so it shows what the
				// player actually did.
				updatePause();
				// Every play/pause tap restarts the hide timer.
				show(DEFAULT_TIMEOUT);
			}
		});
		mCurrent = time(context, R.id.time_current);
		mProgress = new SeekBar(context);
		mProgress.setId(R.id.mediacontroller_progress);
		// Bar units are thousandths of the duration.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (fromUser && mPlayer != null) {
					// Long arithmetic avoids int overflow: for a one-hour duration at progress
					// 1000, 3,600,000 × 1000 is 3,600,000,000, beyond int's range, while in long
					// it gives 3,600,000 ms.
					int pos = (int) ((long) mPlayer.getDuration() * progress / 1000);
					mPlayer.seekTo(pos);
					mCurrent.setText(format(pos));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				mDragging = true;
				// One hour keeps the controls up for any drag; the stop handler goes back to the
				// normal delay.
				show(3600000);
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
				mDragging = false;
				show(DEFAULT_TIMEOUT);
			}
		});
		mEnd = time(context, R.id.time);
		mTitle = new TextView(context);
		mTitle.setTextColor(Color.WHITE);
		mTitle.setSingleLine();
		ImageButton menu = new ImageButton(context);
		menu.setId(R.id.poptbutton);
		menu.setImageResource(android.R.drawable.ic_menu_more);

		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.addView(back);
		top.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		top.addView(menu);
		bar.addView(mPause);
		bar.addView(mCurrent);
		bar.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		bar.addView(mEnd);
		LinearLayout all = new LinearLayout(context);
		all.setOrientation(LinearLayout.VERTICAL);
		all.addView(top);
		all.addView(bar);
		addView(all);
		updatePause();

		// The popup holds this whole view across the anchor's width; it is opened only from show.
		mWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private static TextView time(Context context, int id) {
		TextView t = new TextView(context);
		t.setId(id);
		t.setTextColor(Color.WHITE);
		t.setPadding(8, 0, 8, 0);
		t.setText(format(0));
		return t;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		updatePause();
	}

	/** The view the controls are shown over (at its bottom); a tap on it shows or hides them. */
	public void setAnchorView(View view) {
		mAnchor = view;
		// Replaces any click listener the anchor had.
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mShowing) {
					hide();
				} else {
					show(DEFAULT_TIMEOUT);
				}
			}
		});
	}

	public void setTitle(String title) {
		mTitle.setText(title);
	}

	public boolean isShowing() {
		return mShowing;
	}

	/** Shows the controls for timeout ms (0 = until hide()). */
	public void show(int timeout) {
		// An anchor not yet attached has no window token and cannot carry a popup, so the window
		// stays closed, though the timers below still start.
		if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
			mWindow.showAtLocation(mAnchor, Gravity.BOTTOM, 0, 0);
			mShowing = true;
		}
		updatePause();
		// Removing before posting keeps a single update loop, however often show is called.
		mHandler.removeCallbacks(mUpdate);
		mHandler.post(mUpdate);
		mHandler.removeCallbacks(mFadeOut);
		// With a timeout of 0 or less no hide is scheduled, so the controls stay until hide().
		if (timeout > 0) {
			mHandler.postDelayed(mFadeOut, timeout);
		}
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		mHandler.removeCallbacks(mUpdate);
		if (mShowing) {
			mWindow.dismiss();
			mShowing = false;
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mPause.setEnabled(enabled);
		mProgress.setEnabled(enabled);
	}

	private void updatePause() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPause.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	private void updateProgress() {
		// Skipped during a drag so the thumb follows the finger.
		if (mPlayer == null || mDragging) {
			return;
		}
		int pos = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		// A duration of 0 would divide by zero, so the bar keeps its old value; otherwise pos
		// 30,000 of 120,000 gives 250 of 1000.
		if (duration > 0) {
			mProgress.setProgress((int) (1000L * pos / duration));
		}
		// A buffer percentage of 0 to 100 is scaled to the bar's 0 to 1000.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mCurrent.setText(format(pos));
		mEnd.setText(format(duration));
		updatePause();
	}

	private static String format(int ms) {
		int s = ms / 1000;
		// Hours appear only from one hour on: 3,725,000 ms is 3725 s, shown as 1:02:05, while
		// 125,000 ms shows 02:05; Locale.US keeps ASCII digits in any device language.
		if (s >= 3600) {
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		}
		return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
	}
}
