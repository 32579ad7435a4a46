package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The answers to one question: the best answer, if one is chosen, and the others, paged. Results are
 * copied into the Java side on the main thread before the listener hears of them. Likes report
 * OnRating(new like count, result), with -14 for an answer already liked; choosing the best answer
 * reports OnRequestFinish.
 */
public class CMQuestionDetail {
	private static final String TAG = "CMQuestionDetail-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2: {
				int start = mItems.size();
				if (IsRefresh()) {
					start = 0;
					mItems.clear();
				}
				for (int i = start; i < GetItemCount(); ++i) {
					TAnswerItem item = new TAnswerItem();
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}
				mBest = null;
				if (mBestRow != null) {
					mBest = new TAnswerItem();
					mBest.Set(mBestRow);
				}
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
				break;
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			case 6:
				if (m_pListener3 != null) {
					m_pListener3.OnRating(msg.arg1, msg.arg2);
				}
				break;
			default:
				Log.e(TAG, "[ CMQuestionDetail handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	private final WeakReference<CMQuestionDetail> mRef = new WeakReference<>(this);
	private final CMQuizTask mLoad = new CMQuizTask();
	private final CMQuizTask mAct = new CMQuizTask(false);
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	protected IMCommon.IMRatingListener m_pListener3 = null;
	private ArrayList<TAnswerItem> mItems = new ArrayList<>();
	private TAnswerItem mBest = null;
	/** The engine's side, changed on the main thread when a page arrives. */
	private ArrayList<JSONObject> mRows = new ArrayList<>();
	private JSONObject mBestRow = null;
	private String mQuestionID = null;
	private int mPage = 0;
	private boolean mRefresh = false;
	private boolean mEnd = true;

	public CMQuestionDetail(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pSimpleResultListener, IMCommon.IMRatingListener pRatingListener) {
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
		m_pListener3 = pRatingListener;
	}

	/** The other answers loaded so far. */
	public int size() {
		return mItems.size();
	}

	public TAnswerItem get(int nIndex) {
		return mItems.get(nIndex);
	}

	/** Loads the first page of the answers; then OnUpdateDataFinish, 4 when there is no answer. */
	public boolean GetDetail(String questionId) {
		mQuestionID = questionId;
		mPage = 0;
		mEnd = true;
		return Page(1);
	}

	/** Whether a best answer is chosen. */
	public boolean HasAnswerFlag() {
		return mBest != null;
	}

	public boolean GetHasFlagAnswerItem(TAnswerItem pItem) {
		if (mBest == null) {
			return false;
		}
		pItem.Set(mBestRow);
		return true;
	}

	public boolean IsEnd() {
		return mEnd;
	}

	/** Loads the next page; false before any load, at the end, or while a page is loading. */
	public boolean RequestMore() {
		if (mQuestionID == null || mEnd || mLoad.IsRunning()) {
			return false;
		}
		return Page(mPage + 1);
	}

	public boolean LikeAnswer(String questionId, final String answerId) {
		return mAct.Call("qa_like", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					for (TAnswerItem item : mItems) {
						if (item.GetID().equals(answerId)) {
							item.SetLiked(data.optInt("pv"));
						}
					}
					if (mBest != null && mBest.GetID().equals(answerId)) {
						mBest.SetLiked(data.optInt("pv"));
						CMQuizStore.Set(CMQuizStore.Set(mBestRow, "pv", data.optInt("pv")), "isliked", 1);
					}
				}
				callback(mRef, 6, data.optInt("pv"), nResult);
			}
		}, "qid", questionId, "aid", answerId);
	}

	/** Chooses the best answer (only the asker, while none is chosen); then OnRequestFinish. */
	public boolean SetBestAnswer(String questionId, String answerId) {
		return mAct.Call("qa_best", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				callback(mRef, 3, nResult, 0);
			}
		}, "qid", questionId, "aid", answerId);
	}

	public void Cancel() {
		mLoad.Cancel();
		mAct.Cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	private boolean IsRefresh() {
		return mRefresh;
	}

	private int GetItemCount() {
		return mRows.size();
	}

	private boolean GetItem(int nIndex, TAnswerItem pItem) {
		pItem.Set(mRows.get(nIndex));
		return true;
	}

	private boolean Page(final int page) {
		return mLoad.Call("qa_detail", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess || nResult == IMCommon.TResult.ENothing) {
					if (page == 1) {
						mRows = new ArrayList<>();
					}
					mRows.addAll(CMQuizStore.Rows(data, "items"));
					mBestRow = data.optJSONObject("best");
					mPage = page;
					mEnd = mRows.size() >= data.optInt("total");
					mRefresh = page == 1;
				} else {
					mRefresh = false;
				}
				// Copied in this same turn, so IsEnd and size() change together for the screens.
				mHandler.handleMessage(mHandler.obtainMessage(2, nResult, 0));
			}
		}, "qid", mQuestionID, "page", page, "size", CMQAList.PAGE_SIZE);
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMQuestionDetail pObj = ((WeakReference<CMQuestionDetail>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMQuestionDetail obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
