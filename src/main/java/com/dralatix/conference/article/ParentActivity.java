/*
 * Lists articles from a date-ordered cursor. Tapping an article reports it to analytics and opens
 * its link in the device browser. The cursor is kept in a field so onDestroy can close it.
 */
package com.dralatix.conference.article;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Article;
import com.dralatix.utility.ActivityUtility;

public class ParentActivity extends QMListActivity {

	private ArticleRowCursorAdapter mArticleAdapter;
	private Cursor mCursor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onListClick = new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				// The id passed here is the row id from the cursor adapter, and it is used to
				// reload the full article.
				Article qArtcile = new Article(id);

				reportAnalytics("ArticleWebSite",qArtcile.getObjectId());

				ActivityUtility.openInDeviceBrowser(ParentActivity.this, qArtcile.getString("link"));
			}

		};

	}
	
	@Override
	protected void bindListViewContents(int listRowResourceId){
		// Kept in a field so onDestroy closes the same cursor the adapter reads.
		mCursor = Article.getArticlesListOrderByDate();
		mArticleAdapter = new ArticleRowCursorAdapter(this, mCursor, listRowResourceId);
		mListView.setAdapter(mArticleAdapter);
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void bindContents() { }	

	@Override
	protected void styleViews() { }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCursor.close();
	}
}
