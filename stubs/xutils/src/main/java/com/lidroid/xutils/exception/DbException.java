/* Stand-in for xUtils' DbException (small working replacement, see DbUtils): a failed database call. */
package com.lidroid.xutils.exception;

public class DbException extends Exception {
	public DbException(Throwable cause) {
		super(cause);
	}
}
