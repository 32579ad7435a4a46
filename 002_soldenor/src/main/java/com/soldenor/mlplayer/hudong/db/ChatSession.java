package com.soldenor.mlplayer.hudong.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A conversation of the chat user owner (bare jid): with a person (type 0) or in a training's
 * room (type 1, with its room id and password); its last message and how many are unread.
 */
@DatabaseTable(tableName = "chat_session")
public class ChatSession {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(index = true)
	public String owner;
	@DatabaseField
	public String jid;
	@DatabaseField
	public String title;
	@DatabaseField
	public int type;
	@DatabaseField
	public String roomid;
	@DatabaseField
	public String password;
	@DatabaseField
	public String last;
	@DatabaseField
	public long time;
	@DatabaseField
	public int unread;
}
