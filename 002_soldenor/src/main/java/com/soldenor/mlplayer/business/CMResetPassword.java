package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Changes the password: with the old one (logged in), or with a find-password SMS code.
 * The result (what 3) reaches the listener's OnRequestFinish on the main thread; 8 while the
 * session is offline.
 */
public class CMResetPassword {
	private static final String TAG = "CMResetPassword-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				if (m_pListener != null) {
					m_pListener.OnRequestFinish(msg.arg1);
				}
			} else {
				Log.e(TAG, "[ CMResetPassword handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	private final WeakReference<CMResetPassword> mRef = new WeakReference<CMResetPassword>(this);
	private IMCommon.IMSimpleResultListener m_pListener = null;

	public CMResetPassword(IMCommon.IMSimpleResultListener pListener) {
		m_pListener = pListener;
	}

	/** Changes the logged-in user's password; -10 when the old one is wrong. */
	public void Commit(String oldPwd, String newPwd) {
		Request("resetpassword", null, "old", oldPwd, "password", newPwd);
	}

	/** Sets a new password with the code CMRetrievePass.FindPWD accepted; -5 for a wrong code. */
	public void ChangePWD(String user, String checkcode, String newPwd) {
		Request("changepwd", null, "user", user, "code", checkcode, "password", newPwd);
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
		CMResetPassword pObj = (CMResetPassword) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMResetPassword obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
