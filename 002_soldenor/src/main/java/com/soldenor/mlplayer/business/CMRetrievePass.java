package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Finding a lost password: by user, phone and SMS code, or by account (the server answers with a
 * page to open, getPMsg).
 * The result (what 3) reaches the listener's OnRequestFinish on the main thread; 8 while the
 * session is offline.
 */
public class CMRetrievePass {
	private static final String TAG = "CMRetrievePass-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				if (m_pListener != null) {
					m_pListener.OnRequestFinish(msg.arg1);
				}
			} else {
				Log.e(TAG, "[ CMRetrievePass handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	private final WeakReference<CMRetrievePass> mRef = new WeakReference<CMRetrievePass>(this);
	private IMCommon.IMSimpleResultListener m_pListener = null;
	private volatile String mMsg = "";

	public CMRetrievePass(IMCommon.IMSimpleResultListener pListener) {
		m_pListener = pListener;
	}

	/** Checks a find-password SMS code: 0, -17 user and phone do not match, -28 no phone, -5 wrong code. */
	public void FindPWD(String user, String phone, String code) {
		Request("findpwd", null, "user", user, "phone", phone, "code", code);
	}

	/** Asks how the password of the account can be found; getPMsg then holds a page address. */
	public void Commit(String account) {
		Request("retrievepass", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				mMsg = CMEngine.Url(data.optString("msg"));
			}
		}, "account", account);
	}

	public String getPMsg() {
		return mMsg;
	}

	/** Calls the action on the worker and reports its result; offline it reports 8 at once. */
	private void Request(String action, final CMEngine.Reply done, Object... params) {
		if (CMEngine.IsOffline()) {
			callback(mRef, 3, IMCommon.TResult.ENotSupportOffline, 0);
			return;
		}
		CMEngine.Post(action, new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				if (done != null) {
					done.OnReply(nResult, data);
				}
				callback(mRef, 3, nResult, 0);
			}
		}, params);
	}

	// called from the worker thread; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMRetrievePass pObj = (CMRetrievePass) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMRetrievePass obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
