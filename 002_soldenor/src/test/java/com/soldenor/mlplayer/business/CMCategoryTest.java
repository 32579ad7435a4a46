/*
 * Checks that CMCategory's tree update reports EKicked without a session and ESuccess after an
 * online or offline login, then reads top items and the "app" item's children through the index
 * accessors. The listener writes each finish result into mFinish, which load resets before every
 * update and polls through TestServer.Await.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The category tree that login waits for, read as CMLoadingUI and CMMainUI read it. */
@RunWith(RobolectricTestRunner.class)
public class CMCategoryTest {
	/**
	 * A one-element array, so the anonymous listener can write it; NONE means no answer yet.
	 */
	private final int[] mFinish = {CMLoginTest.NONE};
	private final IMCommon.IMUpdateDataListener mListener = new IMCommon.IMUpdateDataListener() {
		@Override
		public void OnUpdateDataProgress(int nProgress) {
		}

		@Override
		public void OnUpdateDataFinish(int nResult) {
			mFinish[0] = nResult;
		}
	};

	private int load() {
		mFinish[0] = CMLoginTest.NONE;
		CMCategory cat = CMCategory.GetInstance();
		cat.SetListener(mListener);
		cat.UpdateData();
		// The result arrives on the main looper from the engine's worker thread; with no answer in
		// ten seconds, Await fails with "timed out".
		TestServer.Await(() -> mFinish[0] != CMLoginTest.NONE);
		return mFinish[0];
	}

	@Test
	public void treeLoadsAtLoginAndOffline() throws Exception {
		TestServer.Start();
		CMSettings.GetInstance().Logout();
		assertEquals(IMCommon.TResult.EKicked, load()); // no session
		assertEquals(IMCommon.TResult.ESuccess, CMLoginTest.Login("alice", "alice123", ""));
		assertEquals(IMCommon.TResult.ESuccess, load());

		CMCategory cat = CMCategory.GetInstance();
		assertTrue(cat.TopItemCount() > 0);
		// The indexed items are the top items alone, so both counts match.
		assertEquals(cat.TopItemCount(), cat.GetItemCount());
		assertEquals("Recommend", cat.GetTopItem(0).GetType());
		assertNull(cat.GetTopItem(-10));
		CMCategoryItem app = new CMCategoryItem();
		for (int i = 0; i < cat.GetItemCount(); i++) {
			CMCategoryItem item = new CMCategoryItem();
			assertTrue(cat.GetItem(i, item));
			// If several rows have type "app", the last one is kept.
			if (item.GetType().equals("app")) {
				app = item;
			}
		}
		assertTrue(app.ChildItemCount() > 0);
		assertTrue(app.GetChildItem(0).GetType().length() > 0);

		// an offline session reads the tree this device kept
		assertEquals(IMCommon.TResult.ESuccess, CMLoginTest.LoginOffline("alice", "alice123"));
		assertEquals(IMCommon.TResult.ESuccess, load());
		assertEquals("Recommend", cat.GetTopItem(0).GetType());
	}
}
