package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * One browser entry: a course (model 0), a courseware (model 1) or a news item, kept in fields.
 * Its own requests (comment, like) report through callback and the main-looper Handler: type 2
 * goes to the update listener, type 6 to the rating listener as (new like count, result).
 * Update and Refresh save it to and reload it from the engine's item cache and fire no callback.
 */
public class TBrowserItem {
	private static final String TAG = "TBrowserItem-Java";

	/** The engine's latest copy of each item by flag and id: lists put what they get, Update what it saves. */
	private static final HashMap<String, JSONObject> sCache = new HashMap<String, JSONObject>();

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			case 6:
				if (m_pListener2 != null) {
					m_pListener2.OnRating(msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG, "[ TBrowserItem handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMRatingListener m_pListener2 = null;

	private String mID = "";
	private String mTitle = "";
	private String mType = "";
	private String mFlag = "";
	private int mModel = 0;
	private String mUrl = "";
	private String mImage = "";
	private String mThumbs = "";
	private String mBrief = "";
	private String mDescription = "";
	private String mPubdate = "";
	private int mVC = 0;
	private int mCommentcount = 0;
	private int mCoursewarecount = 0;
	private boolean mEnablecomment = true;
	private boolean mIsRated = false;
	private String mMarkID = "";
	private String mMarkTitle = "";
	private String mMarkPicUrl = "";
	private boolean mSending = false;

	public TBrowserItem() {
	}

	protected TBrowserItem(int nativeObj) {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pUpdateDataListener, IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pUpdateDataListener;
		m_pListener2 = pRatingListener;
		nativeSetListener(pUpdateDataListener, pRatingListener);
	}

	/** The listeners live in the Java fields; the engine needs no copy. */
	public void nativeSetListener(Object listener1, Object listener2) {
	}

	/** Copies src into this item and returns it. */
	public TBrowserItem CopyFromTBrowserItem(TBrowserItem pSource) {
		Fill(pSource.Json());
		return this;
	}

	public String GetID() {
		return mID;
	}

	public boolean SetID(String value) {
		mID = value;
		return true;
	}

	public String GetTitle() {
		return mTitle;
	}

	public String GetType() {
		return mType;
	}

	public String GetFlag() {
		return mFlag;
	}

	public int GetModel() {
		return mModel;
	}

	public String GetUrl() {
		return mUrl;
	}

	public String GetImage() {
		return mImage;
	}

	public String GetThumbs() {
		return mThumbs;
	}

	public String GetBrief() {
		return mBrief;
	}

	public String GetDescription() {
		return mDescription;
	}

	public String GetPubdate() {
		return mPubdate;
	}

	public int GetVC() {
		return mVC;
	}

	public int GetCommentcount() {
		return mCommentcount;
	}

	public boolean SetCommentcount(int value) {
		mCommentcount = value;
		return true;
	}

	public int GetCoursewarecount() {
		return mCoursewarecount;
	}

	public boolean GetEnablecomment() {
		return mEnablecomment;
	}

	public boolean GetIsRated() {
		return mIsRated;
	}

	public String GetMarkID() {
		return mMarkID;
	}

	public String GetMarkTitle() {
		return mMarkTitle;
	}

	public String GetMarkPicUrl() {
		return mMarkPicUrl;
	}

	/** Saves this item in the engine's cache, where Refresh and the lists find it. */
	public boolean Update() {
		Cache(Json());
		return true;
	}

	/** Reloads this item from the engine's cache; false if the engine holds no copy. */
	public boolean Refresh() {
		JSONObject o;
		synchronized (sCache) {
			o = sCache.get(mFlag + "/" + mID);
		}
		if (o == null) {
			return false;
		}
		Fill(o);
		return true;
	}

	/** Likes this item; the new like count and the result (-14 when liked before) come to OnRating. */
	public boolean RatingCourseinfo() {
		final WeakReference<TBrowserItem> ref = new WeakReference<TBrowserItem>(this);
		CMContentList.Post("rate", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					mIsRated = true;
				}
				callback(ref, 6, data.optInt("pv"), nResult);
			}
		}, "flag", mFlag, "id", mID);
		return true;
	}

	/**
	 * Posts a comment on this item (a courseware's comments belong to its course and courseware
	 * id); false while one is still being sent. The engine raises the comment count before
	 * OnUpdateDataFinish.
	 */
	public boolean SendComment(String text, boolean isPrivate) {
		if (mSending) {
			return false;
		}
		mSending = true;
		boolean ware = this instanceof TCoursewareItem;
		final WeakReference<TBrowserItem> ref = new WeakReference<TBrowserItem>(this);
		CMContentList.Post("sendcomment", new CMEngine.Reply() {
			@Override
			public void OnReply(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					mCommentcount = data.optInt("commentcount", mCommentcount + 1);
				}
				mSending = false;
				callback(ref, 2, nResult, 0);
			}
		}, "flag", mFlag, "id", ware ? ((TCoursewareItem) this).GetSetID() : mID, "cwid", ware ? mID : "",
				"text", text, "private", isPrivate ? 1 : 0);
		return true;
	}

	/** Takes the fields of an item as the server and the device stores write it. */
	void Fill(JSONObject o) {
		mID = o.optString("id");
		mTitle = o.optString("title");
		mType = o.optString("type");
		mFlag = o.optString("flag");
		mModel = o.optInt("model");
		mUrl = o.optString("url");
		mImage = o.optString("image");
		mThumbs = o.optString("thumbs");
		mBrief = o.optString("brief");
		mDescription = o.optString("description");
		mPubdate = o.optString("pubdate");
		mVC = o.optInt("vc");
		mCommentcount = o.optInt("commentcount");
		mCoursewarecount = o.optInt("coursewarecount");
		mEnablecomment = o.optBoolean("enablecomment", true);
		mIsRated = o.optBoolean("israted");
		mMarkID = o.optString("markid");
		mMarkTitle = o.optString("marktitle");
		mMarkPicUrl = o.optString("markpicurl");
	}

	JSONObject Json() {
		try {
			return new JSONObject().put("id", mID).put("title", mTitle).put("type", mType).put("flag", mFlag)
					.put("model", mModel).put("url", mUrl).put("image", mImage).put("thumbs", mThumbs)
					.put("brief", mBrief).put("description", mDescription).put("pubdate", mPubdate)
					.put("vc", mVC).put("commentcount", mCommentcount).put("coursewarecount", mCoursewarecount)
					.put("enablecomment", mEnablecomment).put("israted", mIsRated).put("markid", mMarkID)
					.put("marktitle", mMarkTitle).put("markpicurl", mMarkPicUrl);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts an item's fields into the engine's cache. */
	static void Cache(JSONObject o) {
		synchronized (sCache) {
			sCache.put(o.optString("flag") + "/" + o.optString("id"), o);
		}
	}

	// called by the engine from its worker thread; forwards the event to the main thread
	private static void callback(Object ref, int what, int arg1, int arg2) {
		TBrowserItem pObj = (TBrowserItem) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "TBrowserItem obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
