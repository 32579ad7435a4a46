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
 * The user's exams (all, of one training, or one by id). Results are copied into the Java list on
 * the main thread before the listener hears of them; Update keeps an exam's page and time left on
 * the device.
 */
public class CMExamList {
	private static final String TAG = "CMExamList-Java";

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
					TExamListItem item = new TExamListItem();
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
				Log.e(TAG, "[ CMExamList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	private final WeakReference<CMExamList> mRef = new WeakReference<>(this);
	private final CMQuizTask mTask = new CMQuizTask();
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private ArrayList<TExamListItem> mItems = new ArrayList<>();
	private List<JSONObject> mRows = new ArrayList<>();

	public CMExamList() {
	}

	static String Key(String id) {
		return "exam_" + id;
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public int size() {
		return mItems.size();
	}

	public TExamListItem get(int nIndex) {
		return mItems.get(nIndex);
	}

	public boolean GetList() {
		return Load("exam_list", "train", "");
	}

	public boolean GetTrainExamList(String trainId) {
		return Load("exam_list", "train", trainId);
	}

	/** A list of the one exam, or ENothing when the id is unknown. */
	public boolean GetExamById(String id) {
		return Load("exam_get", "id", id);
	}

	public void Cancel() {
		mTask.Cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Keeps the exam's page, time left, completion and attempt count on the device, by its id, and
	 * gives them to this list's copy of the exam. Synchronous.
	 */
	public boolean Update(TExamListItem item) {
		if (item == null) {
			return false;
		}
		JSONObject local = CMQuizStore.Get(Key(item.GetID()));
		CMQuizStore.Set(local, "cur", item.GetCurrIndex());
		CMQuizStore.Set(local, "remain", item.GetRemainTime());
		CMQuizStore.Set(local, "complete", item.GetIsComplete());
		CMQuizStore.Set(local, "count", item.GetUsercompletecount());
		CMQuizStore.Put(Key(item.GetID()), local);
		for (TExamListItem mine : mItems) {
			if (mine != item && mine.GetID().equals(item.GetID())) {
				mine.SetLocal(item);
			}
		}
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

	private boolean GetItem(int nIndex, TExamListItem pItem) {
		pItem.Set(mRows.get(nIndex));
		return true;
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMExamList pObj = ((WeakReference<CMExamList>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMExamList obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
