package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Java side of the native comment requests. Events go to one of three listeners, chosen by message
 * type, on the main thread.
 */
public class CMComment{
	private static final String TAG = "CMComment-Java";

	/**
	 * Type 1 is progress, 2 is list finished, 3 is a simple request result, and 6 is a rating with
	 * two values. A null listener drops its events.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
   	 	@Override
   	 	public void handleMessage(Message msg) {
   	 		switch (msg.what)
   	 		{
   	 			case 1:
   	 			{
   	 				if (m_pListener1 != null){
   	 					m_pListener1.OnUpdateDataProgress(msg.arg1);
   	 				}
   	 				break;
   	 			}			
   	 			case 2:
   	 			{
   	 				Sync();
   	 				if (m_pListener1 != null){
   	 					m_pListener1.OnUpdateDataFinish(msg.arg1);
   	 				}
   	 				break;
   	 			}	   	 			
   	 			case 3:
   	 			{
   	 				if (m_pListener2 != null){
   	 					m_pListener2.OnRequestFinish(msg.arg1);
   	 				}
   	 				break;
   	 			}
   	 			case 6:
   	 			{
   	 				Sync();
   	 				if (m_pListener3 != null){
   	 					m_pListener3.OnRating(msg.arg1, msg.arg2);
   	 				}
   	 				break;
   	 			}
   	 			default:
   	 			{
   	 				Log.e(TAG, "[ CMComment handleMessage ] Unknown type: " + msg.what);
   	 				break;
   	 			}
   	 		}
   	 	}
   	};
   	
	protected int	mNativeObj = 0;
	private int		mJniData = 0;

	/**
	 * Listeners are stored before the native object is created, so the earliest callbacks already
	 * find them. Any of them may be null.
	 */
	public CMComment(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pListener2, IMCommon.IMRatingListener pListener3){
		m_pListener1 = pListener;
		m_pListener2 = pListener2;
		m_pListener3 = pListener3;
		
		nativeConstructor(new WeakReference<CMComment>(this));
	}
	
	/**
	 * Creates no native object and sets no listeners.
	 */
	protected CMComment(int _nativeObj){
		
	}

    @Override
	protected void finalize() throws Throwable {
        nativeDestructor();
	}
    // The Java engine keeps its state in mList and needs no native object.
    private void nativeConstructor(Object listenerWeak) { }
    private void nativeDestructor() { }

	/** The engine's side of the comment list, page by page; the screens read it through GetItem. */
	private final CMContentList mList = new CMContentList(new CMContentList.Done() {
		@Override
		public void OnDone(int nResult) {
			callback(new WeakReference<CMComment>(CMComment.this), 2, nResult, 0);
		}
	});
	private volatile boolean mSending = false;
	/**
	 * What the screens read: the list as the last answer left it, taken on the main thread when
	 * the answer is reported (the worker changes mList before that, while a list shows it).
	 */
	private final ArrayList<JSONObject> mShown = new ArrayList<JSONObject>();
	private boolean mShownEnd = false;

	private void Sync() {
		mShown.clear();
		for (int i = 0; i < mList.size(); i++) {
			mShown.add(mList.get(i));
		}
		mShownEnd = mList.IsEnd();
	}
  
	public boolean GetItem(int nIndex, TCommentItem item) {
		if (nIndex < 0 || nIndex >= mShown.size()) {
			return false;
		}
		item.Fill(mShown.get(nIndex));
		return true;
	}
	public int GetItemCount() { return mShown.size(); }
	
	/**
	 * Posts a comment; the callers pass (flag, item id, courseware id or "", text, private). The
	 * result comes to the simple-result listener; false while a comment is still being sent.
	 */
	public boolean SendComment(String myuserid, String url, String message, String seed, boolean mIsprivate) {
		if (mSending) {
			return false;
		}
		mSending = true;
		final WeakReference<CMComment> ref = new WeakReference<CMComment>(this);
		mList.Send("sendcomment", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				mSending = false;
				callback(ref, 3, nResult, 0);
			}
		}, "flag", myuserid, "id", url, "cwid", message, "text", seed, "private", mIsprivate ? 1 : 0);
		return true;
	}
	/** The comments of an item, newest first; the callers pass (flag, item id, courseware id or ""). */
	public boolean RequestCommentList(String myuserid, String url,String type) {
		return mList.Request("comments", "flag", myuserid, "id", url, "cwid", type);
	}
	/**
	 * Likes a comment; the callers pass (flag, item id, courseware id or "", comment id). The
	 * rating listener gets the new like count and the result (-14 when liked before); the list's
	 * copy of the comment shows the like at once.
	 */
	public boolean CommentLike(String url, String itemid, String mytackback, String type) {
		final WeakReference<CMComment> ref = new WeakReference<CMComment>(this);
		final String commentId = type;
		mList.Send("likecomment", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				JSONObject o = mList.Find("id", commentId);
				if (nResult == IMCommon.TResult.ESuccess && o != null) {
					try {
						mList.Replace("id", new JSONObject(o.toString()).put("isliked", true).put("pv", data.optInt("pv")));
					} catch (JSONException e) {
						nResult = IMCommon.TResult.EProtocolFormatError;
					}
				}
				callback(ref, 6, data.optInt("pv"), nResult);
			}
		}, "flag", url, "id", itemid, "cwid", mytackback, "comment", type);
		return true;
	}

	public boolean RequestMore() { return mList.RequestMore(); }
	/** The first page of the comments of an item, as RequestCommentList asks for it. */
	public boolean RequestBriefComment(String url, String urltype, String userid) {
		return RequestCommentList(url, urltype, userid);
	}
	
	public boolean IsEnd() { return mShownEnd; }
	
	public void Cancel() { mList.Cancel(); mSending = false; }
	
	
	// called from native code; forwards the event to the main thread
	private static void callback(Object ref, int type, int status, int updatemsg) {
		// Native code holds only a weak reference, so an event for a collected wrapper is logged
		// and dropped.
		CMComment pObj = (CMComment)((WeakReference)ref).get();
		if (pObj == null){
			Log.e(TAG, "CMComment obj from callback is null");
		}else{
			Message m = pObj.mHandler.obtainMessage(type,status,updatemsg,null);
			pObj.mHandler.sendMessage(m);
		}		
   	}
	
	
	protected IMCommon.IMUpdateDataListener	m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener	m_pListener2 = null;
	protected IMCommon.IMRatingListener	m_pListener3 = null;
};
