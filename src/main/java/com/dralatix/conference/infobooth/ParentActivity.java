/*
 * Lists the info booths. bindListViewContents opens the booth cursor, registers it under the name
 * InfoBooths, and attaches an InfoBoothRowCursorAdapter together with the click handler that
 * onCreate created. The empty message is the localized Component_emptyMessage format filled with
 * the component's title.
 */
package com.dralatix.conference.infobooth;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.InfoBooth;

/**
 * Lists the published info booths; a tap opens the booth's page (detail InfoBoothDetails).
 */
public class ParentActivity extends QMListActivity {

	private static final String TAG = ParentActivity.class.getSimpleName();

	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list id is the booth's row id.
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "InfoBoothDetails");
			}
		};
	}

	@Override
	protected void bindListViewContents(int layout) {
		mCursor = InfoBooth.getInfoBoothsList();
		manageCursor(mCursor, "InfoBooths");
		InfoBoothRowCursorAdapter adapter = new InfoBoothRowCursorAdapter(this, mCursor, layout);
		// Without a loaded component, the message is formatted with an empty title.
		String title = (qComponent != null) ? qComponent.title : "";
		setListAdapter(adapter, String.format(LocalizedString.getString(this, "", R.string.Component_emptyMessage), title));
		// Relies on onCreate having assigned onListClick before this runs.
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
