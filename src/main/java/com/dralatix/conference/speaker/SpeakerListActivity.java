/*
 * onCreate immediately opens the all-speakers listing titled "All Speakers" and finishes, so this
 * activity does not stay on the back stack. The remaining overrides describe a category screen.
 * setupActivity adds two header views, an "All Speakers" row and a "Categories" header, above the
 * list. bindListViewContents fills the list from the speakers' category cursor and attaches the
 * shared click listener. onDestroy closes that cursor.
 */
package com.dralatix.conference.speaker;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.speaker.adapter.SpeakerCategoryRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Speaker;

public class SpeakerListActivity extends QMListActivity {

	private Cursor mCursor;

	private SpeakerCategoryRowCursorAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = new Bundle();
		b.putString("activity_title", "All Speakers");
		// finish removes this screen right after the launch, so going back from the listing skips
		// it.
		launchDetailsActivity(b, "SpeakersListingsView");
		finish();
	}

	/*
	 * NON-ACTIVITY LIFECYCLE METHODS ------------------------------------------
	 * These methods are called in specific places during the activity lifecycle
	 * methods.
	 */

	@Override
	protected void setupActivity() {
		super.setupActivity();

		LayoutInflater li = getLayoutInflater();
		// Add all speakers header
		View headerItem = li.inflate(R.layout.generic_row, null);
		TextView tv = (TextView) headerItem.findViewById(R.id.generic_text);
		tv.setText("All Speakers");
		tv.setTextColor(QMDefaultStyleSheet.getTextRowTitleColor());
		// hide the image
		ImageView vi = (ImageView) headerItem.findViewById(R.id.generic_image);
		vi.setVisibility(View.GONE);

		// Header views take list positions first. Here the All Speakers row is position 0 and the
		// Categories header is position 1, and the category rows start at position 2.
		// SpeakerListItemClickListener relies on position 0 being the All Speakers row.
		mListView.addHeaderView(headerItem);

		// Add Categories Header
		View header = li.inflate(R.layout.header_row, null);
		TextView t = (TextView) header.findViewById(R.id.headerTextView);
		t.setText("Categories");
		mListView.addHeaderView(header);
	}

	@Override
	protected void bindListViewContents(int rowLayout) {
		mCursor = Speaker.getSpeakersCategoryList();
		mAdapter = new SpeakerCategoryRowCursorAdapter(this, mCursor, rowLayout);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void styleViews() {
		// Nothing to do here

	}

	@Override
	protected void bindContents() {
		// Not used here

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closed only when bindListViewContents has created a cursor.
		if (mCursor != null)
			mCursor.close();
	}

}
