// Stand-in for Smack's Android initialiser (org.jivesoftware.smack.SmackAndroid, in none of the
// served Smack 4.4 jars): on this host Smack needs no Android set-up, so init only keeps the context.
package org.jivesoftware.smack;

import android.content.Context;

public class SmackAndroid {
	private static SmackAndroid sInstance;
	private final Context mContext;

	private SmackAndroid(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized SmackAndroid init(Context context) {
		if (sInstance == null) {
			sInstance = new SmackAndroid(context);
		}
		return sInstance;
	}
}
