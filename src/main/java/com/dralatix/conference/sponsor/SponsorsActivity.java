/*
 * Sponsor list screen. It inflates the sticky list layout, queries sponsors ordered by sponsor
 * type into a cursor, and shows them through SponsorRowCursorAdapter with logos and clickable
 * rows. The cursor is kept in a field for the activity's lifetime and closed in onDestroy. The
 * right-middle bar button is shown with a search icon and opens the search screen.
 */
package com.dralatix.conference.sponsor;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.sponsor.adapter.SponsorRowCursorAdapter;
import com.dralatix.quickstart.model.Sponsor;

public class SponsorsActivity extends ParentActivity {

	private static final String TAG = SponsorsActivity.class.getSimpleName();

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		// setContentView and setupActivity run before findViewById and the bar button calls,
		// because those views exist only after the layout is inflated and set up.
		setupActivity();
		mListView = (ListView)findViewById(R.id.listView);
        bindListViewContents(R.layout.sponsors_row);
        rightMiddleBarButton.setVisibility(View.VISIBLE);
        rightMiddleBarButton.setBackgroundResource(R.drawable.button_search_selector);
        rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchSearchView();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Visibility and background are applied again on every resume, not only at creation.
        rightMiddleBarButton.setVisibility(View.VISIBLE);
        rightMiddleBarButton.setBackgroundResource(R.drawable.button_search_selector);
    }

    @Override
    protected void bindListViewContents(int rowView) {
        super.bindListViewContents(rowView);
        mCursor = Sponsor.getSponsorsBySponsorType();
        showCursorCount(mCursor,TAG);
        // The two true flags allow clicks on list items and show sponsor logos.
        mAdapter = new SponsorRowCursorAdapter(SponsorsActivity.this, mCursor, rowView,true,true);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(super.getItemClickListener());
        mListView.requestFocus();
	}


	@Override
	protected void onDestroy() {
		// mCursor is assigned in bindListViewContents during onCreate, so it is set by the time
		// the activity is destroyed.
		mCursor.close();
		super.onDestroy();
	}


}
