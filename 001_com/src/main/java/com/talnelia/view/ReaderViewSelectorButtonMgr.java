/*
 * Shows the text-selection pop-up inside the reader's pop-up container and runs the chosen action
 * on the reader's ApabiKitScene. The caller first stores where the pop-up goes with
 * showLayoutToShade. It then calls prepareLayout, which picks the buttons for the menu and applies
 * the stored place. A tap hides the pop-up and then acts on the scene's current selection.
 */
package com.talnelia.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talnelia.reading.ReadingActivity;
import com.talnelia.view.note.NoteActivity;
import com.quavetor.talnelia.R;
import com.founder.apabikit.ApabiKitScene;

/**
 * The pop-up over selected text: copy, highlight and note (menu 1), or delete and note for a highlight
 * or note already made (menu 3). A note opens NoteActivity, whose result (121) ReadingActivity handles.
 */
public class ReaderViewSelectorButtonMgr implements View.OnClickListener {
	/**
	 * Menu id for the edit menu, which shows delete and hides highlight; any other id gives the
	 * normal menu.
	 */
	public static final int MENU_ANNOTATION_EDIT = 3;

	private final ReadingActivity activity;
	private final RelativeLayout container;
	private View layout;
	private View copy, highlight, note, delete;
	/**
	 * Top margin for the pop-up. showLayoutToShade sets it, but it takes effect only at the next
	 * prepareLayout, and it starts at 0.
	 */
	private int top;

	public ReaderViewSelectorButtonMgr(ReadingActivity activity) {
		this.activity = activity;
		container = (RelativeLayout) activity.findViewById(R.id.layout_view_text_selector_pop_menu);
	}

	public void prepareLayout(int menuId, boolean show, boolean supportReadingData) {
		// The layout is inflated on the first call only, so later calls reuse the same buttons
		// instead of adding another copy to the container.
		if (layout == null) {
			layout = LayoutInflater.from(activity).inflate(R.layout.reader_reading_mode_txt_selector_layout, container, false);
			container.addView(layout);
			copy = layout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_copy);
			highlight = layout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation);
			note = layout.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note);
			delete = layout.findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation);
			for (View v : new View[] { copy, highlight, note, delete }) {
				v.setOnClickListener(this);
			}
		}
		boolean edit = menuId == MENU_ANNOTATION_EDIT;
		// Copy always shows. For example, supportReadingData true with menu 1 gives copy,
		// highlight and note, and with menu 3 gives copy, note and delete. With supportReadingData
		// false, only copy shows, plus delete for menu 3.
		highlight.setVisibility(supportReadingData && !edit ? View.VISIBLE : View.GONE);
		note.setVisibility(supportReadingData ? View.VISIBLE : View.GONE);
		delete.setVisibility(edit ? View.VISIBLE : View.GONE);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		lp.topMargin = top;
		layout.setLayoutParams(lp);
		container.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Places the pop-up below the selected lines. */
	public void showLayoutToShade(int top, int bottom) {
		// Only the bottom edge is kept: for a selection from 300 to 340, the pop-up's top margin
		// becomes 340.
		this.top = bottom;
	}

	public void showLayoutToShade(Rect rect) {
		showLayoutToShade(rect.top, rect.bottom);
	}

	public void hideAll() {
		container.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		ApabiKitScene scene = activity.getScene();
		// Hidden before acting, so the pop-up is gone whichever button was tapped, including note,
		// whose editor then opens on top.
		hideAll();
		if (v == copy) {
			ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText("text", scene.getSelectedText()));
			Toast.makeText(activity, R.string.menu_copy_title_name, Toast.LENGTH_SHORT).show();
			scene.clearTextSelector();
		} else if (v == highlight) {
			scene.highlightSelection();
		} else if (v == delete) {
			scene.deleteSelectedAnnotation();
		} else if (v == note) {
			Intent intent = new Intent(activity, NoteActivity.class);
			// The note that the scene builds for the selection goes under "Note", the key
			// NoteActivity reads and sends back.
			intent.putExtra("Note", scene.createNote());
			activity.startActivityForResult(intent, 121);
		}
	}
}
