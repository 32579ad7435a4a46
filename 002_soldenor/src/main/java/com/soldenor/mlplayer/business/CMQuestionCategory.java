/*
 * Lists the exercises that have entries in the wrong-question book by scanning the device's stored
 * keys, then reports on the main thread. Update builds the rows at once and passes the result to a
 * CMQuizTask, so the answer arrives only after Update returns. Finish then swaps the list in and
 * posts message 2, which the handler turns into OnUpdateDataFinish.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The wrong-question book by exercise: the exercises that have questions in the book, read from what
 * the device keeps. Update reports later, on the main thread: 0, or 4 when the book is empty.
 */
public class CMQuestionCategory {
	private static final String TAG = "CMQuestionCategory-Java";

	private final Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataProgress(msg.arg1);
				}
				break;
			case 2:
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMQuestionCategory handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	private final WeakReference<CMQuestionCategory> mRef = new WeakReference<>(this);
	private final CMQuizTask mTask = new CMQuizTask();
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private ArrayList<CMQuestionCategoryItem> mItems = new ArrayList<>();

	public CMQuestionCategory(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public boolean Update() {
		final ArrayList<CMQuestionCategoryItem> items = new ArrayList<>();
		// Each stored key under the exercise prefix names one exercise, and cutting the prefix off
		// leaves its id. Only exercises whose wrong count is above zero get a row.
		for (String key : CMQuizStore.Keys(CMExercise.Key(""))) {
			String id = key.substring(CMExercise.Key("").length());
			int wrong = CMExercise.Count(id, "w");
			if (wrong > 0) {
				items.add(new CMQuestionCategoryItem(id, CMQuizStore.Str(CMQuizStore.Get(key), "title"), wrong));
			}
		}
		// The list is built here synchronously, but mItems changes only in Finish, so TopItemCount
		// keeps showing the old list until the report; an empty scan reports ENothing.
		return mTask.Later(items.isEmpty() ? IMCommon.TResult.ENothing : IMCommon.TResult.ESuccess, new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				mItems = items;
				callback(mRef, 2, nResult, 0);
			}
		});
	}

	public void CancelUpdate() {
		// Dropping the pending Finish leaves mItems as it was, and clearing the handler also drops
		// a report that was already posted.
		mTask.Cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	public int TopItemCount() {
		return mItems.size();
	}

	public CMQuestionCategoryItem GetTopItem(int nIndex) {
		return nIndex >= 0 && nIndex < mItems.size() ? mItems.get(nIndex) : null;
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMQuestionCategory pObj = ((WeakReference<CMQuestionCategory>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMQuestionCategory obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
