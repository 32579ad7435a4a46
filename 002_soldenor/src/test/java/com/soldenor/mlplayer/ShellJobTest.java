/*
 * Robolectric tests that drive the app from a logged-in main screen against a stub server. They
 * cover the application list and drawer, settings and the preferences they store, password change
 * and recovery, my centre and its level stars, shake, the library tab, pushed notifications,
 * new-content notices, the update screen and being kicked out. Main gives every test after it the
 * same starting path: it logs in through CMLogin, loads the categories, marks CMGlobal as logged
 * in and opens CMMainUI. Tab, Click, Next and Opened then move through screens by reading, one at
 * a time, the activities the app asked Robolectric to start. Drain runs after each test so engine
 * work one test started ends before the next, and tests that change a stub user restore it in a
 * finally block.
 */
package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.CMSurveyList;
import com.soldenor.mlplayer.business.CMGetNewContent;
import com.soldenor.mlplayer.business.CMLogin;
import com.soldenor.mlplayer.business.CMMyInfo;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.business.TNewContentItem;
import com.soldenor.mlplayer.phone.TransitionActivity;
import com.soldenor.zydx.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.lang.reflect.Field;

import stubserver.StubServer;

/** My centre, the application list, settings, account, push and background jobs, from the main screen on. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobTest {
	/**
	 * Sentinel put in a one-slot result array before a request. Each wait loops until a listener
	 * overwrites it, so it has to differ from any code the listeners report, and 0 means success
	 * in Main.
	 */
	private static final int NONE = 999;

	/** Logs in as CMLoadingUI does (login, then the categories) and opens the main screen as CMLoginUI does. */
	static CMMainUI Main(String user, String pwd) throws Exception {
		// The stub server is started before anything calls the engine.
		TestServer.Start();
		// the engine's settings bind to this test's application (statics outlive a test)
		Field f = CMSettings.class.getDeclaredField("gCMSettings");
		// The singleton field is private, so it must be made accessible. Nulling it makes the next
		// CMSettings.GetInstance() build a new instance rather than keep the one made in an
		// earlier test.
		f.setAccessible(true);
		f.set(null, null);
		// A one-element array lets the anonymous listener write a result, because it can only
		// capture effectively final locals.
		final int[] r = {NONE};
		new CMLogin(new IMCommon.IMLoginListener() {
			// The SMS callback is ignored: this login goes by password, and OnLogin keeps only its
			// first argument, the result code.
			public void OnSMSCode(int n) {
			}

			public void OnLogin(int n, int v) {
				r[0] = n;
			}
		}).Login(Str(R.string.eidname), user, pwd, "", false, "");
		// Waits until OnLogin has replaced the sentinel. The assertion after it stops the test
		// here if the login did not return 0, so no later step runs on a half-built session.
		TestServer.Await(() -> r[0] != NONE);
		assertEquals(0, r[0]);
		// Reset so the categories wait below is not met by the login's result still in the slot.
		r[0] = NONE;
		CMCategory.GetInstance().SetListener(Done(r));
		CMCategory.GetInstance().UpdateData();
		// The categories' result code is only awaited, not asserted.
		TestServer.Await(() -> r[0] != NONE);
		// Fills the shared login data the way the login screen does before it opens the main
		// screen.
		CMGlobal.CMLoginUIData d = CMGlobal.getInstance().mLoginUIData;
		d.mblogin = true;
		d.mUserName = user;
		d.mPassWord = pwd;
		// setup() takes the activity through create, start, post-create, resume and visible, so
		// its first tab is attached before Drain.
		CMMainUI main = Robolectric.buildActivity(CMMainUI.class).setup().get();
		Drain(); // the first tab has its data
		return main;
	}

	/** A listener that keeps the result in r[0]. */
	static IMCommon.IMUpdateDataListener Done(final int[] r) {
		// Only the finish code is kept; progress calls are ignored.
		return new IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int n) {
			}

			public void OnUpdateDataFinish(int n) {
				r[0] = n;
			}
		};
	}

	/** Lets the engine answer what is still running, within this test. */
	@After
	public void After() {
		Drain();
	}

	static void Drain() {
		// Each turn posts a marker job through CMEngine.Run and waits until it has set its flag.
		for (int turn = 0; turn < 2; turn++) { // the second for what the answers of the first asked for
			final boolean[] idle = {false};
			CMEngine.Run(() -> idle[0] = true);
			TestServer.Await(() -> idle[0]);
		}
	}

	static String Str(int id) {
		// Expected texts come from the current application's resources, so the assertions follow
		// the string table rather than hard-coded wording.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/**
	 * Controller of the activity Next last built. It is static, so it keeps the previous test's
	 * controller until Next is called again; settingsChangeAndAreKept pauses it to make the
	 * settings screen save.
	 */
	static ActivityController<? extends Activity> sShown;

	/** Shows the next activity the app started, as Android would. */
	static Activity Next() throws Exception {
		// Robolectric records started activities instead of launching them. Each call takes the
		// oldest one not yet read, so Next and Opened each move on by one; with none left the
		// intent is null and getComponent throws.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The activity is built with the very intent it was started with, so it reads the same
		// extras and action.
		sShown = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
		return sShown.setup().get();
	}

	/** The fragment a detail or dialog screen shows. */
	static Fragment Shown(Activity a) {
		// Detail and dialog hosts place their fragment in the window's content root, not in a
		// layout container.
		return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	static void Tab(CMMainUI main, int i) {
		((RadioGroup) main.findViewById(R.id.menu)).getChildAt(i).performClick();
		TestServer.Await(() -> true);
	}

	static Fragment Content(CMMainUI main) {
		// The main screen swaps each tab's fragment into R.id.content.
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static void Click(ListView l, int pos) {
		// The row view is built fresh from the adapter, and pos is passed as both position and id,
		// which is what the list's item listener receives on a real tap.
		l.performItemClick(l.getAdapter().getView(pos, null, l), pos, pos);
	}

	static String Toast() {
		// Null when no toast has been shown since the last reset; Sms relies on this to tell that
		// a new toast has appeared.
		return ShadowToast.getTextOfLatestToast();
	}

	/** View id of a screen, a fragment or a view. */
	static View V(Object host, int id) {
		// An activity is searched from its decor view, a fragment from its root view, and anything
		// else must itself be a View, or the cast throws.
		View root = host instanceof Activity ? ((Activity) host).getWindow().getDecorView()
				: host instanceof Fragment ? ((Fragment) host).getView() : (View) host;
		return root.findViewById(id);
	}

	static String Text(Object host, int id) {
		return ((TextView) V(host, id)).getText().toString();
	}

	static void Type(Object host, int id, String s) {
		((TextView) V(host, id)).setText(s);
	}

	/** The screen a row, a button or a push opened (a detail or dialog host shows the fragment CMGlobal holds). */
	static String Opened() {
		// Consumes the next started activity. Its class name is cut after the last dot, for
		// example "com.soldenor.mlplayer.CMLoginUI" becomes "CMLoginUI".
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		String host = i.getComponent().getClassName().replaceAll(".*\\.", "");
		// A host whose name ends in "Activity" is a generic detail host, so the screen is named by
		// the fragment CMGlobal holds for it.
		return host.endsWith("Activity") ? CMGlobal.getInstance().mDetailFragment.getClass().getSimpleName() : host;
	}

	static ListView List(Object host, int id) {
		return (ListView) V(host, id);
	}

	@Test
	public void appListRowsOpenTheirScreensCountSurveysAndLogOut() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		// Tab 4 is the application list.
		Tab(main, 4);
		ListView list = List(Content(main), R.id.list);
		// Expected screens in row order, rows 0 to 14.
		String[] screens = {"CMSurveyListFragment", "CMExamCenterFragment", "CMQANewFragment", "CMContactsFragment",
				"CMInteractiveFragment", "CMMyTrainListFragment", "CMTrainApplyListFragment", "CMSignListFragment",
				"CMRecentContentFragment", "CMCourseDownloadFragment", "CMFavoriteFragment", "CMShakeFragment",
				"CMWeToolsFragment", "CMFeedbackFragment", "CMSettingFragment"};
		// One row more than the screens: the last row, row 15, logs out and is tapped at the end.
		assertEquals(screens.length + 1, list.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			Click(list, i);
			// Opened is read after every click, so each started intent is consumed before the next
			// tap and the queue never runs ahead.
			assertEquals(screens[i], Opened());
		}
		// the drawer holds the same list
		ListView drawer = List(main.getSupportFragmentManager().findFragmentById(R.id.drawer_view), R.id.list);
		// Row 13 is feedback in the drawer's list as in the tab's.
		Click(drawer, 13);
		assertEquals("CMFeedbackFragment", Opened());
		// the survey row counts the surveys still to answer
		final int[] done = {NONE};
		// Fetches the survey list through its own CMSurveyList so the row's count can be checked
		// against the size the server gives.
		final CMSurveyList surveys = new CMSurveyList(Done(done));
		surveys.GetList();
		TestServer.Await(() -> done[0] != NONE);
		// Waits until row 0's value equals that size. With no surveys the condition holds at once,
		// because the row may then show no number.
		TestServer.Await(() -> Text(list.getAdapter().getView(0, null, list), R.id.value).equals("" + surveys.size()) || surveys.size() == 0);
		Click(list, screens.length);
		assertEquals("CMLoginUI", Opened());
		// Logging out must clear mblogin and set mLogout in the shared login data.
		assertFalse(CMGlobal.getInstance().mLoginUIData.mblogin);
		assertTrue(CMGlobal.getInstance().mLoginUIData.mLogout);
	}

	/** The settings screen, from the application list's last but one row. */
	static Fragment Settings(CMMainUI main) throws Exception {
		Tab(main, 4);
		ListView list = List(Content(main), R.id.list);
		// With the 16 rows counted above, count minus 2 is row 14, the settings row.
		Click(list, list.getAdapter().getCount() - 2);
		return Shown(Next());
	}

	/** Taps row i of a settings list (a switch's button, else the row). */
	static void Row(Fragment f, int list, int i) {
		ListView l = List(f, list);
		// Each call builds a new row view, so clicks act through the adapter's listeners and not
		// through a view already on screen.
		View row = l.getAdapter().getView(i, null, l);
		View button = row.findViewById(R.id.settingbutton);
		(button.hasOnClickListeners() ? button : row).performClick();
	}

	static void Choose(int which) {
		// Taps item `which` of the latest alert dialog's list; no item view is passed.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
	}

	@Test
	public void settingsChangeAndAreKept() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		Fragment set = Settings(main);
		// Per the stored values checked at the end, choice 2 on row 0 gives a 90-second buffer,
		// and choice 1 on rows 1 and 2 stores 2 for play mode and full screen.
		Row(set, R.id.listPlayer, 0);
		Choose(2);
		Row(set, R.id.listPlayer, 1);
		Choose(1);
		Row(set, R.id.listPlayer, 2);
		Choose(1);
		ListView player = List(set, R.id.listPlayer);
		// Row 0's detail shows the chosen buffer as "<90", the seconds unit, then ">".
		assertEquals("<90" + Str(R.string.second) + ">", Text(player.getAdapter().getView(0, null, player), R.id.detail));
		for (int i = 0; i < 4; i++) {
			Row(set, R.id.listSetting, i); // auto login on; new content, auto load more and shake off
		}
		// Turning new content off is expected to stop the JPush service.
		assertTrue(JPushInterface.isPushStopped(main));
		// A file created in the engine's cache directory must be gone after the clear-cache row,
		// row 1 of listOther.
		File cached = new File(CMEngine.CacheDir(), "page");
		assertTrue(cached.createNewFile());
		Row(set, R.id.listOther, 1);
		assertEquals(Str(R.string.clearcache_success), Toast());
		assertFalse(cached.exists());
		sShown.pause(); // leaving saves
		// Each default passed to a getter below is the opposite of the expected value, such as
		// true for newcontent, so a key that was never written fails the assertion.
		SharedPreferences p = main.getSharedPreferences("settings", 0);
		// All seven values are joined into one string, so a failure shows every stored setting
		// together.
		assertEquals("90 2 2 true false false false", p.getInt("buftime", 0) + " " + p.getInt("playmode", 0) + " "
				+ p.getInt("fullscreenmode", 0) + " " + p.getBoolean("autologin", false) + " " + p.getBoolean("newcontent", true)
				+ " " + p.getBoolean("autoloadmore", true) + " " + p.getBoolean("shake", true));
	}

	@Test
	public void updateCheckAndAboutFromSettings() throws Exception {
		Fragment set = Settings(Main("alice", "alice123"));
		// Row 2 of listOther checks for updates; the stub server has none newer, so the no-update
		// toast is awaited.
		Row(set, R.id.listOther, 2);
		TestServer.Await(() -> Str(R.string.umnoupdate).equals(Toast()));
		Row(set, R.id.listAbout, 0);
		Fragment about = Shown(Next());
		assertTrue(about instanceof CMAboutFragment);
		// The about text is the app name, a space and version 1.0.
		assertEquals(Str(R.string.app_name) + " 1.0", Text(about, R.id.about));
	}

	@Test
	public void changePasswordFromSettings() throws Exception {
		// The finally block puts the user's password back on the stub server whatever fails,
		// because server state outlives this test.
		try {
			CMMainUI main = Main("bob", "bob456");
			Row(Settings(main), R.id.listOther, 0);
			Activity dlg = Next();
			assertTrue(Shown(dlg) instanceof CMResetPasswordFragment);
			Type(dlg, R.id.EditOldPassword, "wrong");
			Type(dlg, R.id.EditNewPassword, "bob999");
			Type(dlg, R.id.EditCfmPassword, "bob998");
			V(dlg, R.id.BtnOk).performClick();
			// New and confirm passwords differ, and the toast is checked without waiting, so this
			// check is made on the device before any request.
			assertEquals(Str(R.string.passworddiff), Toast());
			Type(dlg, R.id.EditCfmPassword, "bob999");
			V(dlg, R.id.BtnOk).performClick();
			// With a wrong old password the request reaches the server, and the error toast comes
			// back asynchronously.
			TestServer.Await(() -> Str(R.string.pwdchangeerror).equals(Toast()));
			Type(dlg, R.id.EditOldPassword, "bob456");
			V(dlg, R.id.BtnOk).performClick();
			// A successful change closes the dialog host.
			TestServer.Await(() -> dlg.isFinishing());
			assertEquals(Str(R.string.pwdchangesuccess), Toast());
			assertEquals("bob999", StubServer.findUser("bob").getString("password"));
			CMEngine.SetOffline(true); // offline the password cannot change: no row for it
			ListView other = List(Settings(main), R.id.listOther);
			// Offline, the first row of listOther is clear cache, since the password row is left
			// out.
			assertEquals(Str(R.string.clearcache), Text(other.getAdapter().getView(0, null, other), R.id.name));
		} finally {
			// Restores online mode for later tests even if an assertion failed.
			CMEngine.SetOffline(false);
			StubServer.findUser("bob").put("password", "bob456");
		}
	}

	/** Opens row i of the application tab. */
	static Activity App(CMMainUI main, int i) throws Exception {
		Tab(main, 4);
		Click(List(Content(main), R.id.list), i);
		return Next();
	}

	@Test
	public void feedbackHoldsAtMostFiftyCharacters() throws Exception {
		// Row 13 of the application list is feedback.
		Activity a = App(Main("alice", "alice123"), 13);
		assertTrue(Shown(a) instanceof CMFeedbackFragment);
		// new char[51] is 51 NUL characters, each replaced by 'x': one more than the 50 the screen
		// accepts.
		Type(a, R.id.EditSuggestion, new String(new char[51]).replace('\0', 'x'));
		V(a, R.id.BtnOk).performClick();
		assertEquals(Str(R.string.suggestion_over), Toast());
		Type(a, R.id.EditSuggestion, "More short courses, please");
		Type(a, R.id.EditSuggestion_mode, "alice@example.com");
		V(a, R.id.BtnOk).performClick();
		TestServer.Await(() -> a.isFinishing());
		assertEquals(Str(R.string.suggestion_success), Toast());
	}

	@Test
	public void courseToolShowsItsVersionDownloadsAndInstalls() throws Exception {
		Activity a = App(Main("alice", "alice123"), 12);
		Fragment f = Shown(a);
		// The tool's version is fetched from the server before it is shown.
		TestServer.Await(() -> Text(f, R.id.weversion).contains("1.0.2"));
		V(f, R.id.down_button).performClick();
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		// The request id the fragment keeps is read to find its DownloadManager request.
		long id = ((CMWeToolsFragment) f).downloadId;
		assertTrue(shadowOf(shadowOf(dm).getRequest(id)).getUri().toString().endsWith("/account/app/course_we.apk"));
		// A second tap while the download runs only shows the downloading toast.
		V(f, R.id.down_button).performClick();
		assertEquals(Str(R.string.we_downing), Toast());
		// the download manager finishes: the package is in place
		File apk = new File(a.getExternalFilesDir("app/download/"), Str(R.string.course_we) + ".apk");
		assertTrue(apk.createNewFile());
		// The completion broadcast carries the same id, so the fragment can tell its own download.
		a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		TestServer.Await(() -> true);
		V(f, R.id.down_button).performClick();
		// With the package in place, the tap opens a dialog whose negative button starts the
		// install.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestServer.Await(() -> true);
		Intent install = shadowOf(a).getNextStartedActivity();
		// Data and type are joined into one string, so a failure shows both.
		assertEquals(Uri.fromFile(apk) + " application/vnd.android.package-archive", install.getData() + " " + install.getType());
	}

	@Test
	public void myCentreShowsTheProfileRefreshesAndOpensItsShortcuts() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		V(main, R.id.mycenter).performClick(); // the "me" button selects tab 2
		TestServer.Await(() -> true);
		Fragment f = Content(main);
		assertTrue(f instanceof CMMyCenterFragment);
		// The profile arrives asynchronously; the name is awaited before the other fields are
		// read.
		TestServer.Await(() -> Text(f, R.id.name).equals("Alice Green"));
		assertEquals(Str(R.string.mtitle) + "Silver", Text(f, R.id.rank_title));
		assertEquals(Str(R.string.jobnum) + "Sales manager(Sales)", Text(f, R.id.job));
		assertEquals(Str(R.string.credit_d) + "42", Text(f, R.id.credit));
		// 320 points: level 4, four of the first tier's five stars
		assertEquals(R.drawable.levelone_finish, shadowOf(((ImageView) V(f, R.id.levelfour)).getDrawable()).getCreatedFromResId());
		// At 320 points star four shows finished and star five still open.
		assertEquals(R.drawable.levelone, shadowOf(((ImageView) V(f, R.id.levelfive)).getDrawable()).getCreatedFromResId());
		// 900 points: level 10, the second tier's five stars, shown at the refresh
		StubServer.findUser("alice").put("value", 900);
		// The right button refreshes the profile, showing the progress view until the answer is
		// in.
		V(f, R.id.rightbutton).performClick();
		assertEquals(View.VISIBLE, V(f, R.id.LoadProgress).getVisibility());
		TestServer.Await(() -> V(f, R.id.LoadProgress).getVisibility() == View.GONE);
		// Restored right after the refresh, so later requests and tests see the seed value again.
		StubServer.findUser("alice").put("value", 320);
		assertEquals(R.drawable.leveltwo_finish, shadowOf(((ImageView) V(f, R.id.levelfive)).getDrawable()).getCreatedFromResId());
		GridView grid = (GridView) V(f, R.id.grid);
		String[] screens = {"CMBrowserNewFragment", "CMRecentContentNewFragment", "CMCourseDownloadFragment",
				"CMFavoriteFragment", "CMQANewFragment", "CMMyTrainListFragment"};
		// The grid's six shortcuts open these screens in order.
		for (int i = 0; i < 6; i++) {
			grid.performItemClick(null, i, i);
			assertEquals(screens[i], Opened());
		}
	}

	@Test
	public void avatarFromTheCameraIsUploaded() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		Tab(main, 2);
		Fragment f = Content(main);
		V(f, R.id.headimage).performClick();
		// The avatar tap opens a dialog whose photograph button starts the camera for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_photograph).performClick();
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 400 by 300 bitmap returned in the "data" extra, the form a capture result without an
		// output file takes.
		Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		TestServer.Await(() -> Str(R.string.uploadheadsuccess).equals(Toast()));
		// The new head image address names the user id 1001, the same id the alias test expects.
		TestServer.Await(() -> CMMyInfo.GetInstance().GetHeadimage().contains("/account/head/1001"));
	}

	@Test
	public void profileAndRankPages() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		Tab(main, 2);
		// The rank page is opened only after the profile has been fetched.
		TestServer.Await(() -> CMMyInfo.GetInstance().isFetched());
		V(Content(main), R.id.rank_content).performClick();
		Activity detail = Next();
		assertTrue(Shown(detail) instanceof CMWmlMycenterFragment);
		assertTrue(shadowOf((WebView) V(detail, R.id.webview)).getLastLoadedUrl().contains("/account/page/detail?sid="));
		// The right button of the profile page opens the points rank page.
		V(detail, R.id.rightbutton).performClick();
		Activity rank = Next();
		assertEquals(Str(R.string.pointsrank), Text(rank, R.id.titletext));
		assertTrue(shadowOf((WebView) V(rank, R.id.webview)).getLastLoadedUrl().contains("/account/page/rank?sid="));
	}

	@Test
	public void sideMenuShowsTheProfileAndItsRows() throws Exception {
		StubServer.findUser("alice").put("value", 320); // her seed points (Q&A rewards spend them)
		CMMainUI main = Main("alice", "alice123");
		TestServer.Await(() -> CMMyInfo.GetInstance().isFetched());
		main.PushFragmentToDetails(new MainMenuFragment());
		Activity menu = Next();
		assertEquals("Alice Green", Text(menu, R.id.name));
		// Text and progress expected for the seed 320 points.
		assertEquals("320/399", Text(menu, R.id.my_text_bar));
		assertEquals(20, ((ProgressBar) V(menu, R.id.myprbar)).getProgress());
		ListView list = List(menu, R.id.list);
		// Row 0 shows 7 and row 1 hides its value.
		assertEquals("7", Text(list.getAdapter().getView(0, null, list), R.id.value)); // her position's courses
		assertEquals(View.GONE, V(list.getAdapter().getView(1, null, list), R.id.value).getVisibility()); // no record yet
		// Rows 4 and 5 open Q&A and log out.
		Click(list, 4);
		assertEquals("CMQAListFragment", Opened());
		Click(list, 5);
		assertEquals("CMLoginUI", Opened());
	}

	@Test
	public void shakeOnTheMainScreenOpensTheShakenCourses() throws Exception {
		// The accelerometer is added before Main so the main screen finds it when it registers its
		// listener.
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(acc);
		CMMainUI main = Main("alice", "alice123");
		// Two readings, x at 0 then at 90, make a jump large enough to count as a shake.
		for (float g : new float[] {0, 90}) {
			SensorEvent e = SensorEventBuilder.newBuilder(acc, new float[] {g, 0, 0}).build();
			// Both real time and Robolectric's clock move 100 ms between readings, whichever the
			// listener measures intervals with.
			Thread.sleep(100);
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			shadowOf(sm).sendSensorEventToListeners(e);
		}
		assertEquals(View.VISIBLE, V(main, R.id.animation_one).getVisibility());
		// Running the main looper 1600 ms ahead ends the shake animation and opens the shaken
		// courses.
		ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, V(main, R.id.animation_one).getVisibility());
		assertEquals("CMShakeCourseFragment", Opened());
	}

	@Test
	public void libraryTabOpensTheInstalledLibraryWithTheSignOn() throws Exception {
		// This user's main screen has the library as tab 1.
		CMMainUI main = Main("dave", "dave000");
		assertEquals(Str(R.string.zydxlibrary), ((TextView) ((RadioGroup) V(main, R.id.menu)).getChildAt(1)).getText());
		Tab(main, 1); // not installed: the bundled package (001's, as the build bundles it) is installed
		assertTrue(Content(main) instanceof CMLibraryFragment);
		// Waits until the install was started and version code 1 was stored in the "guide"
		// preferences.
		TestServer.Await(() -> shadowOf(main).peekNextStartedActivity() != null
				&& main.getSharedPreferences("guide", 0).getInt("apk_version_code", 0) == 1);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package name is read from the archive at the install intent's path.
		assertEquals("com.quavetor.talnelia", main.getPackageManager().getPackageArchiveInfo(install.getData().getPath(), 0).packageName);
		// Registers the library package with the shadow package manager, so the next visit to tab
		// 1 finds it installed.
		PackageInfo lib = new PackageInfo();
		lib.packageName = "com.quavetor.talnelia";
		lib.applicationInfo = new ApplicationInfo();
		lib.applicationInfo.packageName = lib.packageName;
		shadowOf(main.getPackageManager()).installPackage(lib);
		// Leaving the tab and coming back selects tab 1 anew, so it checks for the package again.
		Tab(main, 0);
		Tab(main, 1);
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals("com.quavetor.talnelia/com.talnelia.bookstore.BookStoreActivity", open.getComponent().flattenToString());
		// The expected enc is the MD5 of user name, organisation and today's date as yyyy-MM-dd,
		// in 32 lowercase hex digits; %032x keeps the leading zeros BigInteger drops, so a digest
		// starting with byte 0x0a prints "0a".
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("daveapabi_usp" + day).getBytes("UTF-8"));
		assertEquals("dave apabi_usp " + String.format("%032x", new BigInteger(1, md5)),
				open.getStringExtra("userId") + " " + open.getStringExtra("org") + " " + open.getStringExtra("enc"));
	}

	/** The push service's broadcast when the user opens a pushed notification. */
	static void Push(String type, String id) {
		// Builds the broadcast the push SDK sends when a notice is opened, aimed at the app's
		// package category. Type and id are put into the JSON extra without escaping, so they must
		// not hold quotes.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
				.addCategory("com.soldenor.zydx").putExtra(JPushInterface.EXTRA_EXTRA,
						"{\"cmdtype\":\"" + type + "\",\"cmdkeys\":\"" + id + "\"}"));
		TestServer.Await(() -> true);
	}

	/** The screen a push opens: TransitionActivity fetches the item, then gives way to its screen. */
	static Fragment Pushed() throws Exception {
		// A push first shows TransitionActivity; it finishes once the item is fetched, and the
		// activity started after it shows the item.
		Activity t = Next();
		assertTrue(t instanceof TransitionActivity);
		TestServer.Await(() -> t.isFinishing());
		return Shown(Next());
	}

	@Test
	public void pushedItemsOpenTheirScreensAfterLoginOrAtOnce() throws Exception {
		Push("news", "n2"); // not logged in: the app starts and keeps the item for the main screen
		// The launch screen is started; the item waits until Main has opened the main screen.
		assertEquals("CMLaunchUI", Opened());
		CMMainUI main = Main("alice", "alice123");
		Fragment news = Pushed();
		assertTrue(news instanceof CMWmlFragment);
		assertTrue(shadowOf((WebView) V(news, R.id.webview)).getLastLoadedUrl().contains("/news/page/n2.html"));
		// The push flag is cleared once the kept item has been shown.
		assertFalse(CMGetNewContent.GetInstance().Get_isPush());
		Push("course", "c1"); // logged in: at once
		assertTrue(Pushed() instanceof CMCourseInfoFragment);
		Push("qa", "3"); // items of the live data, an exam with the user's progress
		assertTrue(Pushed() instanceof CMQDetailFromWmlFragment);
		Push("exam", "E4");
		assertTrue(Pushed() instanceof CMSurveyMedelFragment);
		// The pushed exam carries the user's progress: 3 questions not yet done.
		assertEquals(3, CMGlobal.getInstance().mExamExeciseUIData.examitem.GetUncompletecount());
		// An unknown id: TransitionActivity finishes with the error toast and opens no screen.
		Push("news", "none");
		Activity t = Next();
		TestServer.Await(() -> t.isFinishing());
		assertEquals(Str(R.string.getpushmessagerror), Toast());
	}

	@Test
	public void positionCoursesFromAPush() throws Exception {
		Main("alice", "alice123");
		// the engine fills lists on its worker: held until the screen is laid out
		CountDownLatch hold = TestServer.HoldEngine();
		Push("position_course", "");
		Fragment work = Pushed();
		hold.countDown();
		assertTrue(work instanceof CMWorkingFragment);
		ListView list = List(work, R.id.list);
		// Waits for more than 5 rows before tapping row 1.
		TestServer.Await(() -> list.getAdapter().getCount() > 5);
		list.performItemClick(null, 1, 1);
		assertEquals("CMCourseInfoFragment", Opened());
	}

	@Test
	public void aliasAndTagsAreRegisteredFromTheProfile() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		// The tags appear in the "jpush" preferences once registration has run, so the wait covers
		// the alias too.
		TestServer.Await(() -> main.getSharedPreferences("jpush", 0).contains("tags"));
		assertEquals("1001", JPushInterface.getAlias(main));
		assertEquals(new HashSet<String>(Arrays.asList("sales", "managers")), main.getSharedPreferences("jpush", 0).getStringSet("tags", null));
	}

	@Test
	public void newContentNoticesRunAfterLoginAndOpenTheirItem() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		// Opening the main screen starts CMBackService; this intent starts the built service.
		Intent start = shadowOf(main).getNextStartedService();
		assertEquals(CMBackService.class.getName(), start.getComponent().getClassName());
		for (int i = 0; i < 60; i++) { // the requests of the screens gone through before
			CMEngine.Run(() -> CMEngine.Call("myinfo"));
		}
		// From the service start, the 5 new items must arrive within 1.5 seconds, behind the 60
		// queued requests.
		long begin = System.currentTimeMillis();
		ServiceController<CMBackService> svc = Robolectric.buildService(CMBackService.class, start).create().startCommand(0, 1);
		TestServer.Await(() -> CMGetNewContent.GetInstance().GetItemCount() == 5);
		assertTrue(System.currentTimeMillis() - begin < 1500); // the worker keeps up
		svc.get().setNotification(0); // the 15-second turn shows the first item
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notice is posted with the app_name resource id as its notification id.
		Notification n = shadowOf(nm).getNotification(R.string.app_name);
		TNewContentItem first = new TNewContentItem();
		// The notice title must be that of item 0.
		CMGetNewContent.GetInstance().GetContentItem(0, first);
		assertEquals(first.GetTitle(), shadowOf(n).getContentTitle());
		assertTrue(shadowOf(n.contentIntent).isActivityIntent()); // a notice may not open screens through a service
		// Building CMBackService.Tap with the notice's saved intent stands for the user's tap.
		Robolectric.buildActivity(CMBackService.Tap.class, shadowOf(n.contentIntent).getSavedIntent()).create(); // tapped
		// The tap starts the service again; the intent it started is delivered as command 2.
		svc.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
		// Item 0 may be a course or a news page, so either screen is accepted.
		assertTrue(Opened().matches("CMCourseInfoFragment|CMWmlFragment"));
		svc.destroy();
		// Destroying the service removes its notice.
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
	}

	@Test
	public void updateScreenDownloadsTheNewerPackageAndInstallsIt() throws Exception {
		TestServer.Start();
		// With bAsk false the update screen downloads at once, without asking.
		Activity up = Robolectric.buildActivity(CMUpdateUI.class, new Intent().putExtra("bAsk", false)).setup().get();
		TestServer.Await(() -> up.isFinishing());
		// The progress bar reads 100 when the screen closes.
		assertEquals(100, ((ProgressBar) V(up, R.id.progress)).getProgress());
		Intent install = shadowOf(up).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded package must not be empty.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}

	@Test
	public void kickedOutWhenTheAccountLogsInElsewhereAndDoubleBackExits() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		Tab(main, 2);
		// A second login for the same account, as from another device, ends this session.
		CMEngine.Fetch(CMEngine.Server() + "/api/login", "user=alice&password=alice123".getBytes("UTF-8")); // another device
		V(Content(main), R.id.rightbutton).performClick(); // refresh
		// The refresh answer brings up the kick-out dialog.
		TestServer.Await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog kick = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Str(R.string.kickout), shadowOf(kick).getMessage());
		// Accepting it returns to the login screen.
		kick.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestServer.Await(() -> true);
		assertEquals("CMLoginUI", Opened());
		main = Main("alice", "alice123");
		// One back press only warns; the second within the window exits.
		main.onBackPressed();
		assertEquals(Str(R.string.backpressagain), Toast());
		main.onBackPressed();
		Intent exit = shadowOf(main).getNextStartedActivity();
		// Exit goes through the launch screen with exitflag set to true.
		assertEquals(CMLaunchUI.class.getName() + " true", exit.getComponent().getClassName() + " " + exit.getBooleanExtra("exitflag", false));
	}

	/** The login screen, with nothing stored for auto login. */
	static Activity Login() throws Exception {
		TestServer.Start();
		// Auto login is off so the login screen stays open instead of logging in by itself.
		CMSettings.GetInstance().SetAutoLogin(false);
		return Robolectric.buildActivity(CMLoginUI.class).setup().get();
	}

	/** Taps the button and returns the code the server "sent" (it prints it). */
	static String Sms(Activity a, int button) {
		// The stub server prints the code to standard output, so output is captured while the
		// button runs.
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Autoflush writes each println straight into the buffer.
		System.setOut(new PrintStream(out, true));
		// Clearing the toast makes the wait below end on the toast this tap shows, not an older
		// one.
		ShadowToast.reset();
		try {
			V(a, button).performClick();
			TestServer.Await(() -> Toast() != null);
		} finally {
			// Standard output is restored even if the wait throws.
			System.setOut(console);
		}
		Matcher m = Pattern.compile("code (\\d{6})").matcher(out.toString());
		// Null when no six-digit code was printed, as for a wrong phone number.
		return m.find() ? m.group(1) : null;
	}

	@Test
	public void lostPasswordIsResetWithAnSmsCode() throws Exception {
		try {
			V(Login(), R.id.lookforpwd).performClick();
			Activity find = Next();
			Type(find, R.id.EditUsername, "bob");
			Type(find, R.id.EditPhoneId, "13800000009");
			// A phone number that does not match the user sends no code.
			assertNull(Sms(find, R.id.getauthcode));
			assertEquals(Str(R.string.userorphonewrong), Toast());
			Type(find, R.id.EditPhoneId, "13800000002");
			String code = Sms(find, R.id.getauthcode);
			assertEquals(Str(R.string.checkcodesendsuccess), Toast());
			// A code that surely differs from the real one: "111111" when the real code is
			// "000000", else "000000".
			Type(find, R.id.EditAuthcode, code.equals("000000") ? "111111" : "000000");
			V(find, R.id.BtnNext).performClick();
			TestServer.Await(() -> Str(R.string.checkcodewrong).equals(Toast()));
			Type(find, R.id.EditAuthcode, code);
			V(find, R.id.BtnNext).performClick();
			// The right code opens the new password screen.
			TestServer.Await(() -> shadowOf(find).peekNextStartedActivity() != null);
			Activity modify = Next();
			Type(modify, R.id.newpassword, "bob789");
			Type(modify, R.id.confimpwd, "bob789");
			V(modify, R.id.BtnOk).performClick();
			TestServer.Await(() -> modify.isFinishing());
			assertEquals(Str(R.string.pwdchangesuccess), Toast());
			// The password screen's result is handed back to the lookup screen, which must then
			// finish.
			shadowOf(find).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(), null);
			assertTrue(find.isFinishing());
			assertEquals("bob789", StubServer.findUser("bob").getString("password"));
		} finally {
			// Restores the stub user's password for later tests.
			StubServer.findUser("bob").put("password", "bob456");
		}
	}

	@Test
	public void passwordFoundByAccountBeforeLogin() throws Exception {
		BaseActivity login = (BaseActivity) Login();
		// The login screen can push detail fragments before login, through BaseActivity.
		login.PushFragmentToDetails(CMServiceAndSupportFragment.newInstance());
		assertTrue(Shown(Next()) instanceof CMServiceAndSupportFragment);
		login.PushFragmentToDetails(CMFindPasswordFragment.newInstance());
		Activity a = Next();
		Fragment f = Shown(a);
		Type(f, R.id.edit, "nobody");
		V(f, R.id.buttonext).performClick();
		// An unknown account gets the no-mail toast.
		TestServer.Await(() -> Str(R.string.passwordmailno).equals(Toast()));
		Type(f, R.id.edit, "bob");
		V(f, R.id.buttonext).performClick();
		TestServer.Await(() -> V(f, R.id.lineartwo).getVisibility() == View.VISIBLE);
		// A known account reveals the second panel with the reset link for that user.
		assertEquals(CMEngine.Server() + "/account/findpwd?user=bob", Text(f, R.id.textlogin));
		V(f, R.id.buttonlogin).performClick();
		Intent view = shadowOf(a).getNextStartedActivity();
		// The login button opens the link in a browser with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW + " " + Text(f, R.id.textlogin), view.getAction() + " " + view.getData());
	}
}
