/*
 * Wraps a PopupWindow that holds a ListView, whose ArrayAdapter reads from the items list.
 * addItems grows the menu, and clicks go to the listener given through setOnItemClickListener. The
 * window is as wide as the popmenu_width dimension and as tall as its items.
 */
package com.talnelia.bookstore.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.quavetor.talnelia.R;

import java.util.ArrayList;

/** A drop-down menu of text items under a view. */
public class PopMenu {
	/**
	 * Backing list of the adapter; items are only ever appended.
	 */
	private final ArrayList<String> items = new ArrayList<String>();
	private final ArrayAdapter<String> adapter;
	private final ListView listView;
	private final PopupWindow popupWindow;

	public PopMenu(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu, null);
		listView = (ListView) view.findViewById(R.id.lv_popmenu);
		adapter = new ArrayAdapter<String>(context, R.layout.pomenu_item, R.id.textView, items);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(view, context.getResources().getDimensionPixelSize(R.dimen.popmenu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent background, together with focus and outside touch, lets a tap outside the
		// menu or the back key close it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	public void addItems(String[] texts) {
		for (String t : texts) {
			items.add(t);
		}
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		listView.setOnItemClickListener(listener);
	}

	public void showAsDropDown(View parent) {
		// Opens below parent with the left edges aligned, lowered by the popmenu_yoff dimension.
		popupWindow.showAsDropDown(parent, 0, parent.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff));
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
