package com.talnelia.reading;

import android.content.Context;
import android.view.LayoutInflater;

/** What GotoView asks of the reader that shows it. */
public interface GotoViewCaller {
	Context getContext();

	LayoutInflater getLayoutInflater();

	int getPageCount();

	String getTitleForPageNo(int pageNo);

	void gotoPage(int pageNo);

	void dividePage();

	int cancleDividePage();
}
