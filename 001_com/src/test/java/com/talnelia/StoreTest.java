/*
 * Drives BookStoreActivity under Robolectric against the server replacement, one store job per
 * test: sign-on from the learning app, paging and refresh, field searches, cover caching, a
 * refused borrow, and returning a shelf book. Helpers build the store with a given intent and
 * count rows without the list's header and footer. Others build whichever screen the store started
 * last and place a borrowed book's database row, book file and voucher by hand.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.founder.apabikit.ApabiKit;
import com.talnelia.bookstore.Book;
import com.talnelia.bookstore.BookOpenActivity;
import com.talnelia.bookstore.BookStoreAPI;
import com.talnelia.bookstore.BookStoreActivity;
import com.talnelia.bookstore.SearchActivity;
import com.talnelia.bookstore.XListView;
import com.talnelia.db.DBManager;
import com.talnelia.util.PathUtil;
import com.quavetor.talnelia.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;

/** The store's jobs from BookStoreActivity, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	private BookStoreActivity store;
	private XListView list;

	@Before
	public void setUp() throws Exception {
		TestServer.Start();
	}

	private void startStore(Intent intent) {
		store = Robolectric.buildActivity(BookStoreActivity.class, intent).setup().get();
		list = (XListView) store.findViewById(R.id.xListView);
	}

	/** Rows shown (the list's header and footer aside). */
	private static int rows(ListView l) {
		// For example, one book with a header and a footer gives getCount 3 and rows 1.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private static String title(ListView l, int row) {
		// Adapter position row + 1 skips the single header, so row 0 is the first book.
		return ((Book) l.getItemAtPosition(row + 1)).getName();
	}

	private Activity next() {
		// Fails the test if the store started nothing; otherwise builds that screen from the same
		// intent.
		Intent i = shadowOf(store).getNextStartedActivity();
		assertNotNull(i);
		return Robolectric.buildActivity(shadowOf(i).getIntentClass().asSubclass(Activity.class), i).setup().get();
	}

	/** A shelf book as a finished borrow leaves it: its row, book file and voucher. */
	private Book shelfBook(String id) throws Exception {
		// Writes a one-chapter book and its voucher into the book's directory, so the shelf can
		// show it and return it.
		String url = TestServer.Start().url();
		Book b = new Book();
		b.setId(id);
		b.setName("Shelf book " + id);
		b.setCoverUrl(url + "/book/cover/" + id);
		DBManager.getInstance(store).addBook(b);
		try (FileWriter w = new FileWriter(PathUtil.bookDir(id, id + ".cebx"))) {
			w.write("PLAINBOOK 1\nid: " + id + "\ntitle: Shelf book\n# One\ntext\n");
		}
		try (FileWriter w = new FileWriter(PathUtil.bookDir(id, id + ".cvx"))) {
			w.write("VOUCHER 1\nbook=" + id + "\ndevice=x\nreturn=" + url + "/book/return\n");
		}
		return b;
	}

	@Test
	public void startFromLearningAppKeepsSignOnAndShowsTextbooks() {
		// The three extras from the learning app end up as the query of the store's single sign-on
		// login URL.
		Intent intent = new Intent().putExtra("userId", "alice").putExtra("enc", "e1").putExtra("org", "apabi_usp");
		startStore(intent);
		assertTrue(ApabiKit.isLibraryLoad());
		assertTrue(BookStoreAPI.getSingleLogin().endsWith("/book/login?userId=alice&enc=e1&org=apabi_usp"));
		Await(() -> rows(list) > 0);
		// The first screen lists 15 textbooks, the first of them Basics of Algebra.
		assertEquals(15, rows(list));
		assertEquals("Basics of Algebra", title(list, 0));
	}

	@Test
	public void storeListPagesUntilTheEndAndRefreshes() {
		startStore(new Intent());
		store.findViewById(R.id.books_store).performClick();
		// The store tab pages by 20 out of 45: 20 rows, then 40, then 45 on the second footer tap.
		Await(() -> rows(list) == 20);
		// sort 1: newest first
		assertTrue(((Book) list.getItemAtPosition(1)).getPublishDate()
				.compareTo(((Book) list.getItemAtPosition(20)).getPublishDate()) >= 0);
		footer().performClick();
		Await(() -> rows(list) == 40);
		footer().performClick();
		Await(() -> rows(list) == 45);
		// paging end: the footer hides and asks for nothing more
		assertEquals(View.GONE, store.findViewById(R.id.xlistview_footer_content).getVisibility());
		footer().performClick();
		Await(() -> true);
		assertEquals(45, rows(list));
		// pull down at the top: back to the first page
		list.setSelection(0);
		Await(() -> list.getFirstVisiblePosition() <= 1);
		long t = SystemClock.uptimeMillis();
		// A drag from y 100 down to y 400 with the list at its top is a pull-down, which reloads
		// only the first 20.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 400, 0));
		Await(() -> rows(list) == 20);
		store.findViewById(R.id.books_tj).performClick();
		// The books_tj tab lists 9.
		Await(() -> rows(list) == 9);
	}

	/** The list's footer ("tap for more"), scrolled into view. */
	private View footer() {
		// Scrolling to the last position brings the footer into view, and the parent of its
		// content view is what takes the tap.
		list.setSelection(list.getCount() - 1);
		Await(() -> store.findViewById(R.id.xlistview_footer_content) != null);
		return (View) store.findViewById(R.id.xlistview_footer_content).getParent();
	}

	private SearchActivity search(String key, int field) {
		startStore(new Intent());
		store.findViewById(R.id.search).performClick();
		SearchActivity s = (SearchActivity) next();
		((EditText) s.findViewById(R.id.seach_key)).setText(key);
		s.findViewById(R.id.btn_title_popmenu).performClick();
		// The field menu opens as a popup window with five fields, and the item at the given
		// position picks the field searched.
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_popmenu);
		assertEquals(5, menu.getCount());
		shadowOf(menu).performItemClick(field);
		s.findViewById(R.id.search).performClick();
		return s;
	}

	@Test
	public void searchByTheChosenField() {
		// Field 2 searches authors, and all five results are by Mary Hill.
		SearchActivity s = search("mary hill", 2);
		final ListView l = (ListView) s.findViewById(R.id.xListView);
		Await(() -> l.getAdapter() != null && rows(l) > 0);
		assertEquals(5, rows(l));
		for (int i = 0; i < 5; i++) {
			assertEquals("Mary Hill", ((Book) l.getItemAtPosition(i + 1)).getAuther());
		}
		// abstract field: pull up adds page 2, pull down shows page 1 again
		s = search("students", 4);
		// Field 4 pages 20 at a time out of 45, so one load more gives 40.
		final ListView l2 = (ListView) s.findViewById(R.id.xListView);
		Await(() -> l2.getAdapter() != null && rows(l2) == 20);
		final String first = title(l2, 0);
		s.onLoadMore();
		Await(() -> rows(l2) == 40);
		// opening the field menu keeps the paging: the rest of the 45, not page 1 again
		s.findViewById(R.id.btn_title_popmenu).performClick();
		// Opening the field menu in between keeps the paging, so this load adds the last 5.
		// Refresh then returns to the first 20 with the same first title.
		s.onLoadMore();
		Await(() -> rows(l2) != 40);
		assertEquals(45, rows(l2));
		s.onRefresh();
		Await(() -> rows(l2) != 45);
		assertEquals(20, rows(l2));
		assertEquals(first, title(l2, 0));
	}

	@Test
	public void searchFieldDecidesAndEmptyResultSaysSo() {
		// "algebra" is in titles only: an author search finds nothing and says so
		SearchActivity s = search("algebra", 2);
		final ListView l = (ListView) s.findViewById(R.id.xListView);
		Await(() -> l.getAdapter() != null);
		// An empty result shows no rows and a toast.
		assertEquals(0, rows(l));
		assertEquals("暂时没有相关图书", ShadowToast.getTextOfLatestToast());
		// all fields, then title: three books; load more past the end adds none
		s = search("ALGEBRA", 1);
		final ListView l2 = (ListView) s.findViewById(R.id.xListView);
		// Field 1 matches ALGEBRA against three books, and loading more past the end adds none.
		Await(() -> l2.getAdapter() != null && rows(l2) == 3);
		s.onLoadMore();
		Await(() -> rows(l2) == 3);
	}

	@Test
	public void coversAreFetchedAndShelfCoversKeptOnDisk() throws Exception {
		startStore(new Intent());
		// Waits until the second child, the first book row after the header, shows a fetched cover
		// bitmap.
		Await(() -> rows(list) > 0 && list.getChildAt(1) != null
				&& ((BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.cover)).getDrawable()).getBitmap() != null);
		shelfBook("b0002");
		File jpg = PathUtil.bookDir("b0002", "b0002.jpg");
		// The shelf book's cover is not on disk until the shelf is shown, and showing it writes
		// b0002.jpg into the book's directory.
		assertFalse(jpg.exists());
		store.findViewById(R.id.bookshelf).performClick();
		Await(jpg::exists);
	}

	@Test
	public void borrowEndsAtTheRefusedLicence() throws Exception {
		// enc comes from TestServer.Enc for the same user as userId.
		Intent intent = new Intent().putExtra("userId", "alice")
				.putExtra("enc", TestServer.Enc("alice")).putExtra("org", "apabi_usp");
		startStore(intent);
		Await(() -> rows(list) > 0);
		shadowOf(list).performItemClick(1);
		BookOpenActivity open = (BookOpenActivity) next();
		assertEquals("Basics of Algebra", ((TextView) open.findViewById(R.id.bookname)).getText().toString());
		open.findViewById(R.id.borrow).performClick();
		final TextView tips = (TextView) open.findViewById(R.id.tips);
		// The licence is refused, so the tips line shows the voucher download error.
		Await(() -> tips.getText().toString().equals(open.getString(R.string.error_download_voucherfile)));
		String id = BookStoreActivity.curBook.getId();
		// Nothing of the failed borrow remains: no voucher, no book file, no shelf row. Borrow is
		// still offered instead of open.
		assertFalse(PathUtil.bookDir(id, id + ".cvx").exists());
		assertFalse(PathUtil.bookDir(id, id + ".cebx").exists());
		assertTrue(DBManager.getInstance(open).getBooks().isEmpty());
		assertEquals(View.VISIBLE, open.findViewById(R.id.borrow).getVisibility());
		assertEquals(View.GONE, open.findViewById(R.id.open).getVisibility());
	}

	@Test
	public void shelfShowsBorrowedBooksAndReturnsThem() throws Exception {
		startStore(new Intent());
		Book b = shelfBook("b0003");
		store.findViewById(R.id.bookshelf).performClick();
		Await(() -> rows(list) == 1);
		assertEquals("Shelf book b0003", title(list, 0));
		store.findViewById(R.id.edit_book).performClick();
		// Lets the main looper run so the rows redraw in edit mode before the delete control is
		// checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View del = list.getChildAt(1).findViewById(R.id.del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the return removes the row, the voucher, the database entry and the book
		// file.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await(() -> rows(list) == 0 && !PathUtil.bookDir("b0003", "b0003.cvx").exists());
		assertTrue(DBManager.getInstance(store).getBooks().isEmpty());
		assertFalse(PathUtil.bookDir(b.getId(), b.getId() + ".cebx").exists());
	}
}
