/*
 * Passes the cursor, layout, show type and click flag unchanged to ParentRowCursorAdapter, which
 * does all the row binding. This class adds no behaviour of its own.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;

/**
 * Plain exhibitor row (layout exhibitor_row) from a cursor: the name and, for SHOW_NAME_WITH_BOOTH_NUMBER,
 * the booth, as the parent binds them; no logo.
 */
public class ExhibitorRowCursorAdapter extends ParentRowCursorAdapter {

	public ExhibitorRowCursorAdapter(Context context, Cursor c, int layoutRes, int showType, boolean allowListItemClick) {
		super(context, c, layoutRes, showType, allowListItemClick);
	}
}
