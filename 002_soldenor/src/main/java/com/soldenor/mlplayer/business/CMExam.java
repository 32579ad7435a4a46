package com.soldenor.mlplayer.business;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An exam: its questions come without their right answers; the answers given are kept on the device
 * until they are submitted, and the server scores them from its stored right answers. After the
 * submit the review shows the submitted answers with the right ones, where the exam allows it.
 */
public class CMExam extends CMWrongQuestion {
	private String mExamID = null;
	private boolean mCommitted = false;

	public CMExam() {
	}

	static String AnswersKey(String examId) {
		return "examanswers_" + examId;
	}

	/** Loads the questions with the answers kept from an earlier, unsubmitted start. */
	public void StartExam(final String examId) {
		mExamID = examId;
		mCommitted = false;
		mTask.Call("exam_questions", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					SetQuestions(CMQuizStore.Rows(data, "questions"));
					JSONObject kept = CMQuizStore.Get(AnswersKey(examId));
					for (Question q : mQuestions) {
						Restore(q, kept.optJSONObject(q.mID));
					}
				}
				Report(2, nResult);
			}
		}, "id", examId);
	}

	/** Loads the submitted answers with the right answers and explanations. */
	public void ViewExamQuestion(String examId) {
		mTask.Call("exam_review", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					SetQuestions(CMQuizStore.Rows(data, "questions"));
				}
				Report(2, nResult);
			}
		}, "id", examId);
	}

	/** Keeps the answers given so far; nothing once the exam is submitted. */
	@Override
	public void SaveStatus() {
		if (mExamID == null || mCommitted) {
			return;
		}
		JSONObject kept = new JSONObject();
		for (Question q : mQuestions) {
			JSONObject s = new JSONObject();
			CMQuizStore.Set(s, "c", Letters(q.mCheck));
			CMQuizStore.Set(s, "a", q.mAnswer);
			CMQuizStore.Set(kept, q.mID, s);
		}
		CMQuizStore.Put(AnswersKey(mExamID), kept);
	}

	/** Submits the answers (letters, or the text) for scoring; then OnRequestFinish, 0 = submitted. */
	@Override
	public void Commit() {
		JSONArray answers = new JSONArray();
		for (Question q : mQuestions) {
			JSONObject a = new JSONObject();
			CMQuizStore.Set(a, "id", q.mID);
			CMQuizStore.Set(a, "answer", q.mType == 4 ? q.mAnswer : Letters(q.mCheck));
			answers.put(a);
		}
		final String examId = mExamID;
		mTask.Call("exam_commit", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				if (nResult == IMCommon.TResult.ESuccess) {
					mCommitted = true;
					CMQuizStore.Remove(AnswersKey(examId));
				}
				Report(3, nResult);
			}
		}, "id", examId, "answers", answers.toString());
	}
}
