/*
 * Lists the stored messages of the folder named by the launching intent's "folder" extra through a
 * cursor adapter, and removes a message through a long-press context menu. Only the Inbox folder
 * shows a search button on the left bar; it is wired in onCreate and set again in onRestart. A
 * fetch follows ParentActivity's flow, and when it ends the spinner is hidden and refresh() is
 * called.
 */
package com.dralatix.conference.message;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.MessageRowCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.User;

/**
 * MessagesActivity lists the messages of a single folder.
 * 
 */
public class MessagesActivity extends ParentActivity {

    private static final String TAG = MessagesActivity.class.getSimpleName();
    private MessageRowCursorAdapter messageAdapter;
    private Cursor mCursor;
    /**
     * Hides ParentActivity.mFactory inside this class; both hold the same shared instance that
     * defaultFactory returns.
     */
    private MessageFactory mFactory;
    private View.OnClickListener mSearchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        // Rebinds the shared factory to this screen and reloads its timestamp for the current
        // attendee.
        mFactory = MessageFactory.defaultFactory(this, this, User.getUserAttendeeId());
        setupActivity();
        mListView.setLongClickable(true);
        registerForContextMenu(mListView);
        // The intent must carry extras with a "folder" string; getExtras() returns null without
        // extras, and a null folder would throw at the equals call below.
        folder = getIntent().getExtras().getString("folder");

        if(folder.equals("Inbox")) {
            leftMiddleBarButton.setVisibility(View.VISIBLE);
            leftMiddleBarButton.setBackgroundResource(R.drawable.button_search);
            // The listener is also kept in mSearchListener so that onRestart can attach the same
            // one again.
            leftMiddleBarButton.setOnClickListener(mSearchListener = new android.view.View.OnClickListener(){
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
                    try {
                        // The search screen class is loaded by name; if it is not found the
                        // exception is only printed and nothing opens.
                        Intent intent = new Intent(MessagesActivity.this, Class.forName("com.dralatix.conference.search.MessageSearchActivity"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else{
            leftMiddleBarButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Sets the left button again from the folder and the saved listener, so it has the same
        // state after a restart as after onCreate.
        if(folder.equals("Inbox")) {
            leftMiddleBarButton.setVisibility(View.VISIBLE);
            leftMiddleBarButton.setBackgroundResource(R.drawable.button_search);
            leftMiddleBarButton.setOnClickListener(mSearchListener);
        } else{
            leftMiddleBarButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The event name joins "Message" and the folder, e.g. "MessageInbox" for the Inbox.
        reportAnalytics("Message" + folder, "");
    }

    /*
     * Override the onCreateContextMenu()
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo) {

        /*
         * Create a context menu for the list view
         */
        if (v.getId() == mListView.getId()) {

            /*
             * Set the menu's header title
             */
            menu.setHeaderTitle("Delete");

            /*
             * Set a menu item for removing the message from the folder
             */
            menu.add("Remove from " + folder);

        }
    }

    /**
     * Every selection removes the message, because onCreateContextMenu adds only one item.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        /*
         * Get extra information about the menu item that was selected.
         * In this case, Contextual Menu Framework populates extra
         * information about the entry in the menu.
         */
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        try {
            /*
             * Get a cursor pointing to the entry
             */
            Cursor c = messageAdapter.getCursor();

            /*
             * Move to the entry pointed to by the item that the user selected
             */
            c.moveToPosition(info.position);

            // The message is built from the adapter's cursor after it is moved to the long-pressed
            // position, then marked inactive, and refresh() reloads the list without it.
            Message msg = new Message(c);
            msg.inactivate();
            refresh();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reports the item as handled even when an exception was caught and printed above.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setRowContentView(R.layout.message_row);
    }

    private void updateLastMessageUpdateTime() {
    }

    @Override
    protected void bindListViewContents(int layout) {
        super.bindListViewContents(layout);
        // A new cursor is queried for the current folder and user on every bind.
        mCursor = Message.getMessagesFrom(folder, User.getUserAttendeeId());
        super.showCursorCount(mCursor, TAG);

        // The adapter is created and focused only on the first bind; after that it is kept and
        // given the new cursor with changeCursor.
        if (messageAdapter == null) {
            messageAdapter = new MessageRowCursorAdapter(this, mCursor, layout, folder);
            mListView.setAdapter(messageAdapter);
            mListView.requestFocus();
        } else {
            messageAdapter.changeCursor(mCursor);
        }
        manageCursor(mCursor, TAG);
    }

    @Override
    protected void checkingForNewMessages() {
        setProgressBarVisible(true);
    }

    @Override
    protected void finishedCheckingForNewMessages() {
        runOnUiThread(new Runnable() {
            public void run() {
                setProgressBarVisible(false);
                updateLastMessageUpdateTime();
                refresh();
            }
        });
    }
}
