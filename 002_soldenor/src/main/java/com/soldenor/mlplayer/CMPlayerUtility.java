package com.soldenor.mlplayer;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

/**
 * The player of CMVideoUI and CMPlayerUI, over android.media.MediaPlayer. One instance is shared
 * (CMGlobal.GetPlayUtility); the screen that plays sets itself as observer. Positions are in ms.
 * OpenUrl starts playback as soon as the media is prepared, unless the user paused. MediaPlayer
 * draws the frames on the surface itself, so VideoDraw is never called.
 */
public class CMPlayerUtility {
	private static final String TAG = "CMPlayerUtility";

	// states reported through StateChange
	public static final int STATE_IDLE = 0;
	public static final int STATE_OPENING = 1;
	public static final int STATE_PLAYING = 2;
	public static final int STATE_PAUSED = 3;
	public static final int STATE_STOPPED = 4;
	public static final int STATE_COMPLETED = 5;
	public static final int STATE_ERROR = 6;

	public String m_sDes = "";

	private IMDataInter.IMPlayerUtilityObserver mObserver;
	private MediaPlayer mPlayer;
	private Surface mSurface;
	private String mUrl;
	private int mState = STATE_IDLE;
	private boolean mPrepared = false;
	private boolean mManuPause = false;

	public CMPlayerUtility(IMDataInter.IMPlayerUtilityObserver observer) {
		mObserver = observer;
	}

	public void SetObserver(IMDataInter.IMPlayerUtilityObserver observer) {
		mObserver = observer;
	}

	public boolean Init() {
		if (mPlayer != null) {
			return true;
		}
		try {
			mPlayer = new MediaPlayer();
		} catch (RuntimeException e) {
			Log.e(TAG, "no media player", e);
			return false;
		}
		mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mPrepared = true;
				if (!mManuPause) {
					mp.start();
					setState(STATE_PLAYING);
				} else {
					setState(STATE_PAUSED);
				}
			}
		});
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				setState(STATE_COMPLETED);
				if (mObserver != null) {
					mObserver.OnAllCompleted();
				}
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				fail(what);
				return true;
			}
		});
		mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (mObserver != null) {
					mObserver.ProgressChange(percent, GetPosition());
				}
			}
		});
		if (mSurface != null) {
			mPlayer.setSurface(mSurface);
		}
		setState(STATE_IDLE);
		return true;
	}

	public void Close() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPrepared = false;
		mUrl = null;
		setState(STATE_IDLE);
	}

	/**
	 * Opens url and starts playing it once prepared. nMode tells the kind (2 video, 5 and 12
	 * audio, 0 other) and sName the courseware id; MediaPlayer needs neither.
	 */
	public boolean OpenUrl(String url, int nMode, String sName) {
		if (mPlayer == null && !Init()) {
			return false;
		}
		mUrl = url;
		mPrepared = false;
		return prepare();
	}

	public void Play() {
		if (mPlayer == null || mUrl == null) {
			return;
		}
		if (mState == STATE_STOPPED || mState == STATE_ERROR) {
			// a stopped player must be prepared again before it can start
			prepare();
		} else if (mPrepared && !mPlayer.isPlaying()) {
			mPlayer.start();
			setState(STATE_PLAYING);
		}
	}

	public void Pause() {
		if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
			mPlayer.pause();
			setState(STATE_PAUSED);
		}
	}

	public void Stop() {
		if (mPlayer != null && mState != STATE_IDLE && mState != STATE_STOPPED) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				Log.e(TAG, "stop", e);
			}
			mPrepared = false;
			setState(STATE_STOPPED);
		}
	}

	public void SetManuPause(boolean b) {
		mManuPause = b;
	}

	public int GetPosition() {
		return (mPlayer != null && mPrepared) ? mPlayer.getCurrentPosition() : 0;
	}

	public int Duration() {
		return (mPlayer != null && mPrepared) ? mPlayer.getDuration() : 0;
	}

	public void SetPosition(int nPos) {
		if (mPlayer != null && mPrepared) {
			mPlayer.seekTo(nPos);
		}
	}

	public boolean IsPlaying() {
		return mPlayer != null && mPrepared && mPlayer.isPlaying();
	}

	/** The surface to draw the video on; null (with 0, 0) when the surface goes away. */
	public void SetSurface(Surface surface, int nWidth, int nHeight) {
		mSurface = surface;
		if (mPlayer != null) {
			mPlayer.setSurface(surface);
		}
	}

	private boolean prepare() {
		try {
			mPlayer.reset();
			if (mSurface != null) {
				mPlayer.setSurface(mSurface);
			}
			mPlayer.setDataSource(mUrl);
			setState(STATE_OPENING);
			mPlayer.prepareAsync();
			return true;
		} catch (Exception e) {
			Log.e(TAG, "cannot open " + mUrl, e);
			fail(-1);
			return false;
		}
	}

	private void fail(int code) {
		mPrepared = false;
		setState(STATE_ERROR);
		if (mObserver != null) {
			mObserver.OnError(code);
		}
	}

	private void setState(int state) {
		int old = mState;
		mState = state;
		if (old != state && mObserver != null) {
			mObserver.StateChange(state, old);
		}
	}
}
