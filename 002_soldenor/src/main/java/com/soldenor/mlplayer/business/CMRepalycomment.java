package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The replies to one comment, paged, and posting a reply. Like CMComment it keeps no Java copy:
 * GetItemCount and GetItem read the engine's list. Type 2 (list) goes to the update listener,
 * type 3 (reply posted) to the simple-result listener.
 */
public class CMRepalycomment {
	private static final String TAG = "CMRepalycomment-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				mShown.clear();
				for (int i = 0; i < mList.size(); i++) {
					mShown.add(mList.get(i));
				}
				mShownEnd = mList.IsEnd();
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMRepalycomment handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;

	private final CMContentList mList = new CMContentList(new CMContentList.Done() {
		@Override
		public void OnDone(int nResult) {
			callback(new WeakReference<CMRepalycomment>(CMRepalycomment.this), 2, nResult, 0);
		}
	});
	private volatile boolean mSending = false;
	/** The list as the last reported answer left it (the worker changes mList before the report). */
	private final ArrayList<JSONObject> mShown = new ArrayList<JSONObject>();
	private boolean mShownEnd = false;

	public CMRepalycomment(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pListener2) {
		m_pListener1 = pListener;
		m_pListener2 = pListener2;
	}

	/** The replies to commentId, oldest first. */
	public boolean RequestRepalyCommentList(String flag, String commentId) {
		return mList.Request("replies", "flag", flag, "comment", commentId);
	}

	public int GetItemCount() {
		return mShown.size();
	}

	public boolean GetItem(int index, TRepalymentItem item) {
		if (index < 0 || index >= mShown.size()) {
			return false;
		}
		item.Fill(mShown.get(index));
		return true;
	}

	public boolean IsEnd() {
		return mShownEnd;
	}

	public boolean RequestMore() {
		return mList.RequestMore();
	}

	/** Replies to a comment of an item; false while a reply is still being sent. */
	public boolean ReplyComment(String flag, String itemId, String classwareId, String commentId, String text) {
		if (mSending) {
			return false;
		}
		mSending = true;
		final WeakReference<CMRepalycomment> ref = new WeakReference<CMRepalycomment>(this);
		mList.Send("reply", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				mSending = false;
				callback(ref, 3, nResult, 0);
			}
		}, "flag", flag, "id", itemId, "cwid", classwareId, "comment", commentId, "text", text);
		return true;
	}

	public void Cancel() {
		mList.Cancel();
		mSending = false;
	}

	// called by the engine from its worker thread; forwards the event to the main thread
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMRepalycomment pObj = (CMRepalycomment) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMRepalycomment obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
