package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's exercises (all, of one training, or one by id), each with the progress the device keeps
 * for it. Results are copied into the Java list on the main thread before the listener hears of them.
 */
public class CMExerciseList {
	private static final String TAG = "CMExerciseList-Java";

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
				// Every request loads a whole list, so the copy is rebuilt.
				mItems.clear();
				for (int i = 0; i < GetItemCount(); ++i) {
					TExerciseListItem item = new TExerciseListItem();
					if (GetItem(i, item)) {
						mItems.add(item);
					}
				}
				if (m_pListener1 != null) {
					m_pListener1.OnUpdateDataFinish(msg.arg1);
				}
			}
				break;
			default:
				Log.e(TAG, "[ CMExerciseList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	private final WeakReference<CMExerciseList> mRef = new WeakReference<>(this);
	private final CMQuizTask mTask = new CMQuizTask();
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private ArrayList<TExerciseListItem> mItems = new ArrayList<>();
	private List<JSONObject> mRows = new ArrayList<>();

	public CMExerciseList() {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public int size() {
		return mItems.size();
	}

	public TExerciseListItem get(int nIndex) {
		return mItems.get(nIndex);
	}

	public boolean GetList() {
		return Load("exercise_list", "train", "");
	}

	public boolean GetTrainExerciseList(String trainId) {
		return Load("exercise_list", "train", trainId);
	}

	/** A list of the one exercise, or ENothing when the id is unknown. */
	public boolean GetExerciseById(String id) {
		return Load("exercise_get", "id", id);
	}

	public void Cancel() {
		mTask.Cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reads the progress the device keeps for the item's exercise into it: unanswered, right and
	 * wrong-book counts and the page to go on from. Synchronous.
	 */
	public boolean Refresh(TExerciseListItem item) {
		if (item == null) {
			return false;
		}
		String id = item.GetID();
		item.SetUncompletecount(Math.max(0, item.GetQuestioncount() - CMExercise.Count(id, "a")));
		item.SetRightCount(CMExercise.Count(id, "r"));
		item.SetWrongCount(CMExercise.Count(id, "w"));
		item.SetCurIndex(CMQuizStore.Get(CMExercise.Key(id)).optInt("cur"));
		return true;
	}

	private boolean Load(String action, Object... params) {
		return mTask.Call(action, new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				// A failed request keeps the rows of the last good one.
				if (nResult == IMCommon.TResult.ESuccess || nResult == IMCommon.TResult.ENothing) {
					mRows = CMQuizStore.Rows(data, "items");
				}
				callback(mRef, 2, nResult, 0);
			}
		}, params);
	}

	private int GetItemCount() {
		return mRows.size();
	}

	private boolean GetItem(int nIndex, TExerciseListItem pItem) {
		JSONObject o = mRows.get(nIndex);
		pItem.SetID(CMQuizStore.Str(o, "id"));
		pItem.SetTitle(CMQuizStore.Str(o, "title"));
		pItem.SetDesc(CMQuizStore.Str(o, "desc"));
		pItem.SetCategory(CMQuizStore.Str(o, "category"));
		pItem.SetPubdate(CMQuizStore.Str(o, "pubdate"));
		pItem.SetQuestioncount(o.optInt("questioncount"));
		pItem.SetUsercompletecount(o.optInt("usercompletecount"));
		return Refresh(pItem);
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMExerciseList pObj = ((WeakReference<CMExerciseList>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMExerciseList obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
