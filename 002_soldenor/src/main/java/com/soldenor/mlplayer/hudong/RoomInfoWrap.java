package com.soldenor.mlplayer.hudong;

/**
 * A chat room (a training's group chat): its id, its XMPP jid, its password and its title.
 */
public class RoomInfoWrap {
	private final String mRoomId;
	private final String mRoomJid;
	private final String mRoomPwd;
	private final String mTitle;

	public RoomInfoWrap(String roomId, String roomJid, String roomPwd, String title) {
		mRoomId = roomId;
		mRoomJid = roomJid;
		mRoomPwd = roomPwd;
		mTitle = title;
	}

	public String getRoomId() {
		return mRoomId;
	}

	public String getRoomJid() {
		return mRoomJid;
	}

	public String getRoomPwd() {
		return mRoomPwd;
	}

	public String getTitle() {
		return mTitle;
	}
}
