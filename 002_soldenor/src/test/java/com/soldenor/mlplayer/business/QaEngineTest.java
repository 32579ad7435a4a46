/*
 * Tests the Q&A engine against the stub server, switching users with QuizListener.Login to act as
 * asker and answerer. One shared QuizListener serves as every listener, and each call is paired
 * with the read (Update, Request or Rating) that waits for its answer and clears it. The tests
 * cover search by flag, category and keyword; paging of the hot list; and a full thread in which
 * alice asks, bob answers with a picture and follows the question, and alice likes the answer and
 * chooses it as best.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** Q&A lists, asking, answering, following, likes and the best answer, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QaEngineTest {
	private final QuizListener l = new QuizListener();

	@Test
	public void searchReadsFlagCategoryKeywordInTheCallersOrder() throws Exception {
		QuizListener.Login("alice", "alice123");
		CMQAList list = new CMQAList();
		list.SetListener(l, l, l);
		// A new list counts as ended and cannot page before its first query.
		assertTrue(list.IsEnd());
		assertFalse("nothing to page before a query", list.RequestMore());
		list.Search("all", "", "return");
		assertEquals(0, l.Update());
		assertEquals(1, list.size());
		assertEquals("2", list.get(0).GetID());
		// Offline makes this query fail; its result is read only to consume it, and offline is
		// turned off before the row count is checked.
		CMEngine.SetOffline(true);
		list.Search("all", "", "plan");
		l.Update();
		CMEngine.SetOffline(false);
		assertEquals("a failed query shows none of the last one's rows", 0, list.size());
		// A query that finds nothing still clears the previous rows.
		list.Search("resolved", "", "plan");
		assertEquals(IMCommon.TResult.ENothing, l.Update());
		assertEquals("a new query replaces the rows", 0, list.size());
		list.Search("all", "1", "");
		assertEquals(0, l.Update());
		assertEquals(2, list.size());
	}

	@Test
	public void listsArePagedAndAQueryStartsAgain() throws Exception {
		QuizListener.Login("bob", "bob456");
		CMQAList list = new CMQAList();
		list.SetListener(l, l, l);
		// Adds PAGE_SIZE questions as bob, so the hot list has at least a full first page.
		for (int i = 0; i < CMQAList.PAGE_SIZE; ++i) {
			list.NewQuestion("Paging question " + i, 3, 0, "");
			assertEquals(0, l.Request());
		}
		list.GetHot();
		assertEquals(0, l.Update());
		assertEquals(CMQAList.PAGE_SIZE, list.size());
		assertFalse(list.IsEnd());
		assertTrue(list.RequestMore());
		// While one page is in flight, a second RequestMore is refused.
		assertFalse("one page at a time", list.RequestMore());
		assertEquals(0, l.Update());
		assertTrue(list.size() > CMQAList.PAGE_SIZE);
		assertTrue(list.IsEnd());
		assertFalse(list.RequestMore());
		// GetHot starts over at a single page.
		list.GetHot();
		assertEquals(0, l.Update());
		assertEquals(CMQAList.PAGE_SIZE, list.size());
	}

	@Test
	public void askAnswerFollowLikeAndChooseTheBestAnswer() throws Exception {
		QuizListener.Login("alice", "alice123");
		CMQAList mine = new CMQAList();
		mine.SetListener(l, l, l);
		mine.NewQuestion("Where is the price list?", 3, 0, "");
		assertEquals(0, l.Request());
		mine.GetMyQuestion();
		assertEquals(0, l.Update());
		// Takes the first row of her own list as the new question.
		String qid = mine.get(0).GetID();

		QuizListener.Login("bob", "bob456");
		File pic = File.createTempFile("answer", ".jpg");
		Files.write(pic.toPath(), new byte[] {1, 2, 3});
		CMQuestionUpload.GetInstance().SetListener(l);
		// Answers with a three-byte picture; the detail's picture URL later fetches the same
		// bytes.
		CMQuestionUpload.GetInstance().AnswerQuestion(qid, 0, "On the intranet.", pic.getPath());
		assertEquals(0, l.Request());
		CMQAList q = new CMQAList();
		q.SetListener(l, l, l);
		// Following toggles: the first call reports value 1, the second 0, both with result 0.
		q.AttentionQuestion(qid);
		assertArrayEquals(new int[] {1, 0}, l.Rating());
		q.AttentionQuestion(qid);
		assertArrayEquals(new int[] {0, 0}, l.Rating());
		CMQuestionDetail d = new CMQuestionDetail(l, l, l);
		d.GetDetail(qid);
		assertEquals(0, l.Update());
		String aid = d.get(0).GetID();
		assertArrayEquals(new byte[] {1, 2, 3}, CMEngine.Fetch(d.get(0).GetPic_url(), null));
		// Bob is not the asker, so he is refused with ENotBelong.
		d.SetBestAnswer(qid, aid);
		assertEquals("only the asker chooses", IMCommon.TResult.ENotBelong, l.Request());

		QuizListener.Login("alice", "alice123");
		d.LikeAnswer(qid, aid);
		assertArrayEquals(new int[] {1, 0}, l.Rating());
		// A second like on the same answer reports EDuplicaterating as its result.
		d.LikeAnswer(qid, aid);
		assertEquals(IMCommon.TResult.EDuplicaterating, l.Rating()[1]);
		d.SetBestAnswer(qid, aid);
		assertEquals(0, l.Request());
		d.GetDetail(qid);
		assertEquals(0, l.Update());
		assertTrue(d.HasAnswerFlag());
		// Once chosen, the best answer leaves the ordinary answer rows and is read through
		// GetHasFlagAnswerItem, still carrying alice's like.
		assertEquals(0, d.size());
		TAnswerItem best = new TAnswerItem();
		d.GetHasFlagAnswerItem(best);
		assertEquals(1, best.GetIsliked());
		d.SetBestAnswer(qid, aid);
		assertEquals("only while none is chosen", IMCommon.TResult.EDuplicaterating, l.Request());
	}
}
