package com.soldenor.mlplayer.hudong;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.soldenor.mlplayer.business.CMEngine;
import com.soldenor.mlplayer.business.IMCommon;
import com.soldenor.mlplayer.hudong.db.ChatRecord;
import com.soldenor.mlplayer.hudong.db.ChatSession;
import com.soldenor.mlplayer.hudong.db.DatabaseHelper;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException.XMPPErrorException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.MessageBuilder;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StanzaBuilder;
import org.jivesoftware.smack.packet.StanzaError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.delay.packet.DelayInformation;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.json.JSONObject;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.jid.parts.Resourcepart;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one connection of the interaction (chat) part to the XMPP server (Smack), and the chat
 * history on the device (DatabaseHelper). Login signs in with the chat account the server names in
 * the session user's profile (myinfo: xmpphost, xmppport, xmppdomain, xmppuser, xmpppassword);
 * JoinRoom enters a training's room with its password; Send sends to a person or a room. Messages
 * that arrive or are sent are stored per conversation, counted as unread unless their
 * conversation is on screen (SetOpen), and CMChatList is told. Every network and database step
 * runs on the chat thread (Run); closeConnection ends the session on logout and exit.
 */
public class XmppConnection {
	private static final String TAG = "XmppConnection";
	private static XmppConnection sInstance;

	/** Told on the main thread of each message of the conversation on screen. */
	public interface OnChatMessage {
		void onChatMessage(ChatRecord record);
	}

	private final ExecutorService mChat = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final HashMap<String, RoomInfoWrap> mRooms = new HashMap<String, RoomInfoWrap>();
	private DatabaseHelper mHelper;
	private XMPPTCPConnection mConn;
	private String mSid = "";
	private volatile String mUser = "";
	private volatile String mOpenJid;
	private volatile OnChatMessage mOpenListener;

	public static synchronized XmppConnection getInstance() {
		if (sInstance == null) {
			sInstance = new XmppConnection();
		}
		return sInstance;
	}

	public void setHelper(DatabaseHelper helper) {
		mHelper = helper;
	}

	public DatabaseHelper getHelper() {
		return mHelper;
	}

	public boolean isConnected() {
		XMPPTCPConnection c = mConn;
		return c != null && c.isAuthenticated();
	}

	/** The signed-in chat user (bare jid), "" before Login. */
	public String getUser() {
		return mUser;
	}

	/** Runs a task on the chat thread. */
	public void Run(Runnable task) {
		mChat.execute(task);
	}

	/** Runs a task on the main thread. */
	void Post(Runnable task) {
		mHandler.post(task);
	}

	/** Ends the chat session: disconnects and forgets the rooms and the lists of this session. */
	public void closeConnection() {
		// after the chat tasks already asked for, which may still fill the lists
		Run(new Runnable() {
			@Override
			public void run() {
				Disconnect();
				CMUserList.getInstance().clear();
				Post(new Runnable() {
					@Override
					public void run() {
						CMMyGroup.getInstance().clear();
						CMChatList.getInstance().Close();
					}
				});
			}
		});
	}

	private void Disconnect() {
		if (mConn != null) {
			mConn.disconnect();
		}
		mConn = null;
		mSid = "";
		mUser = "";
		mRooms.clear();
	}

