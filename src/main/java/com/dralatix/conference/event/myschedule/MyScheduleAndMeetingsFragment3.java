/*
 * Shows the user's schedule entries in a sticky-header list and opens a details screen for the
 * tapped event or meeting. The host activity is cast to ObservableSubject in onAttach, and a
 * Handler is registered with it in onCreate, so a message with what 2 makes the list refresh. The
 * same tag removes that registration in onDestroy. Each bind reads a fresh cursor and list from
 * MySchedule, wraps them in MyScheduleAndMeetingHeaderRowAdapter3 and scrolls back to the row
 * whose position the click listener recorded.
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

public class MyScheduleAndMeetingsFragment3 extends QMListFragment {

    /**
     * Cursor behind the current list; it is closed before each rebind and in onDestroy, so this
     * field holds at most one open cursor.
     */
    private Cursor mCursor;
    private ArrayList<?> mSchedules;
    private BaseAdapter mAdapter;
    private ObservableSubject mObserverable;
    /** The key this fragment's handler is registered under, unregistered at destroy. */
    private String mObserverTag;

    public MyScheduleAndMeetingsFragment3() {
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ObservableSubject; a failed cast is only printed,
        // leaving mObserverable null when onCreate registers with it.
        try {
            mObserverable = (ObservableSubject) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the context directly on the fragment and hands the bundle over as arguments, which
     * onCreate reads for the observer tag.
     */
    public static MyScheduleAndMeetingsFragment3 newInstance(Context context,
            Bundle bundle, boolean showMyScheduleAndMeetings,
            boolean showMeetingInvitationsAndNotifications,
            String myScheduleListingType) {
        MyScheduleAndMeetingsFragment3 fragment = new MyScheduleAndMeetingsFragment3();
        fragment.mContext = context;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRowLayout = R.layout.list_generic_header;
        // Arguments must be set, as newInstance does; without a tag a random string such as
        // "0.4821..." still gives this fragment its own registration key.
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
        // A view can be rebuilt for the same fragment instance, so a cursor left from an earlier
        // bind is released here.
        if (mCursor != null)
            mCursor.close();
        mListView = (ListView) mView.findViewById(R.id.listView);
        // Rows are separated by a grey divider one pixel high.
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
        if (mCursor != null)
            mCursor.close();

        String emptySubText = "";
        // The cursor stays open in mCursor after the list is built from it and is closed on the
        // next bind or in onDestroy.
        mCursor = MySchedule.getMySchedules();
        mSchedules = MySchedule.getMySchedules(mCursor);
        String emptyTitle = "My Schedule is Empty";

        mView.setBackgroundColor(Color.TRANSPARENT);
        mAdapter = new MyScheduleAndMeetingHeaderRowAdapter3(mContext,
                        R.layout.list_generic_row, mSchedules, true, MySchedule.class, mListView);
        setListAdapter(mAdapter, R.drawable.bg_my_schedule, emptyTitle,
                emptySubText);

        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);
        // Scrolls back to the row recorded by the last click.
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
                // Remembered so the next bind can scroll back to this row; the adapter's item id
                // goes to the details screen under "ID".
                mListPositionToRemember = position;
                Object obj = mListView.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                if (MySchedule.class.isInstance(obj)) {
                    MySchedule myScheduleItem = (MySchedule) obj;
                    // Events open their details directly, meetings need a lookup to pick the
                    // screen, and any other object type does nothing.
                    if (myScheduleItem.getString("objectType").equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
                        launchDetailsActivity(bundle, "EventDetails");
                    } else if (myScheduleItem.getString("objectType").equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
                        Meeting meetingItem = new Meeting(myScheduleItem.getString("objectId"));
                        String attendeeId;
                        // The owner id wins when present; e.g. ownerId empty and attendeeId "A7"
                        // with the user being "A7" opens QuickMeetingDetails, while a different id
                        // opens QuickMeetingResponseDetails.
                        if(TextUtils.isEmpty(meetingItem.getString("ownerId"))){
                            attendeeId = meetingItem.getString("attendeeId");
                        } else {
                            attendeeId = meetingItem.getString("ownerId");
                        }
                        if (attendeeId.equals(User.getUserAttendeeId())) {
                            launchDetailsActivity(bundle, "QuickMeetingDetails");
                        } else {
                            launchDetailsActivity(bundle, "QuickMeetingResponseDetails");
                        }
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
                // Built on the thread running onCreate, so messages are handled there; only what 2
                // triggers a refresh and others get the default handling.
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
		super.onDestroy();
		// Removes the registration made in onCreate under the same tag.
		mObserverable.unRegisterObserver(mObserverTag);
		if(mCursor!=null)
			mCursor.close();
	}
}
