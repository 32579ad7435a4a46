package com.soldenor.mlplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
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
import org.jivesoftware.smackx.muc.MultiUserChat;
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

/** The interaction (chat) jobs from the main screen, against the server replacement and prosody. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobTest {
	private XMPPTCPConnection mPeer;

	@After
	public void tearDown() {
		XmppConnection.getInstance().closeConnection();
		if (mPeer != null) {
			mPeer.disconnect();
		}
	}

	/** Logs in through the engine and opens the main screen as CMLoadingUI leaves it; the chat signs in. */
	static CMMainUI Main(String user, String pwd) throws Exception {
		TestServer.Start();
		TestXmpp.Start();
		CMEngine.SetSid(CMEngine.Call("login", "user", user, "password", pwd).getString("sid"));
		final int[] done = {-99};
		CMCategory.GetInstance().SetListener(new IMCommon.IMUpdateDataListener() {
			@Override
			public void OnUpdateDataProgress(int nProgress) {
			}

			@Override
			public void OnUpdateDataFinish(int nResult) {
				done[0] = nResult;
			}
		});
		CMCategory.GetInstance().UpdateData();
		TestServer.Await(() -> done[0] != -99);
		CMGlobal.getInstance().mLoginUIData.mblogin = true;
		CMMainUI main = Robolectric.buildActivity(CMMainUI.class).setup().get();
		TestServer.Await(() -> XmppConnection.getInstance().isConnected());
		return main;
	}

	/** Another user's chat client, signed in with the account the server names. */
	static XMPPTCPConnection Peer(String user, String pwd) throws Exception {
		JSONObject login = CMEngine.Call("login", "user", user, "password", pwd);
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(login.getString("xmppdomain"))
				.setHostAddress(InetAddress.getByName(login.getString("xmpphost"))).setPort(login.getInt("xmppport"))
				.setUsernameAndPassword(login.getString("xmppuser"), login.getString("xmpppassword"))
				.setSecurityMode(SecurityMode.disabled).build());
		c.connect().login();
		return c;
	}

	/** Shows the next screen the app started. */
	public static Activity Next() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen started", i);
		try {
			return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i)
					.setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Clicks the row of a list on screen whose texts hold text. */
	public static void Tap(Activity a, String text) {
		Tap(a.getWindow().getDecorView(), text);
	}

	public static void Tap(View root, String text) {
		TestServer.Await(() -> Find(root, text) != null);
		ListView list = Find(root, text);
		int row = Row(list, text);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
	}

	/** The row of a list whose texts hold text (rows off screen too), or -1. */
	public static int Row(ListView list, String text) {
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (Texts(list.getAdapter().getView(i, null, list)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	/** The list under v that holds a row with text, or null. */
	public static ListView Find(View v, String text) {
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

	/** The texts of a view and those inside it. */
	public static String Texts(View v) {
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += Texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	/** Whether a list on screen holds a row with text. */
	public static boolean Shows(Activity a, String text) {
		return Shows(a.getWindow().getDecorView(), text);
	}

	public static boolean Shows(View v, String text) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return Find(v, text) != null;
	}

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
		CMMainUI main = Main("alice", "alice123");
		mPeer = Peer("bob", "bob456");
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
		mPeer.addAsyncStanzaListener(s -> got.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
		String hello = "Hello Alice " + UUID.randomUUID();
		mPeer.sendStanza(StanzaBuilder.buildMessage().ofType(Message.Type.chat).to(JidCreate.from("alice@learning"))
				.setBody(hello).build());
		TestServer.Await(() -> Unread("bob@learning") == 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.exaimage).getVisibility());

		main.findViewById(R.id.chatLayout).performClick(); // the home's interaction entry
		Activity centre = Next();
		Tap(centre, hello);
		Activity chat = Next();
		TestServer.Await(() -> Shows(chat, hello));
		TestServer.Await(() -> Unread("bob@learning") == 0);

		((EditText) chat.findViewById(R.id.EditText)).setText("Hi Bob");
		chat.findViewById(R.id.BtnCommit).performClick();
		Message answer = got.poll(10, TimeUnit.SECONDS);
		assertNotNull(answer);
		assertEquals("Hi Bob", answer.getBody());
		TestServer.Await(() -> Shows(chat, "Hi Bob"));
		assertFalse(Shows(centre, "Nothing"));
	}

	@Test
	public void trainingRoomChatIsKeptOnTheDevice() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		mPeer = Peer("bob", "bob456");
		MultiUserChat room = MultiUserChatManager.getInstanceFor(mPeer)
				.getMultiUserChat(JidCreate.entityBareFrom("train-t20@conference.learning"));
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
		room.addMessageListener(got::add);
		room.join(Resourcepart.from("bob"), "care2020");

		Tap(main.findViewById(R.id.drawer_view), "Interaction"); // the app list's row
		Activity centre = Next();
		Tap(centre, "Customer care workshop");
		Activity chat = Next();
		String note = "Room note " + UUID.randomUUID();
		room.sendMessage(note);
		TestServer.Await(() -> Shows(chat, note));
		String mine = "See you at nine " + UUID.randomUUID();
		((EditText) chat.findViewById(R.id.EditText)).setText(mine);
		chat.findViewById(R.id.BtnCommit).performClick();
		Message m;
		do {
			m = got.poll(10, TimeUnit.SECONDS);
			assertNotNull(m);
		} while (!mine.equals(m.getBody()));
		assertEquals("train-t20@conference.learning/alice", m.getFrom().toString());
		TestServer.Await(() -> Shows(chat, mine));
		assertEquals(1, Texts(chat.findViewById(R.id.list)).split(mine, -1).length - 1); // the room's echo is not shown twice
		chat.finish();

		// the training's chat tab shows the conversation kept on the device
		main.findViewById(R.id.trainLayout).performClick();
		Activity trains = Next();
		Tap(trains, "Customer care workshop");
		Activity tabs = Next();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.contentViewPagerExam);
		TestServer.Await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
		pager.setCurrentItem(2);
		TestServer.Await(() -> Shows(pager, note) && Shows(pager, mine));
	}

	/** The next message with a body the peer gets. */
	static Message Got(LinkedBlockingQueue<Message> got) throws InterruptedException {
		Message m = got.poll(10, TimeUnit.SECONDS);
		assertNotNull("no message came", m);
		return m;
	}

	@Test
	public void contactProfileStartsAChat() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		mPeer = Peer("bob", "bob456");
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
		mPeer.addAsyncStanzaListener(s -> got.add((Message) s), s -> s instanceof Message && ((Message) s).getBody() != null);
		main.findViewById(R.id.contactLayout).performClick();
		Activity contacts = Next();
		((EditText) contacts.findViewById(R.id.contacts_EditSearch)).setText("Bob");
		Tap(contacts, "Bob Stone");
		Activity person = Next();
		assertTrue(Texts(person.findViewById(R.id.org_dep)).contains("Support"));
		person.findViewById(R.id.chat).performClick();
		Activity chat = Next();
		TestServer.Await(() -> Texts(chat.findViewById(R.id.titletext)).contains("Bob Stone"));
		((EditText) chat.findViewById(R.id.EditText)).setText("About the workshop");
		chat.findViewById(R.id.BtnCommit).performClick();
		Message m = Got(got);
		assertEquals("About the workshop", m.getBody());
		assertEquals("alice@learning", m.getFrom().asBareJid().toString());
	}

	@Test
	public void courseIsSharedIntoTheTrainingRoom() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		mPeer = Peer("bob", "bob456");
		MultiUserChat room = MultiUserChatManager.getInstanceFor(mPeer)
				.getMultiUserChat(JidCreate.entityBareFrom("train-t20@conference.learning"));
		LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
		room.addMessageListener(got::add);
		room.join(Resourcepart.from("bob"), "care2020");
		main.PushFragmentToDetails(CMCourseInfoFragment.newInstance(-1, "c1", 0));
		Activity course = Next();
		View share = course.findViewById(R.id.share);
		TestServer.Await(() -> share.getVisibility() == View.VISIBLE);
		share.performClick();
		Activity centre = Next();
		assertEquals("Share with", Texts(centre.findViewById(R.id.titletext)).replace("|", ""));
		Tap(centre, "Customer care workshop");
		TestServer.Await(() -> centre.isFinishing());
		assertEquals("Shared", ShadowToast.getTextOfLatestToast());
		Message m;
		do {
			m = Got(got);
		} while (!String.valueOf(m.getBody()).startsWith("Shared: Leading a small team"));
	}

	@Test
	public void refusedOrGoneRoomsAreToldAndLogoutEndsTheChat() throws Exception {
		CMMainUI main = Main("alice", "alice123");
		mPeer = Peer("bob", "bob456");
		String locked = "locked-" + UUID.randomUUID() + "@conference.learning";
		MultiUserChatManager.getInstanceFor(mPeer).getMultiUserChat(JidCreate.entityBareFrom(locked))
				.create(Resourcepart.from("bob")).getConfigFormManager().setRoomSecret("right").submitConfigurationForm();
		String[][] cases = {{locked, "wrong", "You could not enter this group"},
				{"gone-" + UUID.randomUUID() + "@conference.learning", "", "This group no longer exists"}};
		for (String[] c : cases) {
			main.PushFragmentToDetails(CMChatFragment.newInstance(1, null, new RoomInfoWrap("r", c[0], c[1], "Room"), 1, "t"));
			Next();
			TestServer.Await(() -> c[2].equals(ShadowToast.getTextOfLatestToast()));
		}

		CMGlobal.getInstance().LogOut(main);
		TestServer.Await(() -> !XmppConnection.getInstance().isConnected() && CMChatList.getInstance().size() == 0
				&& CMMyGroup.getInstance().size() == 0);
	}
}
