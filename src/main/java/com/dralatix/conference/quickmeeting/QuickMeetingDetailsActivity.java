/*
 * Shows one meeting and its invitees. onCreate loads the Meeting from the "ID" extra into
 * mDetailObject before setupActivity and bindContents, because both the field binding and the
 * invitee query read it. Invitees come from the AttendeeMeetingLink rows for the meeting's
 * MeetingId. For each row, the attendee is loaded for a name and joined with the row's status into
 * a plain string list. The static bindMeeting and styleMeeting are shared with the response
 * screen, so both screens show meeting fields the same way.
 */
package com.dralatix.conference.quickmeeting;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * A meeting the user owns (detail QuickMeetingDetails, "ID" = the meeting's _id): title, date,
 * time, location and each invitee with the answer given so far.
 */
public class QuickMeetingDetailsActivity extends QMDetailsActivity {

	private static final String TAG = QuickMeetingDetailsActivity.class.getSimpleName();

	private TextView mTitleTextView;
	private TextView mDateTextView;
	private TextView mTimeTextView;
	private TextView mLocationTextView;
	private ListView mAttendeeListView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickmeeting_details);
		// This must come before bindContents, which reads mDetailObject.
		mDetailObject = new Meeting(getIntent().getExtras().getLong("ID"));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
		mDateTextView = (TextView) findViewById(R.id.meetingDateTextView);
		mTimeTextView = (TextView) findViewById(R.id.meetingTimeTextView);
		mLocationTextView = (TextView) findViewById(R.id.meetingLocationTextView);
		mAttendeeListView = (ListView) findViewById(R.id.attendeeListView);
	}

	@Override
	protected void bindContents() {
		bindMeeting(mDetailObject, mTitleTextView, mDateTextView, mTimeTextView, mLocationTextView);

		ArrayList<String> invitees = new ArrayList<String>();
		// Links are matched on the meeting's MeetingId string, not on the local _id passed in the
		// intent.
		Cursor links = AttendeeMeetingLink.getLinksByMeetingId(mDetailObject.getString(Meeting.MeetingId));
		for (int i = 0; i < links.getCount(); i++) {
			links.moveToPosition(i);
			// The link cursor's columns are looked up with the Meeting column-name constants
			// AttendeeId and Status.
			Attendee attendee = new Attendee(links.getString(links.getColumnIndex(Meeting.AttendeeId)));
			// Each row reads like "Full Name - Accepted", where the status part is whatever text
			// the link row holds.
			invitees.add(attendee.getFullName() + " - " + links.getString(links.getColumnIndex(Meeting.Status)));
			// Each Attendee is invalidated right after its name is read, so none outlives its loop
			// turn.
			attendee.invalidate();
		}
		// The cursor is closed once the strings are copied out; the adapter holds only the list.
		links.close();
		mAttendeeListView.setAdapter(new ArrayAdapter<String>(this, R.layout.generic_row, R.id.generic_text, invitees));
	}

	@Override
	protected void styleViews() {
		styleMeeting(mTitleTextView, mDateTextView, mTimeTextView, mLocationTextView);
	}

	/** The meeting's title, day, time span and location, as both meeting screens show them. */
	static void bindMeeting(ActiveRecord meeting, TextView title, TextView day, TextView time, TextView location) {
		TextUtility.setText(title, meeting.getString(Meeting.Title));
		// MeetingDate is stored as a string and reformatted to weekday, month, day and year; start
		// and end times are stored as longs, formatted separately and joined with " - ".
		TextUtility.setText(day, DateTimeExtensions.formatDateString(meeting.getString(Meeting.MeetingDate), "EEE, MMM d, yyyy"));
		TextUtility.setText(time, DateTimeExtensions.formatTime(meeting.getLong(Meeting.StartTime)) + " - "
				+ DateTimeExtensions.formatTime(meeting.getLong(Meeting.EndTime)));
		TextUtility.setText(location, meeting.getString(Meeting.Location));
	}

	/**
	 * The title takes the primary color and the other three lines take the secondary one.
	 */
	static void styleMeeting(TextView title, TextView day, TextView time, TextView location) {
		TextUtility.setTextColor(title, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(day, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(time, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(location, QMDefaultStyleSheet.getSecondaryColor());
	}
}
