/*
 * Binds each cursor row to the note row views, showing the note text and its time formatted as
 * year-month-day followed by a 12-hour clock time, and colors the views from the default style
 * sheet.
 */
package com.dralatix.conference.mynotes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.utility.TextUtility;

public class MyNotesCursorAdapter extends QMCursorAdapter {

	/**
	 * These fields are reassigned for every bound row, and styleContents reads them, so it styles
	 * only the views of the row bound most recently. The prefix view gets a color here but no
	 * text.
	 */
	TextView myNotesTimePrefixTextView, myNotesTimeTextView, myNotesTextView;

	public MyNotesCursorAdapter(Context context, Cursor c, int layout) {
		super(context, c, layout, true);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
        // Builds a MyNote from the cursor's current row; the "time" and "note" values are read
        // from it.
        MyNote qMyNote = new MyNote(cursor);
		myNotesTimePrefixTextView = (TextView) view
				.findViewById(R.id.myNotesTimeTextPrefixTextView);
		myNotesTimeTextView = (TextView) view
				.findViewById(R.id.myNotesTimeTextView);
		myNotesTextView = (TextView) view.findViewById(R.id.myNotesTextView);
        myNotesTimeTextView.setText(
                DateTimeExtensions.formatTime(qMyNote.getLong("time"),
                        "yyyy-MM-dd, h:mm a"));
        myNotesTextView.setText(qMyNote.getString("note"));
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(myNotesTextView, QMDefaultStyleSheet
				.getDefaultTextSize(), QMDefaultStyleSheet.getPrimaryColor(),
				Typeface.NORMAL);

		TextUtility.setTextColor(myNotesTimePrefixTextView,
				QMDefaultStyleSheet.getPrimaryColor());

		TextUtility.setTextColor(myNotesTimeTextView, QMDefaultStyleSheet
				.getSecondaryColor());
	}

}
