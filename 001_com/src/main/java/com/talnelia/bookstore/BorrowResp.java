/*
 * Borrow result callback with success(cebxPath) and fail() hooks, both with empty default bodies.
 */
package com.talnelia.bookstore;

public class BorrowResp {
	public void success(String cebxPath) {
		
	};
	
	public void fail() {
		
	};
}
