/*
 * Loads a survey's questions through CMQuizTask and turns each returned row into an Item. Answers
 * kept in CMQuizStore under survey_<id> are merged back in by question id. The caller then walks
 * the items with a cursor, choosing options or typing text. SaveStatus writes the answers back in
 * kept form. CommitAnswer sends them in send form and drops the kept copy once the server accepts
 * them. Results reach the listeners through callback and mHandler on the main thread: what 2 after
 * GetSurvey, what 3 after CommitAnswer.
 */
package com.soldenor.mlplayer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Taking a survey: its questions with a cursor, the answers (kept on the device until they are
 * sent, so a later start goes on at the first unanswered question) and sending them. The server
 * refuses a survey with an unanswered question.
 */
public class CMSurvey {
	private static final String TAG = "CMSurvey-Java";

	/** One question and its answer. */
	private static final class Item {
		/**
		 * Question id from the server, also the key of this question's entry in the kept answers.
		 */
		String mID = "";
		int mType = 0;
		String mCategory = "";
		String mQuestion = "";
		String[] mOptions = new String[0];
		/**
		 * One flag per option, so its length always equals mOptions.length; a text question (type
		 * 4) has neither.
		 */
		boolean[] mCheck = new boolean[0];
		/**
		 * Text answer, used for type 4 questions.
		 */
		String mAnswer = "";
	}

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
			case 3:
				if (m_pListener2 != null) {
					m_pListener2.OnRequestFinish(msg.arg1);
				}
				break;
			default:
				Log.e(TAG, "[ CMSurvey handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	/**
	 * Pending replies reach the survey only through this weak reference, so callback drops the
	 * message once the survey has been collected.
	 */
	private final WeakReference<CMSurvey> mRef = new WeakReference<>(this);
	private final CMQuizTask mTask = new CMQuizTask();
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	private ArrayList<Item> mItems = new ArrayList<>();
	private int mCur = 0;
	/**
	 * Null until a GetSurvey succeeds; SaveStatus does nothing while it is null.
	 */
	private String mID = null;

	public CMSurvey(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pSimpleResultListener) {
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
	}

	/**
	 * For example id "7" gives "survey_7"; GetSurvey, SaveStatus and CommitAnswer all use this
	 * key.
	 */
	private static String Key(String id) {
		return "survey_" + id;
	}

	/** Loads the questions with the answers kept so far; the cursor goes to the first unanswered one. */
	public void GetSurvey(final String id) {
		mTask.Call("survey_questions", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				// Only a successful load replaces mID and the items; after a failure the previous
				// survey stays, yet the listener still hears the result.
				if (nResult == IMCommon.TResult.ESuccess) {
					mID = id;
					Take(CMQuizStore.Rows(data, "questions"), CMQuizStore.Get(Key(id)));
				}
				callback(mRef, 2, nResult, 0);
			}
		}, "id", id);
	}

	/**
	 * Rebuilds every item; kept answers are matched by question id, not by position.
	 */
	private void Take(List<JSONObject> rows, JSONObject kept) {
		mItems = new ArrayList<>();
		for (JSONObject o : rows) {
			Item it = new Item();
			it.mID = CMQuizStore.Str(o, "id");
			it.mType = o.optInt("type");
			it.mCategory = CMQuizStore.Str(o, "category");
			it.mQuestion = CMQuizStore.Str(o, "question");
			JSONArray opts = CMQuizStore.Array(o, "options");
			// A type 4 question gets no options even when the row carries some.
			it.mOptions = new String[it.mType == 4 ? 0 : opts.length()];
			for (int i = 0; i < it.mOptions.length; ++i) {
				// For example the third option "Paris" becomes "C. Paris".
				it.mOptions[i] = (char) ('A' + i) + ". " + opts.optString(i);
			}
			JSONObject s = kept.optJSONObject(it.mID);
			// FromLetters ignores letters past the option count: kept "AC" with three options
			// gives true, false, true.
			it.mCheck = CMWrongQuestion.FromLetters(s == null ? "" : CMQuizStore.Str(s, "c"), it.mOptions.length);
			it.mAnswer = s == null ? "" : CMQuizStore.Str(s, "a");
			mItems.add(it);
		}
		// Falls back to the last question when all are answered, and to 0 for an empty survey.
		mCur = Math.max(0, mItems.size() - 1);
		// The first unanswered question wins: with questions 0 and 1 answered and 2 not, mCur
		// becomes 2.
		for (int i = 0; i < mItems.size(); ++i) {
			if (!Achieved(mItems.get(i))) {
				mCur = i;
				break;
			}
		}
	}

	public int GetItemCount() {
		return mItems.size();
	}

	/**
	 * Returns false and leaves pItem unchanged for an index out of range.
	 */
	public boolean GetItem(int nIndex, TSurveyItem pItem) {
		if (nIndex < 0 || nIndex >= mItems.size()) {
			return false;
		}
		Item it = mItems.get(nIndex);
		pItem.mType = it.mType;
		pItem.mCategory = it.mCategory;
		pItem.mQuestion = it.mQuestion;
		pItem.mAnswer = it.mAnswer;
		return true;
	}

	public int GetCurIndex() {
		return mCur;
	}

	/**
	 * Next and Prev stop at the ends; they never wrap.
	 */
	public void Next() {
		if (mCur < mItems.size() - 1) {
			++mCur;
		}
	}

	public void Prev() {
		if (mCur > 0) {
			--mCur;
		}
	}

	public boolean isFirst() {
		return mCur == 0;
	}

	public boolean isLast() {
		// With no questions mCur is 0 and size - 1 is -1, so isLast is false while isFirst is
		// true.
		return mCur == mItems.size() - 1;
	}

	/** The options of the current question. */
	public int GetItemOptionCount() {
		Item it = Cur();
		return it == null ? 0 : it.mOptions.length;
	}

	public boolean GetItemOption(int nIndex, TSurveyOption pOption) {
		Item it = Cur();
		if (it == null || nIndex < 0 || nIndex >= it.mOptions.length) {
			return false;
		}
		pOption.mText = it.mOptions[nIndex];
		pOption.mCheck = it.mCheck[nIndex];
		return true;
	}

	/** Chooses or clears an option of the current question; choosing one of a single-choice or judge question clears the others. */
	public void SetAnswer(int nIndex, boolean bChecked) {
		Item it = Cur();
		if (it == null || nIndex < 0 || nIndex >= it.mCheck.length) {
			return;
		}
		// Types 1 and 3 allow one choice. Checking C after A leaves only C; any other type, such
		// as 2, keeps both.
		if (bChecked && (it.mType == 1 || it.mType == 3)) {
			Arrays.fill(it.mCheck, false);
		}
		it.mCheck[nIndex] = bChecked;
	}

	public void SetAnswer(String sAnswer) {
		Item it = Cur();
		if (it != null) {
			// Null is stored as "", so trim in Achieved and Answers never meets null.
			it.mAnswer = sAnswer == null ? "" : sAnswer;
		}
	}

	/** Whether the current question is answered. */
	public boolean GetCurIsAchieve() {
		Item it = Cur();
		return it != null && Achieved(it);
	}

	/** Keeps the answers on the device until they are sent. */
	public void SaveStatus() {
		if (mID != null) {
			CMQuizStore.Put(Key(mID), Answers(false));
		}
	}

	/** Sends the answers; then OnRequestFinish, 0 = sent. */
	public void CommitAnswer() {
		// The id is captured now, so a later GetSurvey that changes mID cannot make this reply
		// remove another survey's kept answers.
		final String id = mID;
		mTask.Call("survey_commit", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					// On failure the kept answers stay, so a retry or a restart still has them.
					CMQuizStore.Remove(Key(id));
				}
				callback(mRef, 3, nResult, 0);
			}
		}, "id", id, "answers", Answers(true).optJSONArray("answers").toString());
	}

	/** The answers: kept form {id: {c, a}}, or the form sent {answers: [{id, answer}]}. */
	private JSONObject Answers(boolean bSend) {
		JSONObject kept = new JSONObject();
		JSONArray sent = new JSONArray();
		for (Item it : mItems) {
			// For example flags true, false, true give "AC".
			String letters = CMWrongQuestion.Letters(it.mCheck);
			JSONObject s = new JSONObject();
			CMQuizStore.Set(s, "c", letters);
			CMQuizStore.Set(s, "a", it.mAnswer);
			CMQuizStore.Set(kept, it.mID, s);
			JSONObject a = new JSONObject();
			CMQuizStore.Set(a, "id", it.mID);
			// Text answers are sent trimmed; the kept form holds the untrimmed text.
			CMQuizStore.Set(a, "answer", it.mType == 4 ? it.mAnswer.trim() : letters);
			sent.put(a);
		}
		return bSend ? CMQuizStore.Set(new JSONObject(), "answers", sent) : kept;
	}

	private Item Cur() {
		return mCur >= 0 && mCur < mItems.size() ? mItems.get(mCur) : null;
	}

	private static boolean Achieved(Item it) {
		// Text made only of spaces counts as unanswered.
		return it.mType == 4 ? it.mAnswer.trim().length() > 0 : CMWrongQuestion.Letters(it.mCheck).length() > 0;
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMSurvey pObj = ((WeakReference<CMSurvey>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMSurvey obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
