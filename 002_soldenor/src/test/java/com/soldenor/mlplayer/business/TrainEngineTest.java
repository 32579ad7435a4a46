/*
 * Tests the training lists, search, sign-up and sign-in through the train business classes, all
 * reporting to one Rec. Rec keeps the latest finish and request results in nullable fields; Finish
 * and Request wait for one, return it and clear it, so every engine call is paired with exactly
 * one read. Before each test the stub server starts and the sid from a direct login call for alice
 * is installed.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/** The training engine as the train screens call it, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TrainEngineTest {
	/** Records what the engine reports on the main thread. */
	static final class Rec implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener {
		Integer finish;
		Integer request;

		@Override
		public void OnUpdateDataProgress(int nProgress) {
		}

		@Override
		public void OnUpdateDataFinish(int nResult) {
			finish = nResult;
		}

		@Override
		public void OnRequestFinish(int nResult) {
			request = nResult;
		}

		int Finish() {
			TestServer.Await(() -> finish != null);
			int r = finish;
			finish = null;
			return r;
		}

		int Request() {
			TestServer.Await(() -> request != null);
			int r = request;
			request = null;
			return r;
		}
	}

	private final Rec rec = new Rec();

	@Before
	public void login() throws IOException {
		TestServer.Start();
		// optString yields an empty string when the reply holds no sid.
		CMEngine.SetSid(CMEngine.Call("login", "user", "alice", "password", "alice123").optString("sid"));
	}

	@Test
	public void listsPageByFlagAndSearchNeedsASession() {
		CMTrainList list = new CMTrainList();
		list.SetListener(rec);
		assertFalse(list.RequestMore());
		assertTrue(list.GetList("train_noapply"));
		// Nothing may be reported during GetList itself.
		assertNull(rec.finish);
		assertEquals(0, rec.Finish());
		assertEquals(CMContentList.PAGE_SIZE, list.size());
		assertFalse(list.IsEnd());
		// a page cancelled on its way is the one asked for next
		assertTrue(list.RequestMore());
		list.Cancel();
		assertTrue(list.RequestMore());
		assertEquals(0, rec.Finish());
		// The second page reaches the end and brings the list past PAGE_SIZE rows.
		assertTrue(list.IsEnd() && list.size() > CMContentList.PAGE_SIZE);
		assertFalse(list.RequestMore());
		for (int i = 0; i < list.size(); i++) {
			assertEquals("train_noapply", list.get(i).GetFlag());
			assertFalse(list.get(i).GetID().equals("t18"));
		}
		list.GetList("train_over");
		assertEquals(0, rec.Finish());
		assertEquals(1, list.size());
		assertEquals("t21", list.get(0).GetID());

		CMTrainSearch search = new CMTrainSearch(rec);
		search.SearchTrain("PRICING");
		assertEquals(0, rec.Finish());
		assertEquals(1, search.size());
		assertEquals("6", search.get(0).GetState());

		// Clearing the sid makes the next list request report EKicked.
		CMEngine.SetSid("");
		list.GetList("train_apply");
		assertEquals(IMCommon.TResult.EKicked, rec.Finish());
	}

	@Test
	public void signUpRefusesThenSucceedsAndTheRowGoes() {
		CMTrainContenthandler h = new CMTrainContenthandler();
		h.SetListener(rec, rec);
		// Each id pairs by position with the refusal code its sign-up must return, t99 with -26.
		String[] ids = {"t13", "t14", "t15", "t16", "t17", "t18", "t99"};
		int[] codes = {-43, -19, -30, -31, -32, -33, -26};
		for (int i = 0; i < ids.length; i++) {
			h.SignUpTrain(ids[i], "", "");
			assertEquals(ids[i], codes[i], rec.Request());
		}

		CMTrainList list = new CMTrainList();
		list.SetListener(rec);
		list.GetList("train_noapply");
		assertEquals(0, rec.Finish());
		assertEquals("t2", list.get(1).GetID());
		int before = list.size();
		h.SignUpTrain("t2", "", "");
		assertEquals(0, rec.Request());
		// RemoveSignUpSuccessTrain(1) drops the signed-up row, so t3 moves to index 1 and the size
		// falls by one.
		assertTrue(list.RemoveSignUpSuccessTrain(1));
		assertEquals(before - 1, list.size());
		assertEquals("t3", list.get(1).GetID());
		// A second sign-up for the same training reports EDuplicaterating.
		h.SignUpTrain("t2", "", "");
		assertEquals(IMCommon.TResult.EDuplicaterating, rec.Request());

		// The signed-up training now appears in the train_apply list.
		list.GetList("train_apply");
		assertEquals(0, rec.Finish());
		boolean found = false;
		for (int i = 0; i < list.size(); i++) {
			found |= list.get(i).GetID().equals("t2");
		}
		assertTrue(found);
	}

	@Test
	public void signInByPlaceOrCodeWithinTheWindow() {
		TTrainSignInItem item = new TTrainSignInItem();
		item.SetID("s1");
		item.SetListener(rec, rec);
		item.RequestInfo();
		assertEquals(0, rec.Finish());
		assertEquals("nosignin", item.GetFlag());
		assertEquals("Customer care workshop", item.GetTrainName());
		item.SignInTrain("31.2400", "121.4737"); // about a kilometre off
		assertEquals(IMCommon.TResult.ENotBelong, rec.Request());
		// Close to the place the sign-in succeeds, and RequestInfo then shows the flag signin with
		// a sign-in time.
		item.SignInTrain("31.2310", "121.4740");
		assertEquals(0, rec.Request());
		item.RequestInfo();
		assertEquals(0, rec.Finish());
		assertEquals("signin", item.GetFlag());
		assertFalse(item.GetSignInTime().isEmpty());
		// Signing in again reports EDuplicaterating.
		item.SignInTrain("31.2310", "121.4740");
		assertEquals(IMCommon.TResult.EDuplicaterating, rec.Request());

		TTrainSignInItem scan = new TTrainSignInItem();
		scan.SetListener(rec, rec);
		// This item is never given an id; only the last code succeeds, and the item then holds the
		// id s2 from that answer.
		scan.SignInTrainByCode("SIGN-s2-0000");
		assertEquals(IMCommon.TResult.EGroupInexistence, rec.Request());
		scan.SignInTrainByCode("SIGN-s3-1604");
		assertEquals(IMCommon.TResult.ETimeNotStart, rec.Request());
		scan.SignInTrainByCode("SIGN-s4-5210");
		assertEquals(IMCommon.TResult.ETimeEnd, rec.Request());
		scan.SignInTrainByCode("SIGN-s2-9377");
		assertEquals(0, rec.Request());
		assertEquals("s2", scan.GetID());
		assertEquals("signin", scan.GetFlag());
	}
}
