// Stand-in for the Umeng update service's SDK (not available): an update check's answer.
package com.umeng.update;

/**
 * What an update check found: whether there is a newer version, and its version name, notes and
 * download address.
 */
public class UpdateResponse {
	public final boolean hasUpdate;
	public final String version;
	public final String updateLog;
	public final String path;

	public UpdateResponse(boolean hasUpdate, String version, String updateLog, String path) {
		this.hasUpdate = hasUpdate;
		this.version = version;
		this.updateLog = updateLog;
		this.path = path;
	}
}
