package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Sends the user's feedback to the server.
 * The result (what 3) reaches the listener's OnRequestFinish on the main thread; 8 while the
 * session is offline.
 */
public class CMFeedback {
	private static final String TAG = "CMFeedback-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				if (m_pListener != null) {
					m_pListener.OnRequestFinish(msg.arg1);
				}
			} else {
				Log.e(TAG, "[ CMFeedback handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	private final WeakReference<CMFeedback> mRef = new WeakReference<CMFeedback>(this);
	private IMCommon.IMSimpleResultListener m_pListener = null;

	public CMFeedback(IMCommon.IMSimpleResultListener pListener) {
		m_pListener = pListener;
	}

	/** Sends the feedback text with the way to reach the user. */
	public void CommitFeedback(String text, String contact) {
		Request("feedback", null, "text", text, "contact", contact);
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
		CMFeedback pObj = (CMFeedback) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMFeedback obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
