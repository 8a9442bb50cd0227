/*
 * Shows the signed-in attendee's saved schedule as a list and lets entries be removed through a
 * long-press context menu. onCreate sets the layout, finds the progress bar and may start a
 * download through MySchedulesModule. The get and remove callbacks then rebind the list on the UI
 * thread through bindListViewContents, which reloads a cursor of MySchedule rows for the user's
 * attendee id and builds a new adapter. mSchedules holds the list that context-menu positions
 * index into, and mRemovedSchedule carries the chosen entry from a remove request to its callback.
 * A local schedule is changed by inactivating the entry directly, while a server-kept one goes
 * through the web service.
 */
package com.dralatix.conference.event.myschedule;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.event.ParentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;

public class MyScheduleActivity extends ParentActivity{

    private static final String TAG = MyScheduleActivity.class.getSimpleName();

    /**
     * Rebuilt from the cursor on every bind and handed to the adapter; onContextItemSelected reads
     * entries from it by the menu's position.
     */
    private ArrayList<MySchedule> mSchedules;
    private MyScheduleHeaderRowAdapter mAdapter;
    /**
     * Set just before a remove request is sent and read by the remove callback, so only the most
     * recent request's entry is held.
     */
    private MySchedule mRemovedSchedule;

    /**
     * Shown and hidden through runOnUiThread, so the web-service callbacks can call
     * showLoadingProgressBar and hideLoadingProgressBar directly.
     */
    protected ProgressBar loadingProgressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        // The download only starts for a server-kept schedule and when the user is flagged as
        // needing it; otherwise the list is bound from whatever is already stored.
        getMyScheduleFromWebservice();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The row layout is set again on every resume; the callbacks rebind with getRowLayout().
        setRowContentView(R.layout.events_row);
    }

    @Override
    protected void setupActivity(){
        super.setupActivity();

        loadingProgressBar = (ProgressBar)findViewById(R.id.loadingProgressBar);
    }

    /**
     * Callback that rebinds the list after the schedule has been downloaded
     */
    WebServiceCallback myScheduleGetWebserviceCallback = new WebServiceCallback(){

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> item, Bundle b) {
            // The rebind is posted to the UI thread because it replaces the cursor, the adapter
            // and the list view's listeners.
            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    bindListViewContents(getRowLayout());
                }
            });

            // Clearing the user's flag makes later calls to getMyScheduleFromWebservice skip the
            // download, since that method needs both conditions to be true.
            if (MySchedule.isMyScheduleReadOnce()){
                User.setUserShouldDownloadMySchedule(false);
            }

            hideLoadingProgressBar();

        }

        @Override
        public void webServiceFail(String errorString, Bundle b) {
            hideLoadingProgressBar();

            runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    ActivityUtility.showShortToastMessage(
                        MyScheduleActivity.this,
                        "Was unable to retrieve your Schedule. Please try again later.");
                }
            });
        }
    };

    /**
     * Callback that inactivates the removed entry and rebinds the list after a schedule item has
     * been removed
     */
    WebServiceCallback myScheduleRemoveWebserviceCallback = new WebServiceCallback(){

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> item, Bundle b) {
            try {
                // A failed inactivation is only printed; the list is still rebound and the
                // progress bar hidden.
                mRemovedSchedule.inactivate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bindListViewContents(getRowLayout());
                }
            });

            hideLoadingProgressBar();

        }

        @Override
        public void webServiceFail(String errorString, Bundle b) {
            hideLoadingProgressBar();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ActivityUtility.showShortToastMessage(
                        MyScheduleActivity.this,
                        "Was unable to retrieve your Schedule. Please try again later.");
                }
            });
        }
    };

    @Override
    protected void bindListViewContents(int rowViewId) {
        // Every bind opens a fresh cursor, so the previous one is closed first.
        if (mCursor != null){
            mCursor.close();
        }

        mCursor = MySchedule.getMySchedules(User.getUserAttendeeId());
        manageCursor(mCursor, TAG);
        super.showCursorCount(mCursor, TAG);

        String defaultMessage = LocalizedString.getString(
            MyScheduleActivity.this,
            "",
            R.string.MyComponent_emptyMessage);
        String subTextMessage = LocalizedString.getString(
            MyScheduleActivity.this,
            "",
            R.string.MyComponent_emptySubText);
        String compTitle = qComponent.title;

        // For a component titled "Agenda", the empty list reads "Create your personal Agenda" with
        // the subtext "You can add sessions to Agenda from a session details page."
        defaultMessage = "Create your personal "+compTitle;
        subTextMessage = String.format("You can add sessions to %s from a session details page.",compTitle);
        mSchedules = MySchedule.getMySchedules(mCursor);
        mAdapter = new MyScheduleHeaderRowAdapter(this, R.layout.events_row, R.layout.list_view_header, mSchedules, true, MySchedule.class, mListView);

        setListAdapter(mAdapter, R.drawable.bg_my_schedule, defaultMessage,
                subTextMessage);
        mListView.setOnItemClickListener(onListClick);

        // if editable, can delete items via long click
        if (!MySchedule.isMyScheduleIsReadonly()) {
            mListView.setLongClickable(true);
            registerForContextMenu(mListView);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The menu is built only for the list view, with one item whose title comes from a string
        // resource.
        if (v.getId() == mListView.getId()) {
            menu.setHeaderTitle("Edit");
            menu.add(TextUtility.getTextFromResource(MyScheduleActivity.this, R.string.MySchedule_removeScheduleWarning));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Any item selected from this menu leads to removal, because the menu holds only the one
        // item.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        MySchedule mySchedule = mSchedules.get(info.position);
        // A local schedule is changed at once and refreshed; a server-kept one goes through the
        // web service only for entries not marked read-only; in any other mode nothing is removed,
        // but the selection is still reported as handled.
        if (MySchedule.isMyScheduleLocal()) {
            try {
                mySchedule.inactivate();
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (MySchedule.isMyScheduleViaCMS()) {
            if(!mySchedule.isReadOnly()){
                removeMyScheduleFromWebservice(mySchedule);
            }
        }
        return true;
    }

    private void getMyScheduleFromWebservice() {
        // A download starts only when the schedule needs one and the user's download flag is still
        // set; otherwise no request is made and the progress bar stays as it is.
        if (MySchedule.isMyScheduleDownloadNeeded() && User.getUserShouldDownloadMySchedule()) {
            WebService ws = new JSONRPCWebService(myScheduleGetWebserviceCallback);
            MySchedulesModule.getMySchedules(ws);
            showLoadingProgressBar();
        }
    }

    private void removeMyScheduleFromWebservice(MySchedule mySchedule) {
        // The entry is kept so that the callback can inactivate it once the server has removed it.
        mRemovedSchedule = mySchedule;
        WebService ws = new JSONRPCWebService(myScheduleRemoveWebserviceCallback);
        // The server identifies the entry by its objectId column.
        MySchedulesModule.removeFromMySchedule(ws,mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
        showLoadingProgressBar();
    }


    private void showLoadingProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideLoadingProgressBar() {
        runOnUiThread(new Runnable() {
            public void run() {
                loadingProgressBar.setVisibility(View.INVISIBLE);
            }
        });
    }
}
