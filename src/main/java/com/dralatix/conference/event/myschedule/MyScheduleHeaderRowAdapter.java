/*
 * Fills each row of a date-grouped list of schedule entries from the Event each entry points to:
 * title, start-end time and location with venue. Rows are grouped under headers keyed by the
 * entry's date string, or by the event's date when the entry has none, and each header id is that
 * string's hash. Each lookup builds a fresh Event from the entry's objectId and invalidates it
 * once the needed values are read.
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
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MyScheduleHeaderRowAdapter extends QMHeaderRowArrayAdapter {

    protected String TAG = MyScheduleHeaderRowAdapter.class.getSimpleName();

    public MyScheduleHeaderRowAdapter(Context context, int rowResourceId, int headerRowId, ArrayList<?> data,
                boolean displayHeader, Class className, ListView list) {
        super(context, rowResourceId, headerRowId, data, displayHeader, className, list);
    }

    @Override
    protected void bindViews(View view, int position) {
        
        MySchedule s = (MySchedule) qList.get(position);
        Event event = new Event(s.getString("objectId"));
        TextView title = (TextView) view.findViewById(R.id.eventRowTitle);
        TextView scheduledTime = (TextView) view.findViewById(R.id.eventRowScheduledTime);
        TextView location = (TextView) view.findViewById(R.id.eventRowLocation);
        TextUtility.setTextStylePrimary(title);
        TextUtility.setTextStyleSecondary(scheduledTime);
        TextUtility.setTextStyleSecondary(location);
        String eventTitle = event.getString("title");
        title.setText(eventTitle);
        // Both ends go through the same time formatter and are joined as "start - end".
        String formattedStartTime = DateTimeExtensions.formatTime(event.getLong("startTime"));
        String formattedEndTime = DateTimeExtensions.formatTime(event.getLong("endTime"));
        scheduledTime.setText(formattedStartTime + " - " + formattedEndTime);
        TextUtility.setText(location, Event.getEventLocationWithVenue(event));
        event.invalidate();

    }

    /**
     * The id returned is the event's _id rather than the schedule entry's own, so the list reports
     * the event's row id for this position.
     */
    @Override
    public long getItemId(int position) {
        MySchedule s = (MySchedule) qList.get(position);
        Event event = new Event(s.getString("objectId"));
        long _Id = event.getLong("_id");
        event.invalidate();
        return _Id;
    }

    private String getHeaderText(int position) {
        MySchedule s = (MySchedule) qList.get(position);
        String eventDate = s.getString("date");
        // Entries without their own date take it from the event; one of the two must be set, since
        // getHeaderId hashes the result.
        if(TextUtils.isEmpty(eventDate)){
            Event event = new Event(s.getString("objectId"));
            eventDate = event.getString("eventDate");
            event.invalidate();
        }
        return eventDate;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows whose date strings are equal share a header id.
        return getHeaderText(position).hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        
        // The pattern gives the full weekday, full month name and day number, e.g. Monday May 12.
        return DateTimeExtensions.formatDateString(getHeaderText(position), "EEEE MMMM d");
    }

}
