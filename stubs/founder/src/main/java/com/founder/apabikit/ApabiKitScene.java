/*
 * Stand-in for the reader and DRM SDK's reader scene (plain stand-in: it shows a book's text in a TextView).
 * Its book format ("plain book", kept in the ".cebx" file) is UTF-8 text:
 *   PLAINBOOK 1            first line
 *   id: b0001              the book's id, which its voucher (see juscenter.DRMProcessorAssistant) must name
 *   title: Some title
 *   # Chapter              a heading: '#' for level 1, '##' for level 2 ... (the table of contents)
 *   any other line         text
 *   ----                   ends a page of the fixed layout
 * The reflow layout rewraps the text to REFLOW_WIDTH characters a line and REFLOW_LINES lines a page once
 * the book is divided (dividePage); until then a reflow page is a fixed page. A tap on the left or right
 * third turns the page, a tap in the middle shows or hides the host's menu (or closes the search bar), a
 * long press selects the line pressed. Notes and highlights are kept beside the book in "<book>.data".
 */
package com.founder.apabikit;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.founder.apabikit.def.APABIKIT_DOC_OPEN_RETURN;
import com.founder.apabikit.def.APABIKIT_DOC_STRATEGY;
import com.founder.apabikit.def.APABIKIT_DOC_TYPE;
import com.founder.apabikit.def.APABIKIT_SEARCH_RESULT;
import com.founder.apabikit.def.BaseData;
import com.founder.apabikit.def.CatalogCallback;
import com.founder.apabikit.def.CatalogData;
import com.founder.apabikit.def.DividePageUpdater;
import com.founder.apabikit.def.FileHistoryInfo;
import com.founder.apabikit.def.Note;
import com.founder.apabikit.def.PositionData;
import com.founder.apabikit.def.SearchCallback;
import com.founder.apabikit.def.SelectionCallback;
import com.founder.apabikit.domain.BookmarkRecord;
import com.founder.apabikit.domain.settings.SettingsInfo;
import com.founder.apabikit.juscenter.DRMProcessorAssistant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApabiKitScene {
	public static final int REFLOW_WIDTH = 30;
	public static final int REFLOW_LINES = 4;
	/** Keys of getReadingData. */
	public static final int READING_DATA_HIGHLIGHT = 0;
	public static final int READING_DATA_NOTE = 1;

	private final Context context;
	private final LinearLayout container;
	private final Handler main = new Handler(Looper.getMainLooper());
	private String path;
	private String title = "";
	/** Fixed pages, each a list of lines. */
	private final List<List<String>> pages = new ArrayList<List<String>>();
	/** Reflow pages once divided: each its lines and the fixed page it starts in. */
	private List<List<String>> reflow;
	private List<Integer> reflowStart;
	private boolean fixed = true;
	private int cur = 1;
	private FileHistoryInfo history = new FileHistoryInfo();
	private ApabiKitSettings settings = new ApabiKitSettings();
	private int background = Color.WHITE;
	private int textSize = 18;
	private CatalogData catalog;
	private volatile boolean catalogCancelled, divideCancelled;
	private ArrayList<BaseData> data = new ArrayList<BaseData>();
	private SelectionCallback selection;
	private SearchCallback search;
	private DividePageUpdater divider;
	private TextView view;
	private float touchX = -1, touchY = -1;
	private BaseData selected;
	private final List<int[]> hits = new ArrayList<int[]>();
	private int hit = -1;
	private String key;

	private ApabiKitScene(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
	}

	public static ApabiKitScene create(Context context, LinearLayout container, APABIKIT_DOC_TYPE type) {
		return container == null ? null : new ApabiKitScene(context, container);
	}

	public void setSelectionCallBack(SelectionCallback callback) {
		selection = callback;
	}

	public void setSearchCallback(SearchCallback callback) {
		search = callback;
	}

	public void setDividePageUIUpdater(DividePageUpdater updater) {
		divider = updater;
	}

	public void waitReadingDataSaving() {
	}

	/** Opens a plain book whose voucher names it. */
	public APABIKIT_DOC_OPEN_RETURN open(String file, String cvxPath, APABIKIT_DOC_TYPE type) {
		Map<String, String> voucher = DRMProcessorAssistant.readVoucher(cvxPath);
		List<String> lines;
		try {
			lines = Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		}
		if (voucher == null || lines.isEmpty() || !lines.get(0).trim().equals("PLAINBOOK 1")) {
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		}
		String id = null;
		List<String> page = new ArrayList<String>();
		for (String line : lines.subList(1, lines.size())) {
			if (line.startsWith("id:")) id = line.substring(3).trim();
			else if (line.startsWith("title:")) title = line.substring(6).trim();
			else if (line.trim().equals("----")) {
				pages.add(page);
				page = new ArrayList<String>();
			} else page.add(line);
		}
		if (!page.isEmpty()) pages.add(page);
		if (id == null || !id.equals(voucher.get("book")) || pages.isEmpty()) {
			pages.clear();
			return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
		}
		path = file;
		return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_SUCCESSFUL;
	}

	public APABIKIT_DOC_OPEN_RETURN openSecurity(String file, String pwd, APABIKIT_DOC_TYPE type) {
		return APABIKIT_DOC_OPEN_RETURN.APABIKIT_DOC_OPEN_RETURN_FAILED;
	}

	public void setHistoryRecord(FileHistoryInfo info) {
		history = info;
	}

	public FileHistoryInfo getHistoryRecord() {
		return history;
	}

	public boolean initReaderData() {
		return path != null;
	}

	/** Reads the notes and highlights kept beside the book. */
	@SuppressWarnings("unchecked")
	public void loadFromFile() {
		File f = new File(path + ".data");
		if (!f.exists()) return;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
			data = (ArrayList<BaseData>) in.readObject();
		} catch (Exception e) {
			data = new ArrayList<BaseData>();
		}
	}

	private void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path + ".data"))) {
			out.writeObject(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static int level(String line) {
		int n = 0;
		while (n < line.length() && line.charAt(n) == '#') n++;
		return n;
	}

	private CatalogData buildCatalog(boolean watch, CatalogCallback cb) {
		CatalogData root = new CatalogData(null, title, 0);
		List<CatalogData> open = new ArrayList<CatalogData>();
		open.add(root);
		for (int p = 0; p < pages.size(); p++) {
			if (watch && catalogCancelled) return null;
			for (String line : pages.get(p)) {
				int lv = level(line);
				if (lv == 0) continue;
				while (open.size() > lv) open.remove(open.size() - 1);
				while (open.size() < lv) open.add(open.get(open.size() - 1));
				open.add(new CatalogData(open.get(lv - 1), line.substring(lv).trim(), p + 1));
			}
			if (cb != null) {
				final float f = (p + 1f) / pages.size();
				main.post(() -> cb.onUpdate(f));
			}
		}
		return root;
	}

	public void startCatalogTask() {
		catalog = buildCatalog(false, null);
	}

	/** Extracts the catalog on a worker thread, reporting to cb on the main thread. */
	public void startCatalogTask(final CatalogCallback cb) {
		catalogCancelled = false;
		cb.onCatalogStart();
		new Thread(() -> {
			final CatalogData root = buildCatalog(true, cb);
			main.post(() -> {
				if (root != null) {
					catalog = root;
					cb.onCatalogResult(root);
				}
				cb.onCatalogEnd();
			});
		}).start();
	}

	public void cancleCatalogTask() {
		catalogCancelled = true;
	}

	public CatalogData getCatalog() {
		return catalog;
	}

	public void updateSetting(ApabiKitSettings settings) {
		this.settings = settings;
		refreshView();
	}

	public String getFileTitle() {
		return title;
	}

	public CharSequence getCaptionForShowing() {
		return title + " - " + getChapterTitle(new PositionData(fixedPage()));
	}

	/** Builds the page view in the container (main thread). */
	public void initAndRefreshView() {
		view = new TextView(context);
		view.setOnTouchListener((v, e) -> {
			if (e.getAction() == MotionEvent.ACTION_DOWN) {
				touchX = e.getX();
				touchY = e.getY();
			}
			return false;
		});
		view.setOnClickListener(v -> onTap());
		view.setOnLongClickListener(v -> {
			selectLine();
			return true;
		});
		container.removeAllViews();
		container.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		updateTheme();
		refreshView();
	}

	/** The page view (for the host's tests and tools). */
	public TextView getPageView() {
		return view;
	}

	private void onTap() {
		int w = view.getWidth();
		if (search != null && search.isSearchShowing()) search.showSearch(false);
		else if (touchX >= 0 && w > 0 && touchX < w / 3f) turn(-1);
		else if (touchX >= 0 && w > 0 && touchX > w * 2 / 3f) turn(1);
		else if (selection != null && selection.isMenuShowing()) selection.hideMenuAndTime();
		else if (selection != null) selection.showMenuAndTime();
		touchX = -1;
	}

	private void turn(int delta) {
		int to = cur + delta;
		if (to >= 1 && to <= getPageCount()) {
			cur = to;
			refreshView();
			if (selection != null) selection.onTurnPage();
		}
	}

	private List<String> lines(int pageNo) {
		return fixed || reflow == null ? pages.get(pageNo - 1) : reflow.get(pageNo - 1);
	}

	public void refreshView() {
		if (view == null) return;
		SpannableStringBuilder sb = new SpannableStringBuilder();
		int fp = fixedPage();
		List<String> ls = lines(cur);
		for (int i = 0; i < ls.size(); i++) {
			String line = ls.get(i);
			int start = sb.length();
			sb.append(line).append('\n');
			for (BaseData d : data) {
				if (d.page == fp && line.length() > 0 && line.contains(d.text)) {
					int at = start + line.indexOf(d.text);
					int color = d instanceof Note ? 0xFFFFD54F : 0xFF90CAF9;
					sb.setSpan(new BackgroundColorSpan(color), at, at + d.text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			if (hit >= 0 && hits.get(hit)[0] == cur && hits.get(hit)[1] == i) {
				int at = start + line.toLowerCase().indexOf(key.toLowerCase());
				sb.setSpan(new BackgroundColorSpan(0xFFFF8A65), at, at + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		view.setText(sb);
		int m = history.isContentBox && fixed ? 0 : 1;
		view.setPadding(settings.left * m, settings.top * m, settings.right * m, settings.bottom * m);
		view.setTextSize(textSize);
	}

	/** Applies the common settings' theme: the reflow background; a fixed page stays white. */
	public void updateTheme() {
		switchThemeBackground(SettingsInfo.getInstance().getCommonSettings().getTheme());
	}

	/** The reflow background; the text turns light on a dark one. */
	public void switchThemeBackground(int argb) {
		background = argb;
		int bg = fixed ? Color.WHITE : argb;
		if (view != null) {
			view.setBackgroundColor(bg);
			boolean dark = Color.red(bg) * 299 + Color.green(bg) * 587 + Color.blue(bg) * 114 < 128000;
			view.setTextColor(dark ? Color.LTGRAY : Color.BLACK);
		}
	}

	public void switchTurnPageAnimation() {
	}

	public int getPageCount() {
		return fixed || reflow == null ? pages.size() : reflow.size();
	}

	public int getCurPageNo() {
		return cur;
	}

	public float getPercent() {
		return (float) cur / getPageCount();
	}

	/** The fixed page that the current page shows (or starts in). */
	private int fixedPage() {
		return fixed || reflow == null ? cur : reflowStart.get(cur - 1);
	}

	private int toFixed(PositionData p) {
		return p.indexIsFixedIndex || fixed || reflow == null ? p.index : reflowStart.get(p.index - 1);
	}

	private int fromFixed(int fp) {
		if (fixed || reflow == null) return fp;
		for (int i = 0; i < reflowStart.size(); i++) {
			if (reflowStart.get(i) >= fp) return i + 1;
		}
		return reflow.size();
	}

	public String getChapterTitle(PositionData p) {
		int fp = toFixed(p);
		String found = "";
		for (int i = 0; i < fp && i < pages.size(); i++) {
			for (String line : pages.get(i)) {
				if (level(line) > 0) found = line.substring(level(line)).trim();
			}
		}
		return found;
	}

	/** Goes to a position (page number), a bookmark, a note or a highlight. */
	public void gotoPage(BaseData dest) {
		int fp = dest instanceof PositionData ? toFixed((PositionData) dest) : dest.page;
		int to = dest instanceof PositionData && !((PositionData) dest).indexIsFixedIndex ? ((PositionData) dest).index
				: fromFixed(fp);
		if (to >= 1 && to <= getPageCount()) {
			cur = to;
			refreshView();
		}
	}

	public BookmarkRecord createBookMarkInfo() {
		BookmarkRecord r = new BookmarkRecord();
		r.path = path;
		r.page = fixedPage();
		r.title = getChapterTitle(new PositionData(r.page));
		r.text = firstText(lines(cur));
		r.time = System.currentTimeMillis();
		return r;
	}

	private static String firstText(List<String> ls) {
		for (String l : ls) {
			if (l.trim().length() > 0 && level(l) == 0) return l.trim();
		}
		return "";
	}

	public APABIKIT_DOC_STRATEGY isFixedType() {
		return fixed ? APABIKIT_DOC_STRATEGY.DOC_FIXED : APABIKIT_DOC_STRATEGY.DOC_REFLOW;
	}

	public boolean hasReflowInfo() {
		return !pages.isEmpty();
	}

	/** Switches between the fixed and the reflow layout, staying at the same place. */
	public void switchFlow() {
		int fp = fixedPage();
		fixed = !fixed;
		cur = fromFixed(fp);
		updateTheme();
		refreshView();
	}

	public void onZoomIn() {
		textSize += 2;
		refreshView();
	}

	public void onZoomOut() {
		textSize = Math.max(8, textSize - 2);
		refreshView();
	}

	/** Crops the fixed page's margins, or restores them. */
	public void showContenBox() {
		history.isContentBox = !history.isContentBox;
		refreshView();
	}

	public int getViewDegree() {
		return textSize;
	}

	/** Divides the book into reflow pages on a worker thread, reporting to the updater. */
	public void dividePage(boolean show) {
		if (fixed) {
			if (divider != null) divider.onDivideFalied();
			return;
		}
		divideCancelled = false;
		if (divider != null) divider.onDivideStart();
		new Thread(() -> {
			final List<List<String>> out = new ArrayList<List<String>>();
			final List<Integer> starts = new ArrayList<Integer>();
			List<String> page = new ArrayList<String>();
			for (int p = 0; p < pages.size(); p++) {
				if (divideCancelled) return;
				for (String line : pages.get(p)) {
					for (String part : wrap(line)) {
						if (page.isEmpty()) starts.add(p + 1);
						page.add(part);
						if (page.size() == REFLOW_LINES) {
							out.add(page);
							page = new ArrayList<String>();
						}
					}
				}
				final int done = p + 1;
				main.post(() -> {
					if (divider != null && !divideCancelled) divider.updateProgress(done, pages.size());
				});
			}
			if (!page.isEmpty()) out.add(page);
			main.post(() -> {
				if (divideCancelled || fixed) return;
				int fp = fixedPage();
				reflow = out;
				reflowStart = starts;
				cur = fromFixed(fp);
				refreshView();
				if (divider != null) divider.updatePageNums(out.size());
			});
		}).start();
	}

	private static List<String> wrap(String line) {
		List<String> parts = new ArrayList<String>();
		String rest = line;
		while (rest.length() > REFLOW_WIDTH) {
			int cut = rest.lastIndexOf(' ', REFLOW_WIDTH);
			if (cut <= 0) cut = REFLOW_WIDTH;
			parts.add(rest.substring(0, cut));
			rest = rest.substring(cut).trim();
		}
		parts.add(rest);
		return parts;
	}

	/** Stops a running division, or drops the one made: reflow pages are fixed pages again. */
	public void cancleDividePage() {
		divideCancelled = true;
		if (reflow != null) {
			int fp = fixedPage();
			reflow = null;
			reflowStart = null;
			cur = fp;
			refreshView();
		}
		if (divider != null) divider.onCancle();
	}

	// Search in the book: every line holding the key, in order; hits are {page, line} of the current layout.

	public boolean startSearchInBook(String key) {
		closeSearch();
		if (key == null || key.trim().length() == 0) return false;
		this.key = key.trim();
		for (int p = 1; p <= getPageCount(); p++) {
			List<String> ls = lines(p);
			for (int i = 0; i < ls.size(); i++) {
				if (ls.get(i).toLowerCase().contains(this.key.toLowerCase())) hits.add(new int[] { p, i });
			}
		}
		if (hits.isEmpty()) {
			report();
			return false;
		}
		hit = 0;
		while (hit < hits.size() - 1 && hits.get(hit)[0] < cur) hit++;
		showHit();
		return true;
	}

	private void showHit() {
		cur = hits.get(hit)[0];
		refreshView();
		report();
	}

	private void report() {
		if (search == null) return;
		boolean prev = hit > 0, next = hit >= 0 && hit < hits.size() - 1;
		search.onSearchResult(prev ? (next ? APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_HAVENEXT
				: APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_HAVEPRE_NONEXT)
				: (next ? APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_HAVENEXT
						: APABIKIT_SEARCH_RESULT.APABIKIT_SEARCH_RESULT_NOPRE_NONEXT));
	}

	public void searchNext() {
		if (hit >= 0 && hit < hits.size() - 1) {
			hit++;
			showHit();
		}
	}

	public void searchPrevious() {
		if (hit > 0) {
			hit--;
			showHit();
		}
	}

	public void closeSearch() {
		hits.clear();
		hit = -1;
		refreshView();
	}

	// Text selection, highlights and notes.

	private void selectLine() {
		List<String> ls = lines(cur);
		Layout layout = view.getLayout();
		int i = -1, line = -1;
		if (touchY >= 0 && layout != null) {
			// the screen line under the touch, and the page's text line that holds it (a text line may wrap)
			line = layout.getLineForVertical((int) touchY - view.getPaddingTop());
			i = view.getText().toString().substring(0, layout.getLineStart(line)).split("\n", -1).length - 1;
		}
		boolean touched = i >= 0 && i < ls.size() && ls.get(i).trim().length() > 0;
		String text = touched ? ls.get(i).trim() : firstText(ls);
		touchY = -1;
		if (text.length() == 0) {
			if (selection != null) selection.popupMenuOnNothingSelected();
			return;
		}
		selected = findData(text);
		if (selected == null) {
			selected = new BaseData();
			selected.page = fixedPage();
			selected.text = text;
		}
		if (selection != null) {
			if (!touched && layout != null) line = layout.getLineForOffset(view.getText().toString().indexOf(text));
			int top = view.getPaddingTop() + (line < 0 ? 0 : layout.getLineTop(line));
			int bottom = line < 0 ? top + view.getLineHeight() : view.getPaddingTop() + layout.getLineBottom(line);
			selection.setMenuPosition(new Rect(0, top, view.getWidth(), bottom));
			if (data.contains(selected)) selection.popupMenuForAnnotationEdit();
			else selection.popupMenuOnTextSelected(true);
		}
	}

	private BaseData findData(String text) {
		for (BaseData d : data) {
			if (d.page == fixedPage() && text.contains(d.text)) return d;
		}
		return null;
	}

	/** Whether the open book takes highlights and notes (every plain book does). */
	public boolean getIsAnnotation() {
		return path != null;
	}

	public String getSelectedText() {
		return selected == null ? null : selected.text;
	}

	public void clearTextSelector() {
		selected = null;
	}

	/** Highlights the selection. */
	public void highlightSelection() {
		if (selected != null && !data.contains(selected)) {
			selected.time = System.currentTimeMillis();
			data.add(selected);
			save();
			refreshView();
		}
		selected = null;
	}

	/** Removes the selected highlight or note. */
	public void deleteSelectedAnnotation() {
		if (selected != null && data.remove(selected)) {
			save();
			refreshView();
		}
		selected = null;
	}

	/** A note for the selection (the selected note itself when it is one), not yet kept. */
	public Note createNote() {
		if (selected instanceof Note) return (Note) selected;
		Note n = new Note();
		if (selected != null) {
			n.page = selected.page;
			n.text = selected.text;
		}
		n.id = System.nanoTime();
		return n;
	}

	/** Keeps a note, new or changed (matched by id). */
	public void updateNote(Note note) {
		deleteNote(note);
		note.time = System.currentTimeMillis();
		data.add(note);
		save();
		selected = null;
	}

	public void deleteNote(Note note) {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i) instanceof Note && ((Note) data.get(i)).id == note.id) data.remove(i--);
		}
		save();
		selected = null;
	}

	/** Highlights and notes, each text cut to maxTextLen characters. */
	public HashMap<Integer, ArrayList<BaseData>> getReadingData(int maxTextLen) {
		HashMap<Integer, ArrayList<BaseData>> map = new HashMap<Integer, ArrayList<BaseData>>();
		map.put(READING_DATA_HIGHLIGHT, new ArrayList<BaseData>());
		map.put(READING_DATA_NOTE, new ArrayList<BaseData>());
		for (BaseData d : data) {
			BaseData copy = d instanceof Note ? new Note() : new BaseData();
			if (d instanceof Note) {
				((Note) copy).id = ((Note) d).id;
				((Note) copy).content = ((Note) d).content;
			}
			copy.page = d.page;
			copy.time = d.time;
			copy.text = d.text.length() > maxTextLen ? d.text.substring(0, maxTextLen) : d.text;
			map.get(d instanceof Note ? READING_DATA_NOTE : READING_DATA_HIGHLIGHT).add(copy);
		}
		return map;
	}

	public void onDestroy() {
		catalogCancelled = true;
		divideCancelled = true;
	}
}
