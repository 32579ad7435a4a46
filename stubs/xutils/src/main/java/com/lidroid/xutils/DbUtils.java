/*
 * Stand-in for xUtils' DbUtils: a small working replacement over android.database.sqlite. One table per
 * entity class (named after the class); one column per non-static, non-transient field of type String,
 * int, long or boolean; the String field "id" is the primary key.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.exception.DbException;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DbUtils {
	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(Context context, String dbDir, String dbName) {
		File dir = new File(dbDir);
		dir.mkdirs();
		return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, dbName), null));
	}

	public DbUtils configAllowTransaction(boolean allow) {
		allowTransaction = allow;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> list = new ArrayList<Field>();
		for (Field f : type.getDeclaredFields()) {
			int m = f.getModifiers();
			Class<?> t = f.getType();
			if (Modifier.isStatic(m) || Modifier.isTransient(m)) continue;
			// Only String, int, long and boolean fields become columns, and fields of any other
			// type are skipped without error, whereas xUtils also maps types such as double, float
			// and Date.
			if (t == String.class || t == int.class || t == long.class || t == boolean.class) {
				f.setAccessible(true);
				list.add(f);
			}
		}
		return list;
	}

	private void exec(String sql, Object... args) {
		if (debug) Log.d("DbUtils", sql);
		db.execSQL(sql, args);
	}

	private String table(Class<?> type) {
		String name = type.getSimpleName();
		if (tables.add(type)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			String sep = "";
			for (Field f : columns(type)) {
				sql.append(sep).append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
				if (f.getName().equals("id")) sql.append(" PRIMARY KEY");
				sep = ", ";
			}
			exec(sql.append(")").toString());
		}
		return name;
	}

	private static ContentValues values(Object entity) throws IllegalAccessException {
		ContentValues v = new ContentValues();
		for (Field f : columns(entity.getClass())) {
			Object o = f.get(entity);
			if (o == null) v.putNull(f.getName());
			else if (o instanceof Boolean) v.put(f.getName(), (Boolean) o ? 1 : 0);
			else v.put(f.getName(), o.toString());
		}
		return v;
	}

	private static String id(Object entity) throws Exception {
		Field f = entity.getClass().getDeclaredField("id");
		f.setAccessible(true);
		return String.valueOf(f.get(entity));
	}

	public void save(Object entity) throws DbException {
		try {
			String t = table(entity.getClass());
			if (allowTransaction) db.beginTransaction();
			try {
				db.insertOrThrow(t, null, values(entity));
				if (allowTransaction) db.setTransactionSuccessful();
			} finally {
				if (allowTransaction) db.endTransaction();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void update(Object entity) throws DbException {
		try {
			db.update(table(entity.getClass()), values(entity), "id = ?", new String[] { id(entity) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void delete(Object entity) throws DbException {
		try {
			db.delete(table(entity.getClass()), "id = ?", new String[] { id(entity) });
		} catch (Exception e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> type) throws DbException {
		try {
			db.delete(table(type), null, null);
		} catch (SQLException e) {
			throw new DbException(e);
		}
	}

	public <T> List<T> findAll(Class<T> type) throws DbException {
		List<T> list = new ArrayList<T>();
		try {
			// table(type) creates the table if it is missing, so a class that was never saved
			// gives an empty list here, whereas xUtils returns null when the table does not exist.
			Cursor c = db.query(table(type), null, null, null, null, null, null);
			try {
				while (c.moveToNext()) {
					T item = type.getDeclaredConstructor().newInstance();
					for (Field f : columns(type)) {
						int i = c.getColumnIndex(f.getName());
						if (i < 0 || c.isNull(i)) continue;
						if (f.getType() == String.class) f.set(item, c.getString(i));
						else if (f.getType() == int.class) f.setInt(item, c.getInt(i));
						else if (f.getType() == long.class) f.setLong(item, c.getLong(i));
						else f.setBoolean(item, c.getInt(i) != 0);
					}
					list.add(item);
				}
			} finally {
				c.close();
			}
		} catch (Exception e) {
			throw new DbException(e);
		}
		return list;
	}
}
