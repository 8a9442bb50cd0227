/*
 * Lists meeting invitations sent to the current user followed by responses to meetings the user
 * owns, and opens the matching meeting details screen on tap. As in the schedule fragment, the
 * activity is cast to ObservableSubject in onAttach, a Handler registered in onCreate refreshes on
 * message what 2, and onDestroy unregisters it and closes both cursors. Each bind reopens the two
 * Meeting cursors and merges their lists into MyScheduleAndMeetingHeaderRowAdapter4. The fragment
 * also listens for scrolls and passes the first visible row to that adapter.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyScheduleAndMeetingsFragment4 extends QMListFragment implements AbsListView.OnScrollListener {



    private ArrayList<?> mSchedules;
    /**
     * Assigned in each bind before the scroll listener is attached, so onScroll finds it set.
     */
    private MyScheduleAndMeetingHeaderRowAdapter4 mAdapter;
    private ObservableSubject mObserverable;
    /** The key this fragment's handler is registered under, unregistered at destroy. */
    private String mObserverTag;
    /**
     * Both cursors stay open behind the current list; each is closed before being reopened in bind
     * and again in onDestroy.
     */
    private Cursor mMeetingInviteResponsesCursor;
    private Cursor mMeetingInvitesCursor;

    public MyScheduleAndMeetingsFragment4() {
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Without ObservableSubject on the activity the failed cast is only printed and
            // mObserverable stays null for onCreate.
            mObserverable = (ObservableSubject) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static MyScheduleAndMeetingsFragment4 newInstance(Context context,
            Bundle bundle, boolean showMyScheduleAndMeetings,
            boolean showMeetingInvitationsAndNotifications,
            String myScheduleListingType) {
        MyScheduleAndMeetingsFragment4 fragment = new MyScheduleAndMeetingsFragment4();
        fragment.mContext = context;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRowLayout = R.layout.list_generic_header;
        // Arguments must be present; a missing or empty tag falls back to a random number string
        // so the registration key is still distinct.
        String tag = getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
        if (TextUtils.isEmpty(tag)) {
            tag = String.valueOf(Math.random());
        }
        mObserverTag = tag;
        mObserverable.registerObserver(tag, getFragmentObserverHandler());
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Releases a cursor from an earlier view of this same fragment instance before the list
        // view is looked up again.
        if (mCursor != null)
            mCursor.close();
        mListView = (ListView) mView.findViewById(R.id.listView);
        ColorDrawable cd = new ColorDrawable(
                Color.parseColor("#666666"));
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
        new Hashtable<>();
        if (mCursor != null)
            mCursor.close();

        String emptySubText = "";

        if (mMeetingInvitesCursor != null) {
            mMeetingInvitesCursor.close();
        }
        // Invites sent to the user's attendee id come first in the merged list.
        mMeetingInvitesCursor = Meeting.getMeetingInvitesForAttendee(User.getUserAttendeeId());
        ArrayList<Meeting> listOfInvites = Meeting.getMeetings(mMeetingInvitesCursor);
        String emptyTitle = "No Invitations";

        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }
        // Responses to meetings the user owns are appended after the invites; e.g. 3 invites and 2
        // responses give a 5-item list whose last two items are the responses.
        mMeetingInviteResponsesCursor = Meeting.getMeetingInviteResponseForOwner(User.getUserAttendeeId());
        ArrayList<Meeting> inviteResp = Meeting.getMeetings(mMeetingInviteResponsesCursor);
        listOfInvites.addAll(inviteResp);

        mView.setBackgroundColor(Color.TRANSPARENT);
        mAdapter =
                new MyScheduleAndMeetingHeaderRowAdapter4(mContext,
                        R.layout.list_generic_row, listOfInvites, true, Meeting.class, mListView);
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, emptyTitle,
                emptySubText);

        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);
        // The fragment receives scroll callbacks itself so it can forward the first visible row to
        // the adapter.
        mListView.setOnScrollListener(this);
        mListView.setSelection(mListPositionToRemember);
    }

    @Override
    protected void styleViews() {

    }

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
                mListPositionToRemember = position;
                Object obj = mListView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                // Only Meeting rows react; the owner id decides the screen, falling back to
                // attendeeId when ownerId is empty.
                if (Meeting.class.isInstance(obj)) {
                    Meeting meeting = (Meeting) obj;
                    String attendeeId = null;
                    if(TextUtils.isEmpty(meeting.getString("ownerId"))){
                        attendeeId = meeting.getString("attendeeId");
                    } else {
                        attendeeId = meeting.getString("ownerId");
                    }
                    // A match with the user's attendee id opens QuickMeetingDetails, any other id
                    // opens QuickMeetingResponseDetails.
                    if (attendeeId.equals(User.getUserAttendeeId())) {
                    	launchDetailsActivity(bundle, "QuickMeetingDetails");
                    } else {
                        launchDetailsActivity(bundle, "QuickMeetingResponseDetails");
                    }
                }
			}
		};
	}

    @Override
    protected void goToListViewPosition() {
        // Posted so the selection runs after UI-thread work already queued, such as laying out a
        // new adapter's rows.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                mListView.setSelectionFromTop(mListPositionToRemember,
                        mListPositionOffset);
            }
        });

    }
    
    private Handler getFragmentObserverHandler() {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Handled on the thread that ran onCreate; only what 2 triggers a refresh and
                // other messages get the default handling.
                switch (msg.what) {
                    case 2:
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
        // Both cursors are closed and the observer is unregistered before the superclass tears
        // down.
        if (mMeetingInviteResponsesCursor != null) {
            mMeetingInviteResponsesCursor.close();
        }
        if (mMeetingInvitesCursor != null) {
            mMeetingInvitesCursor.close();
        }
        mObserverable.unRegisterObserver(mObserverTag);
        super.onDestroy();
    }

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Reports the index of the first row on screen to the adapter on every scroll callback.
		mAdapter.setVisiblePosition(firstVisibleItem);
		
	}

}