	/**
	 * Signs in to the chat server as the session user, unless that is done (chat thread). Returns
	 * 0, 8 offline, or the failure (1 no chat server, the profile's code).
	 */
	int Login() {
		if (CMEngine.IsOffline()) {
			return IMCommon.TResult.ENotSupportOffline;
		}
		if (isConnected() && mSid.equals(CMEngine.Sid())) {
			return IMCommon.TResult.ESuccess;
		}
		Disconnect();
		String sid = CMEngine.Sid();
		JSONObject info = CMEngine.Call("myinfo");
		int result = info.optInt("result", IMCommon.TResult.EUnknownError);
		if (result != IMCommon.TResult.ESuccess) {
			return result;
		}
		try {
			XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
					.setXmppDomain(info.getString("xmppdomain"))
					.setHostAddress(InetAddress.getByName(info.getString("xmpphost")))
					.setPort(info.getInt("xmppport"))
					.setUsernameAndPassword(info.getString("xmppuser"), info.getString("xmpppassword"))
					.setResource("mlplayer").setSecurityMode(SecurityMode.required).build());
			// before login: messages kept for the user while away come right after it
			c.addAsyncStanzaListener(new StanzaListener() {
				@Override
				public void processStanza(Stanza stanza) {
					final Message m = (Message) stanza;
					final String from = m.getFrom().asBareJid().toString();
					Run(new Runnable() {
						@Override
						public void run() {
							Store(from, 0, null, m.getStanzaId(), m.getFrom().getLocalpartOrNull() + "",
									m.getBody(), Time(m), false);
						}
					});
				}
			}, new AndFilter(MessageTypeFilter.NORMAL_OR_CHAT, MessageWithBodiesFilter.INSTANCE));
			try {
				c.connect().login();
			} catch (Exception e) {
				c.disconnect();
				throw e;
			}
			mConn = c;
			mSid = sid;
			mUser = c.getUser().asBareJid().toString();
			return IMCommon.TResult.ESuccess;
		} catch (Exception e) {
			Log.w(TAG, "chat login: " + e);
			return IMCommon.TResult.ENetDisconnect;
		}
	}

	/**
	 * Enters a room with its password unless already in it (chat thread); the room's recent
	 * messages come in as they would live. Returns 0, -26 no such room, -20 refused (a wrong
	 * password), or Login's failure.
	 */
	int JoinRoom(final RoomInfoWrap room) {
		int result = Login();
		if (result != IMCommon.TResult.ESuccess) {
			return result;
		}
		try {
			final EntityBareJid jid = JidCreate.entityBareFrom(room.getRoomJid());
			MultiUserChatManager manager = MultiUserChatManager.getInstanceFor(mConn);
			final MultiUserChat muc = manager.getMultiUserChat(jid);
			if (muc.isJoined()) {
				return IMCommon.TResult.ESuccess;
			}
			manager.getRoomInfo(jid);
			mRooms.put(jid.toString(), room);
			final String me = mConn.getUser().getLocalpart().toString();
			muc.addMessageListener(m -> {
				if (m.getBody() == null || m.getFrom() == null) {
					return;
				}
				final String nick = m.getFrom().getResourceOrEmpty().toString();
				Run(new Runnable() {
					@Override
					public void run() {
						Store(jid.toString(), 1, room, m.getStanzaId(), nick, m.getBody(), Time(m), nick.equals(me));
					}
				});
			});
			muc.join(muc.getEnterConfigurationBuilder(Resourcepart.from(me)).withPassword(room.getRoomPwd()).build());
			return IMCommon.TResult.ESuccess;
		} catch (XMPPErrorException e) {
			mRooms.remove(room.getRoomJid());
			return e.getStanzaError().getCondition() == StanzaError.Condition.item_not_found
					? IMCommon.TResult.EGroupInexistence : IMCommon.TResult.EJoinGroupError;
		} catch (Exception e) {
			Log.w(TAG, "join " + room.getRoomJid() + ": " + e);
			return IMCommon.TResult.EJoinGroupError;
		}
	}

	/**
	 * Sends text to a person (type 0) or a joined room (type 1) and stores it (chat thread);
	 * returns 0, or 1 when it could not be sent.
	 */
	int Send(String jid, int type, String text) {
		String id = UUID.randomUUID().toString();
		try {
			MessageBuilder m = StanzaBuilder.buildMessage(id).setBody(text);
			EntityBareJid to = JidCreate.entityBareFrom(jid);
			if (type == 1) {
				MultiUserChat muc = MultiUserChatManager.getInstanceFor(mConn).getMultiUserChat(to);
				if (!muc.isJoined()) {
					return IMCommon.TResult.EJoinGroupError;
				}
				muc.sendMessage(m);
			} else {
				if (Login() != IMCommon.TResult.ESuccess) {
					return IMCommon.TResult.ENetDisconnect;
				}
				mConn.sendStanza(m.ofType(Message.Type.chat).to(to).build());
			}
		} catch (Exception e) {
			Log.w(TAG, "send to " + jid + ": " + e);
			return IMCommon.TResult.ENetDisconnect;
		}
		Store(jid, type, mRooms.get(jid), id, mUser.replaceAll("@.*", ""), text, System.currentTimeMillis(), true);
		return IMCommon.TResult.ESuccess;
	}

	/** The conversation on screen (null: none); its messages are read as they come. */
	public void SetOpen(String jid, OnChatMessage l) {
		mOpenJid = jid;
		mOpenListener = l;
	}

	private static long Time(Message m) {
		DelayInformation delay = DelayInformation.from(m);
		return delay != null ? delay.getStamp().getTime() : System.currentTimeMillis();
	}

	Dao<ChatSession, Integer> Sessions() throws java.sql.SQLException {
		return mHelper.getDao(ChatSession.class);
	}

	Dao<ChatRecord, Integer> Records() throws java.sql.SQLException {
		return mHelper.getDao(ChatRecord.class);
	}

	/** The user's conversation with jid, or null (chat thread). */
	ChatSession Session(String jid) throws java.sql.SQLException {
		return Sessions().queryBuilder().where().eq("owner", new SelectArg(mUser)).and()
				.eq("jid", new SelectArg(jid)).queryForFirst();
	}

	/** The user's conversations, the latest first (chat thread). */
	List<ChatSession> SessionList() {
		try {
			return Sessions().queryBuilder().orderBy("time", false).where().eq("owner", new SelectArg(mUser)).query();
		} catch (Exception e) {
			Log.w(TAG, e);
			return new ArrayList<ChatSession>();
		}
	}

	/** The messages of a conversation kept on the device, oldest first (chat thread). */
	List<ChatRecord> History(String jid) {
		try {
			return Records().queryBuilder().orderBy("time", true).orderBy("id", true).where()
					.eq("owner", new SelectArg(mUser)).and().eq("jid", new SelectArg(jid)).query();
		} catch (Exception e) {
			Log.w(TAG, e);
			return new ArrayList<ChatRecord>();
		}
	}

	/** Marks a conversation read (chat thread). */
	void MarkRead(String jid) {
		try {
			ChatSession s = Session(jid);
			if (s != null && s.unread > 0) {
				s.unread = 0;
				Sessions().update(s);
				CMChatList.getInstance().Changed();
			}
		} catch (Exception e) {
			Log.w(TAG, e);
		}
	}

	/**
	 * Keeps a message of conversation jid (a person, type 0, or a room, type 1) unless it is kept
	 * already (the same stanza id), and tells the screens (chat thread).
	 */
	private void Store(String jid, int type, RoomInfoWrap room, String stanza, String sender, String body,
			long time, boolean mine) {
		if (mUser.length() == 0 || mHelper == null) {
			return;
		}
		try {
			if (stanza != null && Records().queryBuilder().where().eq("owner", new SelectArg(mUser)).and()
					.eq("jid", new SelectArg(jid)).and().eq("stanza", new SelectArg(stanza)).countOf() > 0) {
				return;
			}
			final ChatRecord r = new ChatRecord();
			r.owner = mUser;
			r.jid = jid;
			r.stanza = stanza;
			r.sender = sender;
			r.body = body;
			r.time = time;
			r.mine = mine;
			Records().create(r);
			ChatSession s = Session(jid);
			if (s == null) {
				s = new ChatSession();
				s.owner = mUser;
				s.jid = jid;
				s.type = type;
				s.title = room != null ? room.getTitle() : CMUserList.getInstance().Name(jid);
				if (room != null) {
					s.roomid = room.getRoomId();
					s.password = room.getRoomPwd();
				}
			}
			if (time >= s.time) {
				s.last = body;
				s.time = time;
			}
			final boolean open = jid.equals(mOpenJid);
			if (!mine && !open) {
				s.unread++;
			}
			Sessions().createOrUpdate(s);
			if (open) {
				Post(new Runnable() {
					@Override
					public void run() {
						OnChatMessage l = mOpenListener;
						if (l != null && r.jid.equals(mOpenJid)) {
							l.onChatMessage(r);
						}
					}
				});
			}
			CMChatList.getInstance().Changed();
		} catch (Exception e) {
			Log.w(TAG, "store: " + e);
		}
	}
}
