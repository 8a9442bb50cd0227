/*
 * Hands the event cursor and row layout to ParentRowCursorAdapter with two fixed true flags. All
 * row binding happens in the parent.
 */
package com.dralatix.conference.event.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Event list rows (layout events_row) from a cursor of events; rows are clickable and the cursor
 * may be null until a filter or loader supplies one.
 */
public class EventRowCursorAdapter extends ParentRowCursorAdapter {

	public EventRowCursorAdapter(Context context, Cursor c, int rowLayout) {
		super(context, c, rowLayout, true, true);
	}
}
