/*
 * Keeps each book's bookmarks in a serialized file and lets the user add the current place or jump
 * to a saved one. onCreate reads the file into the list that backs the adapter, then wires three
 * actions. Add appends the current record unless its page is already marked, then rewrites the
 * file. A row tap returns that record, and back just closes.
 */
package com.talnelia.view.bookmark;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.founder.apabikit.domain.BookmarkRecord;
import com.quavetor.talnelia.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The bookmarks of the book at "Path", kept in "CacheDir". "Add" keeps the current place
 * ("BookmarkRecord"); a tap returns 101 with "Path" and that "BookmarkRecord".
 */
public class BookmarksActivity extends Activity {
	private final ArrayList<BookmarkRecord> marks = new ArrayList<BookmarkRecord>();
	private ArrayAdapter<BookmarkRecord> adapter;
	/**
	 * File named from the book's path inside the passed cache directory, so the same path finds
	 * the same file each time the screen opens.
	 */
	private File store;
	private String path;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_bookmarks);
		final BookmarkRecord current = (BookmarkRecord) getIntent().getSerializableExtra("BookmarkRecord");
		path = getIntent().getStringExtra("Path");
		// The "Path" extra must be present, since its hashCode is taken here to name the file.
		store = new File(getIntent().getStringExtra("CacheDir"), "bookmarks-" + Integer.toHexString(path.hashCode()));
		if (store.exists()) {
			// A file that can't be read or cast leaves the list empty, and the screen still opens.
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(store))) {
				marks.addAll((ArrayList<BookmarkRecord>) in.readObject());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ListView list = (ListView) findViewById(R.id.view_bookmarks_list);
		list.setEmptyView(findViewById(R.id.hint_for_empty_list));
		adapter = new ArrayAdapter<BookmarkRecord>(this, R.layout.custom_bookmark_listitem, marks) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.custom_bookmark_listitem, parent, false);
				// For example, a record with title "Ch 1", text "x" and page 4 shows "Ch 1  x",
				// "4", and its time formatted as year-month-day hours:minutes.
				BookmarkRecord r = marks.get(position);
				((TextView) row.findViewById(R.id.bookmark_title)).setText(r.title + "  " + r.text);
				((TextView) row.findViewById(R.id.bookmark_description_pagenum)).setText(String.valueOf(r.page));
				((TextView) row.findViewById(R.id.bookmark_description_time)).setText(DateFormat.format("yyyy-MM-dd HH:mm", r.time));
				return row;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(101, new Intent().putExtra("Path", path).putExtra("BookmarkRecord", marks.get(position)));
				finish();
			}
		});
		findViewById(R.id.btn_bookmarks_addmark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// One bookmark per page: if the current page is already listed, the tap does
				// nothing and nothing is written.
				for (BookmarkRecord r : marks) {
					if (r.page == current.page) {
						return;
					}
				}
				marks.add(current);
				adapter.notifyDataSetChanged();
				// Writes the whole list each time, replacing the file. A write error is only
				// printed, and the list on screen keeps the new entry.
				save();
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is set, so the caller gets the platform's default cancelled result.
				finish();
			}
		});
	}

	private void save() {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(store))) {
			out.writeObject(marks);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
