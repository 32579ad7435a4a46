/*
 * Shared recorder and login helper. Each callback stores its latest result in a nullable field,
 * and Update, Request and Rating wait until that field is set, return it and clear it, so each
 * read consumes one answer and the next read waits for a new one. Login starts the stub server,
 * calls login directly through CMEngine and installs the returned sid, failing unless the result
 * is 0.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;

import com.soldenor.mlplayer.TestServer;

/** Records what the engine reports, and logs users in, for the exam, survey and Q&A tests. */
final class QuizListener implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener {
	/**
	 * null means no unread result; an unboxed read happens only after the wait has seen a value.
	 */
	Integer update;
	Integer request;
	int[] rating;

	static void Login(String user, String password) throws Exception {
		TestServer.Start();
		org.json.JSONObject r = CMEngine.Call("login", "user", user, "password", password);
		assertEquals(0, r.getInt("result"));
		CMEngine.SetSid(r.getString("sid"));
	}

	@Override
	public void OnUpdateDataProgress(int nProgress) {
	}

	@Override
	public void OnUpdateDataFinish(int nResult) {
		update = nResult;
	}

	@Override
	public void OnRequestFinish(int nResult) {
		request = nResult;
	}

	@Override
	public void OnRating(int nValue, int nResult) {
		rating = new int[] {nValue, nResult};
	}

	int Update() {
		TestServer.Await(() -> update != null);
		int r = update;
		update = null;
		return r;
	}

	int Request() {
		TestServer.Await(() -> request != null);
		int r = request;
		request = null;
		return r;
	}

	/** value, result */
	int[] Rating() {
		TestServer.Await(() -> rating != null);
		int[] r = rating;
		rating = null;
		return r;
	}
}
