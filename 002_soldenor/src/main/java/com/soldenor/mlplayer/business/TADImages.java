package com.soldenor.mlplayer.business;

/**
 * One ad image of the enterprise (its address), filled by CMLogin.GetImagesItem; null until then.
 */
public class TADImages {
	private String mImage = null;

	public String GetImage() {
		return mImage;
	}

	void SetImage(String image) {
		mImage = image;
	}
}
