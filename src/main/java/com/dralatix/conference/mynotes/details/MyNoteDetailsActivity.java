/*
 * Shows one note read-only, with edit and delete in the options menu. onCreate inflates the layout
 * and finds and styles the views once. The record itself is loaded in bindContents, which onResume
 * calls, so the MyNote is rebuilt from the "ID" extra each time the screen comes back to the
 * front. The previous MyNote has invalidate called on it before it is replaced, and again in
 * onDestroy, so every record built here gets that call once. Delete inactivates the record and
 * closes the screen.
 */
package com.dralatix.conference.mynotes.details;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * One note (extra "ID" = the note's _id) under the name of what it is about, or "General"; the
 * menu edits it (MyNoteEditDetails) or deletes it.
 */
public class MyNoteDetailsActivity extends QMActivity {

	private static final String TAG = MyNoteDetailsActivity.class.getSimpleName();

	private MyNote mMyNote;
	private TextView mTitleTextView;
	private TextView mNoteTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_note_view);
		setupActivity();
		styleViews();
	}

	/**
	 * The note is read again on every resume, so an edit shows on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.myNoteTitleRowLayout);
		mNoteTextView = (TextView) findViewById(R.id.myNoteText);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mNoteTextView);
	}

	@Override
	protected void bindContents() {
		// The null check covers the first resume, when no note has been loaded yet.
		if (mMyNote != null) {
			mMyNote.invalidate();
		}
		// A missing "ID" extra gives 0 as the id.
		mMyNote = new MyNote(getIntent().getLongExtra("ID", 0));
		TextUtility.setText(mTitleTextView, mMyNote.getHeaderText());
		TextUtility.setText(mNoteTextView, mMyNote.getString(MyNote.Note));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.note_view_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.note_edit:
			Bundle bundle = new Bundle();
			// The editor gets this note's own id with myNoteIsNewNote false, so MyNoteEditActivity
			// loads and updates this record instead of creating one; the object type is passed
			// along too.
			bundle.putLong("ID", mMyNote.getId());
			bundle.putBoolean("myNoteIsNewNote", false);
			bundle.putString("myNotesObjectType", mMyNote.getString(MyNote.ObjectType));
			launchDetailsActivity(bundle, "MyNoteEditDetails");
			return true;
		case R.id.note_delete:
			try {
				// finish runs only after inactivate returns; if it throws, the screen stays open
				// and only a debug message appears.
				mMyNote.inactivate();
				finish();
			} catch (Exception e) {
				ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public String[] getAnalyticsParams() {
		// Reads the intent extra rather than mMyNote, so it gives a value even before bindContents
		// has run.
		return new String[] { String.valueOf(getIntent().getLongExtra("ID", 0)) };
	}

	@Override
	protected void onDestroy() {
		if (mMyNote != null) {
			mMyNote.invalidate();
		}
		super.onDestroy();
	}
}
