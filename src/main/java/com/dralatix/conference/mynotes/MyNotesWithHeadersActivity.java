/*
 * Shows notes in a list grouped under section headers, held as an in-memory list of MyNote objects
 * instead of the cursor adapter that ParentActivity uses. onCreate wires the center bar button to
 * the inherited export flow and defines the row click handler. Each bindListViewContents reopens
 * the cursor, rebuilds listOfMyNotes and a new MyNotesHeaderRowAdapter, and attaches the click and
 * context-menu listeners to mListView. Choosing the delete menu item inactivates the note at that
 * list position and then calls refresh(). onResume shows the export button only while the adapter
 * has rows.
 */
package com.dralatix.conference.mynotes;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.mynotes.adapter.MyNotesHeaderRowAdapter;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Represents the implementation of a QMListActivity that will display My Notes
 */
public class MyNotesWithHeadersActivity extends ParentActivity {

    /**
     * Rebuilt on every bind; the click and context-menu handlers index it by list position, so it
     * must stay in step with mMyNoteAdapter.
     */
    private ArrayList<MyNote> listOfMyNotes;
    private TextView mEmptyListView;
    private MyNotesHeaderRowAdapter mMyNoteAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view_sticky);

        setupActivity();

        centerMiddleBarButton.setBackgroundResource(R.drawable.button_export_mynotes);
        centerMiddleBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleExportMenuSelect();
            }
        });

        // The id passed here is the list's row id, which MyNotesHeaderRowAdapter.getItemId takes
        // from the note's _id column.
        onListClick = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                bundle.putBoolean("myNoteIsNewNote", false);
                // These keys match the ones ParentActivity.onCreate reads; the object type comes
                // from the clicked note so the details screen gets that note's own type.
                bundle.putString("myNotesObjectType", listOfMyNotes.get(position).getString("objectType"));
                launchDetailsActivity(bundle, "MyNoteDetails");
            }
        };

    }

    @Override
    protected void onResume() {
        super.onResume();
        setRowContentView(R.layout.my_notes_row);
        // The adapter stays null until bindListViewContents has run, so the null check keeps the
        // button hidden instead of throwing.
        if (mMyNoteAdapter != null  && mMyNoteAdapter.getCount() > 0) {
            TextUtility.setTextVisibility(centerMiddleBarButton, View.VISIBLE);
        } else {
            TextUtility.setTextVisibility(centerMiddleBarButton, View.GONE);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle("Edit");
            menu.add(TextUtility.getTextFromResource(this, R.string.MyNotes_deleteNoteMenu));
        }
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();
        mEmptyListView = (TextView) this.findViewById(R.id.empty);
    }

    /**
     * Attached to mListView on every bind; it builds the menu whose single item
     * onContextItemSelected handles as a delete.
     */
    private View.OnCreateContextMenuListener getCreateContextMenuListener() {
        return new View.OnCreateContextMenuListener() {
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("Delete");
                menu.add("Delete note");
            }
        };
    }

    /**
     * Replaces the parent's bind completely without calling super, so ParentActivity's cursor
     * adapter is never created here. The previous cursor is closed first so each rebind does not
     * leave one open.
     */
    @Override
    protected void bindListViewContents(int layout) {
        if (mCursor != null) {
            mCursor.close();
        }
        if (showAll) {
            mCursor = MyNote.getMyNotesList();
        } else {
            // Filters by both the object type and the object id, unlike the parent, which filters
            // only by event id.
            mCursor = MyNote.getMyNotesListWithObjectTypeObjectId(mMyNoteFROMTYPE, mActiveRecord.getObjectId());
        }

            listOfMyNotes = MyNote.getMyNotes(mCursor);
                // A new adapter is built on every bind rather than updated in place, so it always
                // wraps the freshly built listOfMyNotes.
                mMyNoteAdapter = new MyNotesHeaderRowAdapter(this, layout, R.layout.list_view_header, listOfMyNotes, true,
                        MyNote.class, mListView);
            String title = "";
            String subText = "My Notes is Empty.";
            setListAdapter(mMyNoteAdapter, R.drawable.bg_my_notes, title, subText);
            mListView.setOnItemClickListener(onListClick);
            // attach onCreateContexMenuListener
            mListView.setOnCreateContextMenuListener(getCreateContextMenuListener());
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // info.position indexes listOfMyNotes directly.
        MyNote myNote = listOfMyNotes.get(info.position);
        try {
            myNote.inactivate();
        } catch (Exception e) {
            // A failed inactivate only shows a debug message; the list is still refreshed below.
            ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
        }
            refresh();
        return true;
    }

    @Override
    protected int getMyNotesCount() {
        // Overridden because the parent counts its cursor adapter, which this class never creates.
        return mMyNoteAdapter.getCount();
    }

}
