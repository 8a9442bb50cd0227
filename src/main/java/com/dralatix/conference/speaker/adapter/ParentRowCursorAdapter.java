/*
 * Adapts a cursor of speakers into list rows showing name, title and company, and gives a
 * sticky-header list a header id and text for each position, taken from that speaker's header
 * text. bindContents looks up a row's views and stores them in fields, and styleContents then
 * styles whatever those fields last held, so it depends on running after bindContents for the same
 * row. Filtering runs a name or company query chosen by the search type unless a filter query
 * provider is set.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Speaker;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends QMCursorAdapter {

	public static final int SHOW_NAME = 0;
	
	/**
	 * Reassigned on every bindContents call, so they refer only to the most recently bound row;
	 * the image view is looked up here but filled only by subclasses.
	 */
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected ImageView mSpeakerImageView;
	
	private boolean mShowHeaders = true;
	protected ListView mListView;
	
	public ParentRowCursorAdapter(Context context, Cursor c, int layout, ListView listView, boolean autoRequery) {
		super(context, c, layout, autoRequery);
		mListView = listView;
		setShowType(SHOW_NAME);
		setSearchType(SHOW_NAME);
	}
	
	public void setShowHeaders(boolean b) {
		mShowHeaders = b;
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Speaker speaker = new Speaker(cursor);
		
		mNameTextView = (TextView) view.findViewById(R.id.speakerRowName);
		mTitleTextView = (TextView) view.findViewById(R.id.speakerRowTitle);
		mCompanyTextView = (TextView) view.findViewById(R.id.speakerRowCompany);
		mSpeakerImageView = (ImageView) view.findViewById(R.id.speakerRowImage);
		
		String title = speaker.getString("title");
		String company = speaker.getString("company");
		TextUtility.setText(mNameTextView, speaker.getDisplayName());
		TextUtility.setText(mTitleTextView, title);
		TextUtility.setText(mCompanyTextView, company);
	}
	
	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mNameTextView, QMDefaultStyleSheet.getDefaultTextSize()+2, QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mCompanyTextView, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(), Typeface.NORMAL);

	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor;
		
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			// Search type 1 filters by company; SHOW_NAME and every other value fall back to the
			// name filter.
			switch (getSearchType()) {
			case SHOW_NAME:
				cursor = Speaker.getSpeakersListFilterByNames(constraint.toString());
				break;
			case 1:
				cursor = Speaker.getSpeakersListFilterByCompanies(constraint.toString());
				break;
			default:
				cursor = Speaker.getSpeakersListFilterByNames(constraint.toString());
				break;
			}
            // The result count is reported only when the built-in queries run, not when a filter
            // query provider supplied the cursor.
            sendMessageHandle(cursor.getCount());
		}
		
		return cursor;
	}
	
	@Override
	public long getHeaderId(int position) {
		long returnHeaderId = 0;
		if(mShowHeaders){
			Speaker speaker = new Speaker(getCursor(), position);
			// Upper-casing before hashing gives "a" and "A" the same id, so rows whose header text
			// differs only in case share one header; with headers off every position returns 0 and
			// all rows fall under one group.
			returnHeaderId = speaker.getHeaderText().toUpperCase().hashCode();
		}
		return returnHeaderId;
	}
	
	@Override
	protected String getHeaderViewText(int position) {
		if(mShowHeaders){
			Speaker speaker = new Speaker(getCursor(), position);
			return speaker.getHeaderText();	
		}else{
			return null;
		}
	}
}
