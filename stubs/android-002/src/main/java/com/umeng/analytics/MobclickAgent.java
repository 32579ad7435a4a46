// Stand-in for the Umeng analytics SDK (not available): nothing is collected or sent.
package com.umeng.analytics;

public class MobclickAgent {
	private static boolean sDebug;

	public static void setDebugMode(boolean debug) {
		sDebug = debug;
	}
}
