/*
 * Extends the speaker row adapter by loading each speaker's medium-size image into the row's image
 * view through AQuery, with auto-requery always on. Its filtering repeats the parent's: a filter
 * query provider wins, otherwise search type 1 filters by company and any other type by name.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Speaker;

public class SpeakerRowCursorAdapter extends ParentRowCursorAdapter {
	
	private AQuery aq;

	public SpeakerRowCursorAdapter(Context context, Cursor c, int layout,ListView listView) {
		super(context, c, layout, listView, true);
		aq = new AQuery(context);
		
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		// Must run first, because the parent's bind is what sets mSpeakerImageView for this row
		// view.
		super.bindContents(view, context, cursor);
		Speaker obj = new Speaker(cursor);
		String imageUrl = obj.getString("mediumImageUrl");

		// Caches the image in memory and on file, requests no target width (0), and shows the
		// default speaker drawable if the URL cannot be loaded.
		aq.id(mSpeakerImageView).image(imageUrl, true, true, 0, R.drawable.image_speaker_default);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor;
		
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else {
			switch (getSearchType()) {
			case ParentRowCursorAdapter.SHOW_NAME:
				cursor = Speaker.getSpeakersListFilterByNames(constraint.toString());
				break;
			case 1:
				cursor = Speaker.getSpeakersListFilterByCompanies(constraint.toString());
				break;
			default:
				cursor = Speaker.getSpeakersListFilterByNames(constraint.toString());
				break;
			}
            sendMessageHandle(cursor.getCount());
       }
		
		return cursor;
	}
}
