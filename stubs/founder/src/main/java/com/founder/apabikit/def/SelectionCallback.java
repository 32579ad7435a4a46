/* Stand-in for the reader and DRM SDK (plain stand-in; see com.founder.apabikit.ApabiKitScene). */
package com.founder.apabikit.def;

import android.graphics.Rect;

/** What the page view tells its host: menu toggles, text selection and page turns. */
public interface SelectionCallback {
	void shadeRect(int top, int bottom);
	void setMenuPosition(Rect rect);
	boolean isMenuShowing();
	void hideMenu();
	void showMenuAndTime();
	void hideMenuAndTime();
	void onNoteClicked(Note note);
	void popupMenuOnNothingSelected();
	void popupMenuOnTextSelected(boolean supportReadingData);
	void popupMenuForAnnotationEdit();
	void onTurnPage();
	void videoUnsupported(String videoPath);
}
