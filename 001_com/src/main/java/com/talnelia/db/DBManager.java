/*
 * Singleton wrapper around an xUtils DbUtils database file, boosdb.db under PathUtil.APP_ROOT,
 * offering save, delete, update and load-all for Book rows. The DbUtils handle is static and
 * created only on the first getInstance call, so later Context arguments are ignored. Each
 * operation catches DbException and prints it, so failures do not propagate to callers.
 */
package com.talnelia.db;

import android.content.Context;

import com.talnelia.bookstore.Book;
import com.talnelia.util.PathUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.List;

public class DBManager {
	
	private static DBManager instances ;
	private static DbUtils db;
	
	private DBManager(){ }

	/**
	 * Transactions and debug output are configured once, when the handle is created.
	 */
	public static DBManager getInstance(Context context) {
		if (instances == null) {
			instances = new DBManager();
			db = DbUtils.create(context, PathUtil.APP_ROOT.getAbsolutePath(),"boosdb.db");
			db.configAllowTransaction(true);
			db.configDebug(true);
		}
		return instances;
	}
	
	/**
	 * Deletes every stored Book first, then inserts 20 rows with ids book0 to book19, so any
	 * existing data is lost.
	 */
	public void CreateTestData() {
		try {
			db.deleteAll(Book.class); 
			for (int i = 0; i < 20; i++) {
				Book book = new Book();
				book.setId("book" + i);
				book.setName("降龙十八掌" + i);
				db.save(book);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}

	}

	// CRUD
	public void addBook(Book b) {
		try {
			db.save(b);
		} catch (DbException e) {
			e.printStackTrace();
		}
		
	}

	public void delBook(Book b) {
		try {
			db.delete(b);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void modifyBook(Book b) {
		try {
			db.update(b);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null, not an empty list, if the query throws.
	 */
	public List<Book> getBooks() {
		List<Book> bookList = null;
		try {
			bookList = db.findAll(Book.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return bookList;
	}

}
