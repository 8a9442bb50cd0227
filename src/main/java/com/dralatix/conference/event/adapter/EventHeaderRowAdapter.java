/*
 * Binds a list of Event objects to list rows, where each element is either a day header or an
 * event. Header rows get the header colours and a formatted day; event rows get title, time range
 * and location, with stylesheet colours, sizes and typefaces. bindViews, getItemId and isHeader
 * all cast the inherited qList element at the given position to Event, so the list passed to the
 * constructor must hold only Event objects. Whether the date is put in front of an event's time
 * depends on whether the hosting context is EventsTabActivity.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.conference.event.EventsTabActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class EventHeaderRowAdapter extends QMHeaderRowArrayAdapter {

	protected String TAG = EventHeaderRowAdapter.class.getSimpleName();
	/**
	 * Kept only so bindViews can check whether the rows live inside EventsTabActivity.
	 */
	private Context context;
	
	public EventHeaderRowAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean clickableHeaders, Class qmModelClass, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, clickableHeaders, qmModelClass, lv);
		this.context = context;
	}

	@Override
	protected void bindViews(View rowView, int position) {
		
		// The isHeader flag on each Event decides which of the two row kinds is bound; a non-Event
		// element throws ClassCastException here.
		Event event= ((Event)qList.get(position));
	
		if(event.isHeader) { 	
			TextView headerTextView = (TextView)rowView.findViewById(R.id.headerTextView);
			headerTextView.setBackgroundColor(QMDefaultStyleSheet.getEventRowHeaderBackgroundColor());
			headerTextView.setTextColor(QMDefaultStyleSheet.getEventRowHeaderTextColor());
			// Header rows show only the day, e.g. a date string rendered with pattern "EEEE MMMM d"
			// gives the full weekday and month name followed by the day number.
			headerTextView.setText(DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d"));
		} else { 	
			TextView title = ((TextView)rowView.findViewById(R.id.eventRowTitle));
			TextView time = ((TextView)rowView.findViewById(R.id.eventRowScheduledTime));
			TextView location = ((TextView)rowView.findViewById(R.id.eventRowLocation));
			
			TextUtility.setTextColor(title, QMDefaultStyleSheet.getPrimaryColor());
			TextUtility.setTextColor(time, QMDefaultStyleSheet.getSecondaryColor());
			TextUtility.setTextColor(location, QMDefaultStyleSheet.getSecondaryColor());
			TextUtility.setTextSize(title, QMDefaultStyleSheet.getDefaultTextSize() + 2f);
			TextUtility.setTextSize(time, QMDefaultStyleSheet.getDefaultTextSize());
			TextUtility.setTextSize(location, QMDefaultStyleSheet.getDefaultTextSize());
			
			title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			time.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			location.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			
			// Start and end are each formatted separately and joined with " - ".
			String timeStr = DateTimeExtensions.formatTime(event.getLong("startTime")) + " - " + DateTimeExtensions.formatTime(event.getLong("endTime"));	
			// Outside the events tab the date is shown in front of the time range
			String timeStrPrefix = (context instanceof EventsTabActivity)?"":DateTimeExtensions.formatDateString(event.getString("eventDate"), "EEEE MMMM d")+", ";
			// Inside EventsTabActivity the prefix is empty and only the range shows; elsewhere the
			// prefix ends in ", ", so the text reads day, comma, then start - end.
			timeStr = timeStrPrefix + timeStr;
			title.setText(event.getString("title"));
			time.setText(timeStr);
			TextUtility.setText(location, Event.getEventLocationWithVenue(event));
			
		}
	}
			
	@Override
	public long getItemId(int position) {
		// Event rows use their "_id" value as the item id; header rows fall back to their list
		// position.
		Event event= ((Event)qList.get(position));
		if(event.isHeader) {
			Log.d(TAG,"Header should not be clickable");
			return position;
		} else 
			return event.getLong("_id");		
		
	}

	@Override
	protected boolean isHeader(int position) {
		// Reports the same isHeader flag that bindViews uses, so the header decision stays
		// consistent.
		Event event= ((Event)qList.get(position));
		return event.isHeader;
	}
	
}
