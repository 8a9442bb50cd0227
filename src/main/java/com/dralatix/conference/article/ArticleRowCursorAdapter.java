/*
 * Binds each article cursor row into a title and subtitle list row, showing the title and the
 * publication date formatted as month, day and year.
 */
package com.dralatix.conference.article;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.TextUtility;

public class ArticleRowCursorAdapter extends QMCursorAdapter {

	protected TextView qTitleTextView;
	protected TextView qSubtitleTextView;

	public ArticleRowCursorAdapter(Context context, Cursor c, int listSubtitleRow) {
		super(context, c, listSubtitleRow, true);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		Article article = new Article(cursor);

		// The views are looked up on each bind and kept in fields, so styleContents can style the
		// same row.
		qTitleTextView = (TextView)view.findViewById(R.id.listSubtitleRowTitle);
		qSubtitleTextView = (TextView)view.findViewById(R.id.listSubtitleRowSubtitle);

		String title = article.getString("title");
		String pubdate = article.getString("pubDate");

		TextUtility.setText(qTitleTextView, title);
		TextUtility.setText(qSubtitleTextView, DateTimeExtensions.formatDateString(pubdate, "MMM d, yyyy"));

	}

	/**
	 * Acts on the views stored by the latest bindContents call.
	 */
	@Override
	protected void styleContents() {
		TextUtility.setTextStylePrimary(qTitleTextView);
		TextUtility.setTextStylePrimary(qSubtitleTextView);
	}

}
