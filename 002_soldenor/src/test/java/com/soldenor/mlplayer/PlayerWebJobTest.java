/*
 * Exercises web pages, the video, frame and flash players, the contacts directory and the expert
 * picker by driving real screens against TestServer. setUp runs before each test: it makes
 * Robolectric's media player report a 5000 ms medium for any source, starts TestServer and
 * switches off auto login. The tests then open screens through the helpers imported from
 * SearchCommentsJobTest. They check what each step left behind: the URL a WebView loaded, the
 * intent a screen started, the latest toast, or the fragment names a screen holds. The class runs
 * on a 360 by 3000 dp screen, so long lists lay out many rows as children, and lookups by
 * getChildAt need those rows. Popup and LongPress are small helpers that other tests here reuse.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.SearchCommentsJobTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMContacts;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.ui.MediaController;
import com.soldenor.mlplayer.business.CMSettings;
import com.soldenor.mlplayer.business.TContactsItem;
import com.soldenor.mlplayer.business.TCoursewareItem;
import com.soldenor.zydx.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Web pages, the players, contacts and the expert picker, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class PlayerWebJobTest {
	@Before
	public void setUp() throws Exception {
		// the device's player knows every medium: five seconds long, ready at once
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		// TestServer.Start comes after the media provider is installed and before any screen is
		// built, so every player and engine call made in the test finds both already in place.
		TestServer.Start();
		CMSettings.GetInstance().SetAutoLogin(false);
		CMSettings.GetInstance().setCer("");
	}

	@Test
	public void newsPageWithItsLinksAndComments() {
		Activity main = Main();
		Tab(main, 3);
		Activity list = Search(main, "Spring training");
		ListView l = Rows(list, R.id.listSearch, 0);
		// The first search result is tapped as row 0 at position 0. The Idle that follows lets the
		// tap's queued work run, so Shown reads the page it opened.
		l.performItemClick(l.getChildAt(0), 0, 0);
		Screens.Idle(100);
		View page = Shown(list);
		WebView web = (WebView) page.findViewById(R.id.webview);
		// The expected URL ends with the session id of the login just made. Building it from
		// CMEngine.Sid() keeps the check valid whatever id the server handed out.
		String sid = "sid=" + CMEngine.Sid();
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/news/page/n2.html?" + sid));
		// a comment from the page's comment bar counts at once
		page.findViewById(R.id.rightbutton).performClick();
		View bar = Popup();
		((EditText) bar.findViewById(R.id.edit)).setText("See you in spring");
		bar.findViewById(R.id.replaycomit).performClick();
		final TextView count = (TextView) page.findViewById(R.id.wmbutton);
		// The counter reads the number followed by the coursecomment string, for example "1" plus
		// that text after the first comment. Await polls until the server's reply has updated it.
		TestServer.Await(() -> count.getText().toString().equals("1" + Str(R.string.coursecomment)));
		// links: a course, the player, another news page (which closes this one)
		WebViewClient client = shadowOf(web).getWebViewClient();
		// A true return means the app handled the link itself instead of letting the WebView load
		// it. The course screen is then the next screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "ulp://gotoclass=c1"));
		Activity info = Screens.Next();
		assertTrue(Screens.Fragments(info).contains("CMCourseInfoFragment"));
		TestServer.Await(() -> Texts(info).contains("Leading a small team"));
		// Each opened screen is finished and Screens.Next is called before the following link, so
		// the next assertion reads the screen that link opens.
		info.finish();
		Screens.Next();
		String media = CMEngine.Server() + "/course/media/w28.mp4";
		assertTrue(client.shouldOverrideUrlLoading(web, media));
		Activity player = Screens.Next();
		assertTrue(player instanceof CMVideoUI);
		assertEquals(media, player.getIntent().getStringExtra("url"));
		player.finish();
		Screens.Next();
		// A plain page on the server is not taken over. The false return leaves loading it to the
		// WebView.
		assertTrue(!client.shouldOverrideUrlLoading(web, CMEngine.Server() + "/news/page/n3.html"));
		// The trailing "&x=1" after the id does not stop the app from handling the link and
		// opening the news screen.
		assertTrue(client.shouldOverrideUrlLoading(web, "ulp://gotonews=n1&x=1"));
		final Activity news = Screens.Next();
		assertTrue(Screens.Fragments(news).contains("CMNewWareFragment"));
		TestServer.Await(() -> Texts(news).toString().contains(Str(R.string.coursecomment)));
		// The list screen now holds CMSearchListFragment alone, which shows the news page it had
		// shown is gone.
		assertEquals(Arrays.asList("CMSearchListFragment"), Screens.Fragments(list));
	}

	/** The pop-up shown last: its content view. */
	static View Popup() {
		// This reads whichever popup window the application registered last. Call it right after
		// the click that opens the popup, or it returns an older one.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void coursewarePageMenuAndDownloadedPage() {
		Activity info = Course(Main(), "Leading a small team");
		ListView wares = Rows(info, R.id.listcourseware, 3);
		// The position counts the list's headers. With one header, position 1 is the first ware,
		// w1. The null row view is enough for the item click to reach the listener.
		wares.performItemClick(null, wares.getHeaderViewsCount(), 0);
		Screens.Idle(100);
		View page = Shown(info);
		assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
				.equals(CMEngine.Server() + "/course/page/w1.html?sid=" + CMEngine.Sid()));
		// rightbutton is clicked again before each menu entry, so each Popup() call reads a
		// freshly opened menu rather than the one used before.
		page.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.likebutton).performClick();
		// The rating toast is awaited because it comes after a server reply. The favourite toast
		// below is checked without waiting.
		TestServer.Await(() -> Str(R.string.ratingsuccess).equals(ShadowToast.getTextOfLatestToast()));
		page.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.favoritebutton).performClick();
		assertEquals(Str(R.string.favoritesuccess), ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.rightbutton).performClick();
		Popup().findViewById(R.id.share).performClick();
		assertEquals(Arrays.asList("CMInteractiveFragment"), Screens.Fragments(Screens.Next()));
		Screens.Top().finish();
		Screens.Next();
		// a downloaded package opens from the device, as the downloads screen opens it
		TCoursewareItem w1 = (TCoursewareItem) wares.getAdapter().getItem(wares.getHeaderViewsCount());
		// The file URL points at the download folder named after the ware id, under the app's data
		// directory: dld/download/w1/index.html.
		String file = "file://" + CMGlobal.getInstance().GetDataDir() + "/dld/download/w1/index.html";
		CMGlobal.getInstance().mWmlUIData.item = w1;
		CMGlobal.getInstance().OpenWebBrowser(info, w1.GetTitle(), file, w1.GetType(), "course", "c1", "w1", "", false, 0);
		page = Shown(info);
		assertEquals(file, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
		// The title bar joins the course title and the ware title with ": ".
		assertEquals(Arrays.asList("Leading a small team: Introduction"), Screens.Texts(page.findViewById(R.id.titlebar)));
	}

	@Test
	public void videoPlaysPausesSeeksAndHasItsMenu() {
		Activity info = Course(Main(), "Leading a small team");
		ListView wares = Rows(info, R.id.listcourseware, 3);
		// Header count plus 2 selects the third ware, which is the .wav medium. It opens CMVideoUI
		// with that URL in the "url" extra.
		wares.performItemClick(null, wares.getHeaderViewsCount() + 2, 2);
		final Activity v = Screens.Next();
		assertEquals(CMEngine.Server() + "/course/media/w28.wav", v.getIntent().getStringExtra("url"));
		// it plays once the medium is ready; a tap on the picture shows the controls
		final CMPlayerUtility u = CMGlobal.getInstance().GetPlayUtility();
		// The MediaInfo from setUp makes the medium ready with no delay, so playback starts by
		// itself and the duration is the 5000 ms given there.
		TestServer.Await(() -> u.IsPlaying());
		assertEquals(5000, u.Duration());
		v.findViewById(R.id.videoctrl).performClick();
		View ctl = Popup();
		assertEquals("Leading a small team: talk (video)", Screens.Texts(ctl).get(0));
		ctl.findViewById(R.id.pause).performClick();
		// The position is taken after the pause. 500 ms of idle time must leave it unchanged while
		// IsPlaying stays false.
		int at = u.GetPosition();
		Screens.Idle(500);
		assertTrue(!u.IsPlaying() && u.GetPosition() == at);
		ctl.findViewById(R.id.pause).performClick();
		assertTrue(u.IsPlaying());
		((MediaController.MediaPlayerControl) v).seekTo(3000);
		Screens.Idle(100);
		assertTrue(u.GetPosition() >= 3000);
		// the menu: favourite, and the comments over the player, after which it plays on
		ctl.findViewById(R.id.poptbutton).performClick();
		Popup().findViewById(R.id.favoritebutton).performClick();
		assertEquals(Str(R.string.favoritesuccess), ShadowToast.getTextOfLatestToast());
		ctl.findViewById(R.id.poptbutton).performClick();
		Popup().findViewById(R.id.commentbutton).performClick();
		assertEquals(Arrays.asList("CMCommentFragment"), Screens.Fragments(v));
		v.onBackPressed();
		Screens.Idle(100);
		// Back removes the comment fragment, leaving no fragments, and playback is running again.
		assertTrue(Screens.Fragments(v).isEmpty() && u.IsPlaying());
		v.finish();
		Screens.Next();
		// Finishing the video screen leaves the shared player stopped.
		assertTrue(!u.IsPlaying());
	}

	@Test
	public void framePlayerPlaysWhatIsOpen() {
		// nothing opens this screen: it plays what the shared player has open, for the item in mPlayUIData
		Activity info = Course(Main(), "Leading a small team");
		ListView wares = Rows(info, R.id.listcourseware, 3);
		// Header count plus 3 is the fourth ware, w29. Its title and URL feed the shared player
		// before CMPlayerUI is started by hand.
		TCoursewareItem w29 = (TCoursewareItem) wares.getAdapter().getItem(wares.getHeaderViewsCount() + 3);
		CMGlobal.getInstance().mPlayUIData.item = w29;
		final CMPlayerUtility u = CMGlobal.getInstance().GetPlayUtility();
		u.m_sDes = w29.GetTitle();
		// m_sDes is set before OpenUrl, and OpenUrl's true return is checked, so the player has
		// the medium open before its screen is built.
		assertTrue(u.OpenUrl(w29.GetUrl(), 12, ""));
		info.startActivity(new Intent(info, CMPlayerUI.class));
		Activity p = Screens.Next();
		TestServer.Await(() -> u.IsPlaying());
		assertEquals("Leading a small team: podcast", p.getTitle().toString());
		// it pauses for the comments and plays on after them
		p.findViewById(R.id.videoctrl).performClick();
		// The controls popup opens first and its menu button opens a second popup. Popup() is read
		// again so it returns the menu.
		Popup().findViewById(R.id.poptbutton).performClick();
		Popup().findViewById(R.id.commentbutton).performClick();
		// Opening the comments from this player's menu pauses playback, unlike the video screen
		// above.
		assertTrue(!u.IsPlaying());
		assertEquals(Arrays.asList("CMCommentFragment"), Screens.Fragments(p));
		p.onBackPressed();
		Screens.Idle(100);
		assertTrue(u.IsPlaying());
	}

	@Test
	public void flashPageOnlyWithTheFlashPlayer() {
		Activity main = Main();
		Tab(main, 1);
		Activity list = Search(main, "follow-up");
		ListView l = Rows(list, R.id.listSearch, 0);
		l.performItemClick(l.getChildAt(0), 0, 0);
		final Activity info = Screens.Next();
		ListView wares = Rows(info, R.id.listcourseware, 1);
		// Without that package installed, the tap only shows the notflash toast and starts no
		// screen.
		wares.performItemClick(null, wares.getHeaderViewsCount() + 1, 1);
		assertEquals(Str(R.string.notflash), ShadowToast.getTextOfLatestToast());
		PackageInfo flash = new PackageInfo();
		flash.packageName = "com.adobe.flashplayer";
		// The package is registered under that name with Robolectric's package manager. The same
		// tap afterwards opens CMFlashUI.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(flash);
		wares.performItemClick(null, wares.getHeaderViewsCount() + 1, 1);
		Activity f = Screens.Next();
		assertTrue(f instanceof CMFlashUI);
		assertEquals("Writing follow-up mails: animation", ((TextView) f.findViewById(R.id.titletext)).getText().toString());
		assertEquals(CMEngine.Server() + "/course/page/w30.html?sid=" + CMEngine.Sid(),
				shadowOf((WebView) f.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** Long-presses the list's row i and picks the context menu's item n. */
	static void LongPress(ListView l, int i, int n) {
		// The row is found by child index after the headers, so it must be laid out. The context
		// menu then appears as the latest dialog.
		l.getChildAt(l.getHeaderViewsCount() + i).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, n, n);
	}

	@Test
	public void contactsDirectoryAndCard() {
		Activity main = Main();
		final Activity c = App(main, "Contacts");
		// Before any search, the screen's texts are its title, the search suggestion and the
		// nofound message.
		assertEquals(Arrays.asList(Str(R.string.contacts), Str(R.string.search_suggestion), Str(R.string.nofound)), Texts(c));
		// search as you type; a long press calls or texts the person
		((EditText) c.findViewById(R.id.contacts_EditSearch)).setText("Bo");
		ListView l = Rows(c, R.id.listSearch, 0);
		assertEquals(Arrays.asList("Bob Stone", "Head office Support", "13800000002"), Row(l, 0));
		LongPress(l, 0, 0);
		// The dial intent is read from the for-result queue, so it was started with
		// startActivityForResult.
		Intent dial = shadowOf(c).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:010-5550102", dial.getDataString());
		LongPress(l, 0, 1);
		assertEquals("sms:010-5550102", shadowOf(c).getNextStartedActivityForResult().intent.getDataString());
		l.performItemClick(l.getChildAt(l.getHeaderViewsCount()), l.getHeaderViewsCount(), 0);
		Activity person = Screens.Next();
		assertEquals(Arrays.asList("CMPersonInfoFragment"), Screens.Fragments(person));
		assertTrue(Texts(person).contains("13800000002"));
		person.finish();
		Screens.Next();
		// the contact's card (nothing opens it: shown as a detail screen): its numbers, and a call
		// there makes the person a recent contact
		Fragment screen = ((FragmentActivity) c).getSupportFragmentManager().getFragments().get(0);
		TContactsItem bob = (TContactsItem) l.getAdapter().getItem(l.getHeaderViewsCount());
		((BaseActivity) c).PushFragmentToDetails(CMContactDetailFragment.newInstance(screen, bob, new CMContacts(null)));
		Activity card = Screens.Next();
		ListView rows = (ListView) card.findViewById(R.id.list);
		assertEquals(Arrays.asList("Contacts", "Bob Stone", "Support", "Engineer", Str(R.string.mobilenum), "13800000002"),
				Texts(card).subList(0, 6));
		// Child 3 of the card's list is the mail row. Child 2 is the row whose phone button dials
		// "tel:6102".
		assertEquals(Arrays.asList(Str(R.string.mail), "bob@example.com"), Screens.Texts(rows.getChildAt(3)));
		rows.getChildAt(2).findViewById(R.id.phone).performClick();
		assertEquals("tel:6102", shadowOf(card).getNextStartedActivityForResult().intent.getDataString());
		card.finish();
		c.finish();
		Screens.Next();
		final Activity again = App(main, "Contacts");
		// Reopened without typing, the directory lists Bob Stone, because the call from the card
		// made him a recent contact.
		TestServer.Await(() -> Texts(again).contains("Bob Stone"));
	}

	@Test
	public void expertPickedForAQuestion() {
		Activity qa = App(Main(), "Q&A");
		qa.findViewById(R.id.rightbutton).performClick();
		Pop(R.id.qaask);
		final Activity ask = Screens.Next();
		ask.findViewById(R.id.expert).performClick();
		Activity e = Screens.Next();
		assertEquals(Arrays.asList(Str(R.string.askexpert), Str(R.string.search_suggestion), Str(R.string.nofound)), Texts(e));
		((EditText) e.findViewById(R.id.contacts_EditSearch)).setText("Ca");
		ListView l = Rows(e, R.id.listSearch, 0);
		assertEquals(Arrays.asList("Carol White", "Head office Training", "13800000003"), Row(l, 0));
		l.performItemClick(l.getChildAt(l.getHeaderViewsCount()), l.getHeaderViewsCount(), 0);
		Screens.Next();
		// Picking an expert puts "@" plus the name and a trailing space into the ask screen's edit
		// field.
		assertEquals("@Carol White ", ((TextView) ask.findViewById(R.id.edit)).getText().toString());
		// the expert picked is among the recent ones next time
		ask.findViewById(R.id.expert).performClick();
		final Activity again = Screens.Next();
		TestServer.Await(() -> Texts(again).contains("Carol White"));
	}
}
