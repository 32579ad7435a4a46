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
 * Questions with a cursor and the answers given to them: the base of CMExercise and CMExam. For an
 * exercise it is also the wrong-question book: each answer, judgement and book mark is kept on the
 * device at once under the exercise's id (CMExercise.Key), so fresh objects, the exercise list and
 * the book read the same progress. Options are labelled A, B, C...; right answers are those letters,
 * or the expected text of a text question.
 */
public class CMWrongQuestion {
	private static final String TAG = "CMWrongQuestion-Java";

	/** One question and the state of its answer. */
	static final class Question {
		String mID = "";
		int mType = 0;
		String mText = "";
		String mDescription = "";
		String mRight = "";
		String[] mOptions = new String[0];
		boolean[] mCheck = new boolean[0];
		boolean[] mMine = new boolean[0];
		String mAnswer = "";
		String mMyAnswer = "";
		boolean mChecked = false;
		boolean mIsRight = false;
		boolean mWrong = false;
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
				Log.e(TAG, "[ CMWrongQuestion handleMessage ] Unknown type: " + msg.what);
				break;
			}
		}
	};

	private final WeakReference<CMWrongQuestion> mRef = new WeakReference<>(this);
	protected final CMQuizTask mTask = new CMQuizTask();
	protected IMCommon.IMUpdateDataListener m_pListener1 = null;
	protected IMCommon.IMSimpleResultListener m_pListener2 = null;
	protected ArrayList<Question> mQuestions = new ArrayList<>();
	protected int mCur = 0;
	/** The exercise whose progress these questions keep on the device, or null. */
	protected String mExerciseID = null;
	/** Questions taken from the wrong-question book: then only the book marks are kept. */
	protected boolean mWrongBook = false;

	public void SetListener(IMCommon.IMUpdateDataListener pListener, IMCommon.IMSimpleResultListener pSimpleResultListener) {
		m_pListener1 = pListener;
		m_pListener2 = pSimpleResultListener;
	}

	public boolean IsRunning() {
		return mTask.IsRunning();
	}

	public void Cancel() {
		mTask.Cancel();
		mHandler.removeCallbacksAndMessages(null);
	}

	/** Submits the answers; only an exam can be submitted (CMExam), so here it fails. */
	public void Commit() {
		mTask.Later(IMCommon.TResult.EUnknownError, new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				Report(3, nResult);
			}
		});
	}

	public int size() {
		return mQuestions.size();
	}

	public int GetCurIndex() {
		return mCur;
	}

	public void SetCurIndex(int nIndex) {
		mCur = nIndex;
		Keep(null);
	}

	public boolean isFirst() {
		return mCur == 0;
	}

	public boolean isLast() {
		return mCur == mQuestions.size() - 1;
	}

	public boolean GetQuestionItem(int nIndex, TQuestionItem pItem) {
		Question q = At(nIndex);
		if (q == null) {
			return false;
		}
		pItem.mType = q.mType;
		pItem.mQuestion = q.mText;
		pItem.mDescription = q.mDescription;
		pItem.mRightAnswer = q.mRight;
		pItem.mAnswer = q.mAnswer;
		pItem.mMyAnswer = q.mMyAnswer;
		pItem.mChecked = q.mChecked;
		return true;
	}

	/** The options of the current question. */
	public int GetItemOptionCount() {
		Question q = At(mCur);
		return q == null ? 0 : q.mOptions.length;
	}

	public boolean GetItemOption(int nIndex, TOption pOption) {
		Question q = At(mCur);
		if (q == null || nIndex < 0 || nIndex >= q.mOptions.length) {
			return false;
		}
		pOption.mText = q.mOptions[nIndex];
		pOption.mCheck = q.mCheck[nIndex];
		pOption.mMyAnswer = q.mMine[nIndex];
		return true;
	}

	public String GetRightAnswer() {
		Question q = At(mCur);
		return q == null ? "" : q.mRight;
	}

	/** Chooses or clears an option of the current question; choosing one of a single-choice or judge question clears the others. */
	public void SetAnswer(int nIndex, boolean bChecked) {
		Question q = At(mCur);
		if (q == null || nIndex < 0 || nIndex >= q.mCheck.length) {
			return;
		}
		if (bChecked && (q.mType == 1 || q.mType == 3)) {
			Arrays.fill(q.mCheck, false);
		}
		q.mCheck[nIndex] = bChecked;
		Keep(q);
	}

	public void SetAnswer(String sAnswer) {
		Question q = At(mCur);
		if (q != null) {
			q.mAnswer = sAnswer == null ? "" : sAnswer;
			Keep(q);
		}
	}

	public boolean isOptionAnswerRight() {
		return isOptionAnswerRight(mCur);
	}

	/** A choice is right when its letters are exactly the right ones; a text when it equals the right text. */
	public boolean isOptionAnswerRight(int nIndex) {
		Question q = At(nIndex);
		if (q == null) {
			return false;
		}
		if (q.mType == 4) {
			return q.mRight.equals(q.mAnswer);
		}
		String mine = Letters(q.mCheck);
		return mine.length() > 0 && mine.equals(Letters(FromLetters(q.mRight, q.mOptions.length)));
	}

	/** Whether the question has a chosen option or a text. */
	public boolean IsQuestionComplete(int nIndex) {
		Question q = At(nIndex);
		return q != null && (Letters(q.mCheck).length() > 0 || q.mAnswer.length() > 0);
	}

	public int GetDoneCount() {
		int n = 0;
		for (int i = 0; i < mQuestions.size(); ++i) {
			if (IsQuestionComplete(i)) {
				++n;
			}
		}
		return n;
	}

	/** Marks the current question answered and judged. */
	public void SetIsChecked(boolean bChecked) {
		Question q = At(mCur);
		if (q != null) {
			q.mChecked = bChecked;
			Keep(q);
		}
	}

	/** The same mark as SetIsChecked, set when an exercise answer is judged on the spot. */
	public void SetExerciseAnswer(boolean bChecked) {
		SetIsChecked(bChecked);
	}

	/** Puts the current question into the wrong-question book, or takes it out. */
	public void SetWrong(boolean bWrong) {
		Question q = At(mCur);
		if (q != null) {
			q.mWrong = bWrong;
			Keep(q);
		}
	}

	public boolean isWrong() {
		Question q = At(mCur);
		return q != null && q.mWrong;
	}

	/** Marks the current question answered right. */
	public void setRight() {
		Question q = At(mCur);
		if (q != null) {
			q.mIsRight = true;
			Keep(q);
		}
	}

	/** Starts the exercise again: no answers, marks or right counts, back at the first question; the book stays. */
	public boolean ClearAnswer() {
		for (Question q : mQuestions) {
			Arrays.fill(q.mCheck, false);
			q.mAnswer = "";
			q.mChecked = false;
			q.mIsRight = false;
		}
		mCur = 0;
		if (mExerciseID != null) {
			JSONObject ex = CMQuizStore.Get(CMExercise.Key(mExerciseID));
			JSONObject state = CMQuizStore.Child(ex, "state");
			JSONArray ids = state.names();
			for (int i = 0; ids != null && i < ids.length(); ++i) {
				JSONObject s = state.optJSONObject(ids.optString(i));
				CMQuizStore.Set(s, "c", "");
				CMQuizStore.Set(s, "a", "");
				CMQuizStore.Set(s, "k", false);
				CMQuizStore.Set(s, "r", false);
			}
			CMQuizStore.Set(ex, "cur", 0);
			CMQuizStore.Put(CMExercise.Key(mExerciseID), ex);
		}
		return true;
	}

	/** Keeps an exam's unsubmitted answers (CMExam). */
	public void SaveStatus() {
	}

	public void SaveExerciseStatus() {
		KeepAll();
	}

	public void SaveWrongStatus() {
		KeepAll();
	}

	/** Keeps when the wrong-question book of this exercise was last gone through. */
	public void UpdateWrongTime(int nTime) {
		if (mExerciseID != null) {
			JSONObject ex = CMQuizStore.Get(CMExercise.Key(mExerciseID));
			CMQuizStore.Put(CMExercise.Key(mExerciseID), CMQuizStore.Set(ex, "wrongtime", nTime));
		}
	}

	protected Question At(int nIndex) {
		return nIndex >= 0 && nIndex < mQuestions.size() ? mQuestions.get(nIndex) : null;
	}

	/** Reports to the listeners on the main thread: what 2 update finished, 3 request finished. */
	protected void Report(int what, int nResult) {
		callback(mRef, what, nResult, 0);
	}

	/** Takes the questions of a reply: {id, type, question, options[], rightanswer, description, myanswer}. */
	protected void SetQuestions(List<JSONObject> rows) {
		mQuestions = new ArrayList<>();
		for (JSONObject o : rows) {
			Question q = new Question();
			q.mID = CMQuizStore.Str(o, "id");
			q.mType = o.optInt("type");
			q.mText = CMQuizStore.Str(o, "question");
			q.mDescription = CMQuizStore.Str(o, "description");
			q.mRight = CMQuizStore.Str(o, "rightanswer");
			JSONArray opts = CMQuizStore.Array(o, "options");
			q.mOptions = new String[q.mType == 4 ? 0 : opts.length()];
			for (int i = 0; i < q.mOptions.length; ++i) {
				q.mOptions[i] = (char) ('A' + i) + ". " + opts.optString(i);
			}
			q.mCheck = new boolean[q.mOptions.length];
			String mine = CMQuizStore.Str(o, "myanswer");
			q.mMine = FromLetters(mine, q.mOptions.length);
			q.mMyAnswer = q.mType == 4 ? mine : "";
			mQuestions.add(q);
		}
		mCur = 0;
	}

	/** Puts a kept answer {c letters, a text, k judged, r right, w in the book} back into a question. */
	protected static void Restore(Question q, JSONObject s) {
		if (s != null) {
			q.mCheck = FromLetters(CMQuizStore.Str(s, "c"), q.mOptions.length);
			q.mAnswer = CMQuizStore.Str(s, "a");
			q.mChecked = s.optBoolean("k");
			q.mIsRight = s.optBoolean("r");
			q.mWrong = s.optBoolean("w");
		}
	}

	/** Keeps a question's answer (or only the cursor, for null) of an exercise on the device. */
	private void Keep(Question q) {
		if (mExerciseID == null) {
			return;
		}
		JSONObject ex = CMQuizStore.Get(CMExercise.Key(mExerciseID));
		if (q != null) {
			Fill(ex, q);
		}
		if (!mWrongBook) {
			CMQuizStore.Set(ex, "cur", mCur);
		}
		CMQuizStore.Put(CMExercise.Key(mExerciseID), ex);
	}

	private void KeepAll() {
		if (mExerciseID == null) {
			return;
		}
		JSONObject ex = CMQuizStore.Get(CMExercise.Key(mExerciseID));
		for (Question q : mQuestions) {
			Fill(ex, q);
		}
		if (!mWrongBook) {
			CMQuizStore.Set(ex, "cur", mCur);
		}
		CMQuizStore.Put(CMExercise.Key(mExerciseID), ex);
	}

	private void Fill(JSONObject ex, Question q) {
		JSONObject s = CMQuizStore.Child(CMQuizStore.Child(ex, "state"), q.mID);
		if (!mWrongBook) {
			CMQuizStore.Set(s, "c", Letters(q.mCheck));
			CMQuizStore.Set(s, "a", q.mAnswer);
			CMQuizStore.Set(s, "k", q.mChecked);
			CMQuizStore.Set(s, "r", q.mIsRight);
		}
		CMQuizStore.Set(s, "w", q.mWrong);
	}

	static String Letters(boolean[] checks) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < checks.length; ++i) {
			if (checks[i]) {
				b.append((char) ('A' + i));
			}
		}
		return b.toString();
	}

	static boolean[] FromLetters(String letters, int nCount) {
		boolean[] checks = new boolean[nCount];
		for (char c : letters.toUpperCase().toCharArray()) {
			if (c >= 'A' && c < 'A' + nCount) {
				checks[c - 'A'] = true;
			}
		}
		return checks;
	}

	private static void callback(Object ref, int what, int arg1, int arg2) {
		CMWrongQuestion pObj = ((WeakReference<CMWrongQuestion>) ref).get();
		if (null == pObj) {
			Log.e(TAG, "CMWrongQuestion obj from callback is null");
			return;
		}
		Message m = pObj.mHandler.obtainMessage(what, arg1, arg2, null);
		pObj.mHandler.sendMessage(m);
	}
}
