/*
 * Base screen for listing a user's notes, either every note or only those linked to one record.
 * onCreate uses the "ID" and "myNotesObjectType" extras to build that record by reflection into
 * mActiveRecord; if either is missing or the lookup fails, it sets showAll instead.
 * bindListViewContents opens the matching cursor and binds it through MyNotesCursorAdapter, and
 * the context menu inactivates the pressed row's note. Export builds an email from the same state:
 * showAll, mActiveRecord and mMyNoteFROMTYPE. onDestroy invalidates the record and closes the
 * cursor.
 */
package com.dralatix.conference.mynotes;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.mynotes.adapter.MyNotesCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.lang.reflect.Constructor;

public class ParentActivity extends QMListActivity {

    /**
     * Null whenever showAll is true; methods that read it either check for null or catch the
     * exception.
     */
    protected ActiveRecord mActiveRecord;
    private MyNote myNote;
    protected Cursor mCursor;
    private MyNotesCursorAdapter mCursorAdapter;
    protected String mMyNoteFROMTYPE = "";
    protected boolean showAll = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An "ID" extra means the screen is scoped to one record; otherwise it lists every note.
        Bundle bundle = getIntent().getExtras();
        if (bundle.containsKey("ID")) {
            mMyNoteFROMTYPE = bundle.getString("myNotesObjectType");
            try {
                // The enum constant's string form is used as a fully qualified class name, and
                // that class must have a public constructor taking one long, the record ID.
                String myNoteEnumClassName = MyNote.FROM_TYPE.valueOf(mMyNoteFROMTYPE).toString();
                long constructorParams = bundle.getLong("ID");
                Class[] constructorParamNames = {long.class};
                Constructor constructor = Class.forName(myNoteEnumClassName).getConstructor(constructorParamNames);
                mActiveRecord = (ActiveRecord) constructor.newInstance(constructorParams);
            } catch (Exception e) {
                showAll = true;
                mActiveRecord = null;
            }

        } else {
            showAll = true;
            mActiveRecord = null;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        setRowContentView(R.layout.my_notes_row);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
    }

    @Override
    protected void bindListViewContents(int layout) {
        // The previous cursor is closed before a new query replaces the field.
        if(mCursor !=null) {
            mCursor.close();
        }
        if(showAll) {
          mCursor = MyNote.getMyNotesList();
        } else {
            // In scoped mode this filters by event id, using the record's object id.
            mCursor = MyNote.getMyNotesListWithEventId(mActiveRecord.getObjectId());
        }
            // An empty result only shows a toast; the adapter is still bound so the list clears.
            if (mCursor.getCount() == 0) {
                Toast.makeText(this, TextUtility.getTextFromResource(this, R.string.MyNotes_noNotesStoredMessage), Toast.LENGTH_SHORT).show();
            }
                // The adapter is created once and then reused; later binds hand it the new cursor
                // through changeCursor.
                if (mCursorAdapter == null) {
                    mCursorAdapter = new MyNotesCursorAdapter(this, mCursor, layout);
                } else {
                    mCursorAdapter.changeCursor(mCursor);
                }

        mListView.setAdapter(mCursorAdapter);
        // Makes a long press open a context menu whose selection is handled by
        // onContextItemSelected.
        registerForContextMenu(mListView);
        mListView.setOnItemClickListener(onListClick);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                    .getMenuInfo();
            // Moves the adapter's cursor to the pressed row and builds the note from that row. Any
            // exception is printed and swallowed, and true is still returned, so the item counts
            // as handled.
            Cursor c = mCursorAdapter.getCursor();
            c.moveToPosition(info.position);
            MyNote note = new MyNote(c);
            note.inactivate();
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retObj = true;
        switch (item.getItemId()) {
            case R.id.exportMenu:
                handleExportMenuSelect();
                break;
            default:
                retObj = super.onOptionsItemSelected(item);
        }
        return retObj;
    }

    /**
     * Reads mCursor, so a bind must have run first. An empty cursor shows a toast instead of
     * opening the composer.
     */
    protected void handleExportMenuSelect() {
        reportAnalytics("AllMyNotesComposeEmailView", "");
        if (mCursor.getCount() == 0) {
            ActivityUtility.showShortToastMessage(this,
                    getResources().getString(
                            R.string.MyNotes_exportZeroNotes));
        } else {
            String mySubject;
              // The subject is chosen in this order: all-notes mode gives the generic subject,
              // then a non-empty display name N gives "prefix - N", and anything else gives the
              // generic subject.
              if (showAll) {
               mySubject = getResources().getString(
                        R.string.MyNotes_exportSubjectLine);
            } else if (!TextUtils.isEmpty(mActiveRecord.getDisplayName())) {
                mySubject = getResources().getString(
                        R.string.MyNotes_exportSubjectLinePrefix)
                        + " - "
                        + mActiveRecord.getDisplayName();
            } else {
                mySubject = getResources().getString(
                        R.string.MyNotes_exportSubjectLine);
            }

            String myBodyText;
            try {
                // Arguments are evaluated left to right, so in all-notes mode the null
                // mActiveRecord throws here before the type lookup runs. The catch then prepares
                // the text with an empty id and a null type.
                myBodyText = MyNote.prepareNotes(this,
                        mActiveRecord.getObjectId(),
                        MyNote.FROM_TYPE.valueOf(mMyNoteFROMTYPE));
            } catch (NullPointerException e) {
                myBodyText = MyNote.prepareNotes(this, "", null);
            }
            ActivityUtility.showEmailComposer(this, "", mySubject, myBodyText);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.my_notes_menu, menu);
        return true;
    }

    public MyNote getMyNote() {
        return this.myNote;
    }

    protected ActiveRecord getOriginalActiveRecord() {
        return mActiveRecord;
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
    }

    protected int getMyNotesCount() {
          return mCursorAdapter.getCount();
    }

    @Override
    protected void onDestroy() {
        // Releases the record and note, and closes the cursor, before the platform teardown in
        // super.
        if(mActiveRecord != null) {
            mActiveRecord.invalidate();
        }
        if(myNote != null){
            myNote.invalidate();
        }
        if(mCursor != null){
            mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public void onRightMiddleBarButtonClick(Context context, String tag) {
        Bundle bundle = new Bundle();
        // With no record, the editor is launched with an empty bundle carrying no ID or type, so a
        // new note is not tied to any record.
        if (mActiveRecord != null) {
            bundle.putString("activity_title", getResources().getString(R.string.MyNotes_title_newNote));
            bundle.putLong("ID", mActiveRecord.getId());
            bundle.putBoolean("myNoteIsNewNote", true);
            bundle.putString("myNotesObjectType", mMyNoteFROMTYPE);
        }
        launchDetailsActivity(bundle, "MyNoteEditDetails");
    }

    @Override
    public void onCenterMiddleBarButtonClick(Context context, String tag) {
        handleExportMenuSelect();
    }

    @Override
    public String[] getAnalyticsParams() {
        // The array always has exactly one entry: the record's object id, or an empty string in
        // all-notes mode.
        if(mActiveRecord != null) {
            return new String[] {mActiveRecord.getObjectId()};
        }
        return new String[] {""};
    }
}
