/*
 * Tests browsing, search, comments, rating and courseware download through the business classes,
 * each reporting to one Results recorder. Every callback appends its result to a list, and Next(n)
 * waits until n results have arrived and returns the n-th. A test therefore numbers its answers in
 * call order, and each check waits for exactly one more. Before each test the stub server starts
 * and a session is opened directly for its first user, without the login screens.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldenor.mlplayer.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The content area of the engine, through the business classes as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ContentEngineTest {
	/** Records what the engine reports, as the screens' listeners get it. */
	static class Results implements IMCommon.IMUpdateDataListener, IMCommon.IMSimpleResultListener, IMCommon.IMRatingListener {
		/**
		 * Results from all three listener kinds, in arrival order; Next counts into it from 1.
		 */
		final List<Integer> got = new ArrayList<Integer>();
		/**
		 * Only the rating values, in order, so that two reports can be compared.
		 */
		final List<Integer> values = new ArrayList<Integer>();

		public void OnUpdateDataProgress(int nProgress) {
		}

		public void OnUpdateDataFinish(int nResult) {
			got.add(nResult);
		}

		public void OnRequestFinish(int nResult) {
			got.add(nResult);
		}

		public void OnRating(int nValue, int nResult) {
			values.add(nValue);
			got.add(nResult);
		}

		/**
		 * Example: Next(3) waits until got holds three results and returns got.get(2).
		 */
		int Next(int n) {
			TestServer.Await(() -> got.size() >= n);
			return got.get(n - 1);
		}
	}

	@Before
	public void login() throws Exception {
		StubServer s = TestServer.Start();
		// Opens a session for the first entry of USERS and gives its sid to the engine.
		CMEngine.SetSid(s.openSession(StubServer.USERS.getJSONObject(0)));
	}

	@Test
	public void pagesRefreshesAndEnds() {
		Results r = new Results();
		CMBrowser b = new CMBrowser(r);
		// Paging before any request is refused.
		assertFalse(b.RequestMore());
		assertTrue(b.Request("course", "101"));
		assertTrue("no answer during the call", r.got.isEmpty());
		assertEquals(0, r.Next(1));
		// The first page holds 10 rows and counts as a refresh; the next adds 3 rows, for 13, and
		// reaches the end, after which RequestMore refuses.
		assertEquals(10, b.size());
		assertTrue(b.IsRefresh());
		assertFalse(b.IsEnd());
		assertTrue(b.RequestMore());
		assertEquals(0, r.Next(2));
		assertEquals(13, b.size());
		assertFalse(b.IsRefresh());
		assertTrue(b.IsEnd());
		assertFalse(b.RequestMore());
		// Requesting again starts from the first page, replacing the 13 rows with 10.
		b.Request("course", "101");
		assertEquals(0, r.Next(3));
		assertEquals(10, b.size());
		assertTrue(b.get(0) instanceof TClassItem);

		b.Request("news", "201");
		assertEquals(0, r.Next(4));
		assertEquals("news", b.get(0).GetFlag());
		assertTrue(b.head_size() > 0);
	}

	@Test
	public void searchesAndRefusesWithoutSession() {
		Results r = new Results();
		CMSearch s = new CMSearch(r);
		s.Search("course", "FEEDBACK");
		assertEquals(0, r.Next(1));
		// The uppercase FEEDBACK still finds the one course titled "Giving feedback".
		assertEquals(1, s.size());
		assertEquals("Giving feedback", s.get(0).GetTitle());
		s.Search("course", "no such course");
		assertEquals(IMCommon.TResult.ENothing, r.Next(2));
		assertEquals(0, s.size());
		s.CategorySearch("course", "102", "Sales skills");
		assertEquals(0, r.Next(3));
		assertEquals(5, s.size());

		// An empty sid makes the next search report EKicked.
		CMEngine.SetSid("");
		s.Search("course", "feedback");
		assertEquals(IMCommon.TResult.EKicked, r.Next(4));
	}

	@Test
	public void postsCommentAndReadsItBackLikesOnce() {
		Results r = new Results();
		CMComment c = new CMComment(r, r, r);
		assertTrue(c.SendComment("course", "c2", "", "Worth the time", false));
		assertEquals(0, r.Next(1));
		c.RequestCommentList("course", "c2", "");
		assertEquals(0, r.Next(2));
		TCommentItem item = new TCommentItem();
		assertTrue(c.GetItem(0, item));
		assertEquals("Worth the time", item.GetComment());
		assertEquals("Alice Green", item.GetFullName());

		// After the like, the re-read item is marked liked and its pv is 1.
		c.CommentLike("course", "c2", "", item.GetID());
		assertEquals(0, r.Next(3));
		c.GetItem(0, item);
		assertTrue(item.GetIsLiked());
		assertEquals(1, item.Getpv());

		CMContenthandler h = new CMContenthandler();
		h.SetListener(null, r);
		h.Rating("c5");
		assertEquals(0, r.Next(4));
		h.Rating("c5");
		assertEquals(IMCommon.TResult.EDuplicaterating, r.Next(5));
		// The like reported through OnRating too, so indexes 1 and 2 are the two ratings of c5;
		// the duplicate reports the same value as the first.
		assertEquals(r.values.get(1), r.values.get(2));

		// finally turns offline back off, so later tests are not left offline.
		CMEngine.SetOffline(true);
		try {
			h.Rating("c6");
			assertEquals(IMCommon.TResult.ENotSupportOffline, r.Next(6));
		} finally {
			CMEngine.SetOffline(false);
		}
	}

	@Test
	public void downloadsAndUnpacksCourseware() throws Exception {
		Results r = new Results();
		CMCourseInfo info = new CMCourseInfo();
		info.SetListener(r, null);
		info.RequestCourseAndClass("c2");
		assertEquals(0, r.Next(1));
		// Sets flag 1 on every courseware of the course before queueing it.
		for (int i = 0; i < info.CoursewareCount(); i++) {
			info.SetCoursewareFlag(i, 1);
		}
		CMCourseDownload d = CMCourseDownload.GetInstance();
		int index = d.Append(info);
		// Appending the same course again returns the same index and adds no second entry.
		assertEquals(index, d.Append(info));
		// Waits for status 3, after which the unpacked entry file is expected on disk.
		TestServer.Await(() -> d.Status(index) == 3);
		TCoursewareItem ware = new TCoursewareItem();
		info.GetCourseware(0, ware);
		// The entry file lies under files/dld/download/, then the courseware id, then its entry
		// path.
		File entry = new File(RuntimeEnvironment.getApplication().getFilesDir(),
				"dld/download/" + ware.GetID() + "/" + ware.GetEntryFilePath());
		assertTrue(new String(Files.readAllBytes(entry.toPath()), "UTF-8").contains(ware.GetTitle()));
		assertTrue(d.isComplete(index, 0));
		assertEquals("100%", d.GetStatusText(index));
		// Delete also removes the unpacked files.
		d.Delete(index);
		assertFalse(entry.exists());
	}
}
