/*
 * Creates or edits a note, fixing the mode once in onCreate from the intent extras and then
 * choosing the layout and the EditText id to match. For a new note tied to an object, the object's
 * model class is built by reflection from the FROM_TYPE name, so its display name can title the
 * screen and its object id can be stored. Any failure there falls back to a general note. saveNote
 * either builds a fresh MyNote for the user's attendee id or updates the text and time of the
 * loaded one, and it closes the screen only after save returns. Both held records are invalidated
 * in onDestroy.
 */
package com.dralatix.conference.mynotes.details;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Writes a note. With "myNoteIsNewNote" (or no "ID") a new note (layout my_notes_adding) for the
 * object of "ID" and "myNotesObjectType", or a general note without them; otherwise the note with
 * _id "ID" (layout my_note_edit). Save keeps it in MyNotes, Cancel leaves it as it was.
 */
public class MyNoteEditActivity extends QMActivity {

	private static final String TAG = MyNoteEditActivity.class.getSimpleName();

	private boolean mIsNewNote;
	private MyNote mMyNote;
	private ActiveRecord mActiveRecord;
	/**
	 * This default stays when no object type is given or its lookup fails.
	 */
	private MyNote.FROM_TYPE mFromType = MyNote.FROM_TYPE.GENERAL_TYPE;
	private TextView mTitleTextView;
	private EditText mNoteEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Example: extras {ID=7, myNoteIsNewNote=true} give a new note attached to object 7,
		// {ID=7} alone edits note 7, and no ID at all gives a new general note.
		mIsNewNote = !bundle.containsKey("ID") || bundle.getBoolean("myNoteIsNewNote");
		if (!mIsNewNote) {
			mMyNote = new MyNote(bundle.getLong("ID"));
		} else if (bundle.containsKey("ID")) {
			// As the notes list does: the type's model class built from the object's _id.
			try {
				// valueOf throws on an unknown or null name, and forName or getConstructor throw
				// when no class or no (long) constructor matches the enum's toString; the catch
				// then resets both fields, so the note is saved as general.
				mFromType = MyNote.FROM_TYPE.valueOf(bundle.getString("myNotesObjectType"));
				mActiveRecord = (ActiveRecord) Class.forName(mFromType.toString()).getConstructor(long.class)
						.newInstance(bundle.getLong("ID"));
			} catch (Exception e) {
				mFromType = MyNote.FROM_TYPE.GENERAL_TYPE;
				mActiveRecord = null;
			}
		}
		// setContentView has to follow the mode decision, because the two layouts hold different
		// EditText ids, which setupActivity resolves.
		setContentView(mIsNewNote ? R.layout.my_notes_adding : R.layout.my_note_edit);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		if (mIsNewNote) {
			setTitle(getString(R.string.MyNotes_title_newNote));
		}
		mTitleTextView = (TextView) findViewById(R.id.myNoteTitleRowLayout);
		// The new-note layout uses myNotesEditText1 and the edit layout uses myNoteText.
		mNoteEditText = (EditText) findViewById(mIsNewNote ? R.id.myNotesEditText1 : R.id.myNoteText);
		findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNote();
			}
		});
		findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mNoteEditText);
	}

	@Override
	protected void bindContents() {
		if (mIsNewNote) {
			// An empty display name titles the screen "General", the same as having no object.
			String name = (mActiveRecord != null) ? mActiveRecord.getDisplayName() : "";
			TextUtility.setText(mTitleTextView, name.length() > 0 ? name : "General");
		} else {
			TextUtility.setText(mTitleTextView, mMyNote.getHeaderText());
			mNoteEditText.setText(mMyNote.getString(MyNote.Note));
		}
	}

	private void saveNote() {
		String text = mNoteEditText.getText().toString();
		try {
			if (mIsNewNote) {
				// Without an object, the note is stored with an empty object id and the
				// GENERAL_TYPE still held in mFromType.
				String objectId = (mActiveRecord != null) ? mActiveRecord.getObjectId() : "";
				new MyNote(User.getUserAttendeeId(), objectId, mFromType, text).save();
			} else {
				mMyNote.setValue(MyNote.Note, text);
				// Time is stored as whole seconds cast to int; for example, 1500000000999 ms
				// becomes 1500000000.
				mMyNote.setValue(MyNote.Time, (int) (System.currentTimeMillis() / 1000));
				mMyNote.save();
			}
			// finish is skipped when save throws, so the typed text stays on screen under the
			// toast.
			finish();
		} catch (Exception e) {
			ActivityUtility.showShortToastMessage(this, "Couldn't save the note.");
		}
	}

	@Override
	protected void onDestroy() {
		if (mMyNote != null) {
			mMyNote.invalidate();
		}
		if (mActiveRecord != null) {
			mActiveRecord.invalidate();
		}
		super.onDestroy();
	}
}
