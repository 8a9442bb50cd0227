/*
 * Adapts a document cursor to list rows by handing everything to ParentRowCursorAdapter. It passes
 * the list view and a fixed true flag along with the cursor.
 */
package com.dralatix.conference.document.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.ListView;

/**
 * Document list rows (layout documents_row) from a cursor of documents, grouped under their
 * header text unless headers are switched off.
 */
public class DocumentRowCursorAdapter extends ParentRowCursorAdapter {

	public DocumentRowCursorAdapter(Context context, Cursor c, int layout, ListView listView) {
		super(context, c, layout, listView, true);
	}
}
