/*
 * Shows ParentActivity's date-ordered article list in a sticky list layout with title and subtitle
 * rows.
 */
package com.dralatix.conference.article;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class ArticlesActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_view_sticky);
		setupActivity();

		setRowContentView(R.layout.list_subtitle_row);

	}
	
	
}
