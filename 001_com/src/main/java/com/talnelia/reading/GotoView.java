/*
 * Builds a new dialog on each show and keeps the caller, which supplies the page count, chapter
 * titles, jumps and page division. The slider's progress is 0-based, while the pages shown and
 * passed to gotoPage are 1-based. Division runs in the caller, which reports back through
 * onUpdateProgress, onParseFinshed or onDivideFailed; these update the dialog only once it has
 * been shown. The divided and dividing flags live on this object, so they carry over to the next
 * show.
 */
package com.talnelia.reading;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quavetor.talnelia.R;

/**
 * The go-to-page dialog: a page slider with the page's chapter, "Go", and a button that divides the
 * book into pages of the current layout or cancels that division.
 */
public class GotoView {
	private GotoViewCaller caller;
	private AlertDialog dialog;
	private SeekBar seekBar;
	private TextView pageText;
	private TextView totalText;
	private TextView chapterText;
	private Button divideBtn;
	private boolean divided;
	private boolean dividing;

	public void show(GotoViewCaller c, int curPage) {
		caller = c;
		View view = c.getLayoutInflater().inflate(R.layout.view_cebx_goto_page, null);
		seekBar = (SeekBar) view.findViewById(R.id.gotopage_seekbar);
		pageText = (TextView) view.findViewById(R.id.current_page_content);
		totalText = (TextView) view.findViewById(R.id.total_page_content);
		chapterText = (TextView) view.findViewById(R.id.current_chapter_content);
		divideBtn = (Button) view.findViewById(R.id.divide_page);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				showPage();
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});
		view.findViewById(R.id.btn_goto_page).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				caller.gotoPage(getSelectedPage());
			}
		});
		divideBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap while divided or still dividing cancels; cancleDividePage returns the page
				// to show, and the slider is rebuilt for the new count.
				if (divided || dividing) {
					divided = false;
					dividing = false;
					updatePages(caller.cancleDividePage());
				} else {
					// Marks the division as started at once, so the button offers cancel until the
					// caller reports back.
					dividing = true;
					caller.dividePage();
				}
				showDivideState();
			}
		});
		updatePages(curPage);
		showDivideState();
		dialog = new AlertDialog.Builder(c.getContext()).setTitle(R.string.dlg_gotopage_title).setView(view).create();
		dialog.show();
	}

	/** The page the slider names (1-based). */
	public int getSelectedPage() {
		return seekBar.getProgress() + 1;
	}

	private void updatePages(int curPage) {
		// A book of 120 pages gives max 119 and curPage 1 gives progress 0; a count of 0 gives max
		// 0, with page 1 shown.
		seekBar.setMax(Math.max(0, caller.getPageCount() - 1));
		seekBar.setProgress(Math.max(0, curPage - 1));
		showPage();
	}

	private void showPage() {
		pageText.setText(String.valueOf(getSelectedPage()));
		totalText.setText("/ " + caller.getPageCount());
		chapterText.setText(caller.getTitleForPageNo(getSelectedPage()));
	}

	private void showDivideState() {
		divideBtn.setText(divided || dividing ? R.string.divide_cancle : R.string.divide_do);
	}

	public void onParseFinshed(int curPage) {
		dividing = false;
		divided = true;
		// The callback may come before any show, when no views exist yet.
		if (seekBar != null) {
			updatePages(curPage);
			showDivideState();
		}
	}

	public void onUpdateProgress(int cur, int total) {
		if (totalText != null) {
			// While dividing, the total field shows progress as cur/total; the next showPage puts
			// back "/ count".
			totalText.setText(cur + "/" + total);
		}
	}

	public void onDivideFailed() {
		dividing = false;
		if (divideBtn != null) {
			showDivideState();
			// The total field shows an error text in place of the count until the slider moves
			// again.
			totalText.setText(R.string.error_undefined);
		}
	}
}
