/*
 * Binds the rows of a sticky-header list that mixes Header items, Meeting items and MySchedule
 * entries pointing to events or meetings. Each constructor builds four ViewUtility stylers, for
 * the header, time, title and location text, from QMDefaultStyleSheet. bindViews points them at
 * each row view in turn and switches between the header layout and the row layout. For a
 * MySchedule entry it loads the referenced Event or Meeting by objectId, writes a "start - end"
 * time line, title and location, then invalidates the loaded record. getItemId repeats the same
 * lookups to return the record's database id instead of the list position.
 */
package com.dralatix.conference.event.myschedule;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Event;
import com.dralatix.quickstart.model.Header;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.utility.ViewUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class MyScheduleAndMeetingHeaderRowAdapter extends QMHeaderRowArrayAdapter {

    protected String TAG = MyScheduleAndMeetingHeaderRowAdapter.class.getSimpleName();
    /**
     * These fields are overwritten on every bind, so they only point at the views of the row bound
     * last.
     */
    private TextView mHeaderTextView = null;
    private TextView mTimeTextView = null;
    private TextView mTitleTextView = null;
    private TextView mLocationTextView = null;

    /**
     * Created once per adapter; each bind calls setView(v) to aim them at the current row's view.
     */
    private ViewUtility mHeaderTextViewUtility = null;
    private ViewUtility mTimeTextViewUtility = null;
    private ViewUtility mTitleTextViewUtility = null;
    private ViewUtility mLocationTextViewUtility = null;
    

    /**
     * Scratch values overwritten on every bind.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * Both constructors set up identical stylers; they differ only in whether the data comes from
     * a list with an item class or from a header map.
     */
    public MyScheduleAndMeetingHeaderRowAdapter(Context context, int rowResourceId,ArrayList<?> list, boolean useAnimation, Class className, ListView listView) {
        super(context, rowResourceId, 0, list, useAnimation, className, listView);
        // Headers get the bar tint background and row-header text color at the default size plus
        // two, bold; titles share that size and weight in the primary color; time and location use
        // the default size in the secondary color; all four are left-aligned.
        mHeaderTextViewUtility = new ViewUtility(context, R.id.rowTextHeader).setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor()).setTextBackgroundColor(QMDefaultStyleSheet.getBarTintColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()+2).setTextStyle(Typeface.BOLD).setTextGravity(Gravity.LEFT);;
        mTimeTextViewUtility = new ViewUtility(context, R.id.rowTextTop).setTextColor(QMDefaultStyleSheet.getSecondaryColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()).setTextStyle(Typeface.NORMAL).setTextGravity(Gravity.LEFT);;
        mTitleTextViewUtility = new ViewUtility(context, R.id.rowTextCenter).setTextColor(QMDefaultStyleSheet.getPrimaryColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()+2).setTextStyle(Typeface.BOLD).setTextGravity(Gravity.LEFT);;
        mLocationTextViewUtility = new ViewUtility(context, R.id.rowTextBottom).setTextColor(QMDefaultStyleSheet.getSecondaryColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()).setTextStyle(Typeface.NORMAL).setTextGravity(Gravity.LEFT);;
    }

    public MyScheduleAndMeetingHeaderRowAdapter(Context context, int rowResourceId, Hashtable<String, Object> headerMap, boolean useAnimation, ListView listView) {
        super(context, rowResourceId, 0, headerMap, useAnimation, listView);
        mHeaderTextViewUtility = new ViewUtility(context, R.id.rowTextHeader).setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor()).setTextBackgroundColor(QMDefaultStyleSheet.getBarTintColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()+2).setTextStyle(Typeface.BOLD).setTextGravity(Gravity.LEFT);;
        mTimeTextViewUtility = new ViewUtility(context, R.id.rowTextTop).setTextColor(QMDefaultStyleSheet.getSecondaryColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()).setTextStyle(Typeface.NORMAL).setTextGravity(Gravity.LEFT);;
        mTitleTextViewUtility = new ViewUtility(context, R.id.rowTextCenter).setTextColor(QMDefaultStyleSheet.getPrimaryColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()+2).setTextStyle(Typeface.BOLD).setTextGravity(Gravity.LEFT);;
        mLocationTextViewUtility = new ViewUtility(context, R.id.rowTextBottom).setTextColor(QMDefaultStyleSheet.getSecondaryColor()).setTextSize(QMDefaultStyleSheet.getDefaultTextSize()).setTextStyle(Typeface.NORMAL).setTextGravity(Gravity.LEFT);;
    }

    @Override
    protected void bindViews(View v, int position) {
        Object obj = getItem(position);

        // A header position hides the row layout and shows the header layout; a normal row does
        // the reverse.
        if (isHeader(position)) {
            Header h = (Header)obj;
            mRowRelativeLayout.setVisibility(View.GONE);
            mHeaderRelativeLayout.setVisibility(View.VISIBLE);
            mHeaderTextView = mHeaderTextViewUtility.setView(v).getTextView();
            mHeaderTextView.setVisibility(View.VISIBLE);
            // A "primary" header takes its colors and title from the Header itself; any other
            // header keeps the style sheet colors and treats its title as a date string.
            if(h.getType().equals("primary")) {
                mHeaderTextView.setBackgroundColor(h.getBackgroundColor());
                mHeaderTextView.setTextColor(h.getTitleColor());
                
                // Any exception while reading the title leaves the header text blank instead of
                // stopping the bind.
                try{
                    mHeaderTextView.setText(h.getTitle());
                }catch(Exception e) {
                    mHeaderTextView.setText("");
                }
                
            } else {
                mHeaderTextView.setBackgroundColor(QMDefaultStyleSheet.getBarTintColor());
                mHeaderTextView.setTextColor(QMDefaultStyleSheet.getRowHeaderTextColor());
                
                try{
                    // The pattern "EEEE MMMM d" gives the full weekday name, the full month name
                    // and the day of the month without a leading zero.
                    mHeaderTextView.setText(
                        DateTimeExtensions.formatDateString(
                            h.getTitle(),
                            "EEEE MMMM d")
                        );
                }catch(Exception e) {
                    mHeaderTextView.setText("");
                }
                
            }
            
        } else {
            mRowRelativeLayout.setVisibility(View.VISIBLE);
            mHeaderRelativeLayout.setVisibility(View.GONE);
            
            // Non-header items are expected to be Meeting or MySchedule; anything else fails the
            // cast to MySchedule with a ClassCastException.
            if (Meeting.class.isInstance(obj)) {
                Meeting meeting = (Meeting) obj;
                startTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.TABLE_DEFINITION.KEYS.startTime.name()));
                endTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.TABLE_DEFINITION.KEYS.endTime.name()));
                // Start and end are stored as long values and each is formatted with formatTime,
                // then joined with " - ".
                mTimeTextView = mTimeTextViewUtility.setView(v).setText(startTime+" - "+endTime).getTextView();
                mTitleTextView = mTitleTextViewUtility.setView(v).setText(meeting.getString(Meeting.TABLE_DEFINITION.KEYS.title.name())).getTextView();
                mLocationTextView = mLocationTextViewUtility.setView(v).setText(meeting.getString(Meeting.TABLE_DEFINITION.KEYS.location.name())).getTextView();
            } else {
                MySchedule mySchedule = (MySchedule) obj;
                // The entry's objectType is compared with each table's object name; an entry
                // matching neither leaves the row's text unchanged.
                if (mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectType.name()).equals(Database.TABLES_INFO.TABLES.Events.getObjectName())) {
                    Event event = new Event(mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
                    startTime = DateTimeExtensions.formatTime(event.getLong(Event.TABLE_DEFINITION.KEYS.startTime.name()));
                    endTime = DateTimeExtensions.formatTime(event.getLong(Event.TABLE_DEFINITION.KEYS.endTime.name()));
                    mTimeTextView = mTimeTextViewUtility.setView(v).setText(startTime+" - "+endTime).getTextView();
                    mTitleTextView = mTitleTextViewUtility.setView(v).setText(event.getString(Event.TABLE_DEFINITION.KEYS.title.name())).getTextView();
                    // The location line joins the event's location with its venue through
                    // Event.getEventLocationWithVenue.
                    mLocationTextView = mLocationTextViewUtility.setView(v).setText(Event.getEventLocationWithVenue(event)).getTextView();
                    // The loaded record is invalidated once its values have been copied into the
                    // views.
                    event.invalidate();
                } else if (mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectType.name()).equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())) {
                    Meeting meeting = new Meeting(mySchedule.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
                    startTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.TABLE_DEFINITION.KEYS.startTime.name()));
                    endTime = DateTimeExtensions.formatTime(meeting.getLong(Meeting.TABLE_DEFINITION.KEYS.endTime.name()));
                    mTimeTextView = mTimeTextViewUtility.setView(v).setText(startTime+" - "+endTime).getTextView();
                    mTitleTextView = mTitleTextViewUtility.setView(v).setText(meeting.getString(Meeting.TABLE_DEFINITION.KEYS.title.name())).getTextView();
                    mLocationTextView = mLocationTextViewUtility.setView(v).setText(meeting.getString(Meeting.TABLE_DEFINITION.KEYS.location.name())).getTextView();
                    meeting.invalidate();
                }
            }
        }
    }

    // Uses the row id of the underlying event or meeting; other items fall back to the position
    @Override
    public long getItemId(int position) {
        Object obj = getItem(position);
        // Header items and anything that is neither MySchedule nor Meeting keep their position as
        // id.
        long id = position;

        if (MySchedule.class.isInstance(obj)) {
            MySchedule s = (MySchedule)obj;
            // Only a Meetings objectType is looked up as a meeting; every other objectType,
            // including unknown ones, is looked up as an Event, and the row's "_id" column becomes
            // the id.
            if(s.getString(MySchedule.TABLE_DEFINITION.KEYS.objectType.name()).equals(Database.TABLES_INFO.TABLES.Meetings.getObjectName())){
                Meeting m = new Meeting(s.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
                id = m.getLong("_id");
            } else{
                Event event = new Event(s.getString(MySchedule.TABLE_DEFINITION.KEYS.objectId.name()));
                id = event.getLong("_id");
                event.invalidate();
            }
        } else if (Meeting.class.isInstance(obj)) {
            Meeting m = (Meeting)obj;
            // A Meeting item is loaded again by its meetingId value and that record's getId is
            // returned.
            Meeting meeting = new Meeting(m.getString(Meeting.TABLE_DEFINITION.KEYS.meetingId.name()));
            id = meeting.getId();
            meeting.invalidate();
        }
        
        return id;
    }
}
