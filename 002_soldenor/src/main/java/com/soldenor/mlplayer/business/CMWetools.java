package com.soldenor.mlplayer.business;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The courseware tool offered by the enterprise: where its package is, its version and size
 * (in MB). GetWetool asks the server; the finish (what 2) reaches the listener on the main thread.
 */
public class CMWetools {
	private static final String TAG = "CMWetools-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (m_pListener != null) {
					m_pListener.OnUpdateDataProgress(msg.arg1);
				}
				break;
			}
			case 2: {
				if (m_pListener != null) {
					m_pListener.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			default: {
				Log.e(TAG, "[ CMWetools handleMessage ] Unknown type: " + msg.what);
				break;
			}
			}
		}
	};

	private final WeakReference<CMWetools> mRef = new WeakReference<CMWetools>(this);
	private IMCommon.IMUpdateDataListener m_pListener = null;
	private volatile JSONObject mTool = new JSONObject();

	public CMWetools(IMCommon.IMUpdateDataListener pListener) {
		m_pListener = pListener;
	}

	/** Asks the server about the tool of the enterprise of the last login. */
	public boolean GetWetool() {
		if (CMEngine.IsOffline()) {
			callback(mRef, 2, IMCommon.TResult.ENotSupportOffline, 0);
			return false;
		}
		String eid = CMEngine.App().getSharedPreferences("enterprise", Context.MODE_PRIVATE).getString("last", "");
		CMEngine.Post("wetool", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					mTool = data;
				}
				callback(mRef, 2, nResult, 0);
			}
		}, "eid", eid);
		return true;
	}

	public String GetWeUrl() {
		return CMEngine.Url(mTool.optString("url"));
	}

	public String GetWeversion() {
		return mTool.optString("version");
	}

	public String GetWesize() {
		return mTool.optString("size");
	}

	// called from the worker thread; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMWetools pObj = (CMWetools) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMWetools obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
