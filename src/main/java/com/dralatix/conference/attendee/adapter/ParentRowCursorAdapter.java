/*
 * Base for the cursor-backed attendee row adapters. It sets both the display mode and the search
 * mode to name, binds name, title and company text into each row, styles those three views, and
 * filters by running a query on a background thread. Header ids and texts are read from the
 * attendee at a cursor position, lower-cased for grouping and upper-cased for display. The
 * subclasses shown call bindContents first and then add their own row image handling.
 */
package com.dralatix.conference.attendee.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.TextUtility;

public abstract class ParentRowCursorAdapter extends QMCursorAdapter {

	/**
	 * These are shared codes for setShowType and setSearchType. SHOW_CITY is handled when
	 * displaying rows but has no search branch of its own.
	 */
	public static final int SHOW_NAME = 0;
	public static final int SHOW_COMPANY = 1;
	public static final int SHOW_CITY = 2;
	public static final int SHOW_STATE = 3;
	
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	
	public ParentRowCursorAdapter(Context context, Cursor c, int resource, boolean autoRequery,  boolean allowItemClick) {
		super(context, c, resource, autoRequery, allowItemClick);
		
		this.setShowType(SHOW_NAME);
		this.setSearchType(SHOW_NAME);
	}
	
	@Override
	protected void styleContents() {
		//Styling
		TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize()+2);
		mNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
		mTitleTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL) );
		
		TextUtility.setTextColor(mCompanyTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize());
		mCompanyTextView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Attendee attendee = new Attendee(cursor);
		
		mNameTextView = (TextView)view.findViewById(R.id.attendeeRowName);
		mTitleTextView = (TextView)view.findViewById(R.id.attendeeRowTitle);
		mCompanyTextView = (TextView)view.findViewById(R.id.attendeeRowCompany);
	
		//Show all the TextViews
		mNameTextView.setVisibility(View.VISIBLE);
		mTitleTextView.setVisibility(View.VISIBLE);
		mCompanyTextView.setVisibility(View.VISIBLE);
		
		// For SHOW_COMPANY, SHOW_CITY and SHOW_STATE no text is set, so the views keep whatever
		// text they held before. Only SHOW_NAME and unknown codes fill them.
		switch(getShowType()){
		case SHOW_NAME : 
			TextUtility.setText(mNameTextView, attendee.getFullName());
			TextUtility.setText(mTitleTextView, attendee.getString("title"));
			TextUtility.setText(mCompanyTextView, attendee.getString("company"));
			break;
		case SHOW_COMPANY: 
			break;
		case SHOW_CITY:
			break;
		case SHOW_STATE:
			break;
		default:
			TextUtility.setText(mNameTextView, attendee.getFullName());
			TextUtility.setText(mTitleTextView, attendee.getString("title"));
			TextUtility.setText(mCompanyTextView, attendee.getString("company"));
			break;
		}
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		
		// A filter query provider set on the adapter takes over completely, and in that case no
		// result count is sent.
		if(getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			// SHOW_CITY has no case here and falls through to the default name search.
			switch(getSearchType()){
			case SHOW_NAME : cursor = Attendee.getAttendeesListFilterByName(constraint.toString()); 
				break;
			case SHOW_COMPANY: cursor = Attendee.getAttendeesListFilterByCompany(constraint.toString());
				break;
			case SHOW_STATE : cursor = Attendee.getAttendeesListFilterByState(constraint.toString());
				break;
			default: cursor = Attendee.getAttendeesListFilterByName(constraint.toString());
			}
			// Reports the match count through the parent's message handler, for example 0 for a
			// constraint that matches nobody.
			sendMessageHandle(cursor.getCount());
		}
		
		return cursor;
	}
	
	@Override
	public long getHeaderId(int position) {
		// Builds the attendee at the given cursor position instead of the cursor's current row, so
		// header lookups work for any position.
		Attendee qAttendee = new Attendee(getCursor(), position);
		return qAttendee.getHeaderText().toLowerCase().hashCode();
	}

	@Override
	protected String getHeaderViewText(int position) {
		Attendee qAttendee = new Attendee(getCursor(), position);
		return qAttendee.getHeaderText().toUpperCase();
	}
}
