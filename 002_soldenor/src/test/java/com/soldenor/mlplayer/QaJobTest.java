/*
 * Drives the Q&A screens by building each activity with Robolectric rather than letting the system
 * start it. Main fills mLoginUIData, runs CMLoadingUI until it finishes, then builds CMMainUI;
 * OpenQa goes on to the Apps tab and the Q&A row. Next turns the intent a screen started into a
 * set-up activity of its class. Close waits for a screen started for a result to finish and hands
 * its code and intent to the opener, so a flow is a chain of Next and Close calls. List checks
 * read every row through the adapter's getView as "|"-separated text, so rows that are not laid
 * out are checked too. The server's data carries across one test, so one user's post is seen by
 * the other.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.CMQACategory;
import com.soldenor.mlplayer.phone.PushMessageUtils;
import com.soldenor.zydx.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

/** The Q&A jobs, from the app list's Q&A row after logging in through CMLoadingUI, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QaJobTest {
	/** Logs in the way CMLoginUI and CMLoadingUI do, then shows the main screen. */
	static CMMainUI Main(String user, String pwd) throws Exception {
		// The server has to be running before CMLoadingUI is built, since that screen starts the
		// login.
		TestServer.Start();
		CMGlobal.CMLoginUIData d = CMGlobal.getInstance().mLoginUIData;
		// The enterprise id is taken from the eidname string resource, the same value for every
		// user.
		d.mEid = RuntimeEnvironment.getApplication().getString(R.string.eidname);
		d.mUserName = user;
		d.mPassWord = pwd;
		// The "act_first" flag is committed to the "guide" preferences before any screen is built,
		// so it is already in place when the screens read it.
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("act_first", false).commit();
		ActivityController<CMLoadingUI> l = Robolectric.buildActivity(CMLoadingUI.class).setup();
		// The loading screen finishes once its login work is done. Building the main screen
		// earlier would run it before that work completes.
		TestServer.Await(() -> l.get().isFinishing());
		// CMMainUI is built directly after mblogin is set, not from the intent CMLoadingUI
		// started.
		d.mblogin = true;
		return Robolectric.buildActivity(CMMainUI.class).setup().get();
	}

	/** Apps tab, then its Q&A row: the Q&A home list. */
	static Activity OpenQa(String user, String pwd) throws Exception {
		CMMainUI main = Main(user, pwd);
		((RadioGroup) main.findViewById(R.id.menu)).getChildAt(4).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView apps = main.findViewById(R.id.list);
		// The row texts are polled until the app list from the server contains "Q&A".
		TestServer.Await(() -> Rows(apps).contains("Q&A"));
		Click(apps, "Q&A");
		return Next(main);
	}

	/** The screen the activity started last, shown. */
	static Activity Next(Activity from) {
		// Robolectric takes this intent off its record of started activities, so each started
		// screen is built once. A screen that started nothing fails the assertion.
		Intent in = shadowOf(from).getNextStartedActivity();
		assertNotNull(in);
		try {
			// setup() runs create, start and resume with the started intent, so the new screen
			// sees the extras it was given.
			return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes a screen started for a result and hands its result to the opener. */
	static void Close(Activity opener, Activity screen) {
		// The result is handed over only after the screen is finishing. The request code comes
		// from the opener's record of for-result starts, and that entry is used up here.
		TestServer.Await(() -> screen.isFinishing());
		int request = shadowOf(opener).getNextStartedActivityForResult().requestCode;
		shadowOf(opener).callOnActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static void Click(AdapterView<?> list, String text) {
		// The main looper is idled first, so adapter data delivered by posted work is counted.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh with a null convertView, which also reaches rows that are
			// off screen. It is clicked at position i with id i.
			View row = list.getAdapter().getView(i, null, list);
			if (Text(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		// On a miss, the failure message lists every row's text.
		fail("no row " + text + " in " + Rows(list));
	}

	/** The texts of all rows of a list, as the user sees them when scrolling. */
	static String Rows(AdapterView<?> list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(Text(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	/** The texts shown in a view. */
	static String Text(View v) {
		// An INVISIBLE or GONE view adds nothing, and neither do its children.
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			// Each TextView adds its text followed by "|". A row showing "Alice Green" then "5"
			// reads "Alice Green|5|", which checks such as contains("|5|") and startsWith("Alice
			// Green|") depend on.
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(Text(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	static View Popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// The assertion fails if the latest popup window has already been dismissed.
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	static ListView Page(Activity a, int i) {
		ViewPager pager = a.findViewById(R.id.contentViewPagerQA);
		// The page is selected and the looper idled, so the page's fragment has created its view
		// before its list is read. The list comes from whatever getItem(i) returns.
		pager.setCurrentItem(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.list);
	}

	@Test
	public void homeListLoadsFiltersByCategoryAndMyQaShowsThreeTabs() throws Exception {
		Activity qa = OpenQa("alice", "alice123");
		ListView list = qa.findViewById(R.id.list);
		// The expected newest question comes from the first item of the engine's own qa_list
		// reply. The screen's row at child 1 must show that text.
		String newest = CMEngine.Call("qa_list", "type", "all").getJSONArray("items").getJSONObject(0).getString("question");
		TestServer.Await(() -> list.getChildCount() > 1 && Text(list.getChildAt(1)).contains(newest + "|"));

		qa.findViewById(R.id.titletext).performClick();
		ListView cats = (ListView) Popup();
		TestServer.Await(() -> Rows(cats).contains("Service|"));
		Click(cats, "Service");
		// the list empties while the filtered page loads: wait for that page
		TestServer.Await(() -> !Rows(list).contains("discount") && Rows(list).contains("broken device"));
		assertEquals("Service", ((TextView) qa.findViewById(R.id.titletext)).getText().toString());

		qa.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.qamy).performClick();
		Activity my = Next(qa);
		assertEquals("My Q&A", ((TextView) my.findViewById(R.id.titletext)).getText().toString());
		ListView mine = Page(my, 0);
		TestServer.Await(() -> Rows(mine).contains("broken device"));
		ListView answered = Page(my, 1);
		TestServer.Await(() -> Rows(answered).contains("discount"));
		assertFalse(Rows(answered).contains("broken device"));
		ListView followed = Page(my, 2);
		// The followed page may be empty, so either a row or a "Nothing" text in the list's parent
		// counts as loaded.
		TestServer.Await(() -> followed.getAdapter().getCount() > 0 || Text((View) followed.getParent()).contains("Nothing"));
	}

	@Test
	public void qaScreenMadeAgainFromItsStateClosesWithoutACrash() throws Exception {
		Activity qa = OpenQa("alice", "alice123");
		TestServer.Await(() -> ((ListView) qa.findViewById(R.id.list)).getChildCount() > 1);
		assertTrue(Screens.Remade(qa).isFinishing());
	}

	/** Takes a picture from the album or the camera (the system's screen answers as it does) on a screen with takepicture. */
	static void PickPicture(Activity a, boolean camera) throws Exception {
		a.findViewById(R.id.takepicture).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(camera ? R.id.button_photograph : R.id.button_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		Intent result = new Intent().putExtra("data", b); // the album's answer, or the camera's without storage
		if (camera) {
			// For the camera, a JPEG of quality 90 is written to the file the camera intent named
			// in EXTRA_OUTPUT before the result is delivered. For the album, the result carries
			// only the bitmap in "data".
			android.net.Uri out = pick.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
			try (java.io.FileOutputStream f = new java.io.FileOutputStream(out.getPath())) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, f);
			}
		}
		// The result is matched to the intent the screen started, and the picture view must then
		// be visible.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, result);
		assertEquals(View.VISIBLE, a.findViewById(R.id.picture_image).getVisibility());
	}

	@Test
	public void askWithCategoryExpertRewardAndPictureThenViewItFullScreen() throws Exception {
		Activity qa = OpenQa("alice", "alice123");
		ListView list = qa.findViewById(R.id.list);
		TestServer.Await(() -> list.getAdapter().getCount() > 1);
		// While offline, the ask entry shows a toast and opens no screen. Going back online before
		// the loop lets both asks reach the server.
		CMEngine.SetOffline(true);
		qa.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.qaask).performClick();
		assertEquals("Questions is not available offline", ShadowToast.getTextOfLatestToast());
		CMEngine.SetOffline(false);

		// Two rounds. Round 0 uses the expert button, removes its picture and posts under the
		// user's name. Round 1 types "@", posts anonymously and keeps the picture. The assertions
		// at the end of the loop choose by n.
		for (int n = 0; n < 2; n++) {
			qa.findViewById(R.id.rightbutton).performClick();
			Popup().findViewById(R.id.qaask).performClick();
			Activity ask = Next(qa);
			ask.findViewById(R.id.rightbutton).performClick();
			// Sending before a category is picked gives a toast and leaves the ask screen open.
			assertEquals("Please choose a category", ShadowToast.getTextOfLatestToast());
			ask.findViewById(R.id.buttonquestion).performClick();
			Click((ListView) Popup().findViewById(R.id.qalistview), "Other");
			android.widget.EditText edit = ask.findViewById(R.id.edit);
			edit.setText("Who signs travel costs, case " + n + "?");
			if (n == 0) {
				ask.findViewById(R.id.expert).performClick();
			} else { // typing @ asks for an expert too; this one is asked anonymously
				edit.append("@");
				((android.widget.CheckBox) ask.findViewById(R.id.niming)).setChecked(true);
			}
			Activity expert = Next(ask);
			((TextView) expert.findViewById(R.id.contacts_EditSearch)).setText("Bob");
			ListView found = expert.findViewById(R.id.listSearch);
			TestServer.Await(() -> Rows(found).contains("Bob Stone"));
			Click(found, "Bob Stone");
			Close(ask, expert);
			// In both rounds the edit text must end with "@Bob Stone ". In round 1 the name
			// follows the "@" the user typed.
			assertTrue(edit.getText().toString().endsWith("@Bob Stone "));
			ask.findViewById(R.id.reward).performClick();
			// The reward is picked in the dialog's grid as "5 pts". The posted row then shows
			// "|5|".
			Click((AdapterView<?>) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.qagridview), "5 pts");
			PickPicture(ask, false);
			if (n == 0) { // a picture removed is not sent
				ask.findViewById(R.id.picture_image).performClick();
				Activity del = Next(ask);
				del.findViewById(R.id.deletbutton).performClick();
				Close(ask, del);
				assertEquals(View.GONE, ask.findViewById(R.id.picture_image).getVisibility());
			}
			ask.findViewById(R.id.rightbutton).performClick();
			// The ask screen closes for a result into the home list, which shows the "Sent" toast
			// and reloads.
			Close(qa, ask);
			assertEquals("Sent", ShadowToast.getTextOfLatestToast());
			String text = "case " + n;
			TestServer.Await(() -> list.getChildAt(1) != null && Text(list.getChildAt(1)).contains(text)); // the list reloads from empty
			assertTrue(Text(list.getChildAt(1)).contains("|5|"));
			assertTrue(Text(list.getChildAt(1)).startsWith(n == 0 ? "Alice Green|" : "Anonymous|"));
			assertEquals(n == 0 ? View.GONE : View.VISIBLE, list.getChildAt(1).findViewById(R.id.qaimage).getVisibility());
		}
		list.getChildAt(1).findViewById(R.id.qaimage).performClick();
		Activity picture = Next(qa);
		ImageViewTouch zoom = picture.findViewById(R.id.deletimage);
		TestServer.Await(() -> zoom.getDrawable() != null);
		assertEquals(View.INVISIBLE, picture.findViewById(R.id.deletbutton).getVisibility());
	}

	/** The Q&A home list filtered by a top category. */
	static Activity OpenCategory(String user, String pwd, String category, String question) throws Exception {
		Activity qa = OpenQa(user, pwd);
		qa.findViewById(R.id.titletext).performClick();
		ListView cats = (ListView) Popup();
		TestServer.Await(() -> Rows(cats).contains(category + "|"));
		Click(cats, category);
		ListView list = qa.findViewById(R.id.list);
		// The wait needs the wanted question present and no "Returns|" text among the rows before
		// the filtered list counts as loaded.
		TestServer.Await(() -> Rows(list).contains(question) && !Rows(list).contains("Returns|"));
		return qa;
	}

	/** Taps the question's row: its detail screen. */
	static Activity Open(Activity qa, String question) {
		Click((ListView) qa.findViewById(R.id.list), question);
		return Next(qa);
	}

	static View Row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void answerFollowChooseTheBestAnswerAndLikeIt() throws Exception {
		String backup = "Which plan has offline backup?";
		Activity q = Open(OpenCategory("alice", "alice123", "Products", backup), backup);
		View panel = q.findViewById(R.id.myanswer_linear);
		TestServer.Await(() -> panel.getVisibility() == View.VISIBLE); // no answer yet: the answer panel opens
		assertEquals("Anonymous’s question", ((TextView) q.findViewById(R.id.titletext)).getText().toString());
		TextView followers = q.findViewById(R.id.pv);
		android.widget.CheckBox follow = q.findViewById(R.id.but);
		// The first click follows (Following, 1 follower) and the second unfollows (Follow, 0).
		// Each waits until the checkbox is enabled again before reading the texts.
		for (String state : new String[] {"Following", "Follow"}) {
			follow.performClick();
			TestServer.Await(() -> follow.isEnabled());
			assertEquals(state, follow.getText().toString());
			assertEquals(state.equals("Follow") ? "Followers  0" : "Followers  1", followers.getText().toString());
		}

		// A picture is added and then deleted before sending, so the answer row's qaimage must be
		// GONE.
		PickPicture(q, false);
		q.findViewById(R.id.picture_image).performClick();
		Activity del = Next(q);
		del.findViewById(R.id.deletbutton).performClick();
		Close(q, del);
		((TextView) panel.findViewById(R.id.edit)).setText("The business plan.");
		((android.widget.CheckBox) q.findViewById(R.id.niming)).setChecked(true);
		q.findViewById(R.id.commit).performClick();
		// "Sending…" shows right after commit. "Sent" is read only once the answer is in the list.
		assertEquals("Sending…", ShadowToast.getTextOfLatestToast());
		ListView answers = q.findViewById(R.id.list);
		TestServer.Await(() -> Rows(answers).contains("The business plan."));
		assertEquals("Sent", ShadowToast.getTextOfLatestToast());
		assertTrue(Rows(answers).contains("Anonymous|"));
		assertEquals(View.GONE, Row(answers, 0).findViewById(R.id.qaimage).getVisibility());
		assertEquals(View.GONE, Row(answers, 0).findViewById(R.id.qadebest).getVisibility());

		Activity qa = OpenCategory("bob", "bob456", "Products", backup);
		// Two detail screens of the same question are opened from one list. The first is kept so
		// it can be used after the like is given on the second.
		Activity stale = Open(qa, backup);
		q = Open(qa, backup);
		assertEquals("My question", ((TextView) q.findViewById(R.id.titletext)).getText().toString());
		ListView mine = q.findViewById(R.id.list);
		TestServer.Await(() -> Rows(mine).contains("The business plan."));
		// Bob asked this question, so the title reads "My question" and the answer row offers the
		// best-answer button.
		Row(mine, 0).findViewById(R.id.qadebest).performClick();
		View best = q.findViewById(R.id.rightanswer);
		TestServer.Await(() -> best.getVisibility() == View.VISIBLE);
		assertTrue(Text(best).contains("Best answer|") && Text(best).contains("The business plan."));
		// Once a best answer is chosen, listqaLinear is hidden and the best answer shows in
		// rightanswer.
		assertEquals(View.GONE, q.findViewById(R.id.listqaLinear).getVisibility());
		best.findViewById(R.id.pv).performClick();
		// After the like, the counter reads "1" and is disabled, so it cannot be liked twice
		// there.
		TestServer.Await(() -> !best.findViewById(R.id.pvp).isEnabled() && "1".equals(((TextView) best.findViewById(R.id.pvp)).getText().toString()));
		ListView old = stale.findViewById(R.id.list);
		TestServer.Await(() -> Rows(old).contains("The business plan."));
		// The older screen still shows a like button, and tapping it gets the server's refusal
		// toast.
		Row(old, 0).findViewById(R.id.pv).performClick(); // liked meanwhile on the other screen
		TestServer.Await(() -> "You have already liked this answer".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchResultsPageOnAfterAQuestionWasOpened() throws Exception {
		Activity qa = OpenQa("bob", "bob456");
		// Eleven questions, numbered 0 to 10, are posted through the engine, and each reply must
		// have result 0.
		for (int i = 0; i <= 10; i++) {
			assertEquals(0, CMEngine.Call("qa_ask", "category", "3", "question", "Is the zeta form number " + i + " due?").getInt("result"));
		}
		qa.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.qasearch).performClick();
		Activity search = Next(qa);
		TextView key = search.findViewById(R.id.EditSearch);
		key.setText("zeta form");
		key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		Activity found = Next(search);
		ListView results = found.findViewById(R.id.listSearch);
		MoreAdapter paged = (MoreAdapter) results.getAdapter();
		// The search is loaded when the adapter reports 11 items and is no longer loading.
		TestServer.Await(() -> paged.getCount() == 11 && !paged.mbLoading);
		Click(results, "number 10 due");
		Activity detail = Next(found);
		TestServer.Await(() -> detail.findViewById(R.id.myanswer_linear).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.leftbutton).performClick();
		// Row 10 is the adapter's last item. Its Btnmore asks for more, and the wait needs the
		// count at 11 again with "number 0 due" among the rows.
		Row(results, 10).findViewById(R.id.Btnmore).performClick();
		TestServer.Await(() -> paged.getCount() == 11 && !paged.mbLoading && Rows(results).contains("number 0 due"));
	}

	@Test
	public void nextPageCutOffByLeavingTheListLoadsOnReturn() throws Exception {
		Main("bob", "bob456");
		for (int i = 0; i <= 10; i++) {
			assertEquals(0, CMEngine.Call("qa_ask", "category", "3", "question", "Is the kappa form number " + i + " due?").getInt("result"));
		}
		Activity qa = OpenQa("bob", "bob456");
		ListView list = qa.findViewById(R.id.list);
		// The list wraps its adapter with headers, so the MoreAdapter is unwrapped to read its
		// count and loading flag.
		MoreAdapter paged = (MoreAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		TestServer.Await(() -> paged.getCount() == 11 && !paged.mbLoading);
		CountDownLatch hold = TestServer.HoldEngine(); // the next page answers once the list is left
		// Building the last row asks for the next page, and mbLoading turns true while TestServer
		// holds the reply.
		paged.getView(10, null, list); // the end shown: the next page is asked for
		assertTrue(paged.mbLoading);
		// The activity's own Instrumentation is read by reflection so the screen can be paused and
		// resumed in place.
		Instrumentation in = ReflectionHelpers.getField(qa, "mInstrumentation");
		// Pause, then release the held reply, then resume. The page that came back while the list
		// was left must still appear after the resume.
		in.callActivityOnPause(qa);
		hold.countDown();
		in.callActivityOnResume(qa);
		TestServer.Await(() -> Rows(list).contains("kappa form number 0 due"));
	}

	/** A web page shown over the main screen, and a link on it tapped: the screen it opens. */
	static Activity Link(CMMainUI main, String url) {
		// A blank page is opened over the main screen only to get its WebView and WebViewClient.
		// Next(main) then returns the screen the link started.
		CMGlobal.getInstance().OpenWebBrowser(main, "News", "about:blank", "", "", "", "", "", false, 0);
		android.webkit.WebView web = main.findViewById(R.id.webview);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		return Next(main);
	}

	@Test
	public void linkOpensAQuestionByIdAndAnAnswerPictureShowsFullScreen() throws Exception {
		Bundle push = new Bundle();
		push.putString("cmdtype", "qa");
		// The push names the same question id 2 that the gotoqa link opens below.
		push.putString("cmdkeys", "2");
		CMMainUI main = Main("bob", "bob456");
		TestServer.Await(() -> Rows((ListView) main.findViewById(R.id.list)).length() > 0); // the home page has loaded
		PushMessageUtils.HandleCommand(push, main); // a push is tapped
		// The push opens an in-between screen first. The wait lasts until that screen has started
		// the question screen.
		Activity transition = Next(main);
		TestServer.Await(() -> shadowOf(transition).peekNextStartedActivity() != null);
		Activity pushed = Next(transition);
		TestServer.Await(() -> Text(pushed.findViewById(R.id.rightanswer)).contains("Bring it to any shop"));
		// No question has id 999, so the opened screen finishes and shows the toast.
		Activity none = Link(main, "ulp://gotoqa?id=999");
		TestServer.Await(() -> none.isFinishing());
		assertEquals("Could not load the answers", ShadowToast.getTextOfLatestToast());

		Activity q = Link(main, "ulp://gotoqa?id=2");
		View best = q.findViewById(R.id.rightanswer);
		TestServer.Await(() -> best.getVisibility() == View.VISIBLE);
		assertEquals("How do I return a broken device?", ((TextView) q.findViewById(R.id.question)).getText().toString());
		assertTrue(Text(best).contains("Bring it to any shop"));
		// qadeanswern opens the answer panel, and the picture comes from the camera path of
		// PickPicture.
		q.findViewById(R.id.qadeanswern).performClick();
		PickPicture(q, true);
		((TextView) q.findViewById(R.id.edit)).setText("Keep the box.");
		q.findViewById(R.id.commit).performClick();
		ListView answers = q.findViewById(R.id.list);
		TestServer.Await(() -> Rows(answers).contains("Keep the box."));
		// The new answer is the adapter's last row, and its picture is shown.
		View row = Row(answers, answers.getAdapter().getCount() - 1);
		assertEquals(View.VISIBLE, row.findViewById(R.id.qaimage).getVisibility());
		row.findViewById(R.id.qaimage).performClick();
		ImageViewTouch zoom = Next(q).findViewById(R.id.deletimage);
		TestServer.Await(() -> zoom.getDrawable() != null);
	}

	@Test
	public void olderScreensCategoryTreePickerSearchAndAnswer() throws Exception {
		BaseActivity qa = (BaseActivity) OpenQa("alice", "alice123"); // loads the categories
		// Opening Q&A loads the categories, and the tree is opened only after all three top
		// categories are in.
		TestServer.Await(() -> CMQACategory.GetInstance().TopItemCount() == 3);
		qa.PushFragmentToDetails(CMQACategoryFragment.newInstance());
		Activity cat = Next(qa);
		ExpandableListView tree = cat.findViewById(R.id.list);
		// Tree rows read as the name with a count in brackets, for example "Service(1)|".
		TestServer.Await(() -> Rows(tree).contains("Service(1)|"));
		tree.expandGroup(0);
		// "Pricing(" includes the bracket, so it matches the category row and not a question that
		// mentions pricing.
		Click(tree, "Pricing(");
		ListView pricing = Next(cat).findViewById(R.id.list);
		TestServer.Await(() -> Rows(pricing).contains("discount"));
		assertFalse(Rows(pricing).contains("offline backup"));

		CMQASearchFragment old = CMQASearchFragment.newInstance(null);
		qa.PushFragmentToDetails(old);
		BaseActivity search = (BaseActivity) Next(qa);
		// The category dialog is started with request code 2 and the search fragment as its
		// target, and Close below delivers its result.
		search.startDialogFragmentForResult(CMQACategoryDlgFragment.newInstance(), 2, old);
		Activity picker = Next(search);
		ExpandableListView cats = picker.findViewById(R.id.list);
		TestServer.Await(() -> Rows(cats).contains("Service(1)|"));
		Click(cats, "Service(");
		Close(search, picker);
		TextView key = search.findViewById(R.id.EditSearch);
		key.setText("device");
		key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		ListView found = search.findViewById(R.id.listSearch);
		TestServer.Await(() -> Rows(found).contains("broken device"));
		assertEquals(1, found.getAdapter().getCount());
		// A second search with the same key must still give one row, not the old row plus a
		// repeat.
		key.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH); // a second search
		TestServer.Await(() -> Rows(found).contains("broken device"));
		assertEquals(1, found.getAdapter().getCount());
		Click(found, "broken device");
		Next(search);

		Bundle bd = new Bundle();
		bd.putString("questionid", "1");
		bd.putString("question", "Is there a discount?");
		// The answer screen gets the question's id and text in its bundle. Sending the text
		// finishes it with RESULT_OK.
		qa.PushFragmentToDetails((BaseFragment) CMQAnswerFragment.newInstance(bd));
		Activity answer = Next(qa);
		((TextView) answer.findViewById(R.id.edit)).setText("Ask the sales team.");
		answer.findViewById(R.id.rightbutton).performClick();
		TestServer.Await(() -> answer.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(answer).getResultCode());
	}
}
