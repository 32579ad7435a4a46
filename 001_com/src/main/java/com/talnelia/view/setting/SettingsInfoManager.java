package com.talnelia.view.setting;

import com.founder.apabikit.def.APABIKIT_DOC_TYPE;
import com.founder.apabikit.domain.settings.SettingsInfo;

import java.util.HashMap;

/**
 * The reader's own settings: the common ones (background colour, zoom) and the background kept per
 * document type. updateCommenSettings hands the common ones to the SDK's SettingsInfo, where the theme
 * dialog reads the current theme.
 */
public class SettingsInfoManager {
	private static final SettingsInfoManager instance = new SettingsInfoManager();
	private final Commen commen = new Commen();
	private final HashMap<APABIKIT_DOC_TYPE, Integer> perType = new HashMap<APABIKIT_DOC_TYPE, Integer>();
	private boolean animationTypeChanged;

	public static SettingsInfoManager getInstance() {
		return instance;
	}

	public static class Commen {
		public int backgroundColor = SettingsInfo.getInstance().getCommonSettings().getTheme();
		public int viewDegree;

		public void setBackgroundColor(int color) {
			backgroundColor = color;
		}

		public void setViewDegree(int degree) {
			viewDegree = degree;
		}
	}

	public Commen getCommen() {
		return commen;
	}

	public void updateCommenSettings() {
		SettingsInfo.getInstance().getCommonSettings().setTheme(commen.backgroundColor);
	}

	public void updateSettings(APABIKIT_DOC_TYPE type) {
		perType.put(type, commen.backgroundColor);
	}

	public boolean isAnimationTypeChanged() {
		return animationTypeChanged;
	}

	public void setAnimationTypeChanged(boolean changed) {
		animationTypeChanged = changed;
	}
}
