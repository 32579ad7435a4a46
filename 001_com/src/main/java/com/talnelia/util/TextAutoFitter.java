package com.talnelia.util;

import android.graphics.Paint;

/** Shortens a text with "..." so that it fits a width at a text size. */
public class TextAutoFitter {
	private final Paint paint = new Paint();
	private int width;

	/** False when the width or the text size is not known yet. */
	public boolean init(int widthPx, float textSize) {
		if (widthPx <= 0 || textSize <= 0) {
			return false;
		}
		width = widthPx;
		paint.setTextSize(textSize);
		return true;
	}

	public String getFitStr(String text) {
		if (text == null || paint.measureText(text) <= width) {
			return text;
		}
		int n = text.length();
		while (n > 0 && paint.measureText(text.substring(0, n) + "...") > width) {
			n--;
		}
		return text.substring(0, n) + "...";
	}
}
