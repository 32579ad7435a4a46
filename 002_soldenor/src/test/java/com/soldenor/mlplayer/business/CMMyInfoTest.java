/*
 * Exercises CMMyInfo and CMFeedback through two listeners whose callbacks write into one-element
 * arrays. update and simple reset their array to the NONE sentinel, start a call and wait until
 * the callback has written a result. The single test runs in order: an update before login is
 * refused, then alice logs in and her profile, level and rank URL are read, a small head image is
 * uploaded and fetched back, and feedback is sent online and then refused offline.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** My info, the head image and feedback, as the my-center and feedback screens call them. */
@RunWith(RobolectricTestRunner.class)
public class CMMyInfoTest {
	private final int[] mFinish = {CMLoginTest.NONE};
	private final int[] mSimple = {CMLoginTest.NONE};
	private final IMCommon.IMUpdateDataListener mListener = new IMCommon.IMUpdateDataListener() {
		@Override
		public void OnUpdateDataProgress(int nProgress) {
		}

		@Override
		public void OnUpdateDataFinish(int nResult) {
			mFinish[0] = nResult;
		}
	};
	private final IMCommon.IMSimpleResultListener mSimpleListener = new IMCommon.IMSimpleResultListener() {
		@Override
		public void OnRequestFinish(int nResult) {
			mSimple[0] = nResult;
		}
	};

	private int update() {
		mFinish[0] = CMLoginTest.NONE;
		CMMyInfo.GetInstance().UpdateData();
		TestServer.Await(() -> mFinish[0] != CMLoginTest.NONE);
		return mFinish[0];
	}

	/**
	 * Runs any request that answers through the simple-result listener and returns that result.
	 */
	private int simple(Runnable request) {
		mSimple[0] = CMLoginTest.NONE;
		request.run();
		TestServer.Await(() -> mSimple[0] != CMLoginTest.NONE);
		return mSimple[0];
	}

	@Test
	public void infoHeadImageAndFeedback() throws Exception {
		TestServer.Start();
		CMSettings.GetInstance().Logout();
		final CMMyInfo info = CMMyInfo.GetInstance();
		// The instance is a shared singleton, so it is cleared and given this test's listeners
		// before use.
		info.ClearInfo();
		info.SetListener(mListener, mSimpleListener);
		// Without a session the update reports EKicked and leaves the info unfetched.
		assertEquals(IMCommon.TResult.EKicked, update());
		assertFalse(info.isFetched());

		assertEquals(IMCommon.TResult.ESuccess, CMLoginTest.Login("alice", "alice123", ""));
		assertEquals(IMCommon.TResult.ESuccess, update());
		assertTrue(info.isFetched());
		assertEquals("Alice Green", info.GetFullName());
		assertEquals("1001", info.GetUid());
		assertEquals(4, info.GetLevel()); // 320 points, 100 a level
		// The points value must lie inside the current level's range: at least its minimum and
		// below the next level's value.
		assertTrue(info.GetCurrentminvalue() <= info.GetValue() && info.GetValue() < info.GetNextvalue());
		assertEquals("", info.GetHeadimage());
		// Once formatted, the rank URL carries the current sid.
		assertTrue(new CMGeneral().FormatUrlBySID(info.GetRankUrl()).contains("sid=" + CMEngine.Sid()));

		File pic = new File(CMEngine.App().getCacheDir(), "head.jpg");
		FileOutputStream out = new FileOutputStream(pic);
		out.write(new byte[] {1, 2, 3});
		out.close();
		// Uploads a three-byte file; after a refresh the head image URL is set, and fetching it
		// returns those three bytes.
		assertEquals(IMCommon.TResult.ESuccess, simple(() -> info.UpheadPhoto(pic.getPath())));
		assertEquals(IMCommon.TResult.ESuccess, update());
		String head = info.GetHeadimage();
		assertNotEquals("", head);
		assertEquals(3, CMEngine.Fetch(head, null).length);

		CMFeedback feedback = new CMFeedback(mSimpleListener);
		assertEquals(IMCommon.TResult.ESuccess, simple(() -> feedback.CommitFeedback("More videos", "alice@example.com")));
		// Switches to an offline login, so the same feedback object is refused with
		// ENotSupportOffline.
		assertEquals(IMCommon.TResult.ESuccess, CMLoginTest.LoginOffline("alice", "alice123"));
		assertEquals(IMCommon.TResult.ENotSupportOffline, simple(() -> feedback.CommitFeedback("Offline", "")));
	}
}
