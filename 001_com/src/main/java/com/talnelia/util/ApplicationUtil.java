package com.talnelia.util;

import com.founder.apabikit.ApabiKitScene;

/** Holds the open book's scene for screens that the reader opens. */
public class ApplicationUtil {
	private static final ApplicationUtil instance = new ApplicationUtil();
	private ApabiKitScene scene;

	public static ApplicationUtil getInstance() {
		return instance;
	}

	public ApabiKitScene getScene() {
		return scene;
	}

	public void setScene(ApabiKitScene scene) {
		this.scene = scene;
	}
}
