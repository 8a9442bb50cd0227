/*
 * Fills venue rows from a cursor. Each row builds a Venue from the cursor's current row and shows
 * its name and city. Header id and header text are both read from the Venue at the given position,
 * so rows sharing a header text are grouped under one heading.
 */
package com.dralatix.conference.venue.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

/**
 * One row per venue (layout venues_row): its name, and its city below; headed by the venue type.
 */
public class VenuesCursorAdapter extends QMCursorAdapter {

	protected TextView mTitleTextView;
	protected TextView mSubtitleTextView;

	public VenuesCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		super(context, c, layout, allowListItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Venue venue = new Venue(cursor);
		// The fields hold the views of the row bound last, and styleContents styles those views.
		mTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
		mSubtitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
		TextUtility.setText(mTitleTextView, venue.getString(Venue.Name));
		TextUtility.setText(mSubtitleTextView, venue.getString(Venue.City));
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mSubtitleTextView);
	}

	@Override
	public long getHeaderId(int position) {
		// The id is the hash of the lower-cased header text, so texts differing only in case share
		// a header; for example, "Hotel" and "hotel" get the same id.
		return new Venue(getCursor(), position).getHeaderText().toLowerCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		// The heading shows the text as stored at that position, with its case kept.
		return new Venue(getCursor(), position).getHeaderText();
	}
}
