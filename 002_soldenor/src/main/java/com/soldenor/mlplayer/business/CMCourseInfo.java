package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * A course with its courseware list, from the server (RequestCourseAndClass) or from the download
 * queue (CMCourseDownload.GetItem). SetCoursewareFlag marks the coursewares that
 * CMCourseDownload.Append queues. Results reach the update listener through callback and the
 * main-looper Handler: 0 loaded, 4 the course has no courseware.
 */
public class CMCourseInfo {
	private static final String TAG = "CMCourseInfo-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMCourseInfo handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	/** Kept for the screens' sake: likes of a course go through CMContenthandler.Rating. */
	protected IMCommon.IMRatingListener m_pListener2 = null;

	JSONObject mCourse = null;
	final ArrayList<JSONObject> mWares = new ArrayList<JSONObject>();
	final ArrayList<Integer> mFlags = new ArrayList<Integer>();

	public CMCourseInfo() {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener, IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pListener;
		m_pListener2 = pRatingListener;
	}

	/** Loads the course and its coursewares; opening a course puts it among the recent items. */
	public boolean RequestCourseAndClass(String courseId) {
		final WeakReference<CMCourseInfo> ref = new WeakReference<CMCourseInfo>(this);
		CMContentList.Post("courseinfo", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess || nResult == IMCommon.TResult.ENothing) {
					Set(data.optJSONObject("course"), data.optJSONArray("coursewares"), 0);
					CMRecentContent.Add(mCourse);
				}
				callback(ref, 2, nResult, 0);
			}
		}, "id", courseId);
		return true;
	}

	synchronized void Set(JSONObject course, JSONArray wares, int flag) {
		mCourse = course;
		mWares.clear();
		mFlags.clear();
		for (int i = 0; wares != null && i < wares.length(); i++) {
			mWares.add(wares.optJSONObject(i));
			mFlags.add(flag);
		}
	}

	public synchronized boolean GetClassItem(TClassItem item) {
		if (mCourse == null) {
			return false;
		}
		item.Fill(mCourse);
		return true;
	}

	public synchronized int CoursewareCount() {
		return mWares.size();
	}

	public synchronized boolean GetCourseware(int index, TCoursewareItem item) {
		if (index < 0 || index >= mWares.size()) {
			return false;
		}
		item.Fill(mWares.get(index));
		return true;
	}

	/** The courseware being played; the engine plays none itself, so -1. */
	public int GetCurrentCoursewareIndex() {
		return -1;
	}

	/** 1 marks the courseware for download, 0 unmarks it. */
	public synchronized void SetCoursewareFlag(int index, int flag) {
		if (index >= 0 && index < mFlags.size()) {
			mFlags.set(index, flag);
		}
	}

	// called by the engine from its worker thread; forwards the event to the main thread
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMCourseInfo pObj = (CMCourseInfo) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMCourseInfo obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
