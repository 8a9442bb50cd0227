/*
 * Shows recent general speak-out posts from the local database and refreshes them from the server
 * on create, on restart and from the center bar button. A refresh asks only for posts newer than a
 * timestamp kept in shared preferences. Returned records are saved locally, the reply's "VINTAGE"
 * value becomes the new timestamp, and the cursor and adapter are then rebuilt on the UI thread.
 * Tapping a row opens the author's attendee details when that attendee is published, and the right
 * bar button opens the compose screen. The activity owns the cursor and adapter, releasing them on
 * every rebuild and in onDestroy.
 */
package com.dralatix.conference.speakout;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speakout.adapter.SpeakOutCursorRowAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.SpeakOut;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SpeakOutsModule;

import java.util.ArrayList;

public class SpeakOutsActivity extends QMListActivity {
    private static String TAG = SpeakOutsActivity.class.getSimpleName();

    private Cursor mCursor;
    private SpeakOutCursorRowAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_view_sticky);
        // onListClick has to be assigned before setupActivity runs, because setupActivity
        // registers it on the list view.
        onListClick = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row id from the adapter is used to load the SpeakOut, and its attendeeId
                // then loads the author.
                SpeakOut sp = new SpeakOut(id);
                String attendeeId = sp.getString("attendeeId");
                Attendee attendee = new Attendee(attendeeId);
                // TextUtils.equals returns false for a null publish value, so authors who are
                // missing or unpublished produce no navigation.
                if (attendee.exists()
                        && TextUtils.equals(attendee.getString("publish"), "1")) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", attendee.getId());
                    launchDetailsActivity(bundle, "AttendeeDetails");
                }
                // Both records are invalidated after every tap, whether or not the details screen
                // was opened.
                attendee.invalidate();
                sp.invalidate();
            }
        };
        setupActivity();
        styleViews();
        bindContents();
        setRowContentView(R.layout.social_status_row);
        refreshSpeakOuts();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Returning to this screen, for example after composing a post, fetches anything newer
        // than the stored timestamp.
        refreshSpeakOuts();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mListView.setOnItemClickListener(onListClick);
    }

    @Override
    protected void bindListViewContents(int layoutId) {

        // The previous cursor is closed and the previous adapter torn down before they are
        // replaced, so each rebuild releases the old cursor and the attendee records cached by the
        // old adapter.
        if (mCursor != null) {
            mCursor.close();
        }
        // Only up to 100 general posts are loaded into the list.
        mCursor = SpeakOut.getAllGeneralSpeakOutsWithlimit(100);
        if (mAdapter != null) {
            mAdapter.tearDown();

        }
        // These two strings and the background drawable are handed to setListAdapter together with
        // the new adapter.
        String noConversationMainText = LocalizedString.getString(this, "", "No Conversation");
        String noConversationSubtext = LocalizedString.getString(this, "", "Start the Conversation Now!");
        mAdapter = new SpeakOutCursorRowAdapter(SpeakOutsActivity.this,
                mCursor, layoutId, true);

        setListAdapter(mAdapter, R.drawable.bg_speakout, noConversationMainText,
                noConversationSubtext);

    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        registerForContextMenu(mListView);
    }

    @Override
    public void onRightMiddleBarButtonClick(Context context, String applicationId) {
        Bundle b = new Bundle();
        b.putString("activity_title", "New Post");
        launchDetailsActivity(b, "SpeakOutCompose");
    }

    @Override
    public void onCenterMiddleBarButtonClick(Context context, String applicationId) {
        refreshSpeakOuts();
    }

    private void refreshSpeakOuts() {
        // When offline, only a toast is shown, and the progress bar and center button keep their
        // current state.
        if (!Globals.isOnline(this)) {
            ActivityUtility.showShortToastMessage(SpeakOutsActivity.this,
                    getString(R.string.missing_required_internet));
        } else {

            // The center button is hidden until a callback restores it, which prevents overlapping
            // refreshes from that button.
            // Only the posts newer than the vintage of the last fetch are asked for.
            SpeakOutsModule.getSpeakOuts(
                    new JSONRPCWebService(getSpeakoutRefreshWebserviceCallBack()),
                    "", "", QMSharedPreferenceUtility.getLongSharedPreferences(this, "speakoutLastpUpdateTimeStamp", 0L), -1);

            // The progress bar stays visible until one of the two callbacks hides it.
            setProgressBarVisible(true);
            centerMiddleBarButton.setVisibility(View.GONE);
        }
    }

    private WebServiceCallback getSpeakoutRefreshWebserviceCallBack() {
        return new WebServiceCallback() {

            @Override
            public void webServiceCallback(ArrayList<? extends ActiveRecord> list, Bundle meta) {

                // Each record is saved separately, and a save that throws is skipped so the
                // remaining records are still stored. An empty list saves nothing, but the
                // timestamp below is still updated.
                for (int i = 0; i < list.size(); i++) {
                    SpeakOut speakOut = (SpeakOut) list.get(i);
                    try {
                        speakOut.save();
                    } catch (Exception e) {
                    }
                }

                // Bundle.getLong returns 0 when "VINTAGE" is absent, and in that case 0 is stored,
                // so the next refresh asks from 0.
                Long speakoutTimeStamp = meta.getLong("VINTAGE");
                QMSharedPreferenceUtility.putLongSharedPreferences(SpeakOutsActivity.this, "speakoutLastpUpdateTimeStamp", speakoutTimeStamp);

                // The list is rebuilt only after all saves have finished, so the new cursor
                // includes the posts just stored.
                SpeakOutsActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        setProgressBarVisible(false);
                        centerMiddleBarButton.setVisibility(View.VISIBLE);
                        bindListViewContents(getRowLayout());
                        goToListViewPosition();
                    }
                });
            }

            @Override
            public void webServiceFail(String message, Bundle meta) {
                // On failure the stored timestamp is left unchanged, so the next refresh asks for
                // the same range again.
                SpeakOutsActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        setProgressBarVisible(false);
                        centerMiddleBarButton.setVisibility(View.VISIBLE);
                        ActivityUtility
                                .showShortToastMessage(
                                        SpeakOutsActivity.this,
                                        "Unable to retrieve SpeakOuts at this moment. Please try again later.");
                    }
                });
            }
        };
    }

    @Override
    protected void onDestroy() {
        // The adapter is torn down and the cursor closed before super.onDestroy, releasing
        // everything this activity owns.
        if (mAdapter != null) {
            mAdapter.tearDown();
        }
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
