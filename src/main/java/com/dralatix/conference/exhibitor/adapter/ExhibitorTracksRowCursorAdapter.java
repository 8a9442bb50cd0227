/*
 * Lists exhibitor categories as single text rows. Each row is inflated from the given layout, and
 * the cursor's current row is wrapped in an Exhibitor to read its "category" column. That text is
 * drawn in the style sheet's primary color, and the layout's generic image is hidden.
 */
package com.dralatix.conference.exhibitor.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.utility.TextUtility;

public class ExhibitorTracksRowCursorAdapter extends QMCursorAdapter {
	
	/**
	 * Holds only the most recently bound row's text view; each bind overwrites it.
	 */
	private TextView mTrackTextView;
	private final LayoutInflater mInflater;
	private int layout;
	
	
	public ExhibitorTracksRowCursorAdapter(Context context, Cursor c, int rowLayout) {
		// The fourth argument is the same constructor flag that ParentRowCursorAdapter fills from
		// its isUsingSectionHeaders parameter.
		super(context, c, rowLayout,true);
		mInflater = LayoutInflater.from(context);
		this.layout = rowLayout;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent){
		// attachToRoot is false because the list attaches the row itself; parent is passed only so
		// the layout params resolve.
		View v = mInflater.inflate(layout, parent, false);
		return v;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Exhibitor track = new Exhibitor(cursor);
		
		mTrackTextView = (TextView) view.findViewById(R.id.generic_text);
		TextUtility.setTextColor(mTrackTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setText(mTrackTextView, track.getString("category"));
		
		ImageView img = (ImageView) view.findViewById(R.id.generic_image);
		// The shared row layout has an image slot that category rows do not use, so it is removed
		// from layout rather than left blank.
		img.setVisibility(View.GONE);
		
	}

	@Override
	protected void styleContents() {
		
	}

}
