package com.talnelia.view.note;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.founder.apabikit.def.Note;
import com.quavetor.talnelia.R;

/**
 * The note editor the text pop-up opens (request 121): it shows the selected text and the note, and
 * returns the "Note" with 122 when done or 123 to delete it.
 */
public class NoteActivity extends Activity implements View.OnClickListener {
	private Note note;
	private EditText content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_note);
		note = (Note) getIntent().getSerializableExtra("Note");
		((TextView) findViewById(R.id.title)).setText(note.text);
		content = (EditText) findViewById(R.id.note_content_text_view);
		content.setText(note.content);
		findViewById(R.id.btn_done).setOnClickListener(this);
		findViewById(R.id.btn_delete_note).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		note.content = content.getText().toString();
		setResult(v.getId() == R.id.btn_done ? 122 : 123, new Intent().putExtra("Note", note));
		finish();
	}
}
