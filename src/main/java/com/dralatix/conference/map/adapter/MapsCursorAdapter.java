/*
 * A cursor adapter for map rows. Each bind wraps the current row in a Map, fills in the name and
 * description, and hides the description view when it is empty. styleContents applies the primary
 * and secondary text styles.
 */
package com.dralatix.conference.map.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.model.Map;
import com.dralatix.utility.TextUtility;

/**
 * One row per map (layout venues_row): the map's name, and its description below when it has one.
 */
public class MapsCursorAdapter extends QMCursorAdapter {

	protected TextView mTitleTextView;
	protected TextView mSubtitleTextView;

	public MapsCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		// allowListItemClick is passed to QMCursorAdapter unchanged.
		super(context, c, layout, allowListItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Map map = new Map(cursor);

		// Looked up on every bind because rows are recycled; styleContents styles the last bound row.
		mTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
		mSubtitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);

		String description = map.getString(Map.Description);
		TextUtility.setText(mTitleTextView, map.getString(Map.Name));
		TextUtility.setText(mSubtitleTextView, description);
		// GONE rather than INVISIBLE, so a row without a description takes only the title's
		// height.
		TextUtility.setViewVisibility(mSubtitleTextView, TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(mTitleTextView);
		TextUtility.setTextStyleSecondary(mSubtitleTextView);
	}
}
