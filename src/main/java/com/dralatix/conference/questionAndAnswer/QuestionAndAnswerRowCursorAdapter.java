/*
 * Binds each row's title from an Event built from the cursor. Filtering uses a query provider if
 * one is set, and otherwise runs a title search over the events that take questions.
 */
package com.dralatix.conference.questionAndAnswer;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.TextUtility;

/**
 * Binds each event row's title from the cursor, in bold primary colour; filtering searches the
 * titles of the events that take questions.
 */
public class QuestionAndAnswerRowCursorAdapter extends QMCursorAdapter {
	
	 protected String TAG = QuestionAndAnswerRowCursorAdapter.class.getSimpleName();

	/**
	 * Holds only the most recently bound title view, which is the one styleContents styles.
	 */
	private TextView mTitleTextView = null;
	private String startTime = "";
	private String endTime = "";

	public QuestionAndAnswerRowCursorAdapter(Context context, Cursor c, int layout) {
		super(context, c, layout, true, true);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {

		Event event = new Event(cursor);


		mTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
		TextUtility.setText(mTitleTextView,event.getString("title"));

	}


	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);

	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// A query provider set on the adapter takes the place of the default title search.
		if (getFilterQueryProvider() != null) {
			return getFilterQueryProvider().runQuery(constraint);
		}
		Cursor cursor = Event.getEventsListWithSessionQAFilterByTitle(constraint.toString());
		// The match count is reported before the cursor is returned.
		sendMessageHandle(cursor.getCount());
		return cursor;
	}
}
