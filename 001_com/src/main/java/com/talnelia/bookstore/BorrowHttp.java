/*
 * Static borrow entry point taking a context, a book id and a BorrowResp callback.
 */
package com.talnelia.bookstore;

import android.content.Context;

public class BorrowHttp {
	public static void doBorrow(Context context, String bookId, BorrowResp borrowResp) {
	}
}
