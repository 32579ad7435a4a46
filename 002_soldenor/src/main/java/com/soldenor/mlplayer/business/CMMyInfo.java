package com.soldenor.mlplayer.business;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The logged-in user's profile, fetched from the server by UpdateData (what 2 reports it), and
 * the head image upload (what 3 reports it to the simple-result listener). Results reach the
 * listeners on the main thread.
 */
public class CMMyInfo {
	private static final String TAG = "CMMyInfo-Java";
	private static CMMyInfo gCMMyInfo = null;

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			}
			case 2: {
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			}
			case 3: {
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			}
			default: {
				Log.e(TAG, "[ CMMyInfo handleMessage ] Unknown type: " + msg.what);
				break;
			}
			}
		}
	};

	/**
	 * Lazy singleton without locking, so call it from a single thread.
	 */
	public static CMMyInfo GetInstance() {
		if (gCMMyInfo == null) {
			gCMMyInfo = new CMMyInfo();
		}
		return gCMMyInfo;
	}

	private final WeakReference<CMMyInfo> mRef = new WeakReference<CMMyInfo>(this);
	private IMCommon.IMUpdateDataListener m_pListener1 = null;
	private IMCommon.IMSimpleResultListener m_pListener2 = null;
	private volatile JSONObject mInfo = new JSONObject();
	private volatile boolean mFetched = false;
	private int mSeq = 0;
	private int mWrongQa = 0;

	private CMMyInfo() {
	}

	/** One listener of each kind; a later call replaces both. */
	public void SetListener(IMCommon.IMUpdateDataListener pListener1, IMCommon.IMSimpleResultListener pListener2) {
		m_pListener1 = pListener1;
		m_pListener2 = pListener2;
	}

	/** Fetches the profile; 8 when the session is offline. */
	public synchronized boolean UpdateData() {
		final int seq = mSeq;
		if (CMEngine.IsOffline()) {
			callback(mRef, 2, IMCommon.TResult.ENotSupportOffline, 0);
			return false;
		}
		CMEngine.Post("myinfo", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				synchronized (CMMyInfo.this) {
					if (seq != mSeq) {
						return;
					}
					if (nResult == IMCommon.TResult.ESuccess) {
						mInfo = data;
						mFetched = true;
					}
					callback(mRef, 2, nResult, 0);
				}
			}
		});
		return true;
	}

	/** Uploads a picture file as the user's head image. */
	public synchronized void UpheadPhoto(final String localPath) {
		final int seq = mSeq;
		if (CMEngine.IsOffline()) {
			callback(mRef, 3, IMCommon.TResult.ENotSupportOffline, 0);
			return;
		}
		CMEngine.Run(new Runnable() {
			@Override
			public void run() {
				int nResult;
				try {
					nResult = CMEngine.Upload("uploadhead", CMEngine.Read(new File(localPath)))
							.optInt("result", IMCommon.TResult.EUnknownError);
				} catch (IOException e) {
					Log.w(TAG, "no picture " + localPath + ": " + e);
					nResult = IMCommon.TResult.EUnknownError;
				}
				synchronized (CMMyInfo.this) {
					if (seq == mSeq) {
						callback(mRef, 3, nResult, 0);
					}
				}
			}
		});
	}

	/** Drops the answers of the requests still running. */
	public synchronized void Cancel() {
		mSeq++;
		mHandler.removeMessages(2);
		mHandler.removeMessages(3);
	}

	public boolean isFetched() {
		return mFetched;
	}

	/** Forgets the profile (at logout). */
	public synchronized void ClearInfo() {
		Cancel();
		mInfo = new JSONObject();
		mFetched = false;
	}

	public String GetUid() {
		return mInfo.optString("uid");
	}

	/** The user's push tags, joined by "|". */
	public String GetTags() {
		return mInfo.optString("tags");
	}

	public String GetFullName() {
		return mInfo.optString("fullname");
	}

	/** The name of the user's rank. */
	public String GetTitle() {
		return mInfo.optString("title");
	}

	public String GetPosition() {
		return mInfo.optString("position");
	}

	public String GetDep() {
		return mInfo.optString("dep");
	}

	/** The head image's address, "" when the user has none. */
	public String GetHeadimage() {
		return CMEngine.Url(mInfo.optString("headimage"));
	}

	public String GetDetailUrl() {
		return CMEngine.Url(mInfo.optString("detailurl"));
	}

	public String GetRankUrl() {
		return CMEngine.Url(mInfo.optString("rankurl"));
	}

	/** 1..25, five per tier of stars. */
	public int GetLevel() {
		return mInfo.optInt("level");
	}

	public int GetCredit() {
		return mInfo.optInt("credit");
	}

	/** The user's points. */
	public int GetValue() {
		return mInfo.optInt("value");
	}

	/** The points where the next level starts. */
	public int GetNextvalue() {
		return mInfo.optInt("nextvalue");
	}

	/** The points where the current level starts. */
	public int GetCurrentminvalue() {
		return mInfo.optInt("currentminvalue");
	}

	public int GetPositionCourseCount() {
		return mInfo.optInt("positioncoursecount");
	}

	/** The number of learning records the device keeps (CMRecentContent). */
	public int GetStudyrecord() {
		return CMContentList.Load(CMRecentContent.FileName()).length();
	}

	/** Whether the alias is the one registered last for push; a changed one is kept as registered. */
	public boolean CompareAlias() {
		return Compare("alias", GetUid());
	}

	/** Whether the tags are the ones registered last for push; changed ones are kept as registered. */
	public boolean CompareTags() {
		return Compare("tags", GetTags());
	}

	private static boolean Compare(String key, String value) {
		SharedPreferences prefs = CMEngine.App().getSharedPreferences("push", Context.MODE_PRIVATE);
		if (value.equals(prefs.getString(key, null))) {
			return true;
		}
		prefs.edit().putString(key, value).commit();
		return false;
	}

	/** The number of questions in the user's wrong-question book. */
	public void SetWrongQa(int count) {
		mWrongQa = count;
	}

	// called from the worker thread; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		CMMyInfo pObj = (CMMyInfo) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMMyInfo obj from callback is null");
		} else {
			Message m = pObj.mHandler.obtainMessage(type, status, updatemsg, null);
			pObj.mHandler.sendMessage(m);
		}
	}
}
