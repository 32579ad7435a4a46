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
 * The surveys the user has still to answer (all, or of one training), or one survey by id. Results
 * are copied into the Java list on the main thread before the listener hears of them.
 */
public class CMSurveyList {
	private static final String TAG = "CMSurveyList-Java";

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
					TSurveyListItem item = new TSurveyListItem();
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
				Log.e(TAG, "[ CMSurveyList handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	private final WeakReference<CMSurveyList> mRef = new WeakReference<>(this);
	private final CMQuizTask mTask = new CMQuizTask();
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	private ArrayList<TSurveyListItem> mItems = new ArrayList<>();
	private List<JSONObject> mRows = new ArrayList<>();

	public CMSurveyList(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	public int size() {
		return mItems.size();
	}

	public TSurveyListItem get(int nIndex) {
		return mItems.get(nIndex);
	}

	/** The pending surveys; true when the request started. */
	public boolean GetList() {
		return Load("survey_list", "train", "");
	}

	public boolean GetTrainSurveyList(String trainId) {
		return Load("survey_list", "train", trainId);
	}

	/** A list of the one survey, or ENothing when the id is unknown. */
	public boolean GetSurveyById(String id) {
		return Load("survey_get", "id", id);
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

	private boolean GetItem(int nIndex, TSurveyListItem pItem) {
		pItem.Set(mRows.get(nIndex));
		return true;
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMSurveyList pObj = ((WeakReference<CMSurveyList>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMSurveyList obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
