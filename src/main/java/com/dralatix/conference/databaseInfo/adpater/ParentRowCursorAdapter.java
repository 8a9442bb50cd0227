/*
 * Shows one list row per cursor row, with the database's full name as the only visible text.
 * bindContents wraps the current row in a DatabaseInfo, looks up the row's three text views,
 * colors them through styleContents, then sets the title and hides both subtitles. The three view
 * fields are reassigned on each bind, so they hold the row bound most recently, and styleContents
 * must run only after the lookups.
 */
package com.dralatix.conference.databaseInfo.adpater;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.utility.TextUtility;

public class ParentRowCursorAdapter extends
		QMCursorAdapter {

	/**
	 * Shared by every row: each bindContents call overwrites these fields, so they are not per-row
	 * state.
	 */
	protected TextView mTitleTextView;
	protected TextView mSubtitle1TextView;
	protected TextView mSubtitle2TextView;

	public ParentRowCursorAdapter(Context pContext,
			Cursor pData, int pLayoutId,
			boolean pShowImage, boolean pShowHeader) {
		super(pContext, pData, pLayoutId, pShowImage, pShowHeader);
	}

	@Override
	protected void bindContents(View pView,
			Context pContext, Cursor pData) {

		DatabaseInfo database = new DatabaseInfo (
				pData);

		mTitleTextView = (TextView) pView
				.findViewById(R.id.databaseInfoRowTitle);
		mSubtitle1TextView = (TextView) pView
				.findViewById(R.id.databaseInfoRowSubtitle1);
		mSubtitle2TextView = (TextView) pView
				.findViewById(R.id.databaseInfoRowSubtitle2);

		// Must follow the three lookups, because styleContents colors whatever views these fields
		// hold at that moment.
		styleContents();

		// The full name is parsed as HTML, so markup in the stored value is shown as formatting,
		// not as literal tags.
		TextUtility.setText(mTitleTextView,
				Html.fromHtml(database.getString("fullName")));

		// Both subtitles are always hidden here, though styleContents still gives them the
		// secondary color.
		mSubtitle1TextView.setVisibility(View.GONE);
		mSubtitle2TextView.setVisibility(View.GONE);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextColor(mTitleTextView,
				QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mSubtitle1TextView,
				QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mSubtitle2TextView,
				QMDefaultStyleSheet.getSecondaryColor());
	}
}
