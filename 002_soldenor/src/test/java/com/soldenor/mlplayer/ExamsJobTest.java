package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.zydx.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

/**
 * Exams, exercises, the wrong-question book and surveys: logged in from the launcher, from the
 * Recommend home's entries, tapping and typing through the screens, against the server replacement.
 * bob takes what alice's engine tests leave alone (E1, E4, X1, X2, S1).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamsJobTest {
	@Before
	public void logIn() throws Exception {
		TestServer.Start();
		CMSettings.GetInstance().SetAutoLogin(false);
		Activity a = Screens.Launch();
		Screens.Idle(2100);
		if (Screens.Next() instanceof CMLeadUI) {
			Screens.Top().findViewById(R.id.but_off).performClick();
		}
		a = Screens.Next();
		((EditText) a.findViewById(R.id.EditUsername)).setText("bob");
		((EditText) a.findViewById(R.id.EditPassword)).setText("bob456");
		a.findViewById(R.id.BtnLogin).performClick();
		TestServer.Await(() -> Screens.Next() instanceof CMMainUI);
	}

	private static String S(int id, Object... args) {
		return args.length == 0 ? RuntimeEnvironment.getApplication().getString(id)
				: RuntimeEnvironment.getApplication().getString(id, args);
	}

	/** The view showing text (or with the id) on the screen on top, on the page a pager shows, or null. */
	private static View Find(View v, Object text) {
		if (!v.isShown()) {
			return null;
		}
		if (text instanceof Integer ? v.getId() == (Integer) text
				: v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			if (v instanceof ViewPager && ((ViewPager) v).getCurrentItem()
					!= (Integer) ReflectionHelpers.getField(c.getLayoutParams(), "position")) {
				continue;
			}
			if ((c = Find(c, text)) != null) {
				return c;
			}
		}
		return null;
	}

	/** Waits until the screen on top shows text (or a view with the id). */
	private static View Shows(Object text) {
		View[] v = {null};
		try {
			TestServer.Await(() -> {
				Screens.Idle(16); // a frame: the layout of what changed
				return (v[0] = Find(Screens.Next().getWindow().getDecorView(), text)) != null;
			});
		} catch (AssertionError e) {
			throw new AssertionError(text + " not in " + Screens.Texts(Screens.Top().getWindow().getDecorView()));
		}
		return v[0];
	}

	/** Waits until some text on the screen on top contains part. */
	private static void Sees(String part) {
		TestServer.Await(() -> Screens.Texts(Screens.Next().getWindow().getDecorView()).toString().contains(part));
	}

	private static void Toasts(String text) {
		TestServer.Await(() -> Screens.Next() != null && text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the row of a list showing text, else the clickable view holding it. */
	private static void Tap(String text) {
		for (View c = Shows(text);; c = (View) c.getParent()) {
			if (c.getParent() instanceof AdapterView) {
				AdapterView<?> l = (AdapterView<?>) c.getParent();
				int pos = l.getPositionForView(c);
				l.performItemClick(c, pos, l.getItemIdAtPosition(pos));
				return;
			} else if (c.isClickable()) {
				c.performClick();
				return;
			}
		}
	}

	/** Answers OK in the dialog showing. */
	private static void Ok() {
		TestServer.Await(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static void Back() {
		Screens.Next().onBackPressed();
	}

	@Test
	public void examIsResumedWithItsTimeHandedInScoredByTheServerAndReviewed() {
		Screens.Top().findViewById(R.id.examLayout).performClick();
		Shows("2 due/0 done");
		Tap("Product basics");
		Tap(S(R.string.startexam));
		Shows("10:00");
		Tap("B. Blue");
		Tap(S(R.string.survey_next));
		Tap("A. Basic");
		Back(); // left unfinished: the page and the time left are kept
		Tap(S(R.string.continueexam));
		Shows("[Multiple choice] Which plans can be bought online?");
		assertTrue(((TextView) Shows(R.id.time)).getText().toString().startsWith("09:"));
		Tap(S(R.string.commitexam));
		assertTrue(((TextView) Shows(R.id.exam_textviewone)).getText().toString().startsWith("4 questions, 2 answered"));
		ViewGroup sheet = (ViewGroup) Shows(R.id.exam_gridview); // the answered cells are marked
		int marked = 0;
		for (int i = 0; i < sheet.getChildCount(); i++) {
			marked += sheet.getChildAt(i).findViewById(R.id.gridtext).isSelected() ? 1 : 0;
		}
		assertEquals(2, marked);
		Tap(S(R.string.sheetcommitexam));
		Ok();
		// the exam list again, scored by the server: one of four right
		Sees("• 25 points, submitted 2");
		Tap("Product basics");
		Shows("25");
		Sees("• 1 attempts");
		Tap(S(R.string.ranking));
		WebView page = (WebView) Shows(R.id.webview);
		TestServer.Await(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/exam/rank?id=E1&sid="));
		// a link of a page opens the exam by its id
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ulp://gotoexam=E1");
		Shows("25");
		Tap(S(R.string.checkexam));
		// at the page where the exam was left: the answer given, the right one
		Shows("[Multiple choice] Which plans can be bought online?");
		Shows(S(R.string.exam_wrong));
		Shows(S(R.string.rightanswer) + "AC");
	}

	@Test
	public void examIsHandedInWhenTheTimeRunsOut() {
		Screens.Top().findViewById(R.id.examLayout).performClick();
		Tap("Returns quick check");
		Tap(S(R.string.startexam));
		Shows("01:00");
		Tap("A. True");
		Screens.Idle(60000);
		Ok();
		assertTrue(ShadowToast.showedToast(S(R.string.commitsuccess, S(R.string.exam)))); // a chat notice may come after it
		Sees("• 5 points");
	}

	@Test
	public void exerciseIsJudgedOnTheSpotKeptOnTheDeviceAndRestarted() {
		Screens.Top().findViewById(R.id.examLayout).performClick();
		Tap(S(R.string.exercisecategory));
		Shows("4 Qs, 0 done");
		Tap("Product basics practice");
		Tap(S(R.string.startexcise));
		Tap("A. 5 dollars"); // single choice: judged at once
		Shows(S(R.string.exam_wrong));
		Tap(S(R.string.survey_next));
		Tap("A. Support");
		Tap("B. Backup");
		Tap(S(R.string.survey_next)); // multiple choice: the first Next judges
		Shows(S(R.string.exam_right));
		Tap(S(R.string.survey_next));
		Tap("B. False");
		Tap(S(R.string.survey_next));
		((EditText) Shows(R.id.edtanswer)).setText("Basic");
		Tap(S(R.string.seeanswer));
		Shows(S(R.string.rightanswer) + "Basic");
		Tap(S(R.string.succefulldelete));
		Sees("Total 4 answered, 3 right — 75.00% correct");
		Back();
		Back();
		// the detail: done, right rate, and the wrong question in the book
		Sees("✓ 4/4");
		Sees("75.00% correct");
		assertEquals("1", ((TextView) Shows(R.id.wrongtext)).getText().toString());
		Tap(S(R.string.startexciseagain));
		Shows("Type the name of the cheapest plan."); // goes on where it was left
		Tap(S(R.string.endexercise));
		Tap(S(R.string.restart));
		Ok();
		Shows("A. 5 dollars");
		assertNull(Find(Screens.Next().getWindow().getDecorView(), S(R.string.exam_wrong)));
	}

	@Test
	public void wrongQuestionBookListsAnExerciseAndItsReviewTakesTheQuestionOut() throws Exception {
		Screens.Top().findViewById(R.id.examLayout).performClick();
		Tap(S(R.string.exercisecategory));
		Tap("Service words");
		Tap(S(R.string.startexcise));
		Tap("B. Yes?");
		Shows(S(R.string.exam_wrong));
		Back();
		Back();
		((BaseActivity) Screens.Next()).PushFragmentToDetails(CMWrongExciseFragment.newInstance());
		Sees("✗: 1 wrong");
		Tap("Service words");
		Shows(S(R.string.seeanswer));
		Tap("A. Hello, how can I help?");
		Shows(S(R.string.addwrong)); // answered right: out of the book, and can be put back
		Back();
		Shows(R.id.browser_nullp); // the book, read again, is empty
		long time = new JSONObject(RuntimeEnvironment.getApplication().getSharedPreferences("quiz", 0)
				.getString("exercise_X2", "")).getLong("wrongtime");
		assertTrue(time + " s", Math.abs(time - System.currentTimeMillis() / 1000) < 3600);
	}

	@Test
	public void surveyNeedsEachAnswerGoesOnWhereLeftAndLeavesTheListWhenSent() {
		Tap("Apps");
		Tap("Surveys");
		Tap("Canteen survey");
		Tap(S(R.string.startsurvey));
		Shows("B. Good"); // the questions have come
		Tap(S(R.string.survey_next));
		assertEquals(S(R.string.survey_noempty), ShadowToast.getTextOfLatestToast());
		Tap("B. Good");
		Tap(S(R.string.survey_next));
		Tap("A. Soup");
		Tap(S(R.string.survey_next));
		Shows("Anything else?");
		Back();
		Tap(S(R.string.startsurvey));
		Shows("Anything else?");
		Tap(S(R.string.survey_next)); // the last one unanswered: the server refuses
		CountDownLatch hold = TestServer.HoldEngine(); // the engine's worker answers once the screen is gone
		Ok();
		Back(); // left before the answer came
		Screens.Next();
		hold.countDown();
		Tap(S(R.string.startsurvey));
		Tap(S(R.string.survey_next));
		Ok();
		Toasts(S(R.string.uploadsurveyfailed));
		((EditText) Shows(R.id.edtanswer)).setText("More soup");
		Tap(S(R.string.survey_next));
		Ok();
		Sees("Course feedback");
		assertEquals(S(R.string.surveysuccess), ShadowToast.getTextOfLatestToast());
		TestServer.Await(() -> !Screens.Texts(Screens.Next().getWindow().getDecorView()).contains("Canteen survey"));
	}

	@Test
	public void surveyScreenMadeAgainFromItsStateClosesWithoutACrash() {
		Tap("Apps");
		Tap("Surveys");
		Tap("Canteen survey");
		Tap(S(R.string.startsurvey));
		Shows("B. Good"); // its question pages are in the pager
		assertTrue(Screens.Remade(Screens.Next()).isFinishing());
	}

	@Test
	public void detailByIdScreenShowsSurveysExercisesAndExams() {
		BaseActivity main = (BaseActivity) Screens.Top();
		main.PushFragmentToDetails(CMSurveyMedelFromWmlFragment.newInstance(1, "S2"));
		Shows("Course feedback");
		Sees(" sent, ");
		Back();
		main.PushFragmentToDetails(CMSurveyMedelFromWmlFragment.newInstance(2, "X2"));
		Shows("✓ 0/2");
		Back();
		main.PushFragmentToDetails(CMSurveyMedelFromWmlFragment.newInstance(3, "E2"));
		Shows(String.format(S(R.string.totalcredit), 50));
		Tap(S(R.string.ranking));
		Shows(R.id.webview);
		Back();
		Back();
		main.PushFragmentToDetails(CMSurveyMedelFromWmlFragment.newInstance(3, "E9"));
		Toasts(S(R.string.contacts_search_fail));
	}
}
