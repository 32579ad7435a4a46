package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.zydx.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Q&A jobs, from the app list's Q&A row after logging in through CMLoadingUI, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class QaJobTest {
	/** Logs in the way CMLoginUI and CMLoadingUI do, then shows the main screen. */
	static CMMainUI Main(String user, String pwd) throws Exception {
		TestServer.Start();
		CMGlobal.CMLoginUIData d = CMGlobal.getInstance().mLoginUIData;
		d.mEid = RuntimeEnvironment.getApplication().getString(R.string.eidname);
		d.mUserName = user;
		d.mPassWord = pwd;
		RuntimeEnvironment.getApplication().getSharedPreferences("guide", 0).edit().putBoolean("act_first", false).commit();
		ActivityController<CMLoadingUI> l = Robolectric.buildActivity(CMLoadingUI.class).setup();
		TestServer.Await(() -> l.get().isFinishing());
		d.mblogin = true;
		return Robolectric.buildActivity(CMMainUI.class).setup().get();
	}

	/** Apps tab, then its Q&A row: the Q&A home list. */
	static Activity OpenQa(String user, String pwd) throws Exception {
		CMMainUI main = Main(user, pwd);
		((RadioGroup) main.findViewById(R.id.menu)).getChildAt(4).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView apps = main.findViewById(R.id.list);
		TestServer.Await(() -> Rows(apps).contains("Q&A"));
		Click(apps, "Q&A");
		return Next(main);
	}

	/** The screen the activity started last, shown. */
	static Activity Next(Activity from) {
		Intent in = shadowOf(from).getNextStartedActivity();
		assertNotNull(in);
		try {
			return Robolectric.buildActivity(Class.forName(in.getComponent().getClassName()).asSubclass(Activity.class), in).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Closes a screen started for a result and hands its result to the opener. */
	static void Close(Activity opener, Activity screen) {
		TestServer.Await(() -> screen.isFinishing());
		int request = shadowOf(opener).getNextStartedActivityForResult().requestCode;
		shadowOf(opener).callOnActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	static void Click(AdapterView<?> list, String text) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (Text(row).contains(text)) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		fail("no row " + text + " in " + Rows(list));
	}

	/** The texts of all rows of a list, as the user sees them when scrolling. */
	static String Rows(AdapterView<?> list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			s.append(Text(list.getAdapter().getView(i, null, list))).append('\n');
		}
		return s.toString();
	}

	/** The texts shown in a view. */
	static String Text(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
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
		assertTrue(p.isShowing());
		return p.getContentView();
	}

	static ListView Page(Activity a, int i) {
		ViewPager pager = a.findViewById(R.id.contentViewPagerQA);
		pager.setCurrentItem(i);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i).getView().findViewById(R.id.list);
	}

	@Test
	public void homeListLoadsFiltersByCategoryAndMyQaShowsThreeTabs() throws Exception {
		Activity qa = OpenQa("alice", "alice123");
		ListView list = qa.findViewById(R.id.list);
		String newest = CMEngine.Call("qa_list", "type", "all").getJSONArray("items").getJSONObject(0).getString("question");
		TestServer.Await(() -> list.getChildCount() > 1 && Text(list.getChildAt(1)).contains(newest + "|"));

		qa.findViewById(R.id.titletext).performClick();
		ListView cats = (ListView) Popup();
		TestServer.Await(() -> Rows(cats).contains("Service|"));
		Click(cats, "Service");
		TestServer.Await(() -> !Rows(list).contains("discount"));
		assertTrue(Rows(list).contains("broken device"));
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
		TestServer.Await(() -> followed.getAdapter().getCount() > 0 || Text((View) followed.getParent()).contains("Nothing"));
	}

	/** Picks a picture from the album (the system's picker answers with a bitmap) on a screen that has takepicture. */
	static void PickPicture(Activity a) {
		a.findViewById(R.id.takepicture).performClick();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.button_album).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", b));
		assertEquals(View.VISIBLE, a.findViewById(R.id.picture_image).getVisibility());
	}

	@Test
	public void askWithCategoryExpertRewardAndPictureThenViewItFullScreen() throws Exception {
		Activity qa = OpenQa("alice", "alice123");
		ListView list = qa.findViewById(R.id.list);
		TestServer.Await(() -> list.getAdapter().getCount() > 1);
		CMEngine.SetOffline(true);
		qa.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.qaask).performClick();
		assertEquals("Questions is not available offline", ShadowToast.getTextOfLatestToast());
		CMEngine.SetOffline(false);

		for (int n = 0; n < 2; n++) {
			qa.findViewById(R.id.rightbutton).performClick();
			Popup().findViewById(R.id.qaask).performClick();
			Activity ask = Next(qa);
			ask.findViewById(R.id.rightbutton).performClick();
			assertEquals("Please choose a category", ShadowToast.getTextOfLatestToast());
			ask.findViewById(R.id.buttonquestion).performClick();
			Click((ListView) Popup().findViewById(R.id.qalistview), "Other");
			android.widget.EditText edit = ask.findViewById(R.id.edit);
			edit.setText("Who signs travel costs, case " + n + "?");
			ask.findViewById(R.id.expert).performClick();
			Activity expert = Next(ask);
			((TextView) expert.findViewById(R.id.contacts_EditSearch)).setText("Bob");
			ListView found = expert.findViewById(R.id.listSearch);
			TestServer.Await(() -> Rows(found).contains("Bob Stone"));
			Click(found, "Bob Stone");
			Close(ask, expert);
			assertTrue(edit.getText().toString().endsWith("@Bob Stone  "));
			ask.findViewById(R.id.reward).performClick();
			Click((AdapterView<?>) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.qagridview), "5 pts");
			PickPicture(ask);
			if (n == 0) { // a picture removed is not sent
				ask.findViewById(R.id.picture_image).performClick();
				Activity del = Next(ask);
				del.findViewById(R.id.deletbutton).performClick();
				Close(ask, del);
				assertEquals(View.GONE, ask.findViewById(R.id.picture_image).getVisibility());
			}
			ask.findViewById(R.id.rightbutton).performClick();
			Close(qa, ask);
			assertEquals("Sent", ShadowToast.getTextOfLatestToast());
			String text = "case " + n;
			TestServer.Await(() -> Text(list.getChildAt(1)).contains(text));
			assertTrue(Text(list.getChildAt(1)).contains("|5|"));
			assertEquals(n == 0 ? View.GONE : View.VISIBLE, list.getChildAt(1).findViewById(R.id.qaimage).getVisibility());
		}
		list.getChildAt(1).findViewById(R.id.qaimage).performClick();
		Activity picture = Next(qa);
		ImageViewTouch zoom = picture.findViewById(R.id.deletimage);
		TestServer.Await(() -> zoom.getDrawable() != null);
		assertEquals(View.INVISIBLE, picture.findViewById(R.id.deletbutton).getVisibility());
	}
}
