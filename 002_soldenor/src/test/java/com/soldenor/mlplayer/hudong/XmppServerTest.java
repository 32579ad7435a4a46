package com.soldenor.mlplayer.hudong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.soldenor.mlplayer.TestServer;
import com.soldenor.mlplayer.TestXmpp;
import com.soldenor.mlplayer.business.CMEngine;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Groundwork of the chat jobs (temporary until the hudong job tests hold it): Smack 4.4.8, under Robolectric,
 * logs in to prosody with the account the server replacement's login names, joins a training's room with the
 * room password of the training's detail and exchanges a message with a second user; a wrong password is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppServerTest {
	private static XMPPTCPConnection Connect(String user, String password) throws Exception {
		JSONObject login = CMEngine.Call("login", "user", user, "password", password);
		XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setXmppDomain(login.getString("xmppdomain"))
				.setHostAddress(InetAddress.getByName(login.getString("xmpphost"))).setPort(login.getInt("xmppport"))
				.setUsernameAndPassword(login.getString("xmppuser"), login.getString("xmpppassword"))
				.setSecurityMode(SecurityMode.disabled).build());
		c.connect().login();
		CMEngine.SetSid(login.getString("sid"));
		return c;
	}

	private static MultiUserChat Room(XMPPTCPConnection c, String jid) throws Exception {
		return MultiUserChatManager.getInstanceFor(c).getMultiUserChat(JidCreate.entityBareFrom(jid));
	}

	@Test
	public void membersChatInTheTrainingRoom() throws Exception {
		TestServer.Start();
		TestXmpp.Start();
		XMPPTCPConnection bob = Connect("bob", "bob456");
		XMPPTCPConnection alice = Connect("alice", "alice123");
		JSONObject train = CMEngine.Call("train_detail", "id", "t20").getJSONObject("item");
		String room = train.getString("RoomJid");
		try {
			MultiUserChat bobRoom = Room(bob, room);
			LinkedBlockingQueue<Message> got = new LinkedBlockingQueue<>();
			bobRoom.addMessageListener(got::add);
			bobRoom.join(Resourcepart.from("bob"), train.getString("Roompwd"));
			MultiUserChat aliceRoom = Room(alice, room);
			try {
				aliceRoom.join(Resourcepart.from("alice"), "wrong");
				fail("joined with a wrong room password");
			} catch (XMPPErrorException e) {
				assertEquals("not-authorized", e.getStanzaError().getCondition().toString());
			}
			aliceRoom.join(Resourcepart.from("alice"), train.getString("Roompwd"));
			aliceRoom.sendMessage("See you at nine");
			Message m;
			do { // the room's subject comes first, without a body
				m = got.poll(10, TimeUnit.SECONDS);
				assertNotNull("no message in the room", m);
			} while (m.getBody() == null);
			assertEquals(room + "/alice", m.getFrom().toString());
			assertEquals("See you at nine", m.getBody());
		} finally {
			alice.disconnect();
			bob.disconnect();
		}
	}
}
