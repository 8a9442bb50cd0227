/*
 * Shows a sectioned list of the user's schedule entries and/or meeting invites and invite
 * responses, read from local cursors, and opens the matching detail screen when a row is tapped.
 * The host activity must implement ObservableSubject. onCreate registers a Handler under a tag,
 * the list refreshes when a message with what 2 arrives, and onDestroy unregisters the same tag.
 * Two flags, written into the arguments by newInstance and read back in onCreate, decide which
 * sections are queried. Each cursor is closed before it is replaced and again at destroy.
 */
package com.dralatix.conference.event.myschedule;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyScheduleAndMeetingsFragment extends QMListFragment {
    /**
     * This contains all of the "Events" and "Meetings" in an Object Array List
     */
    private ArrayList<?> mSchedules;
    private Cursor mCursor;
    private BaseAdapter mAdapter;

    private Cursor mMeetingInvitesCursor;
    private Cursor mMeetingInviteResponsesCursor;

    private ObservableSubject mObserverable;
    /** The key this fragment's handler is registered under, unregistered at destroy. */
    private String mObserverTag;

    private boolean showMeetingInvitationAndNotifications = false;
    private boolean showMyScheduleAndMeetings = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement ObservableSubject, the failure is only printed
            // and the field stays null, so onCreate then throws at registerObserver.
            mObserverable = (ObservableSubject) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The flags are written into the caller's bundle, which becomes the arguments that onCreate
     * reads. The context is set only on the instance field.
     */
    public static MyScheduleAndMeetingsFragment newInstance(Context context, Bundle currentBundle, boolean showMyScheduleAndMeetings , boolean showMeetingInvitationsAndNotifications, String myScheduleListingType) {
        MyScheduleAndMeetingsFragment f = new MyScheduleAndMeetingsFragment();
        f.mContext = context;
        currentBundle.putBoolean("myScheduleShowScheduleAndMeetings",  showMyScheduleAndMeetings);
        currentBundle.putBoolean("myScheduleShowMeetingInvitesAndNotifications",  showMeetingInvitationsAndNotifications);
        f.setArguments(currentBundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRowLayout = R.layout.list_generic_header;

        String tag = getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
        // newInstance adds no name tag, so unless the caller's bundle already holds one, a random
        // number string becomes the key. Keeping it in mObserverTag is what lets onDestroy
        // unregister the same key.
        if (TextUtils.isEmpty(tag)) {
            // Without a name tag, a random tag is used as the observer key.
            tag = String.valueOf(Math.random());
        }

        mObserverTag = tag;
        mObserverable.registerObserver(tag, getFragmentObserverHandler());

        // Both default to false. With neither set, no section is queried and an empty table is
        // bound.
        showMyScheduleAndMeetings = getArguments().getBoolean("myScheduleShowScheduleAndMeetings", false);
        showMeetingInvitationAndNotifications = getArguments().getBoolean("myScheduleShowMeetingInvitesAndNotifications", false);

    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);

        mView.findViewById(R.id.headerBarLayout).setVisibility(View.GONE);

        // A rebuilt view closes the previous schedule cursor; bindListViewContents opens a new
        // one.
        if (mCursor != null) {
            mCursor.close();
        }

        mListView = (ListView) mView.findViewById(R.id.listView);
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#666666"));
        mListView.setDivider(cd);
        mListView.setDividerHeight(1);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();
        refresh();
    }

    @Override
    public void bindListViewContents(int rowLayout) {
        // Maps each section name to its list of records and headers, and is handed whole to the
        // header-row adapter.
        Hashtable<String, Object> contents = new Hashtable<String, Object>();

        /********************
         * Get My Schedules *
         ********************/
        if (mCursor != null) {
            mCursor.close();
        }

        // When both flags are set, the invites title assigned later wins: "No Invitations" rather
        // than "My Schedule is Empty". With neither flag set, both texts stay empty.
        String emptyTitle = "";
        String emptySubText = "";
        if(showMyScheduleAndMeetings) {
            mCursor = MySchedule.getMySchedules();
            try {
                // Builds the records-and-headers list from the cursor using the "date" field. A
                // NoSuchFieldException is only printed, and mSchedules then keeps its previous
                // value.
                mSchedules = MySchedule.getActiveRecordsAndHeaders(MySchedule.class, mCursor, "date", -1);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            contents.put("Events", mSchedules);

            emptyTitle = "My Schedule is Empty";
        }

        if(showMeetingInvitationAndNotifications) {
            if (mMeetingInvitesCursor != null) {
                mMeetingInvitesCursor.close();
            }

            String attendeeId = User.getUserAttendeeId();
            mMeetingInvitesCursor = Meeting.getMeetingInvitesForAttendee(attendeeId);
            ArrayList<Object> meetings = null;

            try {
                meetings = Meeting.getMeetingAndHeaders(mMeetingInvitesCursor, "meetingDate");
                // The put sits inside the try, so a failed lookup leaves the "Meeting Invites"
                // section out of the table.
                contents.put("Meeting Invites", meetings);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            emptyTitle = "No Invitations";

            if (mMeetingInviteResponsesCursor != null) {
                mMeetingInviteResponsesCursor.close();
            }

            // Uses the same attendee id, this time queried as the owner. A failed lookup likewise
            // omits the "Invite Responses" section.
            mMeetingInviteResponsesCursor = Meeting.getMeetingInviteResponseForOwner(attendeeId);
            ArrayList<Object> inviteResp = null;
            try {
                inviteResp  = Meeting.getMeetingAndHeaders(mMeetingInviteResponsesCursor,"meetingDate");
                contents.put("Invite Responses", inviteResp);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

        }

        mView.setBackgroundColor(Color.TRANSPARENT);
        //set the adapter to ListFragment's ListView
        mAdapter = new MyScheduleAndMeetingHeaderRowAdapter(mContext, R.layout.list_generic_header, contents, true, mListView);
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, emptyTitle, emptySubText);
        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);

        // Restores the last tapped row, which the click listener records, after the adapter has
        // been replaced.
        mListView.setSelection(mListPositionToRemember);
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mListPositionToRemember = position;
                ListView list = mListView;
                Object obj = list.getItemAtPosition(position);

                Bundle dBundle = new Bundle();
                // The adapter's row id is the only key passed on to the detail component.
                dBundle.putLong("ID", id);

                if (Meeting.class.isInstance(obj)) {

                    Meeting meeting = (Meeting) obj;
                    String mId;
                    // An empty ownerId falls back to attendeeId, and the chosen id is compared
                    // with the current user. For example, an empty ownerId with an attendeeId
                    // equal to the user's id opens QuickMeetingDetails, while an ownerId of
                    // another attendee opens QuickMeetingResponseDetails.
                    if(TextUtils.isEmpty(meeting.getString("ownerId"))) {
                        mId = meeting.getString("attendeeId");
                    } else {
                        mId = meeting.getString("ownerId");
                    }

                    if (mId.equals(User.getUserAttendeeId())) {
                        launchDetailsActivity(dBundle, "QuickMeetingDetails");
                    } else {
                        launchDetailsActivity(dBundle, "QuickMeetingResponseDetails");
                    }

                } else if (MySchedule.class.isInstance(obj)) {

                    MySchedule mySchedule = (MySchedule) obj;
                    // A schedule entry whose objectType is neither Events nor Meetings opens
                    // nothing.
                    if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
                        launchDetailsActivity(dBundle, "EventDetails");
                    } else if (mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
                        // The schedule row holds only a reference, so the meeting is loaded by
                        // objectId before the same owner check is made.
                        Meeting test = new Meeting(mySchedule.getString("objectId"));
                        String mId;
                        if(TextUtils.isEmpty(test.getString("ownerId"))){
                            mId = test.getString("attendeeId");
                        } else {
                            mId = test.getString("ownerId");
                        }

                        if (mId.equals(User.getUserAttendeeId())) {
                            launchDetailsActivity(dBundle, "QuickMeetingDetails");
                        } else {
                            launchDetailsActivity(dBundle, "QuickMeetingResponseDetails");
                        }
                    }
                }

            }
        };
    }


    @Override
    protected void goToListViewPosition() {
        // Posted so it runs after the list has laid out its rows; setSelectionFromTop also
        // restores the pixel offset of that row.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelectionFromTop(mListPositionToRemember, mListPositionOffset);
            }
        });
    }

    // Private methods
    private Handler getFragmentObserverHandler() {

        // Created in onCreate on the main thread, so it uses the main looper and the messages it
        // receives are handled on the UI thread.
        return new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    // sync finished
                    case 2:

                        // Only what 2 triggers a refresh; any other message falls through to the
                        // default Handler handling.
                        refresh();
                        break;

                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }

        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }

        if (mMeetingInvitesCursor != null) {
            mMeetingInvitesCursor.close();
        }

        // Unregistering the stored tag stops the activity from sending messages to the handler of
        // a destroyed fragment.
        mObserverable.unRegisterObserver(mObserverTag);

        super.onDestroy();
    }

}
