/*
 * Creates the chat database's two tables, conversations first and then their messages, when the
 * database file is first made. A failure while creating either table is rethrown unchecked, so
 * opening the database fails instead of going on with a missing table.
 */
package com.soldenor.mlplayer.hudong.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The interaction (chat) database, opened through ormlite's OpenHelperManager by CMMPlayer and
 * handed to XmppConnection: the conversations (ChatSession) and their messages (ChatRecord).
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
	private static final String DATABASE_NAME = "hudong.db";
	/**
	 * The schema version: an installed database with a lower number is passed to onUpgrade when it
	 * is opened.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, ChatSession.class);
			TableUtils.createTable(connectionSource, ChatRecord.class);
		} catch (SQLException e) {
			// SQLException is checked and onCreate cannot declare it, so it is wrapped and
			// surfaces from whatever call opened the database.
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion,
			int newVersion) {
	}
}
