/*
 * Searches attendees and opens the AttendeeDetails screen for the chosen row. onCreate picks the
 * hint and mCurrentState from an optional search index extra. setupAdapters chooses one of two row
 * adapters depending on which attendee component the app configuration contains. The scope popup
 * switches the adapter between name and company search, and analytics are reported under
 * "Attendee" every time the activity starts.
 */
package com.dralatix.conference.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.AttendeesActivity2;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter;
import com.dralatix.conference.attendee.adapter.AttendeeRowCursorAdapter2;
import com.dralatix.conference.attendee.adapter.ParentRowCursorAdapter;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Message;

public class AttendeeSearchActivity extends SearchActivity {

	public static final int SEARCH_NAME = 0;
	public static final int SEARCH_COMPANY = 1;
	public static final int SEARCH_CITY = 2;
	public static final int SEARCH_STATE = 3;

	/**
	 * Hints for the four search states. The popup offers only the name and company hints, so the
	 * city and state hints are reached only through the launch extra.
	 */
	private static final String HINT_SEARCH_NAME = "Search";
	private static final String HINT_SEARCH_COMPANY = "Search by Company";
	private static final String HINT_SEARCH_CITY = "Search by City";
	private static final String HINT_SEARCH_STATE = "Search by State";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Any index is stored in mCurrentState, but only 0 to 3 change the hint; with no index the
		// default is name search with state 0.
		if (extras != null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int index = extras.getInt(QMBundleKeys.SEARCH_INDEX);
			switch (index) {
			case SEARCH_NAME:
				mSearchEditText.setHint(HINT_SEARCH_NAME);
				break;
			case SEARCH_COMPANY:
				mSearchEditText.setHint(HINT_SEARCH_COMPANY);
				break;
			case SEARCH_CITY:
				mSearchEditText.setHint(HINT_SEARCH_CITY);
				break;
			case SEARCH_STATE:
				mSearchEditText.setHint(HINT_SEARCH_STATE);
				break;
			default:
				break;
			}
			mCurrentState = index;
		} else {
			mSearchEditText.setHint(HINT_SEARCH_NAME);
			mCurrentState = 0;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every onStart, so coming back to this screen reports again.
		reportAnalytics(Globals.analytics.get("AttendeeSearch"),
		"Attendee");
	}

	@Override
	public void setupActionItems() {
		mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAction qa = new QuickAction(v);
				currentQuickActionBar = qa;
				qa.addActionItem(buildActionItem("Name", HINT_SEARCH_NAME,
						SEARCH_NAME));
				qa.addActionItem(buildActionItem("Company", HINT_SEARCH_COMPANY,
						SEARCH_COMPANY));
				qa.show();
			}
		});
	}

	private ActionItem buildActionItem(final String title, final String searchHint,
			final int searchState) {
		ActionItem item = new ActionItem();
		item.setTitle(title);
		item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSearchEditText.setHint(searchHint);
				mSearchEditText.setText("");
				currentQuickActionBar.dismiss();
				mCurrentState = searchState;
				// Both branches of setupAdapters must yield a ParentRowCursorAdapter for this cast
				// to hold.
				ParentRowCursorAdapter adapter = (ParentRowCursorAdapter) mCurrentAdapter;
				adapter.setSearchType(searchState);
			}
		});
		return item;
	}

	@Override
	public void setupAdapters() {
		// Both adapters start with a null cursor. The messaging layout branch also receives
		// whether the Message component is enabled.
		if (Globals.componentsContain(AttendeesActivity2.class)) {
			mCurrentAdapter = new AttendeeRowCursorAdapter2(
					this,
					null,
					R.layout.attendees_row_with_messaging,
					true, 
					QMActivity.hasDetailsComponent("AttendeeDetails"),
					Message.isComponentEnabled());
			
		} else {
			mCurrentAdapter = new AttendeeRowCursorAdapter(
					this, 
					null, 
					R.layout.attendees_row,
					QMActivity.hasDetailsComponent("AttendeeDetails"));
		}
	}

	@Override
	protected void bindContents() {

	}

	@Override
	protected void styleViews() {

	}

	@Override
	public AdapterView.OnItemClickListener getListItemClickListener() {
		AdapterView.OnItemClickListener onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle params = new Bundle();
				// The row id goes to AttendeeDetails as a long under "ID".
				params.putLong("ID", id);
				launchDetailsActivity(params, "AttendeeDetails");
			}
		};
		return onListClick;
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// Same label as the one passed to reportAnalytics in onStart.
		return new String[] { "Attendee" };
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
