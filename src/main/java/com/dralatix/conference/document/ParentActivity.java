/*
 * Base list activity for the document screens. onCreate reads the "TypeListing" and "ShowDialog"
 * arguments and builds onListClick, which opens "DocumentDetails" for the clicked row. The default
 * bindListViewContents lists every document, and subclasses replace it with narrower queries while
 * reusing onListClick. bindContents and styleViews are empty here, so subclasses add their own
 * behavior in them.
 */
package com.dralatix.conference.document;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.document.adapter.DocumentRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.model.Document;

public class ParentActivity extends QMListActivity {

	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;
	protected TextView mtextView;
	
	protected String typeListing = "";
	protected boolean showDialog = false;

	@Override
	public void onCreate(Bundle pBundle) {
		super.onCreate(pBundle);
		typeListing = qComponent.getArgument("TypeListing");
		// A missing "ShowDialog" argument reads as "", so it, like any value other than exactly
		// "true", means false.
		showDialog = qComponent.getArgument("ShowDialog").equals("true") ? true : false;
		
	
		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pPosition,
					long id) {

				Bundle bundle = new Bundle();
				// The clicked row's id travels under "ID", the key the detail screens in this code
				// read with getLong.
				bundle.putLong("ID", id);
			
				launchDetailsActivity(bundle,
						"DocumentDetails");

			}

		};

	}

	@Override
	protected void bindListViewContents(int pLayoutId) {
		mtextView = (TextView) findViewById(R.id.empty);
		mListView.setVisibility(View.VISIBLE);
		if (mtextView != null) {
			mtextView.setVisibility(View.GONE);
		}

		Cursor myDataCursor = Document.getDocumentsList();
		

		// On an empty cursor this returns false and is not checked. The count test below shows the
		// empty-state text instead.
		myDataCursor.moveToFirst();


		mAdapter = new DocumentRowCursorAdapter(this, myDataCursor,
				pLayoutId, mListView);

		setListAdapter(mAdapter, R.drawable.bg_documents,
				"No Documents Available Now", "");


		// Must run after setListAdapter so clicks on the new adapter's rows reach onListClick.
		mListView.setOnItemClickListener(onListClick);
		mListView.requestFocus();

		if (myDataCursor.getCount() < 1) {
			if (mtextView != null) {
				mtextView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {

	}
	
}
