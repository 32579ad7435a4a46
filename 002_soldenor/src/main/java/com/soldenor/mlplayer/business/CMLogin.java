package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Login, offline login and SMS codes. Results reach the listener on the main thread: what 2 is
 * OnLogin(result, has new version), what 3 OnSMSCode(result). A login that succeeds stores the
 * user, password, auto-login flag and cer in CMSettings, and the enterprise's title, slogan and ad
 * images on the device, where GetEnterpriseInfo and GetImagesItem read them.
 */
public class CMLogin {
	private static final String TAG = "CMLogin-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2: {
				Pending p = (Pending) msg.obj;
				if (p == mPending) {
					mPending = null;
					mRunning = false;
				}
				if (msg.arg1 == IMCommon.TResult.ESuccess && p != null) {
					p.Apply();
				}
				if (m_pListener != null) {
					m_pListener.OnLogin(msg.arg1, msg.arg2);
				}
				break;
			}
			case 3: {
				if (m_pListener != null) {
					m_pListener.OnSMSCode(msg.arg1);
				}
				break;
			}
			default: {
				Log.e(TAG, "[ CMLogin handleMessage ] Unknown type: " + msg.what);
				break;
			}
			}
		}
	};

	/** A login waiting for its answer: what it stores once it succeeded. */
	private static class Pending {
		String mEid, mUser, mPass;
		boolean mAuto;
		JSONObject mReply; // null for an offline login

		void Apply() {
			if (mReply == null) {
				CMEngine.SetSid("");
				CMEngine.SetOffline(true);
				return;
			}
			CMEngine.SetSid(mReply.optString("sid"));
			CMEngine.SetOffline(false);
			CMSettings.GetInstance().SetLogin(mUser, mPass, mAuto, mReply.optString("cer"));
			JSONObject ent = mReply.optJSONObject("enterprise");
			if (ent == null) {
				ent = new JSONObject();
			}
			try {
				ent.put("images", mReply.optJSONArray("images"));
			} catch (Exception e) {
				Log.w(TAG, e);
			}
			String eid = mEid == null ? "" : mEid;
			Prefs().edit().putString(eid, ent.toString()).putString("last", eid).commit();
		}
	}

	private final WeakReference<CMLogin> mRef = new WeakReference<CMLogin>(this);
	private IMCommon.IMLoginListener m_pListener = null;
	private volatile Pending mPending = null;
	private volatile boolean mRunning = false;
	private int mSeq = 0;

	public CMLogin(IMCommon.IMLoginListener pListener) {
		m_pListener = pListener;
	}

	/** Logs in at the server; the fourth argument is not used. */
	public boolean Login(String eid, String user, String pwd, String unused, boolean autoLogin, String smsCode) {
		final Pending p = new Pending();
		p.mEid = eid;
		p.mUser = user;
		p.mPass = pwd;
		p.mAuto = autoLogin;
		final int seq = Start(p);
		CMEngine.Post("login", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				p.mReply = data;
				Finish(seq, nResult, data.optInt("hasnewversion"));
			}
		}, "user", user, "password", pwd, "eid", eid, "cer", CMSettings.GetInstance().GetCer(),
				"smscode", smsCode == null ? "" : smsCode);
		return true;
	}

	/** Logs in without the server, against the login this device stored last. */
	public boolean LoginOffline(String eid, String user, String pwd, boolean autoLogin) {
		Pending p = new Pending();
		int seq = Start(p);
		CMSettings set = CMSettings.GetInstance();
		boolean ok = user != null && user.length() > 0 && user.equals(set.GetUserName())
				&& pwd != null && pwd.equals(set.GetUserPass());
		Finish(seq, ok ? IMCommon.TResult.ESuccess : IMCommon.TResult.EUserOrPassError, 0);
		return true;
	}

	private synchronized int Start(Pending p) {
		mPending = p;
		mRunning = true;
		return ++mSeq;
	}

	private synchronized void Finish(int seq, int nResult, int nNewVersion) {
		if (seq == mSeq) {
			mHandler.sendMessage(mHandler.obtainMessage(2, nResult, nNewVersion, mPending));
		}
	}

	public boolean IsRunning() {
		return mRunning;
	}

	public synchronized void CancelLogin() {
		mSeq++;
		mRunning = false;
		mPending = null;
		mHandler.removeMessages(2);
	}

	/**
	 * Asks the server to send an SMS code: type "loginbind" (user and password) binds this device
	 * at the next login, "findpwd" (user and phone) lets the password be set anew.
	 */
	public boolean RequestSMSCode(String user, String eid, String pwd, String phone, String type) {
		CMEngine.Post("smscode", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				callback(mRef, 3, nResult, 0);
			}
		}, "user", user, "eid", eid, "password", pwd, "phone", phone, "type", type);
		return true;
	}

	/** Whether this user still has to bind the device by SMS code (no cer of theirs is kept). */
	public boolean isFirstLogin(String user) {
		CMSettings set = CMSettings.GetInstance();
		return set.GetCer().length() == 0 || !set.GetUserName().equals(user);
	}

	/** Fills the item with the title and slogan kept from the last login to its enterprise. */
	public boolean GetEnterpriseInfo(CMEnterpriseInfo item) {
		JSONObject ent = Enterprise(item.GetID());
		item.SetTitle(ent.optString("title"));
		item.SetSlogan(ent.optString("slogan"));
		return ent.length() > 0;
	}

	/** The ad image at index of the enterprise of the last login. */
	public boolean GetImagesItem(int index, TADImages item) {
		String eid = Prefs().getString("last", "");
		JSONArray images = Enterprise(eid).optJSONArray("images");
		if (images == null || index < 0 || index >= images.length()) {
			return false;
		}
		item.SetImage(CMEngine.Url(images.optString(index)));
		return true;
	}

	private static JSONObject Enterprise(String eid) {
		try {
			return new JSONObject(Prefs().getString(eid == null ? "" : eid, "{}"));
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	private static SharedPreferences Prefs() {
		return CMEngine.App().getSharedPreferences("enterprise", Context.MODE_PRIVATE);
	}

	// called from the worker thread; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMLogin pObj = (CMLogin) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMLogin obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
