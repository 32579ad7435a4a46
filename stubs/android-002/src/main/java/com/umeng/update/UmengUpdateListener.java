// Stand-in for the Umeng update service's SDK (not available): told of an update check's end.
package com.umeng.update;

/**
 * updateStatus: 0 an update is there, 1 no update, 2 not on Wi-Fi, 3 timed out.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
