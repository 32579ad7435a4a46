/*
 * Drives the app's chat screens end to end under Robolectric. Each test logs alice in through
 * CMEngine, starts TestServer and TestXmpp, and builds the main activity. It then waits for the
 * app's XmppConnection and signs bob in as a plain Smack client, using the XMPP host, port and
 * credentials his own login call returns. Screens are followed by taking each started intent in
 * turn, and list rows are found by the text their views hold. What bob receives goes into a queue
 * that his listener fills and Got drains. tearDown closes both connections after each test.
 */
package com.soldenor.mlplayer;

import static com.soldenor.mlplayer.TestServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soldenor.mlplayer.business.CMCategory;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.CMChatFragment;
import com.soldenor.mlplayer.hudong.CMChatList;
import com.soldenor.mlplayer.hudong.CMMyGroup;
import com.soldenor.mlplayer.hudong.RoomInfoWrap;
import com.soldenor.mlplayer.hudong.XmppConnection;
import com.soldenor.zydx.R;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The interaction (chat) jobs from the main screen, against the server replacement and prosody; bob is a plain client. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
	/**
	 * Bare JID of the training room. Bob joins it, the room tests send to it, and alice's messages
	 * come back from it under the occupant JID ROOM/alice.
	 */
	private static final String ROOM = "train-t20@conference.learning";
	/**
	 * Set only by Main, so it stays null when a test fails before that point; tearDown checks for
	 * this before disconnecting.
	 */
	private XMPPTCPConnection mBob;
	/**
	 * Filled from Smack's listener thread and drained by the test thread in Got, so it needs a
	 * thread-safe blocking queue.
	 */
	private final LinkedBlockingQueue<Message> mGot = new LinkedBlockingQueue<>();

	@After
	public void tearDown() {
		// The app's connection is a singleton, so it must be closed here or the next test's wait
		// on isConnected would pass at once on the old connection.
		XmppConnection.getInstance().closeConnection();
		if (mBob != null) {
			mBob.disconnect();
		}
	}

	/** Logs in through the engine with the category tree loaded, as CMLoadingUI leaves it. */
	public static void LogIn(String user, String pwd) throws Exception {
		// Order matters here: the server must run before the login call, and the sid must be set
		// before UpdateData so the category request runs in that session.
		TestServer.Start();
		CMEngine.SetSid(CMEngine.Call("login", "user", user, "password", pwd).getString("sid"));
		// Uses a one-element array so the anonymous listener can write to it. Since the start
		// value is not 0, the wait below only ends once OnUpdateDataFinish reports 0; any other
		// result leaves the wait to run out.
		final int[] done = {-99};
		CMCategory.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
			public void OnUpdateDataProgress(int nProgress) {
			}

			public void OnUpdateDataFinish(int nResult) {
				done[0] = nResult;
			}
		});
		CMCategory.GetInstance().UpdateData();
		Await(() -> done[0] == 0);
		// Sets the same logged-in flag that CoursesJobTest.Main sets after the loading screen
		// finishes.
		CMGlobal.getInstance().mLoginUIData.mblogin = true;
	}

	/** Alice's main screen, with her chat signed in; bob's client gets his chat messages. */
	private CMMainUI Main() throws Exception {
		LogIn("alice", "alice123");
		// The XMPP server must be up before the main activity is built, because building it is
		// what starts alice's chat sign-in awaited just below.
		TestXmpp.Start();
		CMMainUI main = Robolectric.buildActivity(CMMainUI.class).setup().get();
		Await(() -> XmppConnection.getInstance().isConnected());
		// A second engine login, done only to read bob's XMPP domain, host, port, user and
		// password.
		JSONObject login = CMEngine.Call("login", "user", "bob", "password", "bob456");
		mBob = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder().setXmppDomain(login.getString("xmppdomain"))
				.setHostAddress(InetAddress.getByName(login.getString("xmpphost"))).setPort(login.getInt("xmppport"))
				.setUsernameAndPassword(login.getString("xmppuser"), login.getString("xmpppassword"))
				.setSecurityMode(SecurityMode.required).build());
		mBob.connect().login();
		// The filter drops stanzas that are not messages and messages without a body, so only
		// readable text reaches the queue, room messages included.
		mBob.addAsyncStanzaListener(s -> mGot.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
		return main;
	}

	/** Bob enters the training's room; its messages come to mGot too. */
	private void BobInRoom() throws Exception {
		// Joins with the nickname bob and the room password. Room messages are Message stanzas, so
		// they pass the listener already added in Main.
		MultiUserChatManager.getInstanceFor(mBob).getMultiUserChat(JidCreate.entityBareFrom(ROOM))
				.join(Resourcepart.from("bob"), "care2020");
	}

	/** Waits for bob to get a message whose text starts with text. */
	private Message Got(String text) throws InterruptedException {
		Message m;
		// Messages whose body does not start with text are taken off the queue and dropped. Each
		// poll waits up to ten seconds, and a null result fails the test with the awaited text.
		do {
			m = mGot.poll(10, TimeUnit.SECONDS);
			assertNotNull("not got: " + text, m);
		} while (!m.getBody().startsWith(text));
		return m;
	}

	/** Shows the next screen the app started. */
	public static Activity Next() throws Exception {
		// Taking the intent removes it from the shadow's record, so each call uses up one started
		// screen and a second call for the same start fails.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", i);
		// Builds the class named in the intent, passing the intent itself so its extras reach the
		// activity, and runs it through the full setup lifecycle.
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
				.setup().get();
	}

	/**
	 * Types into the chat's edit box and presses its commit button.
	 */
	static void Say(Activity chat, String text) {
		((EditText) chat.findViewById(R.id.EditText)).setText(text);
		chat.findViewById(R.id.BtnCommit).performClick();
	}

	/** Clicks the row of a list on screen whose texts hold text. */
	public static void Tap(Activity a, String text) {
		Tap(a.getWindow().getDecorView(), text);
	}

	static void Tap(View root, String text) {
		// Waits until some visible list holds the text, then searches again because Await does not
		// return the list it found.
		Await(() -> Find(root, text) != null);
		ListView list = Find(root, text);
		int row = Row(list, text);
		// Makes a fresh row view from the adapter, since the row may be off screen with no child
		// view; the row index is also passed as the item id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** The row of a list whose texts hold text (rows off screen too), or -1. */
	public static int Row(ListView list, String text) {
		// Checks every adapter item, including items off screen, and builds a new view for each. A
		// list with no adapter yields -1.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (Texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The list under v that holds a row with text, or null. */
	public static ListView Find(View v, String text) {
		// Searches depth first in child order and returns the first visible ListView that has a
		// matching row; lists that are hidden or gone are skipped, though their children are still
		// searched.
		if (v instanceof ListView && v.getVisibility() == View.VISIBLE && Row((ListView) v, text) >= 0) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = Find(((ViewGroup) v).getChildAt(i), text);
			if (l != null) {
				return l;
			}
		}
		return null;
	}

	public static String Texts(View v) {
		// Joins the text of every TextView under v, depth first, with each followed by a bar. A
		// title Bob with a line hi gives "Bob|hi|", and a title alone gives "Share with|".
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += Texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	public static boolean Shows(Activity a, String text) {
		return Shows(a.getWindow().getDecorView(), text);
	}

	static boolean Shows(View v, String text) {
		// Runs the main looper's queued tasks first, so updates posted from chat threads are on
		// screen before the search.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return Find(v, text) != null;
	}

	/**
	 * Matches the jid exactly. It returns -1 when there is no entry, which keeps a missing chat
	 * apart from a read one with 0 unread.
	 */
	static int Unread(String jid) {
		for (int i = 0; i < CMChatList.getInstance().size(); i++) {
			if (CMChatList.getInstance().get(i).jid.equals(jid)) {
				return CMChatList.getInstance().get(i).unread;
			}
		}
		return -1;
	}

	@Test
	public void messageFromBobIsCountedThenReadAndAnswered() throws Exception {
		CMMainUI main = Main();
		// The random suffix keeps messages from other runs from matching the waits below.
		String hello = "Hello Alice " + UUID.randomUUID();
		mBob.sendStanza(StanzaBuilder.buildMessage().ofType(Message.Type.chat).to(JidCreate.from("alice@learning"))
				.setBody(hello).build());
		Await(() -> Unread("bob@learning") == 1);
		// The home's badge view shows once the unread count reaches 1.
		assertEquals(View.VISIBLE, main.findViewById(R.id.exaimage).getVisibility());

		main.findViewById(R.id.chatLayout).performClick(); // the home's interaction entry
		// The first Next shows the chat list that the interaction entry opened; tapping hello's
		// row starts the chat screen, which the second Next shows.
		Tap(Next(), hello);
		Activity chat = Next();
		Await(() -> Shows(chat, hello) && Unread("bob@learning") == 0);
		Say(chat, "Hi Bob");
		// Bob sees the answer from alice's bare JID, so it was sent as a one-to-one chat.
		assertEquals("alice@learning", Got("Hi Bob").getFrom().asBareJid().toString());
		Await(() -> Shows(chat, "Hi Bob"));
	}

	@Test
	public void trainingRoomChatIsKeptOnTheDevice() throws Exception {
		CMMainUI main = Main();
		BobInRoom();
		Tap(main.findViewById(R.id.drawer_view), "Interaction"); // the app list's row
		Tap(Next(), "Customer care workshop");
		Activity chat = Next();
		String note = "Room note " + UUID.randomUUID(), mine = "See you at nine " + UUID.randomUUID();
		// A groupchat to the room reaches alice's open room chat through the server.
		mBob.sendStanza(StanzaBuilder.buildMessage().ofType(Message.Type.groupchat).to(JidCreate.from(ROOM)).setBody(note).build());
		Await(() -> Shows(chat, note));
		Say(chat, mine);
		// The room sends alice's own message back to every occupant, so bob gets it from
		// ROOM/alice.
		assertEquals(ROOM + "/alice", Got(mine).getFrom().toString());
		Await(() -> Shows(chat, mine));
		// With limit -1, split keeps trailing empty pieces, so two pieces means mine occurs
		// exactly once, e.g. "a|mine|" splits into "a|" and "|".
		assertEquals(2, Texts(chat.findViewById(R.id.list)).split(mine, -1).length); // the room's echo is not shown twice
		chat.finish();

		main.findViewById(R.id.trainLayout).performClick(); // the training's chat tab shows what the device kept
		Tap(Next(), "Customer care workshop");
		ViewPager pager = (ViewPager) Next().findViewById(R.id.contentViewPagerExam);
		// The training's pager has seven pages once loaded; the chat page is index 5.
		Await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 7);
		pager.setCurrentItem(5); // courses, news, exams, exercises, surveys, chat, details
		Await(() -> Shows(pager, note) && Shows(pager, mine));
	}

	@Test
	public void contactProfileStartsAChat() throws Exception {
		CMMainUI main = Main();
		main.findViewById(R.id.contactLayout).performClick();
		Activity contacts = Next();
		((EditText) contacts.findViewById(R.id.contacts_EditSearch)).setText("Bob");
		Tap(contacts, "Bob Stone");
		Next().findViewById(R.id.chat).performClick();
		Activity chat = Next();
		Await(() -> Texts(chat.findViewById(R.id.titletext)).contains("Bob Stone"));
		Say(chat, "About the workshop");
		Got("About the workshop");
	}

	@Test
	public void courseIsSharedIntoTheTrainingRoom() throws Exception {
		CMMainUI main = Main();
		BobInRoom();
		main.PushFragmentToDetails(CMCourseInfoFragment.newInstance(-1, "c1", 0));
		View share = Next().findViewById(R.id.share);
		Await(() -> share.getVisibility() == View.VISIBLE);
		share.performClick();
		Activity centre = Next();
		assertEquals("Share with|", Texts(centre.findViewById(R.id.titletext)));
		Tap(centre, "Customer care workshop");
		// Sharing closes the centre screen and shows the toast; bob's room then gets the course's
		// shared line.
		Await(() -> centre.isFinishing() && "Shared".equals(ShadowToast.getTextOfLatestToast()));
		Got("Shared: Leading a small team");
	}

	@Test
	public void refusedOrGoneRoomsAreToldAndLogoutEndsTheChat() throws Exception {
		CMMainUI main = Main();
		String locked = "locked-" + UUID.randomUUID() + "@conference.learning";
		// Bob creates the room with the secret right, so alice's attempt with wrong is refused.
		MultiUserChatManager.getInstanceFor(mBob).getMultiUserChat(JidCreate.entityBareFrom(locked))
				.create(Resourcepart.from("bob")).getConfigFormManager().setRoomSecret("right").submitConfigurationForm();
		// Each case holds a room JID, the password to try and the expected toast. The second room
		// is never created.
		String[][] cases = {{locked, "wrong", "You could not enter this group"},
				{"gone-" + UUID.randomUUID() + "@conference.learning", "", "This group no longer exists"}};
		for (String[] c : cases) {
			// Opens a room chat directly with the case's JID and password, then shows the started
			// screen and waits for its toast.
			main.PushFragmentToDetails(CMChatFragment.newInstance(1, null, new RoomInfoWrap("r", c[0], c[1], "Room"), 1, "t"));
			Next();
			Await(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}

		// Logging out must close the chat connection and empty both the chat list and the group
		// list.
		CMGlobal.getInstance().LogOut(main);
		Await(() -> !XmppConnection.getInstance().isConnected() && CMChatList.getInstance().size() == 0
				&& CMMyGroup.getInstance().size() == 0);
	}
}
