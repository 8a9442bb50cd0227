/*
 * Deprecated cursor adapter that inflates the given layout for each row and fills title, time
 * range and location from fixed column positions 1 through 5. It keeps its own reference to the
 * cursor, set in the constructor or through setCursor, and returns that reference from getCursor.
 * Filtering without a custom provider matches on event description.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.Event;

@Deprecated
public class UNUSEDEventInfoRowCursorAdapter extends CursorAdapter {
	private final LayoutInflater mInflater;
	/**
	 * Returned by getCursor in place of the base class's cursor; only the constructor and
	 * setCursor change it.
	 */
	private Cursor cursor; 
	private int layout;
	
	public UNUSEDEventInfoRowCursorAdapter(Context context, Cursor c, int layout) {
		super(context, c);
		mInflater = LayoutInflater.from(context);
		this.layout = layout;
		setCursor(c);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View v = mInflater.inflate(layout, parent, false);
        return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView title = ((TextView)view.findViewById(R.id.eventRowTitle));
		// Column layout assumed: 1 title, 2 start time, 3 end time, and 4 and 5 joined with " - "
		// as the location. Any exception is swallowed, so a failing read leaves the later views
		// unchanged.
		try {
			String event = cursor.getString(1);
			title.setText(event);
	
			TextView time = ((TextView)view.findViewById(R.id.eventRowScheduledTime));
			String timeStr = DateTimeExtensions.formatTime(cursor.getLong(2)) + " - " + DateTimeExtensions.formatTime(cursor.getLong(3));
			time.setText(timeStr);
	
			TextView location = ((TextView)view.findViewById(R.id.eventRowLocation));
			String loc = cursor.getString(4) + " - " + cursor.getString(5);
			location.setText(loc);
		} catch(Exception e) {
			
			}
	}

	public void setCursor(Cursor cursor) {
		this.cursor = cursor;
	}

	@Override
	public Cursor getCursor() {
		return cursor;
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A custom provider takes precedence; otherwise the constraint, which must be non-null, is
		// matched against descriptions.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}

		return Event.getEventsListFilterByDescription(constraint.toString());
	}

}
