package com.talnelia.bookstore;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

/**
 * Addresses of the store's requests. The server address is the setting assets/bookstore.cfg
 * ("server=http://HOST:PORT"), or bookstore.cfg in the app's files dir when that exists. The single
 * sign-on values come from the intent that started BookStoreActivity.
 */
public class BookStoreAPI {
	private static String server = "";
	private static String userId = "";
	private static String enc = "";
	private static String org = "";

	/** Reads the server address setting. */
	public static void init(Context context) {
		File own = new File(context.getFilesDir(), "bookstore.cfg");
		try (InputStream in = own.exists() ? new FileInputStream(own) : context.getAssets().open("bookstore.cfg")) {
			Properties p = new Properties();
			p.load(in);
			server = p.getProperty("server", "").trim();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Keeps the single sign-on values (null when started from the launcher). */
	public static void setLogin(String userId, String enc, String org) {
		BookStoreAPI.userId = userId == null ? "" : userId;
		BookStoreAPI.enc = enc == null ? "" : enc;
		BookStoreAPI.org = org == null ? "" : org;
	}

	private static String q(String v) {
		try {
			return URLEncoder.encode(v == null ? "" : v, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private static String page(String path, int pageNum, int pageSize) {
		return server + path + "?pageNum=" + pageNum + "&pageSize=" + pageSize;
	}

	/** Textbooks. */
	public static String getCommendlistURL(int pageNum, int pageSize) {
		return page("/book/commend", pageNum, pageSize);
	}

	/** Recommended books. */
	public static String getToplistURL(int pageNum, int pageSize) {
		return page("/book/top", pageNum, pageSize);
	}

	/** The whole store. */
	public static String getDigitalGroupBookURL(int pageNum, int pageSize, int sort) {
		return page("/book/store", pageNum, pageSize) + "&sort=" + sort;
	}

	/** name is URL-encoded already; methodtype 0 all, 1 title, 2 author, 3 publisher, 4 abstract. */
	public static String getSearchBookURL(int pageNum, int pageSize, String name, int methodtype) {
		return page("/book/search", pageNum, pageSize) + "&key=" + name + "&type=" + methodtype;
	}

	public static String getCfxURL(String bookId, String deviceId, String token) {
		return server + "/book/cfx?bookId=" + q(bookId) + "&deviceId=" + q(deviceId) + "&token=" + q(token);
	}

	public static String getSingleLogin() {
		return server + "/book/login?userId=" + q(userId) + "&enc=" + q(enc) + "&org=" + q(org);
	}
}
