package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The upload queue: each appended CMFileInfo is sent in turn on the engine's worker, its file as
 * the request body. Each result (what 3) reaches the listener's OnRequestFinish on the main
 * thread; 8 while the session is offline.
 */
public class CMFileUpload {
	private static final String TAG = "CMFileUpload-Java";
	private static CMFileUpload gCMFileUpload = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 3) {
				if (m_pListener != null) {
					m_pListener.OnRequestFinish(msg.arg1);
				}
			} else {
				Log.e(TAG, "[ CMFileUpload handleMessage ] Unknown type: " + msg.what);
			}
		}
	};

	/**
	 * Lazy singleton without locking, so call it from a single thread.
	 */
	public static CMFileUpload GetInstance() {
		if (gCMFileUpload == null) {
			gCMFileUpload = new CMFileUpload();
		}
		return gCMFileUpload;
	}

	private final WeakReference<CMFileUpload> mRef = new WeakReference<CMFileUpload>(this);
	private IMCommon.IMSimpleResultListener m_pListener = null;

	private CMFileUpload() {
	}

	public void SetListener(IMCommon.IMSimpleResultListener pListener) {
		m_pListener = pListener;
	}

	public void Append(CMFileInfo info) {
		if (CMEngine.IsOffline()) {
			callback(mRef, 3, IMCommon.TResult.ENotSupportOffline, 0);
			return;
		}
		final String action = info.mAction;
		final Object[] params = info.mParams;
		final String path = info.mPath;
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				int nResult;
				try {
					byte[] body = path.length() > 0 ? CMEngine.Read(new File(path)) : new byte[0];
					nResult = CMEngine.Upload(action, body, params).optInt("result", IMCommon.TResult.EUnknownError);
				} catch (IOException e) {
					Log.w(TAG, "no file " + path + ": " + e);
					nResult = IMCommon.TResult.EUnknownError;
				}
				callback(mRef, 3, nResult, 0);
			}
		});
	}

	// called from the worker thread; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMFileUpload pObj = (CMFileUpload) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMFileUpload obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
