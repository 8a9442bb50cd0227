/*
 * Binds each cursor row to an event row view by wrapping the row in an Event, then fills title,
 * time, location and a my-schedule indicator. The view fields hold the views found by the most
 * recent bindContents call, and styleContents styles whatever those fields point at, so it only
 * reaches the intended row when it is called after bindContents for that row. Filtering without a
 * custom FilterQueryProvider searches events by title and reports the match count through
 * sendMessageHandle.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {
	
	protected TextView mTitleTextView;
	protected TextView mTimeTextView;
	protected TextView mLocationTextView;
	protected ImageView mMyScheduleIndImageView;
	
	//Whether to show the event date in front of the time range
	private boolean mShowDate = false;
	/**
	 * Only takes effect when mShowDate is also true; it swaps the long day format for a short one
	 * that includes the year.
	 */
	private boolean mShowShortDay = false;

	public ParentRowCursorAdapter(Context context, Cursor c, int row,
			boolean autoRequery, boolean allowListItemClick) {
		super(context, c, row, autoRequery, allowListItemClick);
	}
	
	public void setShowDate(boolean showDate) {
		this.mShowDate = showDate;
	}
	
	public void setShowShortDay(boolean showShortDay) {
		this.mShowShortDay = showShortDay;
	}

	@Override
	protected void bindContents(View row, Context context, Cursor data) {
		Event event = new Event(data);

		mTitleTextView = (TextView)row.findViewById(R.id.eventRowTitle);
		mTimeTextView = (TextView)row.findViewById(R.id.eventRowScheduledTime);
		mLocationTextView = (TextView)row.findViewById(R.id.eventRowLocation);
		mMyScheduleIndImageView = (ImageView)row.findViewById(R.id.eventMyScheduleInd);
		
		String title = event.getString("title");
		TextUtility.setText(mTitleTextView, title);
		
		String startTime = DateTimeExtensions.formatTime(event.getLong("startTime"));
		String endTime = DateTimeExtensions.formatTime(event.getLong("endTime"));
		
		// With mShowDate set, the long date "EEEE MMMM d" is used, replaced by "EEE, MMM d, yyyy"
		// when mShowShortDay is set. Then a space and "start - end" are appended, with no comma
		// between date and time.
		if(mShowDate){
			String timeStr = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d");
			if(mShowShortDay)
				timeStr = DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEE, MMM d, yyyy");
			timeStr += (" "+startTime + " - " + endTime);
			TextUtility.setText(mTimeTextView, timeStr);
		}
		else
			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
		
		TextUtility.setText(mLocationTextView,Event.getEventLocationWithVenue(event));
		
		// A null or empty myScheduleId hides the indicator with INVISIBLE, which keeps its layout
		// space so rows stay aligned.
		String myScheduleId = event.getString("myScheduleId");
		if(TextUtils.isEmpty(myScheduleId)) {
			mMyScheduleIndImageView.setVisibility(View.INVISIBLE);
		} else {
			mMyScheduleIndImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2f, 
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mTimeTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mLocationTextView, QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor c;
		// A custom provider's cursor is returned as is, and sendMessageHandle is then not called;
		// only the built-in title search reports its count.
		if(getFilterQueryProvider()!=null)
			c = getFilterQueryProvider().runQuery(constraint);
		else {
			// Every search type, including 0, runs the same title filter.
			switch(getSearchType()) {
			case 0:
				// constraint must be non-null on this path, since toString is called on it
				// directly.
				c = Event.getEventsListFilterByTitle(constraint.toString());
				break;
			default:
				c = Event.getEventsListFilterByTitle(constraint.toString());
				break;
			}
			sendMessageHandle(c.getCount());
		}
		
		return c;
	}
}
