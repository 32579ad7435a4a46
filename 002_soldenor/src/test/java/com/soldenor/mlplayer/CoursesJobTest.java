/*
 * Exercises the course, news, favourites and download screens under Robolectric against
 * TestServer. setUp starts the server and empties the favourites and download queue kept on the
 * device. Main logs a user in by filling CMGlobal's login data, running CMLoadingUI until it
 * finishes and then building CMMainUI. Tests move through the main menu's tabs, and each screen
 * the app starts is made real by Opened. Opened builds the started DetailActivity or
 * DialogActivity and returns the fragment CMGlobal holds as mDetailFragment. Lists are read by row
 * with header rows skipped, waits poll through TestServer.Await, and Idle runs the main looper's
 * queued work.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMBrowser;
import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMCourseDownload;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.CMFavorites;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TClassItem;
import com.soldenor.mlplayer.phone.DetailActivity;
import com.soldenor.mlplayer.phone.DialogActivity;
import com.soldenor.zydx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** The course and news jobs, from the main tabs after logging in, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class CoursesJobTest {
	@Before
	public void setUp() throws Exception {
		TestServer.Start();
		// favourites and downloads are kept on the device: none carries over from another test
		while (CMFavorites.GetInstance().size() > 0) {
			// Removes index 0 until the size reaches zero, so every entry goes whatever the list
			// holds.
			CMFavorites.GetInstance().RemoveItem(0);
		}
		while (CMCourseDownload.GetInstance().GetItemCount() > 0) {
			CMCourseDownload.GetInstance().Delete(0);
		}
	}

	/** Logs alice in through the loading screen, as the login screen starts it, then shows the main screen. */
	static CMMainUI Main() {
		return Main("alice", "alice123");
	}

	static CMMainUI Main(String user, String password) {
		// Fills the shared login data before building the loading screen, which finishes itself
		// once login is done. Only after that is the logged-in flag set and the main screen built.
		CMGlobal.CMLoginUIData d = CMGlobal.getInstance().mLoginUIData;
		d.mEid = "zydx";
		d.mUserName = user;
		d.mPassWord = password;
		d.mSmsCode = "";
		final Activity loading = Robolectric.buildActivity(CMLoadingUI.class).setup().get();
		TestServer.Await(() -> loading.isFinishing());
		d.mblogin = true;
		// Each call builds a new main activity; tests that call Main again get a fresh screen over
		// the same device data.
		return Robolectric.buildActivity(CMMainUI.class).setup().get();
	}

	static Fragment Tab(CMMainUI main, int i) {
		((RadioGroup) main.findViewById(R.id.menu)).getChildAt(i).performClick();
		Idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the screen an activity opened (PushFragmentToDetails, dialogs); returns its fragment. */
	static BaseFragment Opened(Activity from) {
		Intent i = shadowOf(from).getNextStartedActivity();
		// The fragment is taken from CMGlobal, where the app put it when pushing, not from the new
		// activity. The class is chosen by the intent's class name, and any name not ending in
		// DialogActivity builds a DetailActivity.
		BaseFragment f = CMGlobal.getInstance().mDetailFragment;
		Class<? extends Activity> c = i.getComponent().getClassName().endsWith("DialogActivity") ? DialogActivity.class : DetailActivity.class;
		Robolectric.buildActivity(c, i).setup();
		Idle();
		return f;
	}

	/** The fragment stacked on top of an activity (PushFragmentTo). */
	static Fragment Top(Activity a) {
		List<Fragment> all = ((BaseActivity) a).getSupportFragmentManager().getFragments();
		// Takes the fragment manager's last fragment as the top one, so it depends on that list's
		// order.
		return all.get(all.size() - 1);
	}

	/** Waits until a list shows more than n rows besides its headers. */
	static ListView Rows(View root, int id, int n) {
		final ListView l = (ListView) root.findViewById(id);
		// Header rows are not counted and the count must exceed n, so n of 0 waits for at least
		// one real row.
		TestServer.Await(() -> l.getAdapter() != null && l.getAdapter().getCount() - l.getHeaderViewsCount() > n);
		return l;
	}

	static int Count(ListView l) {
		// Footers are counted, so a list with one banner header and eleven items gives 11, as the
		// channel test expects for a page plus its more row.
		return l.getAdapter().getCount() - l.getHeaderViewsCount();
	}

	static View Row(ListView l, int row) {
		// The row index is given after the headers, so 0 is the first real row.
		return l.getAdapter().getView(row + l.getHeaderViewsCount(), null, l);
	}

	static void Click(ListView l, int row) {
		// Shifts the row past the headers, so row -1 clicks the last header. The click passes no
		// view and id 0.
		l.performItemClick(null, row + l.getHeaderViewsCount(), 0);
		Idle();
	}

	static List<String> Texts(View v) {
		return Screens.Texts(v);
	}

	static String Arg(Fragment f, String key) {
		// String.valueOf turns a missing argument into "null" rather than throwing.
		return String.valueOf(f.getArguments().get(key));
	}

	static String Toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static WebView Web(Fragment f) {
		return (WebView) f.getView().findViewById(R.id.webview);
	}

	static void Link(Fragment f, String url) {
		// Calls the page's WebViewClient directly as if a link in the page were followed; the
		// override result is ignored.
		shadowOf(Web(f)).getWebViewClient().shouldOverrideUrlLoading(Web(f), url);
	}

	/** The detail of the newest course of the courses tab. */
	static BaseFragment FirstCourse(CMMainUI main) {
		CMBrowserNewFragment courses = (CMBrowserNewFragment) Tab(main, 1);
		// Opens the first row after the banner of the shown channel page, then waits until the
		// course detail lists at least one courseware.
		Click(Rows(courses.currentInnerFragment.getView(), R.id.list, 1), 0);
		BaseFragment info = Opened(main);
		Rows(info.getView(), R.id.listcourseware, 0);
		return info;
	}

	/** Opens an entry of the "Me" tab's grid. */
	static BaseFragment Me(CMMainUI main, int entry) {
		((AdapterView<?>) Tab(main, 2).getView().findViewById(R.id.grid)).performItemClick(null, entry, 0);
		return Opened(main);
	}

	static BaseFragment Banner(CMMainUI main) {
		CMRecommendFragment home = (CMRecommendFragment) Tab(main, 0);
		Rows(home.getView(), R.id.list, 1);
		((ViewGroup) home.getView().findViewById(R.id.headfliper)).getChildAt(0).performClick();
		final BaseFragment news = Opened(main);
		TestServer.Await(() -> news.getView().findViewById(R.id.wmbutton).getVisibility() == View.VISIBLE);
		return news;
	}

	@Test
	public void recommendHomeShowsTheServersRootsAndOpensThem() {
		CMMainUI main = Main();
		final CMRecommendFragment home = (CMRecommendFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
		ListView list = Rows(home.getView(), R.id.list, 1);
		assertTrue(Texts(home.getView()).containsAll(Arrays.asList("New learning centre opens", "Exams", "Surveys")));
		// one grid per course root, two courses a row, the root's name over the first row
		assertEquals(2, Count(list));
		ViewGroup root = (ViewGroup) Row(list, 0);
		// Each root's row grid is the second-to-last child of the row view.
		ListView cells = (ListView) root.getChildAt(root.getChildCount() - 2);
		View row = cells.getAdapter().getView(0, null, cells);
		assertEquals(Arrays.asList("Management", "Leading a small team", "Running effective meetings"), Texts(row));
		// the right-top button refreshes from the server
		home.getView().findViewById(R.id.rightbutton).performClick();
		// The progress bar shows at once on refresh and goes to GONE when the server's answer is
		// in.
		assertEquals(View.VISIBLE, home.getView().findViewById(R.id.LoadProgress).getVisibility());
		TestServer.Await(() -> home.getView().findViewById(R.id.LoadProgress).getVisibility() == View.GONE);

		((ViewGroup) home.getView().findViewById(R.id.headfliper)).getChildAt(0).performClick();
		// The first banner item is news n1.
		assertEquals("n1", Arg(Opened(main), "stringId"));
		row.findViewById(R.id.layout2).performClick();
		BaseFragment info = Opened(main);
		assertTrue(info instanceof CMCourseInfoFragment);
		assertEquals("c2", Arg(info, "id"));
		row.findViewById(R.id.courseCategoryLayout).performClick();
		assertTrue(Opened(main) instanceof CMSearchListFragment);
	}

	@Test
	public void channelsPageRefreshAndOpenTheirItems() {
		CMSettings.GetInstance().SetAutoLoadMore(false); // the next page comes on the "more" button
		CMMainUI main = Main();
		CMBrowserNewFragment courses = (CMBrowserNewFragment) Tab(main, 1);
		assertEquals(Arrays.asList("Management", "Sales skills"), Texts(courses.getView().findViewById(R.id.radiogroup)));
		final ListView list = Rows(courses.currentInnerFragment.getView(), R.id.list, 1);
		assertEquals(11, Count(list)); // a page and the "more" row
		Row(list, 10).findViewById(R.id.Btnmore).performClick();
		// The more button loads the next page, which brings the count to 13.
		TestServer.Await(() -> Count(list) == 13);
		Click(list, -1); // the banner header holds no item: nothing opens
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		Click(list, 0);
		BaseFragment info = Opened(main);
		assertTrue(info instanceof CMCourseInfoFragment);
		assertEquals("c13", Arg(info, "id"));
		// A drag down from y 10 to y 600 with the finger lifted counts as a pull, which asks for
		// the first page again.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 600, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 600, 0));
		final MoreAdapter more = (MoreAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertTrue(more.mbLoading); // the pull asked for the first page again
		// Once reloaded, the list is back to one page plus its more row.
		TestServer.Await(() -> !more.mbLoading && Count(list) == 11);

		CMBrowserNewFragment news = (CMBrowserNewFragment) Tab(main, 3);
		View page = news.currentInnerFragment.getView();
		ListView rows = Rows(page, R.id.list, 1);
		assertTrue(Texts(page.findViewById(R.id.head)).contains("New learning centre opens"));
		Click(rows, 1);
		assertTrue(Top(main) instanceof CMWmlFragment);
		main.onBackPressed();
		Idle();
		((ViewGroup) page.findViewById(R.id.headfliper)).getChildAt(0).performClick();
		Idle();
		assertTrue(Top(main) instanceof CMWmlFragment);
		// Switched back on, since setUp does not reset this setting.
		CMSettings.GetInstance().SetAutoLoadMore(true);
	}

	@Test
	public void editingTheChannelTabsKeepsOne() {
		CMMainUI main = Main();
		View v = Tab(main, 1).getView();
		v.findViewById(R.id.butmore).performClick();
		AdapterView<?> grid = (AdapterView<?>) v.findViewById(R.id.gridview);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid has child views to pass to performItemClick only after measure and layout.
		grid.measure(0, 0);
		grid.layout(0, 0, 480, 400);
		// Unchecking both channels is refused on the second with the atleastone toast, so one
		// channel stays.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals(main.getString(R.string.atleastone), Toast());
		v.findViewById(R.id.butmore).performClick();
		Idle();
		assertEquals(Arrays.asList("Sales skills"), Texts(v.findViewById(R.id.radiogroup)));
		// the page shown is the kept channel's own
		CMBrowserNewFragment browser = (CMBrowserNewFragment) Tab(main, 1);
		assertTrue(((FragmentPagerAdapter) browser.mViewPager.getAdapter()).getItem(0).getView() != null);
		// kept for the user's next login
		assertEquals(Arrays.asList("Sales skills"), Texts(Tab(Main(), 1).getView().findViewById(R.id.radiogroup)));
	}

	@Test
	public void myWorkListsThePositionsCoursesAndSearchOpens() {
		CMMainUI main = Main();
		BaseFragment work = Me(main, 0);
		final ListView l = Rows(work.getView(), R.id.list, 1);
		TestServer.Await(() -> Count(l) == 7); // alice is a sales manager
		// On the courses tab the right-top button opens CMSearchNewFragment, while on the news tab
		// it opens CMSearchFragment.
		Tab(main, 1).getView().findViewById(R.id.rightbutton).performClick();
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMSearchNewFragment);
		Tab(main, 3).getView().findViewById(R.id.rightbutton).performClick();
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMSearchFragment);
	}

	@Test
	public void shakeListensOnTheCourseChannelOnly() {
		CMMainUI main = Main();
		SensorManager sm = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer must be present for the shake listener to register at all.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		CMSettings.GetInstance().SetShake(true);
		Tab(main, 1);
		assertTrue(shadowOf(sm).hasListener(CMMainUI.mShakeListerner));
		Tab(main, 3);
		assertFalse(shadowOf(sm).hasListener(CMMainUI.mShakeListerner));
	}

	@Test
	public void courseDetailLikesFavoursDownloadsOnceAndOpens() {
		CMMainUI main = Main();
		BaseFragment info = FirstCourse(main);
		View v = info.getView();
		assertTrue(Texts(v).containsAll(Arrays.asList("Performance reviews", "131 views", "3", "Credits: 2")));
		v.findViewById(R.id.pvbutton).performClick();
		// A like raises the shown count from 3 to 4 and disables the button.
		assertEquals("4", ((TextView) v.findViewById(R.id.pv)).getText().toString());
		assertFalse(v.findViewById(R.id.pvbutton).isEnabled());
		TestServer.Await(() -> main.getString(R.string.ratingsuccess).equals(Toast()));
		v.findViewById(R.id.favoritebutton).performClick();
		// 0 is what IsAdded gives once the course is in favourites.
		assertEquals(0, CMFavorites.GetInstance().IsAdded("course", "c13"));
		// The toast count is taken before the download click, so exactly one toast must follow it.
		int toasts = ShadowToast.shownToastCount();
		v.findViewById(R.id.downbutton).performClick();
		// the course is queued once, with all its coursewares, and told once
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(main.getString(R.string.adddownsucc), Toast());
		assertEquals(1, CMCourseDownload.GetInstance().GetItemCount());
		// A second download click gives the adddowned toast and queues nothing more.
		v.findViewById(R.id.downbutton).performClick();
		assertEquals(main.getString(R.string.adddowned), Toast());
		v.findViewById(R.id.commentbutton).performClick();
		assertEquals("c13", Arg(CMGlobal.getInstance().mDetailFragment, "id"));
		v.findViewById(R.id.share).performClick();
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof com.soldenor.mlplayer.hudong.CMInteractiveFragment);
		// Clicking the first courseware pushes a CMWmlFragment on the detail's activity.
		Click((ListView) v.findViewById(R.id.listcourseware), 0);
		assertTrue(Top(info.getActivity()) instanceof CMWmlFragment);
	}

	@Test
	public void newsAndCoursewarePagesByIdWithTheirLinks() {
		CMMainUI main = Main();
		BaseFragment news = Banner(main);
		// The page loads the news page by its id, n1.
		assertTrue(shadowOf(Web(news)).getLastLoadedUrl().contains("/news/page/n1.html"));
		TextView count = (TextView) news.getView().findViewById(R.id.wmbutton);
		count.performClick();
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCommentFragment);
		// The comment screen is started for a result with request code 1.
		assertEquals(1, shadowOf(news.getActivity()).getNextStartedActivityForResult().requestCode);

		// The ulp link opens courseware w2 in a new detail screen.
		Link(news, "ulp://gotocourseware=w2");
		final BaseFragment ware = Opened(news.getActivity());
		final View more = ware.getView().findViewById(R.id.wmbutton);
		TestServer.Await(() -> more.getVisibility() == View.VISIBLE);
		assertTrue(shadowOf(Web(ware)).getLastLoadedUrl().contains("/course/page/w2.html"));
		ware.getView().findViewById(R.id.rightbutton).performClick();
		// The right-top button shows a popup menu, taken as the application's latest popup window.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.favoritebutton).performClick();
		assertEquals(0, CMFavorites.GetInstance().IsAdded("course", "w2"));
		menu.findViewById(R.id.likebutton).performClick();
		TestServer.Await(() -> ware.getString(R.string.ratingsuccess).equals(Toast()));
		menu.findViewById(R.id.commentbutton).performClick();
		// The comment button opens a second popup, now the latest one, holding the edit box.
		PopupWindow box = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(box.isShowing());
		((EditText) box.getContentView().findViewById(R.id.edit)).setText("Clear and short");
		box.getContentView().findViewById(R.id.replaycomit).performClick();
		// After the comment is posted, the count button's text starts with 1.
		TestServer.Await(() -> ((TextView) more).getText().toString().startsWith("1 "));

		Link(ware, "ulp://gotonews=n2");
		assertEquals("n2", Arg(Opened(ware.getActivity()), "stringId"));
		Link(ware, "ulp://gotoclass=c3");
		assertEquals("c3", Arg(Opened(ware.getActivity()), "id"));
	}

	@Test
	public void markOpensTheCoursesOfTheMark() {
		CMMainUI main = Main();
		CMBrowserNewFragment courses = (CMBrowserNewFragment) Tab(main, 1);
		ListView list = Rows(courses.currentInnerFragment.getView(), R.id.list, 1);
		TextView tag = null;
		// tag starts as null, so row 0 is always checked; rows are walked until one has a
		// non-empty mark.
		for (int i = 0; tag == null || tag.getText().length() == 0; i++) {
			tag = (TextView) Row(list, i).findViewById(R.id.courese_title_tag);
		}
		tag.performClick();
		BaseFragment marked = Opened(main);
		ListView l = Rows(marked.getView(), R.id.list, 1);
		// The seed holds three courses with that mark.
		assertEquals(3, Count(l)); // the seed's courses of that mark
		Click(l, 0);
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
	}

	@Test
	public void downloadsProgressPauseResumeOpenOfflineAndDelete() throws Exception {
		CMMainUI main = Main();
		final CMCourseDownload dl = CMCourseDownload.GetInstance();
		BaseFragment page;
		ExpandableListView list;
		// holding the queue keeps its download waiting while the screen pauses and resumes it
		synchronized (dl) {
			FirstCourse(main).getView().findViewById(R.id.downbutton).performClick();
			page = Me(main, 2);
			list = (ExpandableListView) page.getView().findViewById(R.id.list);
			View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
			assertEquals(Arrays.asList("Performance reviews", "0%"), Texts(group));
			// The first click on the group's button pauses the download and the second resumes it,
			// giving the statuses checked next.
			group.findViewById(R.id.expand).performClick();
			assertEquals(2, dl.Status(0));
			group.findViewById(R.id.expand).performClick();
			assertEquals(1, dl.Status(0));
		}
		// Once the monitor is released, the download runs until its status reaches 3.
		TestServer.Await(() -> dl.Status(0) == 3);
		Thread.sleep(2100); // the screen redraws every two seconds
		Idle();
		ExpandableListAdapter a = list.getExpandableListAdapter();
		assertTrue(Texts(list).contains("2 items"));
		View ware = a.getChildView(0, 0, true, null, list);
		assertTrue(Texts(ware).contains("100%"));
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the courseware opens from the downloaded file.
		shadowOf(cm).setActiveNetworkInfo(null);
		ware.findViewById(R.id.downlinear).performClick();
		String url = Arg(Top(page.getActivity()), "cUrl");
		assertTrue(url, url.endsWith("/files/dld/download/w19/index.html"));
		assertTrue(new java.io.File(url.substring("file://".length())).exists());

		// Context item 1 on the packed position of group 0 deletes that download from the queue
		// and the screen.
		page.onContextItemSelected(new RoboMenuItem(1) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new ExpandableListView.ExpandableListContextMenuInfo(null, ExpandableListView.getPackedPositionForGroup(0), 0);
			}
		});
		assertEquals(0, dl.GetItemCount());
		assertEquals(0, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void recentRecordsAndFavorites() {
		CMMainUI main = Main();
		FirstCourse(main).getView().findViewById(R.id.favoritebutton).performClick();
		Banner(main);
		// bob on the same device has no study record and no favourite; alice has hers again at her next login
		GridView me = (GridView) Tab(Main("bob", "bob456"), 2).getView().findViewById(R.id.grid);
		assertEquals(View.INVISIBLE, me.getAdapter().getView(1, null, me).findViewById(R.id.value).getVisibility());
		assertEquals(View.INVISIBLE, me.getAdapter().getView(3, null, me).findViewById(R.id.value).getVisibility());
		main = Main();
		BaseFragment recent = Me(main, 1);
		ListView l = Rows(recent.getView(), R.id.list, 0);
		// newest first, under the date it was opened
		assertEquals("New learning centre opens", ((TextView) Row(l, 0).findViewById(R.id.textname)).getText().toString());
		assertEquals(View.VISIBLE, Row(l, 0).findViewById(R.id.datelayout).getVisibility());
		Click(l, 0);
		assertTrue(Top(recent.getActivity()) instanceof CMWmlFragment);
		ListView apps = (ListView) Tab(main, 4).getView().findViewById(R.id.list);
		// Clicks every app list item titled Recent; items without an entry are skipped.
		for (int i = 0; i < apps.getCount(); i++) {
			if (apps.getAdapter().getItem(i) != null && "Recent".equals(((com.soldenor.mlplayer.business.CMCategoryItem) apps.getAdapter().getItem(i)).GetTitle())) {
				apps.performItemClick(null, i, 0);
			}
		}
		BaseFragment plain = Opened(main);
		assertTrue(Texts(Row(Rows(plain.getView(), R.id.list, 1), 0)).contains("New learning centre opens"));

		BaseFragment fav = Me(main, 3);
		l = Rows(fav.getView(), R.id.list, 0);
		assertTrue(Texts(Row(l, 0)).contains("Performance reviews"));
		Click(l, 0);
		assertTrue(CMGlobal.getInstance().mDetailFragment instanceof CMCourseInfoFragment);
		// Context item 2 on list position 1 removes the favourite, leaving none on the device.
		fav.onContextItemSelected(new RoboMenuItem(2) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 1, 0);
			}
		});
		assertEquals(0, CMFavorites.GetInstance().size());
	}

	@Test
	public void categoryTreeSubscriptionsBrowserAndSpecialTopic() {
		CMMainUI main = Main();
		main.PushFragmentToDetails(CMCategoryFragment.newInstance("Categories", "course"));
		BaseFragment cat = Opened(main);
		ListView l = (ListView) cat.getView().findViewById(R.id.list);
		// Each category row shows its child count in parentheses.
		assertEquals(Arrays.asList("Customer conversations(3)", "Closing deals(2)"), Texts(l).subList(0, 2));
		Click(l, 0);
		BaseFragment content = Opened(cat.getActivity());
		assertEquals(3, Count(Rows(content.getView(), R.id.listContent, 2)));
		// The more button of row 2 opens the subscription list, and the setting button of its row
		// 1 subscribes the category checked through the tree below.
		Row(l, 2).findViewById(R.id.Btnmore).performClick();
		BaseFragment subs = Opened(cat.getActivity());
		Row((ListView) subs.getView().findViewById(R.id.listContent), 1).findViewById(R.id.settingbutton).performClick();
		assertTrue(CMCategory.GetInstance().GetTopItem(1).GetChildItem(1).GetChildItem(1).GetSubscription());

		main.PushFragmentToDetails(CMBrowserFragment.newInstance(1, "course"));
		View b = Opened(main).getView();
		b.findViewById(R.id.leftbutton).performClick();
		assertEquals(View.VISIBLE, b.findViewById(R.id.menu_frame).getVisibility());
		((ListView) ((ViewGroup) b.findViewById(R.id.menu_frame)).getChildAt(0)).performItemClick(null, 1, 0);
		Idle();
		assertEquals(View.GONE, b.findViewById(R.id.menu_frame).getVisibility());
		assertEquals("Sales skills", ((TextView) b.findViewById(R.id.titletext)).getText().toString());

		TClassItem topic = new TClassItem();
		topic.SetID("st1");
		// The special topic fragment reads its topic from mBrowserUIData.item, so the item is set
		// before pushing it.
		CMGlobal.getInstance().mBrowserUIData.item = topic;
		main.PushFragmentToDetails(CMSpecialTopicFragment.newInstance());
		assertEquals(3, Count(Rows(Opened(main).getView(), R.id.list, 2)));
		Main(); // the next login keeps the subscription
		assertTrue(CMCategory.GetInstance().GetTopItem(1).GetChildItem(1).GetChildItem(1).GetSubscription());
	}

	@Test
	public void aListsEndIsToldWithItsRows() throws Exception {
		final boolean[] done = {false};
		// Opens a session for the seed's first user directly, without any screen.
		CMEngine.SetSid(TestServer.Start().openSession(StubServer.USERS.getJSONObject(0)));
		CMBrowser b = new CMBrowser(new com.soldenor.mlplayer.business.IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int nPercent) {
			}

			public void OnUpdateDataFinish(int nResult) {
				done[0] = true;
			}
		});
		b.Request("course", "102");
		final boolean[] fetched = {false};
		CMEngine.Run(() -> fetched[0] = true); // the one worker has fetched the page once this runs
		// Polls every ten milliseconds with no time limit.
		while (!fetched[0]) {
			Thread.sleep(10);
		}
		// the server has answered its only page, but the rows are not shown yet: neither is the end
		assertFalse(b.IsEnd());
		TestServer.Await(() -> done[0]);
		assertTrue(b.IsEnd());
		// The channel's only page holds five rows.
		assertEquals(5, b.size());
	}
}
