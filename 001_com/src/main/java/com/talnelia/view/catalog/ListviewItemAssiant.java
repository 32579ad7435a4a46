/*
 * Abstract contract for building a catalog list row from an inflater and an expand flag. It gives
 * access to the row's expand, title and description views and sets text and colour. Subclasses
 * inherit mMainView and mIsExpand, which start as null and false.
 */
package com.talnelia.view.catalog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

public abstract class ListviewItemAssiant {
	protected View mMainView = null;
	protected boolean mIsExpand = false;
	
	abstract public View getListItemView(boolean isExpand, LayoutInflater inflater);
	abstract public View getExpandView();
	abstract public View getTitleView();
	abstract public View getDescriptionView();
	abstract public void setText(TextView text, String title);
	abstract public void setTextColor(TextView text, int color);
}
