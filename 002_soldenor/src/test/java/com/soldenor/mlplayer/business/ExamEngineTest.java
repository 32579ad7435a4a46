package com.soldenor.mlplayer.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Exams, exercises with the wrong-question book, and surveys, against the server replacement. */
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
		assertEquals(-1, Exam("E2").GetTestscores());
		e2.Commit();
		assertEquals(IMCommon.TResult.EOutNum, l.Request());
	}

	@Test
	public void exerciseProgressAndWrongQuestionBookStayOnTheDevice() {
		CMExercise ex = new CMExercise();
		ex.SetListener(l, l);
		ex.GetExerciseQuestion("X1");
		assertEquals(0, l.Update());
		ex.SetExerciseAnswer(true);
		ex.SetAnswer(0, true); // right is B
		assertFalse(ex.isOptionAnswerRight());
		ex.SetWrong(true);
		ex.SetCurIndex(1);
		ex.SetAnswer(0, true);
		ex.SetAnswer(1, true); // AB
		assertTrue(ex.isOptionAnswerRight());
		ex.setRight();
		ex.SaveExerciseStatus();

		assertEquals(1, new CMExercise().GetRightCountExcise("X1"));
		assertEquals(1, new CMExercise().GetWrongCountExcise("X1"));
		CMExerciseList list = new CMExerciseList();
		list.SetListener(l);
		list.GetList();
		assertEquals(0, l.Update());
		TExerciseListItem x1 = list.get(0);
		assertEquals("X1", x1.GetID());
		assertEquals(2, x1.GetUncompletecount());
		assertEquals(1, x1.GetCurIndex());

		CMQuestionCategory book = new CMQuestionCategory(l);
		book.Update();
		assertEquals(0, l.Update());
		assertEquals(1, book.TopItemCount());
		assertEquals("Product basics practice", book.GetTopItem(0).GetTitle());
		assertEquals(1, book.GetTopItem(0).GetWrongcount());

		CMExercise wrong = new CMExercise();
		wrong.SetListener(l, l);
		wrong.GetWrongQuestion("X1");
		assertEquals(1, wrong.size());
		assertEquals(0, l.Update());
		wrong.SetAnswer(1, true);
		assertTrue(wrong.isOptionAnswerRight());
		wrong.SetWrong(false); // out of the book
		wrong.SaveWrongStatus();
		assertEquals(0, new CMExercise().GetWrongCountExcise("X1"));
		book.Update();
		assertEquals(IMCommon.TResult.ENothing, l.Update());

		assertTrue(ex.ClearAnswer());
		list.Refresh(x1);
		assertEquals(4, x1.GetUncompletecount());
		assertEquals(0, x1.GetCurIndex());
	}

	@Test
	public void surveyAnswersAreKeptThenSentOnce() {
		CMSurveyList list = new CMSurveyList(l);
		assertTrue(list.GetList());
		assertEquals(0, l.Update());
		assertEquals("S1", list.get(0).GetID());
		assertEquals(stubserver.StubServer.USERS.length(), list.get(0).GetInvitecount()); // every user is invited

		CMSurvey s = new CMSurvey(l, l);
		s.GetSurvey("S1");
		assertEquals(0, l.Update());
		s.SetAnswer(2, true);
		assertTrue(s.GetCurIsAchieve());
		s.SaveStatus();
		s = new CMSurvey(l, l);
		s.GetSurvey("S1");
		assertEquals(0, l.Update());
		assertEquals("goes on at the first unanswered", 1, s.GetCurIndex());
		s.CommitAnswer();
		assertEquals("refused while a question is unanswered", -1, l.Request());
		s.SetAnswer(0, true);
		s.SetAnswer(2, true);
		s.Next();
		assertTrue(s.isLast());
		s.SetAnswer("More soup");
		s.CommitAnswer();
		assertEquals(0, l.Request());

		list.GetList();
		assertEquals(0, l.Update());
		assertFalse("S1".equals(list.get(0).GetID()));
		list.GetSurveyById("S1");
		assertEquals(0, l.Update());
		assertEquals(1, list.get(0).GetCompletecount());
	}
}
