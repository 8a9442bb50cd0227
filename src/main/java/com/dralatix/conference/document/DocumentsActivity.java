/*
 * Lists the documents returned by the attendee-category query, using the click handling inherited
 * from ParentActivity. The list is rebuilt on every onStart, so a new cursor and adapter replace
 * the previous ones each time the screen returns.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.quickstart.model.Document;

public class DocumentsActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle pBundle) {
		super.onCreate(pBundle);
		setContentView(R.layout.list_view_sticky);
		
		setupActivity();

	}
	
	@Override
	protected void bindListViewContents(int pLayoutId) {
		mtextView = (TextView) findViewById(R.id.empty);
		mListView.setVisibility(View.VISIBLE);
		if (mtextView != null) {
			mtextView.setVisibility(View.GONE);
		}

		
		
		// This query is the only difference from ParentActivity's listing, which asks for all
		// documents.
		Cursor documentCursor = Document.getDocumentsListByAttendeeCategory();

		documentCursor.moveToFirst();
		
		mAdapter = new DocumentRowCursorAdapter(this, documentCursor,
				pLayoutId, mListView);

		setListAdapter(mAdapter, R.drawable.bg_documents,
				"No Documents Available Now", "");

		
		mListView.setOnItemClickListener(onListClick);
		mListView.requestFocus();
		
		// With no rows, the empty-state text is shown while the list itself stays visible.
		if (documentCursor.getCount() < 1) {
			if (mtextView != null) {
				mtextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binding happens in onStart rather than onCreate, so changes made while the screen was
		// away appear when it returns.
		bindListViewContents(R.layout.documents_row);
	}

}
