/*
 * Binds each cursor row to a one-line item that shows the attendee's category and hides the row's
 * generic image, then styles that title with the track-row colour and the default text size from
 * the shared style sheet. The cursor is passed to the parent with true as its fourth argument.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;

public class AttendeeCategoryRowCursorAdapter extends QMCursorAdapter {

	protected TextView mTitleTextView;
	
	public AttendeeCategoryRowCursorAdapter(Context context, Cursor c,
			int resource) {
		super(context, c, resource, true);
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		mTitleTextView = (TextView)view.findViewById(R.id.generic_text);
		
		Attendee attendee = new Attendee(cursor);

		mTitleTextView.setText(attendee.getString("category"));

		ImageView imageView = (ImageView)view.findViewById(R.id.generic_image);
		imageView.setVisibility(View.GONE);
	}
	
	@Override
	protected void styleContents() {
		
		// This uses the text view found during the latest bindContents, so it must run after a
		// bind has set it.
		mTitleTextView.setTextColor(QMDefaultStyleSheet.getTrackRowTitleColor());
		mTitleTextView.setTextSize(QMDefaultStyleSheet.getDefaultTextSize());
	}
	
}
