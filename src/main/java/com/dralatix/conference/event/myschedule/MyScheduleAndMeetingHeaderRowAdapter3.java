/*
 * Binds the rows of a list whose items are all MySchedule entries, with section headers computed
 * from each entry rather than stored as Header items. bindViews finds the row's text views, styles
 * them through TextUtility and fills time, title and location from the Event or Meeting that the
 * entry refers to. getHeaderId and getHeaderViewText both read the entry's header text, so entries
 * with equal header text share one header id and one formatted label.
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
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyScheduleAndMeetingHeaderRowAdapter3 extends QMHeaderRowArrayAdapter {

    protected String TAG = MyScheduleAndMeetingHeaderRowAdapter3.class.getSimpleName();
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;

    private String startTime = "";
    private String endTime = "";

    public MyScheduleAndMeetingHeaderRowAdapter3(Context context, int rowResourceId,ArrayList<?> list, boolean useAnimation, Class className, ListView listView) {
        super(context, rowResourceId, 0, list, useAnimation, className, listView);
    }

    public MyScheduleAndMeetingHeaderRowAdapter3(Context context, int rowResourceId, Hashtable<String, Object> headerMap, boolean useAnimation, ListView listView) {
        super(context, rowResourceId, 0, headerMap, useAnimation, listView);
    }

    @Override
    protected void bindViews(View v, int position) {
        Object obj = getItem(position);

        // The views are looked up and styled again on every bind; the fields only keep the last
        // row's views.
        mTimeTextView = ((TextView) v.findViewById(R.id.rowTextTop));
        mTitleTextView = ((TextView) v.findViewById(R.id.rowTextCenter));
        mLocationTextView = ((TextView) v.findViewById(R.id.rowTextBottom));

        TextUtility.setTextStylePrimary(mTitleTextView);
        TextUtility.setTextStyleSecondary(mTimeTextView);
        TextUtility.setTextStyleSecondary(mLocationTextView);

        // Every item is cast to MySchedule, so a list holding anything else throws
        // ClassCastException here.
        MySchedule mySchedule = (MySchedule) obj;
        // An entry whose objectType matches neither Events nor Meetings leaves the row's text
        // unchanged.
        if (mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectType.name()).equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
            Event event = new Event(mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
            startTime = DateTimeExtensions.formatTime(event.getLong(Event.TABLE_DEFINITION.KEYS.startTime.name()));
            endTime = DateTimeExtensions.formatTime(event.getLong(Event.TABLE_DEFINITION.KEYS.endTime.name()));
            TextUtility.setText(mTimeTextView,startTime+" - "+endTime);
            TextUtility.setText(mTitleTextView, event.getString(Event.TABLE_DEFINITION.KEYS.title.name()));
            TextUtility.setText(mLocationTextView,Event.getEventLocationWithVenue(event));
            event.invalidate();
        } else if (mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectType.name()).equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
            Meeting meeting = new Meeting(mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
            startTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.TABLE_DEFINITION.KEYS.startTime.name()));
            endTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.TABLE_DEFINITION.KEYS.endTime.name()));
            TextUtility.setText(mTimeTextView,startTime+" - "+endTime);
            TextUtility.setText(mTitleTextView, meeting.getString(Meeting.TABLE_DEFINITION.KEYS.title.name()));
            TextUtility.setText(mLocationTextView,meeting.getString(Meeting.TABLE_DEFINITION.KEYS.location.name()));
            meeting.invalidate();
        }
    }

    // Uses the row id of the underlying event or meeting; other items fall back to the position
    @Override
    public long getItemId(int position) {
        Object obj = getItem(position);
        // The position is the fallback id for items that are not MySchedule entries.
        long id = position;

        if (MySchedule.class.isInstance(obj)) {
            MySchedule s = (MySchedule)obj;
            // Any objectType other than Meetings is looked up as an Event, and the record's "_id"
            // column becomes the id.
            if(s.getString(MySchedule.TABLE_DEFINITION.KEYS.objectType.name()).equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())){
                Meeting m = new Meeting(s.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
                id = m.getLong("_id");
            } else{
                Event event = new Event(s.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
                id = event.getLong("_id");
                event.invalidate();
            }
        }    
        return id;
    }


    @Override
    public long getHeaderId(int position) {
        // Reads qList directly by position, the same list bindViews reads through getItem.
        MySchedule qMySchedule = (MySchedule)qList.get(position);
        String date = qMySchedule.getHeaderText();
        // Null or empty header text maps to id 0; otherwise the string's hashCode is the id, so
        // entries with equal header text share a header.
        if (TextUtils.isEmpty(date)) return 0;
        return date.hashCode();
    }

    @Override
    protected String getHeaderViewText(int position) {
        MySchedule qMySchedule = (MySchedule)qList.get(position);
        String date = qMySchedule.getHeaderText();
        // Empty header text gives an empty label; otherwise the date string is formatted as full
        // weekday, full month name and unpadded day.
        if (TextUtils.isEmpty(date)) return "";
        return DateTimeExtensions.formatDateString(date, "EEEE MMMM d");
    }
}
