package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The device's settings and its stored login, kept in the "settings" preferences. The setters
 * change the values in memory and Save writes them; the login (user name, password, auto login
 * and the SMS-binding cer) is written by the engine when a login succeeds.
 */
public class CMSettings {
	private static CMSettings gCMSettings = null;

	private final SharedPreferences mPrefs;
	private int mBufTime;
	private int mPlayMode;
	private int mFullScreenMode;
	private boolean mAutoLogin;
	private boolean mNewContent;
	private boolean mAutoLoadMore;
	private boolean mShake;
	private String mUserName;
	private String mUserPass;
	private String mCer;

	/**
	 * Lazy singleton without locking, so call it from a single thread.
	 */
	public static CMSettings GetInstance() {
		if (gCMSettings == null) {
			gCMSettings = new CMSettings();
		}
		return gCMSettings;
	}

	CMSettings() {
		mPrefs = CMEngine.App().getSharedPreferences("settings", Context.MODE_PRIVATE);
		mBufTime = mPrefs.getInt("buftime", 30);
		mPlayMode = mPrefs.getInt("playmode", 1);
		mFullScreenMode = mPrefs.getInt("fullscreenmode", 1);
		mAutoLogin = mPrefs.getBoolean("autologin", false);
		mNewContent = mPrefs.getBoolean("newcontent", true);
		mAutoLoadMore = mPrefs.getBoolean("autoloadmore", true);
		mShake = mPrefs.getBoolean("shake", true);
		mUserName = mPrefs.getString("username", "");
		mUserPass = mPrefs.getString("userpass", "");
		mCer = mPrefs.getString("cer", "");
	}

	/** Buffer time of the player in seconds (30..150). */
	public int GetBufTime() {
		return mBufTime;
	}

	public void SetBufTime(int sec) {
		mBufTime = sec;
	}

	/** 1 full screen, 2 common. */
	public int GetPlayMode() {
		return mPlayMode;
	}

	public void SetPlayMode(int mode) {
		mPlayMode = mode;
	}

	/** 1 keep the scale, 2 fill the screen. */
	public int GetFullScreenMode() {
		return mFullScreenMode;
	}

	public void SetFullScreenMode(int mode) {
		mFullScreenMode = mode;
	}

	public boolean GetAutoLogin() {
		return mAutoLogin;
	}

	public void SetAutoLogin(boolean b) {
		mAutoLogin = b;
	}

	public boolean GetNewContent() {
		return mNewContent;
	}

	public void SetNewContent(boolean b) {
		mNewContent = b;
	}

	public boolean GetAutoLoadMore() {
		return mAutoLoadMore;
	}

	public void SetAutoLoadMore(boolean b) {
		mAutoLoadMore = b;
	}

	public boolean GetShake() {
		return mShake;
	}

	public void SetShake(boolean b) {
		mShake = b;
	}

	public String GetUserName() {
		return mUserName;
	}

	public String GetUserPass() {
		return mUserPass;
	}

	/** The certificate the server gave this device for its SMS-bound login; "" when unbound. */
	public String GetCer() {
		return mCer;
	}

	public void setCer(String cer) {
		mCer = cer == null ? "" : cer;
		mPrefs.edit().putString("cer", mCer).commit();
	}

	/** Stores a login that succeeded (called by the engine). */
	void SetLogin(String user, String pass, boolean autoLogin, String cer) {
		mUserName = user;
		mUserPass = pass;
		mAutoLogin = autoLogin;
		mCer = cer == null ? "" : cer;
		Save();
	}

	public void Save() {
		mPrefs.edit()
				.putInt("buftime", mBufTime)
				.putInt("playmode", mPlayMode)
				.putInt("fullscreenmode", mFullScreenMode)
				.putBoolean("autologin", mAutoLogin)
				.putBoolean("newcontent", mNewContent)
				.putBoolean("autoloadmore", mAutoLoadMore)
				.putBoolean("shake", mShake)
				.putString("username", mUserName)
				.putString("userpass", mUserPass)
				.putString("cer", mCer)
				.commit();
	}

	/**
	 * Ends the session: the server is told on the worker thread and the engine forgets the
	 * session id. The stored login stays, so auto login can run again.
	 */
	public void Logout() {
		CMEngine.SetOffline(false);
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				if (CMEngine.Sid().length() > 0) {
					CMEngine.Call("logout");
				}
				CMEngine.SetSid("");
			}
		});
	}
}
