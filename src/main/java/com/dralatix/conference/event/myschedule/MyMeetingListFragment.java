/*
 * Rebuilds the meeting list each time the fragment starts. It reopens two cursors for the current
 * user's attendee id, turns each into date-grouped rows under a section title, and feeds both
 * sections to a header row adapter. The cursors are kept in fields so that the next rebuild and
 * onDestroy can close them. The list position saved on the last tap is restored after every
 * rebuild.
 */
package com.dralatix.conference.event.myschedule;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.User;

import java.util.Hashtable;

/**
 * Meetings tab of the My Schedule tab screen: the user's pending meeting invites and the meetings
 * the user owns or has accepted, grouped by date. A tap opens the owner's view of the meeting or
 * the invitee's response view.
 */
public class MyMeetingListFragment extends QMListFragment {

	private static final String TAG = MyMeetingListFragment.class.getSimpleName();

	private Cursor mMeetingInvitesCursor;
	private Cursor mMyMeetingsCursor;
	private BaseAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRowLayout = R.layout.list_generic_header;
	}

	@Override
	public void onStart() {
		super.onStart();
		bindListViewContents(mRowLayout);
	}

	@Override
	protected void bindListViewContents(int layout) {
		Hashtable<String, Object> contents = new Hashtable<String, Object>();
		String attendeeId = User.getUserAttendeeId();

		// The pair of cursors from the previous onStart is closed before being replaced, so
		// repeated starts do not leave old cursors open.
		if (mMeetingInvitesCursor != null) {
			mMeetingInvitesCursor.close();
		}
		if (mMyMeetingsCursor != null) {
			mMyMeetingsCursor.close();
		}
		mMeetingInvitesCursor = Meeting.getMeetingInvitesForAttendee(attendeeId);
		mMyMeetingsCursor = Meeting.getAllOwnedMeetingsByOwnerId(attendeeId);
		try {
			// A NoSuchFieldException is only printed. That section, and any section after it, is
			// then left out of contents, but the adapter is still built.
			contents.put("Meeting Invites", Meeting.getMeetingAndHeaders(mMeetingInvitesCursor, Meeting.MeetingDate));
			contents.put("My Meetings", Meeting.getMeetingAndHeaders(mMyMeetingsCursor, Meeting.MeetingDate));
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		mAdapter = new MyScheduleAndMeetingHeaderRowAdapter(mContext, layout, contents, true, mListView);
		setListAdapter(mAdapter, R.drawable.bg_meetings, "No Meetings", "");
		mListView.setOnItemClickListener(getOnItemClickListener());
		// Restores the position saved by the last tap, so returning from a details screen lands on
		// the same part of the list.
		mListView.setSelection(mListPositionToRemember);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListPositionToRemember = position;
				Object obj = mListView.getItemAtPosition(position);
				// Items that are not Meeting instances do nothing when tapped.
				if (obj instanceof Meeting) {
					Meeting meeting = (Meeting) obj;
					Bundle b = new Bundle();
					// The adapter's row id for the tapped item is passed to the details screen as
					// ID.
					b.putLong("ID", id);
					// The owner is ownerId, or attendeeId when no ownerId is set.
					String ownerId = meeting.getString(Meeting.OwnerId);
					if (TextUtils.isEmpty(ownerId)) {
						ownerId = meeting.getString(Meeting.AttendeeId);
					}
					// A meeting owned by the current user opens the owner's view. Any other
					// meeting opens the response view.
					if (ownerId.equals(User.getUserAttendeeId())) {
						launchDetailsActivity(b, "QuickMeetingDetails");
					} else {
						launchDetailsActivity(b, "QuickMeetingResponseDetails");
					}
				}
			}
		};
	}

	@Override
	protected void styleViews() {
	}

	@Override
	public void onDestroy() {
		if (mMeetingInvitesCursor != null) {
			mMeetingInvitesCursor.close();
		}
		if (mMyMeetingsCursor != null) {
			mMyMeetingsCursor.close();
		}
		super.onDestroy();
	}
}
