package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * New content for the notifications (Update, polled by the background service) and the item of
 * a push message (GetNewContent), from the server, plus the pending push command. Each entry has
 * a type (1 course, 2 news, 3 exam, 4 exercise, 5 survey, 6 training, 7 question), a title and a
 * description for the notification, and the item itself. Items of the other areas' types are
 * filled through their public Set methods named after the item's fields.
 */
public class CMGetNewContent {
	private static final String TAG = "CMGetNewContent-Java";

	private static CMGetNewContent sInstance = null;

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
				Log.e(TAG, "[ CMGetNewContent handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	protected IMCommon.IMUpdateDataListener m_pListener1 = null;

	private final CMContentList mList = new CMContentList(new CMContentList.Done() {
		@Override
		public void OnDone(int nResult) {
			callback(new WeakReference<CMGetNewContent>(CMGetNewContent.this), 2, nResult, 0);
		}
	});
	private volatile boolean mIsPush = false;
	private volatile String mCmdtype = "";
	private volatile String mCmdID = "";

	public static synchronized CMGetNewContent GetInstance() {
		if (sInstance == null) {
			sInstance = new CMGetNewContent();
		}
		return sInstance;
	}

	private CMGetNewContent() {
	}

	public void SetListener(IMCommon.IMUpdateDataListener pListener) {
		m_pListener1 = pListener;
	}

	/** Asks the server for the newest content. */
	public boolean Update() {
		return mList.Request("newcontent");
	}

	/** Asks the server for the item a push message names (its id and type). */
	public boolean GetNewContent(String cmdID, String type) {
		return mList.Request("newcontent", "id", cmdID, "type", type);
	}

	public int GetItemCount() {
		return mList.size();
	}

	public int GetItemType(int index) {
		JSONObject o = mList.get(index);
		return o == null ? 0 : o.optInt("kind");
	}

	public boolean GetContentItem(int index, TNewContentItem item) {
		JSONObject o = mList.get(index);
		if (o == null) {
			return false;
		}
		item.Fill(o);
		return true;
	}

	public boolean GetBrowserItem(int index, TBrowserItem item) {
		JSONObject o = mList.get(index);
		if (o == null || o.optJSONObject("item") == null) {
			return false;
		}
		item.Fill(o.optJSONObject("item"));
		return true;
	}

	/** TExamListItem is filled whole from its server row, with what the device keeps of the exam. */
	public boolean GetExamItem(int index, TExamListItem item) {
		JSONObject o = mList.get(index);
		if (o == null || o.optJSONObject("item") == null) {
			return false;
		}
		item.Set(o.optJSONObject("item"));
		return true;
	}

	public boolean GetExerciseItem(int index, TExerciseListItem item) {
		return Fill(index, item);
	}

	public boolean GetSurveyItem(int index, TSurveyListItem item) {
		return Fill(index, item);
	}

	public boolean GetTrainItem(int index, TTrainItemList item) {
		return Fill(index, item);
	}

	/** TQAItem is filled whole from its server row (it has no setters for Fill). */
	public boolean GetQuestionItem(int index, TQAItem item) {
		JSONObject o = mList.get(index);
		if (o == null || o.optJSONObject("item") == null) {
			return false;
		}
		item.Set(o.optJSONObject("item"));
		return true;
	}

	public boolean Get_isPush() {
		return mIsPush;
	}

	public void Set_isPush(boolean value) {
		mIsPush = value;
	}

	public String Get_cmdtype() {
		return mCmdtype;
	}

	public void Set_cmdtype(String value) {
		mCmdtype = value;
	}

	public String Get_cmdID() {
		return mCmdID;
	}

	public void Set_cmdID(String value) {
		mCmdID = value;
	}

	/** Sets each field of the entry's item through the target's Set<field> method (any case). */
	private boolean Fill(int index, Object target) {
		JSONObject o = mList.get(index);
		JSONObject item = o == null ? null : o.optJSONObject("item");
		if (item == null) {
			return false;
		}
		for (Iterator<String> keys = item.keys(); keys.hasNext();) {
			String key = keys.next();
			for (Method m : target.getClass().getMethods()) {
				if (!m.getName().equalsIgnoreCase("Set" + key) || m.getParameterTypes().length != 1) {
					continue;
				}
				Class<?> t = m.getParameterTypes()[0];
				try {
					if (t == String.class) {
						m.invoke(target, item.optString(key));
					} else if (t == int.class) {
						m.invoke(target, item.optInt(key));
					} else if (t == boolean.class) {
						m.invoke(target, item.optBoolean(key));
					}
				} catch (ReflectiveOperationException e) {
					Log.w(TAG, "cannot set " + key + " of " + target.getClass().getSimpleName());
				}
			}
		}
		return true;
	}

	// called by the engine from its worker thread; forwards the event to the main thread
	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMGetNewContent pObj = (CMGetNewContent) ((WeakReference) ref).get();
		if (pObj == null) {
			Log.e(TAG, "CMGetNewContent obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
