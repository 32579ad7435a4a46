/*
 * Drives the reading screen under Robolectric, each test starting from the book store. open writes
 * the sample book's file and voucher where a finished borrow leaves them, adds the book to the
 * shelf database, taps it, and builds ReadingActivity from the intent the store started. Screens
 * the reader starts for a result are built with screen, and their results are fed back with back.
 * Each test therefore checks both the screen and what the reader does with its result.
 */
package com.talnelia;

import static com.talnelia.TestServer.Await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.founder.apabikit.ApabiKitScene;
import com.founder.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.founder.apabikit.def.PositionData;
import com.talnelia.bookstore.Book;
import com.talnelia.bookstore.BookStoreActivity;
import com.talnelia.db.DBManager;
import com.talnelia.reading.ReadingActivity;
import com.talnelia.util.PathUtil;
import com.talnelia.view.catalog.CatalogActivity;
import com.quavetor.talnelia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.URL;

/**
 * The reader's jobs, each from the shelf: the book's file and voucher are placed as a finished
 * borrow leaves them (the licence server refuses every borrow).
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	private BookStoreActivity store;
	private ReadingActivity reading;
	private ApabiKitScene scene;

	@Before
	public void setUp() throws Exception {
		// Started before the store is built, so the store's first requests have a server to reach.
		TestServer.Start();
		store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
	}

	/** Puts b0001 on the shelf (voucher too unless told) and opens it from there. */
	private void open(boolean voucher) throws Exception {
		// The server's address builds the book download, the voucher's return address and the
		// cover URL.
		String url = TestServer.Start().url();
		try (InputStream in = new URL(url + "/book/file/b0001").openStream();
				FileOutputStream out = new FileOutputStream(PathUtil.bookDir("b0001", "b0001.cebx"))) {
			in.transferTo(out);
		}
		if (voucher) {
			// The voucher names the book, a device and the return address. Without it the reader
			// finishes, as withoutItsVoucherTheBookDoesNotOpen checks.
			try (FileWriter w = new FileWriter(PathUtil.bookDir("b0001", "b0001.cvx"))) {
				w.write("VOUCHER 1\nbook=b0001\ndevice=x\nreturn=" + url + "/book/return\n");
			}
		}
		Book b = new Book();
		b.setId("b0001");
		b.setName("Basics of Algebra");
		b.setCoverUrl(url + "/book/cover/b0001");
		DBManager.getInstance(store).addBook(b);
		store.findViewById(R.id.bookshelf).performClick();
		final ListView list = (ListView) store.findViewById(R.id.xListView);
		// Three entries counting the list's header and footer, so the one shelf book sits at
		// position 1.
		Await(() -> list.getCount() == 3);
		shadowOf(list).performItemClick(1);
		Intent i = shadowOf(store).getNextStartedActivity();
		assertEquals("b0001", i.getStringExtra("bookid"));
		reading = Robolectric.buildActivity(ReadingActivity.class, i).setup().get();
		if (voucher) {
			// Only with a voucher is there a scene and page view to wait for.
			Await(() -> reading.getScene() != null && reading.getScene().getPageView() != null);
			scene = reading.getScene();
		}
	}

	private String page() {
		return scene.getPageView().getText().toString();
	}

	private void click(int id) {
		reading.findViewById(id).performClick();
		Await(() -> true);
	}

	/** Opens the screen the reader started for a result and returns it with its request code. */
	private Activity screen(int request) {
		ShadowActivity.IntentForResult r = shadowOf(reading).getNextStartedActivityForResult();
		assertEquals(request, r.requestCode);
		// Built from the very intent the reader passed, so the screen sees exactly the extras the
		// reader sent.
		return Robolectric.buildActivity(shadowOf(r.intent).getIntentClass().asSubclass(Activity.class), r.intent).setup()
				.get();
	}

	/** Hands a finished screen's result back to the reader. */
	private void back(Activity screen, int request) {
		assertTrue(screen.isFinishing());
		// A fresh intent naming the same screen class, so Robolectric can pair the result with the
		// request the reader made for that class.
		Intent started = new Intent(reading, screen.getClass());
		shadowOf(reading).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Await(() -> true);
	}

	@Test
	public void opensFromTheShelfTogglesTheMenuAndLeaves() throws Exception {
		open(true);
		assertTrue(page().startsWith("# Chapter 1: What Algebra is about"));
		assertEquals("Basics of Algebra", ((TextView) reading.findViewById(R.id.booktitleview)).getText().toString());
		View menu = reading.findViewById(R.id.menupage);
		// The menu key shows the menu, and each tap on the page then flips it: hidden, then shown
		// again.
		reading.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals(View.VISIBLE, menu.getVisibility());
		scene.getPageView().performClick();
		assertEquals(View.GONE, menu.getVisibility());
		scene.getPageView().performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		click(R.id.leftback);
		assertTrue(reading.isFinishing());
	}

	@Test
	public void withoutItsVoucherTheBookDoesNotOpen() throws Exception {
		open(false);
		Await(() -> reading.isFinishing());
	}

	@Test
	public void catalogLevelsDownAndUpAndJumps() throws Exception {
		open(true);
		click(R.id.catalogbutton);
		// 102 is the catalog's request code, and its top level has three entries.
		Activity cat = screen(102);
		ListView list = (ListView) cat.findViewById(R.id.view_catalog_list);
		assertEquals(3, list.getCount());
		list.getChildAt(0).findViewById(R.id.catalog_btn_expand).performClick();
		// Expanding the first entry replaces the list with its one child. Back then climbs a level
		// instead of closing the screen.
		Await(() -> list.getCount() == 1 && list.getChildAt(0) != null);
		assertEquals("1.1 First ideas", ((TextView) list.getChildAt(0).findViewById(R.id.catalog_title)).getText().toString());
		cat.findViewById(R.id.button_back).performClick();
		Await(() -> list.getCount() == 3 && list.getChildAt(1) != null);
		assertFalse(cat.isFinishing());
		list.getChildAt(1).performClick();
		// Tapping the second top entry closes the catalog, and its result moves the reader to page
		// 3, where chapter 2 begins.
		back(cat, 102);
		assertEquals(3, scene.getCurPageNo());
		assertTrue(page().startsWith("# Chapter 2"));
	}

	@Test
	public void bookmarkRoundTrip() throws Exception {
		open(true);
		// Marks page 4, closes the list without a result, moves to page 1 and opens the list
		// again. The saved file brings back the one bookmark, and tapping it returns the reader to
		// page 4.
		scene.gotoPage(new PositionData(4));
		click(R.id.book_mark);
		Activity marks = screen(100);
		marks.findViewById(R.id.btn_bookmarks_addmark).performClick();
		marks.finish();
		scene.gotoPage(new PositionData(1));
		click(R.id.book_mark);
		marks = screen(100);
		ListView list = (ListView) marks.findViewById(R.id.view_bookmarks_list);
		assertEquals(1, list.getCount());
		shadowOf(list).performItemClick(0);
		back(marks, 100);
		assertEquals(4, scene.getCurPageNo());
	}

	@Test
	public void selectionCopyHighlightNoteAndTheirList() throws Exception {
		open(true);
		View popup = reading.findViewById(R.id.layout_view_text_selector_pop_menu);
		// A long press selects a sentence and shows the normal menu, and copy puts that sentence
		// on the clipboard.
		scene.getPageView().performLongClick();
		assertEquals(View.VISIBLE, popup.getVisibility());
		popup.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_copy).performClick();
		ClipboardManager cm = (ClipboardManager) reading.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("The study of algebra begins with simple questions.", cm.getPrimaryClip().getItemAt(0).getText());
		scene.getPageView().performLongClick();
		popup.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_annotation).performClick();
		// a highlight selected again offers the edit menu
		scene.getPageView().performLongClick();
		assertEquals(View.VISIBLE, popup.findViewById(R.id.reader_reading_mode_txt_selector_button_delete_annotation)
				.getVisibility());
		scene.gotoPage(new PositionData(3));
		// On page 3 a note is made: its editor opens with request 121, gets its text, and closes
		// with done.
		scene.getPageView().performLongClick();
		popup.findViewById(R.id.reader_reading_mode_txt_selector_normal_button_note).performClick();
		Activity note = screen(121);
		((EditText) note.findViewById(R.id.note_content_text_view)).setText("check this");
		note.findViewById(R.id.btn_done).performClick();
		back(note, 121);
		scene.gotoPage(new PositionData(1));
		click(R.id.annotbutton);
		Activity notes = screen(125);
		ListView list = (ListView) notes.findViewById(R.id.listView);
		// Two entries in page order: the page 1 highlight first, then the page 3 note, so tapping
		// position 1 brings the reader to page 3.
		assertEquals(2, list.getCount());
		assertEquals("check this", ((TextView) list.getChildAt(1).findViewById(R.id.note_content_text_view)).getText().toString());
		shadowOf(list).performItemClick(1);
		back(notes, 125);
		assertEquals(3, scene.getCurPageNo());
	}

	@Test
	public void gotoPageWithDivideAndCancel() throws Exception {
		open(true);
		click(R.id.gotopage);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The fixed layout has five pages.
		assertEquals("/ 5", ((TextView) d.findViewById(R.id.total_page_content)).getText().toString());
		((SeekBar) d.findViewById(R.id.gotopage_seekbar)).setProgress(3);
		// Seek bar progress 3 names section 2.2, and Go lands on page 4, one past the progress.
		assertEquals("2.2 Practice", ((TextView) d.findViewById(R.id.current_chapter_content)).getText().toString());
		d.findViewById(R.id.btn_goto_page).performClick();
		assertEquals(4, scene.getCurPageNo());
		// In reflow, divide splits the book into more than five pages. The shown total follows,
		// and the same button turns into cancel.
		click(R.id.btn_layout_switch_to_reflow);
		click(R.id.gotopage);
		final AlertDialog d2 = ShadowAlertDialog.getLatestAlertDialog();
		d2.findViewById(R.id.divide_page).performClick();
		Await(() -> scene.getPageCount() > 5);
		final int pages = scene.getPageCount();
		Await(() -> ((TextView) d2.findViewById(R.id.total_page_content)).getText().toString().equals("/ " + pages));
		assertEquals(reading.getString(R.string.divide_cancle), ((Button) d2.findViewById(R.id.divide_page)).getText().toString());
		// Cancelling brings the count back to five, and the top bar shows the current page out of
		// 5.
		d2.findViewById(R.id.divide_page).performClick();
		Await(() -> true);
		assertEquals(5, scene.getPageCount());
		assertEquals(scene.getCurPageNo() + "/5", ((TextView) reading.findViewById(R.id.top_percent)).getText().toString());
		// after the cancel, Go stays on the page read
		final int page = scene.getCurPageNo();
		// Go right after the cancel leaves the current page unchanged.
		d2.findViewById(R.id.btn_goto_page).performClick();
		assertEquals(page, scene.getCurPageNo());
	}

	@Test
	public void layoutsThemeAndCrop() throws Exception {
		open(true);
		// crop the fixed page's margins and back
		assertEquals(20, scene.getPageView().getPaddingLeft());
		// Cropping drops the page view's left padding from 20 to 0 and gives the button a top
		// icon, the second of its compound drawables. A second tap restores 20.
		click(R.id.showcontentboxbutton);
		assertEquals(0, scene.getPageView().getPaddingLeft());
		assertNotNull(((Button) reading.findViewById(R.id.showcontentboxbutton)).getCompoundDrawables()[1]);
		click(R.id.showcontentboxbutton);
		assertEquals(20, scene.getPageView().getPaddingLeft());
		// to reflow; only reflow's buttons show
		assertEquals(View.GONE, reading.findViewById(R.id.themebutton).getVisibility());
		// The theme button is hidden in the fixed layout. Switching to reflow shows the
		// switch-back button and hides crop.
		click(R.id.btn_layout_switch_to_reflow);
		assertEquals(APABIKIT_DOC_STRATEGY.DOC_REFLOW, scene.isFixedType());
		assertEquals(View.VISIBLE, reading.findViewById(R.id.btn_layout_switch_to_fixed).getVisibility());
		assertEquals(View.GONE, reading.findViewById(R.id.showcontentboxbutton).getVisibility());
		// the theme chosen is shown and checked next time
		click(R.id.themebutton);
		// The dialog starts on the default theme. Picking night colours the page background, and
		// night is the checked choice when the dialog opens again.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((RadioButton) d.findViewById(R.id.reader_settings_reflow_theme_default)).isChecked());
		d.findViewById(R.id.reader_settings_reflow_theme_night).performClick();
		Await(() -> true);
		assertEquals(reading.getColor(R.color.reader_settings_theme_background_night),
				((ColorDrawable) scene.getPageView().getBackground()).getColor());
		click(R.id.themebutton);
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(((RadioButton) d.findViewById(R.id.reader_settings_reflow_theme_night)).isChecked());
		// Default is picked again before switching back to the fixed layout.
		d.findViewById(R.id.reader_settings_reflow_theme_default).performClick();
		click(R.id.btn_layout_switch_to_fixed);
		assertEquals(APABIKIT_DOC_STRATEGY.DOC_FIXED, scene.isFixedType());
	}

	@Test
	public void searchInTheBookFollowsTheResults() throws Exception {
		open(true);
		// Search shows the bar, and a keyword with no hits leaves both previous and next disabled.
		click(R.id.book_search);
		View bar = reading.findViewById(R.id.common_relative_layout_search);
		Button prev = (Button) reading.findViewById(R.id.sub_btn_common_previous);
		Button next = (Button) reading.findViewById(R.id.sub_btn_common_next);
		assertEquals(View.VISIBLE, bar.getVisibility());
		((EditText) reading.findViewById(R.id.common_search_content)).setText("zebra");
		click(R.id.sub_btn_common_search);
		assertFalse(prev.isEnabled() || next.isEnabled());
		// "chapter": twice on page 1, on page 3 and on page 5
		((EditText) reading.findViewById(R.id.common_search_content)).setText("chapter");
		// For "chapter" the first hit is current after the search. Next twice passes the second
		// hit on page 1 and reaches page 3. Next again reaches page 5, the last hit, where next
		// turns off.
		click(R.id.sub_btn_common_search);
		assertFalse(prev.isEnabled());
		assertTrue(next.isEnabled());
		next.performClick();
		next.performClick();
		assertEquals(3, scene.getCurPageNo());
		assertTrue(prev.isEnabled() && next.isEnabled());
		next.performClick();
		assertEquals(5, scene.getCurPageNo());
		assertTrue(prev.isEnabled() && !next.isEnabled());
		prev.performClick();
		assertEquals(3, scene.getCurPageNo());
		// A tap on the page hides the search bar.
		scene.getPageView().performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void catalogExtractionAndClear() throws Exception {
		open(true);
		// Built directly with the extraction extras. With HasExtract the list starts empty. The
		// operate button extracts three entries, hides the loading indicator and becomes clear;
		// clearing empties the list and turns the button back to extract.
		Intent i = new Intent(reading, CatalogActivity.class).putExtra("HasExtract", true).putExtra("FileType", 1);
		Activity cat = Robolectric.buildActivity(CatalogActivity.class, i).setup().get();
		Button op = (Button) cat.findViewById(R.id.btn_operate_catalog);
		final ListView list = (ListView) cat.findViewById(R.id.view_catalog_list);
		assertEquals(0, list.getCount());
		op.performClick();
		Await(() -> list.getCount() == 3 && cat.findViewById(R.id.loading_indicator).getVisibility() == View.GONE);
		assertEquals(cat.getString(R.string.clear_catalog), op.getText().toString());
		op.performClick();
		assertEquals(0, list.getCount());
		assertEquals(cat.getString(R.string.extract_catalog), op.getText().toString());
	}
}
