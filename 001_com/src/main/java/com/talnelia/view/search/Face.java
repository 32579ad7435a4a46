/*
 * Wraps a search bar found in an activity. initialize looks up the views and attaches the caller's
 * listeners. After that, the other methods enable the previous and next buttons, read or set the
 * keyword, and show or hide the bar. Each of those uses fields that only initialize sets, so it
 * must run first.
 */
package com.talnelia.view.search;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** The reader's search bar: a keyword box with search, previous and next buttons. */
public class Face {
	private View layout;
	private Button prev;
	private Button next;
	private EditText input;

	public void initialize(Activity activity, int layoutId, int searchBtnId, int prevBtnId, int nextBtnId, int inputId,
			View.OnClickListener search, View.OnClickListener prevListener, View.OnClickListener nextListener,
			View.OnKeyListener inputListener) {
		layout = activity.findViewById(layoutId);
		activity.findViewById(searchBtnId).setOnClickListener(search);
		prev = (Button) activity.findViewById(prevBtnId);
		prev.setOnClickListener(prevListener);
		next = (Button) activity.findViewById(nextBtnId);
		next.setOnClickListener(nextListener);
		input = (EditText) activity.findViewById(inputId);
		input.setOnKeyListener(inputListener);
	}

	/** A fresh bar: no result yet, so neither previous nor next. */
	public void setInitFace() {
		setFaceState(false, false);
	}

	/**
	 * For example, on the last of several results the caller passes (true, false), so only
	 * previous stays tappable.
	 */
	public void setFaceState(boolean hasPrev, boolean hasNext) {
		prev.setEnabled(hasPrev);
		next.setEnabled(hasNext);
	}

	public void setKeyWord(String key) {
		input.setText(key);
	}

	public String getKeyWord() {
		return input.getText().toString();
	}

	public boolean isShowing() {
		return layout.getVisibility() == View.VISIBLE;
	}

	public void show(boolean show) {
		layout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public View getLayout() {
		return layout;
	}
}
