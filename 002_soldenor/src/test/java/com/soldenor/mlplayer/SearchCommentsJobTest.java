package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.soldenor.mlplayer.business.CMCategoryItem;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.zydx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Search, shake and comments from the main screen, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class SearchCommentsJobTest {
	@Before
	public void setUp() throws Exception {
		TestServer.Start();
		CMSettings.GetInstance().SetAutoLogin(false);
		CMSettings.GetInstance().setCer("");
	}

	/** From the launcher through login to the main screen, as alice, once its home page shows. */
	static Activity Main() {
		Activity a = Screens.Launch();
		Screens.Idle(2100);
		a = Screens.Next();
		if (a instanceof CMLeadUI) {
			a.findViewById(R.id.but_off).performClick();
			a = Screens.Next();
		}
		((EditText) a.findViewById(R.id.EditUsername)).setText("alice");
		((EditText) a.findViewById(R.id.EditPassword)).setText("alice123");
		a.findViewById(R.id.BtnLogin).performClick();
		final Activity l = Screens.Next();
		if (l instanceof CMLoadingUI) {
			TestServer.Await(() -> l.isFinishing());
		}
		// the home page has loaded (leaving it earlier drops its answer on a view that is gone)
		final Activity main = Screens.Next();
		TestServer.Await(() -> main.findViewById(R.id.courseCategoryLayout) != null);
		return main;
	}

	/** The texts on an activity's screen once the engine has answered and the looper is idle. */
	static List<String> Texts(Activity a) {
		Screens.Idle(50);
		return Screens.Texts(a.getWindow().getDecorView());
	}

	/** Waits until the list with that id holds its row n (counted from 0 after any header). */
	static ListView Rows(final Activity a, int id, final int n) {
		final ListView l = (ListView) a.findViewById(id);
		final int row = l.getHeaderViewsCount() + n;
		TestServer.Await(() -> l.getAdapter() != null && l.getAdapter().getCount() > row && l.getAdapter().getItem(row) != null);
		Screens.Idle(50);
		return l;
	}

	/** The texts of the list's row i (counted from 0 after any header). */
	static List<String> Row(ListView l, int i) {
		return Screens.Texts(l.getChildAt(l.getHeaderViewsCount() + i));
	}

	/** The view of the fragment stacked last on the activity. */
	static View Shown(Activity a) {
		List<Fragment> all = ((FragmentActivity) a).getSupportFragmentManager().getFragments();
		return all.get(all.size() - 1).getView();
	}

	static String Str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Taps the search button of the screen (its title bar's right button), types key and sends it. */
	static Activity Search(Activity from, String key) {
		from.findViewById(R.id.rightbutton).performClick();
		Activity box = Screens.Next();
		EditText edit = (EditText) box.findViewById(R.id.EditSearch);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Screens.Next();
	}

	@Test
	public void categoryRowListsTheCategorysCourses() {
		Activity main = Main();
		main.findViewById(R.id.courseCategoryLayout).performClick();
		Activity list = Screens.Next();
		ListView l = Rows(list, R.id.listSearch, 0);
		List<String> t = Texts(list);
		assertEquals("Management", t.get(0));
		assertTrue(t.contains("Performance reviews"));
		assertTrue(!t.contains("Listening to customers"));
		// a course opens its course info
		l.performItemClick(l.getChildAt(0), 0, 0);
		assertTrue(Screens.Fragments(Screens.Next()).contains("CMCourseInfoFragment"));
	}

	/** The main screen's tab at index i (0 Home, 1 Courses, 2 Me, 3 News, 4 Apps). */
	static void Tab(Activity main, int i) {
		((RadioGroup) main.findViewById(R.id.menu)).getChildAt(i).performClick();
		Screens.Idle(100);
	}

	/** Taps the row of the Apps tab whose title is title; gives the screen it opens. */
	static Activity App(Activity main, String title) {
		Tab(main, 4);
		ListView l = (ListView) main.findViewById(R.id.list);
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			Object o = l.getAdapter().getItem(i);
			if (o instanceof CMCategoryItem && ((CMCategoryItem) o).GetTitle().equals(title)) {
				l.performItemClick(null, i, i);
				return Screens.Next();
			}
		}
		throw new AssertionError(title);
	}

	/** Taps the button with that id in the pop-up last shown. */
	static void Pop(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	@Test
	public void keywordSearchOfCoursesAndNews() {
		Activity main = Main();
		Tab(main, 1);
		Activity list = Search(main, "feedback");
		ListView l = Rows(list, R.id.listSearch, 0);
		assertEquals(Arrays.asList("Search", "N", "Giving feedback"), Texts(list).subList(0, 3));
		// the key is marked in the title
		TextView title = (TextView) l.getChildAt(0).findViewById(R.id.course_title);
		assertEquals(1, ((Spanned) title.getText()).getSpans(0, title.length(), ForegroundColorSpan.class).length);
		list.finish();
		Tab(main, 3);
		list = Search(main, "training");
		Rows(list, R.id.listSearch, 0);
		assertEquals(Arrays.asList("Search", "Spring training plan published"), Texts(list).subList(0, 2));
	}

	/** Types key into the search box on top and sends it; gives the results screen. */
	static Activity Type(String key) {
		EditText edit = (EditText) Screens.Next().findViewById(R.id.EditSearch);
		edit.setText(key);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		return Screens.Next();
	}

	@Test
	public void searchesThatFindNothingOrAreOffline() {
		Activity main = Main();
		Tab(main, 1);
		main.findViewById(R.id.rightbutton).performClick();
		Activity box = Screens.Next();
		EditText edit = (EditText) box.findViewById(R.id.EditSearch);
		edit.setText("  ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(Str(R.string.search_empty), ShadowToast.getTextOfLatestToast());
		assertSame(box, Screens.Next());
		edit.setText("no such words");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.Next();
		TestServer.Await(() -> Str(R.string.searchempty).equals(ShadowToast.getTextOfLatestToast()));
		Screens.Top().finish();
		assertSame(box, Screens.Next());
		// an offline session does not search
		CMEngine.SetOffline(true);
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertSame(box, Screens.Next());
		assertEquals(String.format(Str(R.string.notsupportoffline), Str(R.string.search)), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchOfQuestionsAndTrainings() {
		Activity main = Main();
		Activity qa = App(main, "Q&A");
		qa.findViewById(R.id.rightbutton).performClick();
		Pop(R.id.qasearch);
		Activity list = Type("plan");
		ListView l = Rows(list, R.id.listSearch, 1);
		assertEquals("Which plan has offline backup?", Row(l, 0).get(1));
		assertEquals("Is there a discount for yearly payment of the basic plan?", Row(l, 1).get(1));
		l.performItemClick(l.getChildAt(1), 1, 1);
		assertEquals("Is there a discount for yearly payment of the basic plan?", Texts(Screens.Next()).get(1));
		// the second training found opens its own detail; signing up there takes it off the list
		Screens.Top().finish();
		qa.finish();
		App(main, "Training sign-up").findViewById(R.id.rightbutton).performClick();
		list = Type("ai");
		l = Rows(list, R.id.listSearch, 1);
		assertEquals("Trade fair preparation", Row(l, 1).get(0));
		l.performItemClick(l.getChildAt(1), 1, 1);
		final Activity d = Screens.Next();
		assertEquals("Trade fair preparation", Texts(d).get(0));
		TestServer.Await(() -> d.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE); // loaded
		d.findViewById(R.id.apply).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.Await(() -> d.isFinishing());
		Screens.Next();
		assertEquals(1, l.getAdapter().getCount());
		assertEquals("Handling complaints", Row(l, 0).get(0));
	}

	/** A jolt of the phone: two accelerometer readings 100 ms apart (the shake detector reads the wall clock). */
	static void Shake() throws InterruptedException {
		float[][] values = {{0, 0, 9.8f}, {30, 30, 40}};
		for (float[] v : values) {
			Thread.sleep(100);
			shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
					.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sAccel).setValues(v).build());
		}
	}

	private static Sensor sAccel;

	@Test
	public void shakingFindsCourses() throws InterruptedException {
		sAccel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(sAccel);
		Activity main = Main();
		// on the courses tab, a shake opens three courses the server picked
		Tab(main, 1);
		Shake();
		Screens.Idle(1600);
		Activity shake = Screens.Next();
		ListView l = Rows(shake, R.id.list, 2);
		assertEquals(3, l.getAdapter().getCount() - l.getHeaderViewsCount());
		String second = Row(l, 1).get(Row(l, 1).get(0).length() == 1 ? 1 : 0);
		l.performItemClick(l.getChildAt(2), 2, 2);
		Activity info = Screens.Next();
		assertTrue(Screens.Fragments(info).contains("CMCourseInfoFragment"));
		TestServer.Await(() -> Texts(info).contains(second));
		info.finish();
		shake.finish();
		Screens.Next();
		// the Apps tab's shake screen gives way to the courses, where every shake asks again
		Activity app = App(main, "Shake");
		Shake();
		Screens.Idle(1200);
		shake = Screens.Next();
		assertTrue(app.isFinishing());
		Rows(shake, R.id.list, 2);
		final View halves = shake.findViewById(R.id.vibrater);
		assertEquals(View.GONE, halves.getVisibility());
		Shake();
		assertEquals(View.VISIBLE, halves.getVisibility());
		Screens.Idle(1200);
		TestServer.Await(() -> halves.getVisibility() == View.GONE);
		Rows(shake, R.id.list, 2);
	}

	/** The home page's course tile with that title opens the course's info; gives that screen once loaded. */
	static Activity Course(Activity main, String title) {
		((View) Screens.Find(main.getWindow().getDecorView(), title).getParent()).performClick();
		final Activity info = Screens.Next();
		TestServer.Await(() -> Texts(info).contains(title));
		return info;
	}

	/** Opens the compose panel with the title bar's right button, types text and sends it. */
	static void Send(Activity a, String text) {
		if (a.findViewById(R.id.commitrepaly).getVisibility() != View.VISIBLE) {
			a.findViewById(R.id.rightbutton).performClick();
		}
		((EditText) a.findViewById(R.id.edit)).setText(text);
		a.findViewById(R.id.replaycomit).performClick();
	}

	/** Leaves the screen with its back button at once, then lets a second of answers come in. */
	static void Leave(Activity a) {
		a.findViewById(R.id.leftbutton).performClick();
		Screens.Next();
		final long end = System.currentTimeMillis() + 1000;
		TestServer.Await(() -> System.currentTimeMillis() > end);
	}

	@Test
	public void commentsOfACourse() {
		Activity info = Course(Main(), "Product demos that work");
		info.findViewById(R.id.commentbutton).performClick();
		final Activity c = Screens.Next();
		TestServer.Await(() -> Texts(c).contains(Str(R.string.nothing)));
		Send(c, "   ");
		assertEquals(Str(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
		Send(c, "Clear demo steps");
		final ListView l = Rows(c, R.id.list, 0);
		assertEquals(Arrays.asList("Alice Green", "0", "0", "Clear demo steps"), Row(l, 0).subList(0, 4));
		// a like shows at once on the row; a second one is not possible from it
		View row = l.getChildAt(l.getHeaderViewsCount());
		row.findViewById(R.id.pv).performClick();
		TestServer.Await(() -> l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.pvp).getVisibility() == View.VISIBLE);
		row = l.getChildAt(l.getHeaderViewsCount());
		assertEquals("1", ((TextView) row.findViewById(R.id.pvp)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.pv).getVisibility());
	}

	@Test
	public void repliesToACoursewareComment() {
		Activity info = Course(Main(), "Product demos that work");
		ListView wares = Rows(info, R.id.listcourseware, 0);
		wares.performItemClick(null, wares.getHeaderViewsCount(), 0);
		Screens.Idle(100);
		// the courseware page's comment button lists the courseware's comments
		Shown(info).findViewById(R.id.wmbutton).performClick();
		final Activity c = Screens.Next();
		Send(c, "Which demo tool?");
		final ListView l = Rows(c, R.id.list, 0);
		l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.replies).performClick();
		final Activity r = Screens.Next();
		assertEquals(Arrays.asList("Alice Green", "Alice Green", "0", "Which demo tool?"), Texts(r).subList(0, 4));
		r.findViewById(R.id.pv).performClick();
		assertEquals("1", ((TextView) r.findViewById(R.id.pvp)).getText().toString());
		Send(r, "Any slides will do");
		TestServer.Await(() -> Texts(r).contains("Alice Green: Any slides will do"));
		assertEquals(Str(R.string.commentrepalysucess), ShadowToast.getTextOfLatestToast());
		// back on the list, it shows the courseware's comment again, liked and with its reply
		r.findViewById(R.id.leftbutton).performClick();
		Screens.Next();
		TestServer.Await(() -> Texts(c).contains("Alice Green: Any slides will do"));
		assertEquals(Arrays.asList("Alice Green", "1", "1", "Which demo tool?"), Row(l, 0).subList(0, 4));
		// a like and a reply whose answers come after the screen has gone
		l.getChildAt(l.getHeaderViewsCount()).findViewById(R.id.replies).performClick();
		Activity r2 = Screens.Next();
		r2.findViewById(R.id.pv).performClick();
		Send(r2, "Sent on the way out");
		Leave(r2);
		c.findViewById(R.id.leftbutton).performClick();
		Screens.Next();
		assertEquals("1" + Str(R.string.coursecomment), ((TextView) Shown(info).findViewById(R.id.wmbutton)).getText().toString());
	}

	@Test
	public void writingATopLevelComment() {
		final Activity info = Course(Main(), "Negotiation basics");
		((BaseActivity) info).PushFragmentToDetails(CMCommentReplyFragment.newInstance("Negotiation basics", "c16", "course", ""));
		Activity left = Screens.Next();
		((EditText) left.findViewById(R.id.edit)).setText("Posted on the way out");
		left.findViewById(R.id.rightbutton).performClick();
		Leave(left);
		((BaseActivity) info).PushFragmentToDetails(CMCommentReplyFragment.newInstance("Negotiation basics", "c16", "course", ""));
		final Activity e = Screens.Next();
		e.findViewById(R.id.rightbutton).performClick();
		assertEquals(Str(R.string.content_isempty), ShadowToast.getTextOfLatestToast());
		((EditText) e.findViewById(R.id.edit)).setText("Written in the editor");
		e.findViewById(R.id.rightbutton).performClick();
		TestServer.Await(() -> e.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		Screens.Next();
		info.findViewById(R.id.commentbutton).performClick();
		final Activity c = Screens.Next();
		TestServer.Await(() -> Texts(c).contains("Written in the editor"));
	}
}
