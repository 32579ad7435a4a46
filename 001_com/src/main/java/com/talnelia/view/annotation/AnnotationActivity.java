/*
 * Lists every highlight and note passed in, ordered by page and then by time, and hands the tapped
 * one back to the caller. onCreate flattens the map's lists into one list, sorts it, and binds it
 * to a list view. Each row shows the selected text, the note's content or a highlight label, and
 * the page.
 */
package com.talnelia.view.annotation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.founder.apabikit.def.BaseData;
import com.founder.apabikit.def.Note;
import com.quavetor.talnelia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The book's highlights and notes ("ReadingData"), in page order. A tap returns the entry as "BaseData"
 * with 126; back returns 127.
 */
public class AnnotationActivity extends Activity {
	/**
	 * Flattened copy of all the passed-in lists. The adapter and the click handler both index into
	 * it, so its order is both the order shown and the position returned.
	 */
	private final ArrayList<BaseData> items = new ArrayList<BaseData>();

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_annotations);
		HashMap<Integer, ArrayList<BaseData>> data = (HashMap<Integer, ArrayList<BaseData>>) getIntent()
				.getSerializableExtra("ReadingData");
		// With no extra, the list stays empty and the empty-list hint shows instead. The map's
		// keys are not used, only its values.
		if (data != null) {
			for (ArrayList<BaseData> list : data.values()) {
				items.addAll(list);
			}
		}
		Collections.sort(items, new Comparator<BaseData>() {
			@Override
			public int compare(BaseData a, BaseData b) {
				// For example, an entry on page 3 at time 20 and one on page 1 at time 50 sort
				// with page 1 first. On the same page, the one with the smaller time comes first.
				return a.page != b.page ? a.page - b.page : Long.compare(a.time, b.time);
			}
		});
		ListView list = (ListView) findViewById(R.id.listView);
		list.setEmptyView(findViewById(R.id.hint_for_empty_list));
		list.setAdapter(new ArrayAdapter<BaseData>(this, R.layout.view_annotations_list_row, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = convertView != null ? convertView
						: getLayoutInflater().inflate(R.layout.view_annotations_list_row, parent, false);
				// Rows are reused when the list passes one back. A highlight has no content of its
				// own, so its row shows a fixed label in the content line.
				BaseData d = items.get(position);
				((TextView) row.findViewById(R.id.title)).setText(d.text);
				((TextView) row.findViewById(R.id.note_content_text_view))
						.setText(d instanceof Note ? ((Note) d).content : getString(R.string.menu_high_light_annotation_title_name));
				((TextView) row.findViewById(R.id.catalog_pagenum)).setText(String.valueOf(d.page));
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(126, new Intent().putExtra("BaseData", items.get(position)));
				finish();
			}
		});
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(127);
				finish();
			}
		});
	}
}
