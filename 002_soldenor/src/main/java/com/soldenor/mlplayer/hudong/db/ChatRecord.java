package com.soldenor.mlplayer.hudong.db;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One message of a conversation (jid) of the chat user owner, kept on the device: its stanza id
 * (a room echoes the sender's own messages and replays its history with the same id), who sent
 * it (a room nick or a user name), the text and when (ms).
 */
@DatabaseTable(tableName = "chat_message")
public class ChatRecord {
	@DatabaseField(generatedId = true)
	public int id;
	@DatabaseField(index = true)
	public String owner;
	@DatabaseField
	public String jid;
	@DatabaseField
	public String stanza;
	@DatabaseField
	public String sender;
	@DatabaseField
	public String body;
	@DatabaseField
	public long time;
	@DatabaseField
	public boolean mine;
}
