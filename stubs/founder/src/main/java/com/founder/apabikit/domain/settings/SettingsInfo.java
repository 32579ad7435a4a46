/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.domain.settings;

/** The reader's settings, kept for the life of the process. */
public class SettingsInfo {
	private static final SettingsInfo instance = new SettingsInfo();
	private final CommonSettings common = new CommonSettings();
	private boolean changes;

	public static SettingsInfo getInstance() {
		return instance;
	}

	public CommonSettings getCommonSettings() {
		return common;
	}

	public void setChanges(boolean changes) {
		this.changes = changes;
	}

	public static class CommonSettings {
		/** The reflow background (ARGB); the pulp colour by default. */
		private int theme = 0xFFE7DECC;
		private boolean changes;

		public int getTheme() {
			return theme;
		}

		public void setTheme(int theme) {
			this.theme = theme;
		}

		public void setChanges(boolean changes) {
			this.changes = changes;
		}
	}
}
