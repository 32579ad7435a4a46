/*
 * Checks an exam from start to finish: listing, answering, saving, resuming, submitting, scoring
 * by the server, review and the attempt limit. Exam(id) fetches the exam list through the shared
 * QuizListener and returns the row with that id, failing with the id as message when it is absent.
 * Each engine call is followed by l.Update() or l.Request(), which waits for that callback's
 * result, returns it and clears it, so each read consumes exactly one answer.
 */
package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exams, scored against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ExamEngineTest {
	private final QuizListener l = new QuizListener();

	@Before
	public void login() throws Exception {
		QuizListener.Login("alice", "alice123");
	}

	private TExamListItem Exam(String id) {
		CMExamList list = new CMExamList();
		list.SetListener(l);
		list.GetList();
		// The list must not report during GetList itself.
		assertNull("reported during the call", l.update);
		assertEquals(0, l.Update());
		for (int i = 0; i < list.size(); ++i) {
			if (list.get(i).GetID().equals(id)) {
				return list.get(i);
			}
		}
		throw new AssertionError(id);
	}

	@Test
	public void examIsScoredByTheServerFromItsRightAnswers() {
		TExamListItem e1 = Exam("E1");
		assertFalse(e1.GetIsComplete());
		assertEquals("never started: the whole duration left", 10 * 60, e1.GetRemainTime());

		CMExam exam = new CMExam();
		exam.SetListener(l, l);
		exam.StartExam("E1");
		assertEquals(0, l.Update());
		assertEquals("", exam.GetRightAnswer());
		// On a single-choice question the second SetAnswer replaces the first, so option A then
		// reads unchecked.
		exam.SetAnswer(0, true);
		exam.SetAnswer(1, true); // single choice: B only
		TOption a = new TOption();
		exam.GetItemOption(0, a);
		assertFalse(a.GetCheck());
		exam.SetCurIndex(1);
		exam.SetAnswer(0, true);
		exam.SetAnswer(2, true); // multiple: A and C
		exam.SetCurIndex(2);
		exam.SetAnswer(1, true); // judge: wrong
		exam.SetCurIndex(3);
		exam.SetAnswer("BP-100");
		// SaveStatus keeps the answers, so a new CMExam on the same exam resumes with all four
		// done.
		exam.SaveStatus();

		CMExam again = new CMExam();
		again.SetListener(l, l);
		again.StartExam("E1");
		assertEquals(0, l.Update());
		assertEquals("answers kept until submitted", 4, again.GetDoneCount());
		again.Commit();
		assertEquals(0, l.Request());
		again.SaveStatus(); // as the screen's onPause does after a submit

		e1 = Exam("E1");
		assertTrue(e1.GetIsComplete());
		assertEquals(75, e1.GetTestscores());
		assertEquals(1, e1.GetUsercompletecount());

		// Review of the submitted exam shows the right answer and the option the user chose.
		CMExam review = new CMExam();
		review.SetListener(l, l);
		review.ViewExamQuestion("E1");
		assertEquals(0, l.Update());
		assertEquals("B", review.GetRightAnswer());
		review.GetItemOption(1, a);
		assertTrue(a.GetMyAnswer());

		// a text answer without a stored right one waits for review; no attempt left after one
		CMExam e2 = new CMExam();
		e2.SetListener(l, l);
		e2.StartExam("E2");
		assertEquals(0, l.Update());
		e2.Commit();
		assertEquals(0, l.Request());
		// Score -1: the text answer waits for review, and the second commit is refused with
		// EOutNum.
		assertEquals(-1, Exam("E2").GetTestscores());
		e2.Commit();
		assertEquals(IMCommon.TResult.EOutNum, l.Request());
	}
}
