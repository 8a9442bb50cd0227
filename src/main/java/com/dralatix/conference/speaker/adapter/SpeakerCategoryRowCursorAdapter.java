/*
 * Binds each cursor row to a generic text-and-image layout, showing the speaker's "category" value
 * as the text and hiding the image; the adapter is always created with auto-requery on and applies
 * no extra styling.
 */
package com.dralatix.conference.speaker.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Speaker;

public class SpeakerCategoryRowCursorAdapter extends QMCursorAdapter {

	protected TextView mTitleTextView;
	
	public SpeakerCategoryRowCursorAdapter(Context context, Cursor c, int layout) {
		super(context, c, layout, true);
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		mTitleTextView = (TextView) view.findViewById(R.id.generic_text);
		Speaker speaker = new Speaker(cursor);
		mTitleTextView.setText(speaker.getString("category"));
		ImageView iv = (ImageView) view.findViewById(R.id.generic_image);
		// GONE rather than INVISIBLE, so the hidden image takes no space in the row.
		iv.setVisibility(View.GONE);
		
	}
	
	@Override
	protected void styleContents() {
		
	}
}
