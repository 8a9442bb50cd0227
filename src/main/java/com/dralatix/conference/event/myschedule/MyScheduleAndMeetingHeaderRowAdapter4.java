/*
 * Adapts a list of Meeting records to header-grouped list rows for quick-meeting invitations and
 * responses, building on QMHeaderRowArrayAdapter. Each row shows a time range, a title and a
 * location. Rows whose Meeting has the same header text get the same header id, so they fall under
 * one date header. The header text can also carry a section title, chosen from the row's position,
 * the visiblePosition value set by the caller, and the invite flag of the row before it.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Hashtable;

/***
 *
 * Recommended use for QuickMeeting Invitations. See {@link #MyScheduleAndMeetingHeaderRowAdapter4(Context, int, ArrayList, boolean, Class, ListView)} 
 *
 */
public class MyScheduleAndMeetingHeaderRowAdapter4 extends QMHeaderRowArrayAdapter{

	protected String TAG = MyScheduleAndMeetingHeaderRowAdapter4.class.getSimpleName();
    private TextView mHeaderTextView = null;
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;
    /**
     * Set through setVisiblePosition; getHeaderViewText compares it with row positions to decide
     * where a section title goes.
     */
    private int visiblePosition = 0;
    /**
     * Both time strings are overwritten each time a Meeting row is bound.
     */
    private String startTime = "";
    private String endTime = "";
	
	/***
	 *
	 * Recommended use for QuickMeeting Invitations.
	 *
	 * @param context
	 * @param rowResourceId
	 * @param list
	 * @param displayHeader
	 * @param className
	 * @param lv (optional)
	 */
	public MyScheduleAndMeetingHeaderRowAdapter4(final Context context, final int rowResourceId, final ArrayList<?> list, final boolean displayHeader, final Class className, final ListView lv) {
		super(context, rowResourceId, 0, list, displayHeader, className ,lv);
	}

	/**
	 *
	 * 
	 * @param context
	 * @param rowResourceId
	 * @param contents
	 * @param displayHeader
	 * @param lv // passed so that when row items are selected, this can do highlighting
	 */
	public MyScheduleAndMeetingHeaderRowAdapter4(final Context context, final int rowResourceId, final Hashtable<String, Object> contents, final boolean displayHeader, final ListView lv) {
		super(context, rowResourceId, 0, contents, displayHeader, lv);
	}

	/**
	 * 
	 * @param v
	 * @param position
	 */
	@Override
	protected void bindViews(final View v, final int position) {
		final Object obj = getItem(position);
		mTimeTextView = (TextView)v.findViewById(R.id.rowTextTop);
		mTitleTextView = (TextView)v.findViewById(R.id.rowTextCenter);
		mLocationTextView = (TextView)v.findViewById(R.id.rowTextBottom);
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mTimeTextView);
		TextUtility.setTextStyleSecondary(mLocationTextView);
		
		// Rows are filled only for Meeting items; the times are stored as longs and shown as
		// "start - end".
		if (Meeting.class.isInstance(obj)) {
            Meeting meeting = (Meeting) obj;
            startTime = DateTimeExtensions.formatTime(meeting.getLong("startTime"));
            endTime = DateTimeExtensions.formatTime(meeting.getLong("endTime"));
            TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
			TextUtility.setText(mTitleTextView, meeting.getString("title"));
            TextUtility.setText(mLocationTextView, meeting.getString("location"));
		} 
		
	}

	@Override
	public long getItemId(int position) {
		final Class<Meeting> c = Meeting.class;
		final Object obj = getItem(position);
		long itemId;
		
		if(c.isInstance(obj)) {
			final Meeting m = (Meeting)obj;
			// The id comes from a Meeting built from the row's meetingId rather than from the list
			// item itself, and that object is invalidated once its id has been read.
			Meeting meeting = new Meeting(m.getString("meetingId"));
			itemId = meeting.getId();
			meeting.invalidate();
		} else { 
			itemId = position; // not a Meeting, fall back to the position
		}
		return itemId;
	}
	
	
	@Override
	public long getHeaderId(int position) {
        // Every qList entry is cast to Meeting here. An empty header text gives id 0, and any
        // other text gives its hash, so rows with equal header text share one header.
        Meeting meeting = (Meeting) qList.get(position);
		boolean isInvitation = meeting.getBoolean("isInvite");
        String headerString = meeting.getHeaderText();
		long headerId = TextUtils.isEmpty(headerString) ? 0 : headerString.hashCode();
		return headerId;
	}
	
	@Override
	protected String getHeaderViewText(int position) {
        Meeting meeting = (Meeting) qList.get(position);
		boolean isInvitation = meeting.getBoolean("isInvite");
		String headerString = meeting.getHeaderText();
		if (TextUtils.isEmpty(headerString)) {
			headerString = "";
		} else {
			// The stored header text is reformatted as weekday, month name and day of month.
			headerString = DateTimeExtensions.formatDateString(headerString, "EEEE MMMM d");
			// The section title goes only on the row at position 0 or at visiblePosition, or on a
			// response row whose previous row is an invitation. For example, with rows [invite,
			// invite, response, response] and visiblePosition 0, row 0 gets "Meeting Invitations",
			// row 2 gets "Invitation Responses", and row 3 shows just the date.
			if (isInvitation) {
				if(position == visiblePosition || position == 0)
					headerString = "Meeting Invitations \n" + headerString;
			} else { // is an invitation Response
				if (position == visiblePosition || position == 0)
					headerString = "Invitation Responses \n" + headerString;
				else {
					// first response after the invitations gets the section title
					boolean tempMeetingIsInvite = ((Meeting)qList.get(position - 1)).getBoolean("isInvite");
					if (tempMeetingIsInvite)
						headerString = "Invitation Responses \n" + headerString;	
				}
			}
		}
		
		return headerString;
	}

	/**
	 * Change this before headers are next drawn; the value only affects header text.
	 */
	public void setVisiblePosition(int visiblePosition) {
		this.visiblePosition = visiblePosition;
	}
}
