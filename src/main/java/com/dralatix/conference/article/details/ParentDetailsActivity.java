/*
 * Base detail screen for one article. It loads the article from the "ID" long in the launching
 * intent, then binds a clickable title and a "Posted on" date line and colours them from the style
 * sheet. Subclasses set a layout that has the summaryTitle and summaryBody views, then call
 * setupActivity, bindContents and styleViews in that order.
 */
package com.dralatix.conference.article.details;

import android.os.Bundle;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {

	protected TextView mArticleTitleTextView;
	protected TextView mArticlesPubDateTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Article(_id);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Rebuilds the article from the same intent id when the activity restarts after being
		// stopped.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Article(_id);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mArticleTitleTextView = (TextView)findViewById(R.id.summaryTitle);
		mArticlesPubDateTextView = (TextView)findViewById(R.id.summaryBody);
	}

	/**
	 * Passing this as the callback routes taps on the title link to urlClicked, which reports the
	 * article to analytics.
	 */
	@Override
	protected void bindContents() {
		// Format the publication date and display
        String pubDate = DateTimeExtensions.formatDateString(mDetailObject.getString("pubDate"), "MMM d, yyyy");
        TextUtility.setText(mArticlesPubDateTextView, "Posted on " + pubDate);
        
        // Style the title and set the link URL
        TextUtility.setClickableTextViewToURL(mArticleTitleTextView, mDetailObject.getString("title"), mDetailObject.getString("link"), QMDefaultStyleSheet.getArticleDetailTitleColor(), this, true, this);
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mArticleTitleTextView, QMDefaultStyleSheet.getArticleDetailTitleColor());
		TextUtility.setTextColor(mArticlesPubDateTextView, QMDefaultStyleSheet.getArticleDetailPubDateColor());
	}

	@Override
	public String[] getAnalyticsParams() {
		// Uses the stored articleId field, while the click reports send getObjectId().
		String[] params =  new String[] { mDetailObject.getString("articleId") };
		
		return params;
	}

	/**
	 * The email and phone callbacks are required by TextUtilsCallback and do nothing here.
	 */
	@Override
	public void emailClicked(String email) {
	}

	@Override
	public void phoneClicked(String phone) {
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("ArticleWebSite", mDetailObject.getObjectId());
	}

}
