/*
 * Shows the signed-in user's schedule and the invite responses to meetings they own as one
 * sectioned list, built from the local database. On start it first asks for a remote refresh, then
 * binds the stored rows at once so cached data shows while the request runs. The refresh type
 * comes from mTypeMySchedule, and the success callbacks rebind the list on the UI thread and hide
 * the progress bar. Tapping a row picks a details screen from the row's class, its objectType and
 * whether the current user owns the meeting. The tapped position is kept so that each rebind can
 * scroll back to it.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.quickmeeting.QuickMeetingFactory;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MySchedulesModule;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyScheduleListFragment extends QMListFragment {


    /**
     * Builds the row listener and passes the list row id to the details screen under "ID".
     */
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener(){
        return(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so that bindListViewContents can restore this row with setSelection after a
                // rebind.
                mListPositionToRemember = position;
                Object obj = mListView.getItemAtPosition(position);
                Bundle b = new Bundle();
                b.putLong("ID", id);
                // Meeting rows come from the invite-response section and MySchedule rows from the
                // events section; any other row object matches neither branch and opens nothing.
                if(Meeting.class.isInstance(obj)){
                    Meeting meeting = (Meeting) obj;
                    String mId;
                     // Meetings owned by the current user open the owner view, others the response view
                     if(TextUtils.isEmpty(meeting.getString("ownerId"))){
                         mId = meeting.getString("attendeeId");
                     }else{
                         mId = meeting.getString("ownerId");
                     }
                  // The chosen id is compared with the current user's attendee id: if they match,
                  // the user owns the meeting and gets the editable view.
                  if(mId.equals((User.getUserAttendeeId())))
                      launchDetailsActivity(b, "QuickMeetingDetails");
                  else
                      launchDetailsActivity(b, "QuickMeetingResponseDetails");
                 }else if(MySchedule.class.isInstance(obj)){
                    MySchedule mySchedule = (MySchedule) obj;
                        // objectType holds the name of the table the schedule entry points to, so
                        // Events rows open EventDetails. Meetings rows run the same ownership
                        // test, and any other type opens nothing.
                        if(mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName()))
                           launchDetailsActivity(b, "EventDetails");
                        else if(mySchedule.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())){
                            // The ownerId and attendeeId fields are read from the Meeting record
                            // loaded by objectId, not from the schedule row itself.
                            Meeting test = new Meeting(mySchedule.getString("objectId"));
                            String mId = "";
                            if(TextUtils.isEmpty(test.getString("ownerId"))){
                                mId = test.getString("attendeeId");
                            }else{
                                mId = test.getString("ownerId");
                            }
                                if(mId.equals((User.getUserAttendeeId())))
                                    launchDetailsActivity(b, "QuickMeetingDetails");
                                else
                                    launchDetailsActivity(b, "QuickMeetingResponseDetails");
                        }
                }
            }
        });
    }



    /**
     * Kept as a field so that each rebind can close the previous invite-response query before
     * opening a new one.
     */
    private Cursor mMeetingInviteResponsesCursor;

    private BaseAdapter mAdapter;

    /**
     * Decides which remote refresh performMyScheduleUpdate starts. It is private and only set
     * here, so the ENABLE_QUICK_MEETING branch is the one that runs.
     */
    private String mTypeMySchedule = MySchedule.TYPE_LISTING.ENABLE_QUICK_MEETING.name();

    /**
     * Holds the schedule records together with their header entries, as shown under the "Events"
     * key.
     */
    private ArrayList<?> mSchedules;

    @Override
    protected int getFragmentLayout() {
        return(R.layout.list_view_sticky);
    }
    /**
     * The refresh is only started here. Binding right after it shows what is already stored, and
     * the callbacks rebind once new data has been saved.
     */
    @Override
    public void onStart() {
        super.onStart();
        performMyScheduleUpdate();
        bindListViewContents(mLayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        mView.findViewById(R.id.headerBarLayout).setVisibility(View.GONE);
        // Closes any cursor left from an earlier view; bindListViewContents opens a fresh one.
        if(mCursor != null){
            mCursor.close();
        }
        mListView = (ListView) mView.findViewById(R.id.listView);
        // Gives the rows a one-pixel grey divider.
        ColorDrawable cd = new ColorDrawable(Color.parseColor("#666666"));
        mListView.setDivider(cd);
        mListView.setDividerHeight(1);
        return mView;
    }
    /**
     * Each call closes both old cursors before querying again, so no more than one of each stays
     * open. It then maps each section title to its list in the Hashtable the adapter reads.
     */
    @Override
    protected void bindListViewContents(int layout) {
        Hashtable<String, Object> contents =  new Hashtable<String, Object>();

        if(mCursor != null){
            mCursor.close();
        }

        mCursor = MySchedule.getMySchedules();
        try {
            // If this throws NoSuchFieldException, the error is only logged and mSchedules keeps
            // its earlier value.
            mSchedules = MySchedule.getActiveRecordsAndHeaders(MySchedule.class, mCursor, "date", -1);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
          contents.put("Events", mSchedules);

        if(mMeetingInviteResponsesCursor != null){
            mMeetingInviteResponsesCursor.close();
        }
        // Only responses to meetings whose owner is the current user are fetched, which is why
        // this list is built after the user's attendee id is known.
        mMeetingInviteResponsesCursor = Meeting.getMeetingInviteResponseForOwner(User.getUserAttendeeId());
        try {
            ArrayList<Object> inviteResp = Meeting.getMeetingAndHeaders(mMeetingInviteResponsesCursor, "meetingDate");
            contents.put("Invite Responses", inviteResp);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The empty-list title and subtext come from localized strings; the subtext is formatted
        // with the component name three times, once for each placeholder it may hold.
        String title = LocalizedString.getString(getActivity(), "", R.string.MyComponent_emptyMessage);
        String subtext = LocalizedString.getString(getActivity(), "", R.string.MyComponent_emptySubText);


        String compTitle = "My Schedule";
        title = String.format(title, compTitle);
        subtext = String.format(subtext, compTitle, compTitle, compTitle);

        mAdapter =
                new MyScheduleAndMeetingHeaderRowAdapter(this.mContext,
                        R.layout.list_generic_header,
                        contents,
                        true,
                        mListView);
        // Besides the adapter, this passes the background and the texts shown when the list is
        // empty.
        setListAdapter(mAdapter, R.drawable.bg_meetings, title, subtext);
        // The listener is reattached because a new adapter is installed on every rebind.
        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);

        // Scrolls back to the row last tapped, so returning from a details screen keeps the user's
        // place.
        mListView.setSelection(mListPositionToRemember);
    }

    /**
     * Does nothing when offline. SCHEDULE_AND_MEETING also downloads the schedule when the user
     * flag asks for it. SYNC_MY_SCHEDULE shows the progress bar but starts no request here. The
     * callbacks below are what hide the bar.
     */
    public void performMyScheduleUpdate() {

        if (ActivityUtility.isOnlineForAction(mContext)) {
            if(mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SYNC_MY_SCHEDULE.name())){
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);

            }else if(mTypeMySchedule.equals(MySchedule.TYPE_LISTING.ENABLE_QUICK_MEETING.name())){
                QuickMeetingFactory.defaultFactory(mContext, getQuickMeetingFactoryCallback(), User.getUserAttendeeId()).retrieveMeetings();
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);

            }else if(mTypeMySchedule.equals(MySchedule.TYPE_LISTING.SCHEDULE_AND_MEETING.name())){
                QuickMeetingFactory.defaultFactory(mContext, getQuickMeetingFactoryCallback(), User.getUserAttendeeId()).retrieveMeetings();
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(true);
                if(User.getUserShouldDownloadMySchedule())
                    getMyScheduleFromWebservice();

            }
        }
    }
    /**
     * The results arrive in myScheduleWebserviceCallback, which saves them and rebinds the list.
     */
    private void getMyScheduleFromWebservice(){
        JSONRPCWebService ws = new JSONRPCWebService(myScheduleWebserviceCallback);
        MySchedulesModule.getMySchedules(ws);
    }

    /**
     * An empty result list returns straight away, without saving, rebinding or changing the
     * progress bar.
     */
    WebServiceCallback myScheduleWebserviceCallback = new WebServiceCallback() {

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle extras) {
            if (!lists.isEmpty()) {
                // An unchecked cast that depends on MySchedulesModule delivering MySchedule
                // records.
                ArrayList<MySchedule> listOfMySchedule = (ArrayList<MySchedule>) lists;
                MySchedule item;
                for (MySchedule qMySchedule : listOfMySchedule) {
                    item = qMySchedule;
                    // A failed save is logged and the loop moves on, so one bad record doesn't
                    // block the rest.
                    try {
                        item.save();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                QMFragmentActivity fragmentActivity = ((QMFragmentActivity) getActivity());
                // The fragment may already be detached when the response comes back. In that case
                // getActivity is null and all UI work is skipped.
                if(fragmentActivity != null){
                    fragmentActivity.setLoadingProgressBarVisible(false);
                    // Rebinding touches views, so it is posted to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bindListViewContents(mLayout);
                            goToListViewPosition();
                        }
                    });

                }
            }
        }

        @Override
        public void webServiceFail(String errorMessage, Bundle extras) {
            if((QMFragmentActivity) getActivity()!= null)
            ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(false);
        }
    };

    /**
     * Builds the callback for the meeting fetch: failure hides the progress bar, and success
     * rebinds from the local database on the UI thread.
     */
    private QuickMeetingFactory.QuickMeetingFactoryCallback getQuickMeetingFactoryCallback(){
        QuickMeetingFactory.QuickMeetingFactoryCallback callback = new QuickMeetingFactory.QuickMeetingFactoryCallback(){
            @Override
            public void failedRetrievingMeetings(String error) {
                if((QMFragmentActivity) getActivity()!= null)
                ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(false);
            }

            @Override
            public void finishedRetrievingMeetings(ArrayList<Meeting> meetings) {
            if(getActivity() != null){
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity is checked again inside the runnable because the fragment
                        // can detach between posting and running.
                        if((QMFragmentActivity) getActivity()!= null)
                        ((QMFragmentActivity) getActivity()).setLoadingProgressBarVisible(false);
                        bindListViewContents(mLayout);
                        goToListViewPosition();
                    }
                });
            }
            }
        };
        return callback;
    }

    @Override
    protected void styleViews() {

    }
}
