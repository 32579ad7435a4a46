package com.soldenor.mlplayer.business;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An exercise: its questions with their right answers and explanations come from the server (and
 * are kept on the device with the progress, so an exercise once opened also works offline); the
 * answers are judged on the device. Also the questions of its wrong-question book, and its counters.
 */
public class CMExercise extends CMWrongQuestion {

	public CMExercise() {
	}

	static String Key(String exerciseId) {
		return "exercise_" + exerciseId;
	}

	/** Loads the exercise with its kept answers, then OnUpdateDataFinish: 0, 4 without questions, or the error. */
	public void GetExerciseQuestion(final String exerciseId) {
		mTask.Call("exercise_questions", new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				String key = Key(exerciseId);
				JSONObject ex = CMQuizStore.Get(key);
				if (nResult == IMCommon.TResult.ESuccess) {
					CMQuizStore.Set(ex, "title", CMQuizStore.Str(data, "title"));
					CMQuizStore.Set(ex, "questions", CMQuizStore.Array(data, "questions"));
					CMQuizStore.Put(key, ex);
				} else if (nResult != IMCommon.TResult.ENothing && ex.has("questions")) {
					nResult = IMCommon.TResult.ESuccess; // out of the server's reach: the copy kept on the device
				}
				if (nResult == IMCommon.TResult.ESuccess) {
					SetQuestions(CMQuizStore.Rows(ex, "questions"));
					JSONObject state = CMQuizStore.Child(ex, "state");
					for (Question q : mQuestions) {
						Restore(q, state.optJSONObject(q.mID));
					}
					mCur = Math.max(0, Math.min(ex.optInt("cur"), mQuestions.size() - 1));
					mExerciseID = exerciseId;
					mWrongBook = false;
				}
				Report(2, nResult);
			}
		}, "id", exerciseId);
	}

	/**
	 * The questions of the exercise's wrong-question book, with their answers cleared so they can be
	 * done again; then OnUpdateDataFinish: 0, or 4 when the book is empty. The questions are there at
	 * once, the report comes later.
	 */
	public void GetWrongQuestion(String exerciseId) {
		JSONObject ex = CMQuizStore.Get(Key(exerciseId));
		JSONObject state = CMQuizStore.Child(ex, "state");
		List<JSONObject> wrong = new ArrayList<>();
		for (JSONObject q : CMQuizStore.Rows(ex, "questions")) {
			JSONObject s = state.optJSONObject(CMQuizStore.Str(q, "id"));
			if (s != null && s.optBoolean("w")) {
				wrong.add(q);
			}
		}
		SetQuestions(wrong);
		for (Question q : mQuestions) {
			q.mWrong = true;
		}
		mExerciseID = exerciseId;
		mWrongBook = true;
		mTask.Later(wrong.isEmpty() ? IMCommon.TResult.ENothing : IMCommon.TResult.ESuccess, new CMQuizTask.Done() {
			@Override
			public void Finish(int nResult, JSONObject data) {
				Report(2, nResult);
			}
		});
	}

	/** How many questions of the exercise are answered right. */
	public int GetRightCountExcise(String exerciseId) {
		return Count(exerciseId, "r");
	}

	/** The same count as GetRightCountExcise. */
	public int GetRightCount(String exerciseId) {
		return Count(exerciseId, "r");
	}

	/** How many questions of the exercise are in the wrong-question book. */
	public int GetWrongCountExcise(String exerciseId) {
		return Count(exerciseId, "w");
	}

	/** How many kept questions of the exercise have the mark (r right, w in the book, a answered). */
	static int Count(String exerciseId, String mark) {
		JSONObject ex = CMQuizStore.Get(Key(exerciseId));
		JSONObject state = CMQuizStore.Child(ex, "state");
		int n = 0;
		for (JSONObject q : CMQuizStore.Rows(ex, "questions")) {
			JSONObject s = state.optJSONObject(CMQuizStore.Str(q, "id"));
			if (s == null) {
				continue;
			}
			if (mark.equals("a") ? CMQuizStore.Str(s, "c").length() > 0 || CMQuizStore.Str(s, "a").length() > 0
					: s.optBoolean(mark)) {
				++n;
			}
		}
		return n;
	}
}
