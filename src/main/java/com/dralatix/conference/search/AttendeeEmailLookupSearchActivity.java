/*
 * Lets the user pick one attendee from lists built by the message-setting queries on Attendee, and
 * returns the picked row id to the caller as the activity result under "ID". onCreate sets the
 * hint and mCurrentState from an optional search index extra. setupAdapters loads the first cursor
 * into the inner adapter, and the scope popup from setupActionItems switches that same adapter
 * between name and company search. Typed text becomes a new cursor through the adapter's
 * background query. Each row's image works as a message button that opens a compose screen for
 * that row's attendee.
 */
package com.dralatix.conference.search;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendee.adapter.ParentRowCursorAdapter;
import com.dralatix.quickaction.ActionItem;
import com.dralatix.quickaction.QuickAction;
import com.dralatix.quickstart.model.Attendee;

public class AttendeeEmailLookupSearchActivity extends SearchActivity {

	public static final int SEARCH_NAME = 0;
	public static final int SEARCH_COMPANY = 1;
	public static final int SEARCH_CITY = 2;
	public static final int SEARCH_STATE = 3;
	
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// With no extras or no index, the hint falls back to names and state 0. An index other
		// than 0 or 1 is still stored in mCurrentState but leaves the hint as it was.
		if (extras != null && extras.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int index = extras.getInt(QMBundleKeys.SEARCH_INDEX);
			switch (index) {
			case SEARCH_NAME:
				mSearchEditText.setHint("Search Names");
				break;
			case SEARCH_COMPANY:
				mSearchEditText.setHint("Search Companies");
				break;
			default:
				
			}
			mCurrentState = index;
		} else {
			mSearchEditText.setHint("Search Names");
			mCurrentState = 0;
		}
	}
	
	@Override
	public void setupActionItems() {
		
		// Clears any text in the search field each time the action items are set up, so the screen
		// opens with an empty query.
		mSearchEditText.setText("");

		mSearchScopeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				QuickAction qa = new QuickAction(v);
				currentQuickActionBar = qa;
				qa.addActionItem(buildActionItem("Name", "Search Names",
						SEARCH_NAME));
				qa.addActionItem(buildActionItem("Company", "Search Companies",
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
				// The cast relies on setupAdapters having made mCurrentAdapter this activity's own
				// adapter type. The text was cleared just above, so the next query typed runs
				// under the new search type.
				AttendeeEmailLookupSearchCursorAdapter adapter = (AttendeeEmailLookupSearchCursorAdapter) mCurrentAdapter;
				adapter.setSearchType(searchState);
			}
		});
		return item;
	}
	
	@Override
	public void setupAdapters() {
		mCursor = Attendee.getAttendeesListByMessageSetting();
		mCurrentAdapter = new AttendeeEmailLookupSearchCursorAdapter(this,
				mCursor, R.layout.attendees_row_with_messaging, true);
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
				Intent myIntent = new Intent();
				// Sends the row id back as a long to the activity that started this one, then
				// finishes, so this screen acts as a picker rather than opening a details view.
				myIntent.putExtra("ID", id);
				setResult(RESULT_OK, myIntent);
				finish();
			}
		};
		return onListClick;
	}
	
	/**
	 * Row adapter for the picker: it replaces the filter query with a message-setting and name
	 * query, and it wires each row's image as a message button.
	 */
	public class AttendeeEmailLookupSearchCursorAdapter extends ParentRowCursorAdapter {
		public AttendeeEmailLookupSearchCursorAdapter(Context context,
				Cursor c, int layoutID, boolean showSectionName) {
			super(context, c, layoutID, showSectionName, true);
		}
		
		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			Cursor cursor = null;
			// A FilterQueryProvider, when one is set, takes precedence over the built-in query.
			// For example, typing "ann" with no provider set runs the Attendee message-setting and
			// name query with "ann".
			if (getFilterQueryProvider() != null) {
			   cursor = getFilterQueryProvider().runQuery(constraint);
			}
			else {
				cursor =  Attendee.getAttendeesListFilterByMessageSettingAndName(constraint.toString());
			}
			return cursor;
		}

		private ImageView mMessageButton;

		@Override
		protected void bindContents(View view, Context context, Cursor cursor) {
			super.bindContents(view, context, cursor);
			final Attendee attendee = new Attendee(cursor);

			// The field is overwritten on every bind. The click listener below reads the captured
			// attendee rather than this field, so each row's button messages its own attendee.
			mMessageButton = (ImageView) view
					.findViewById(R.id.attendeeRowImage);

			mMessageButton.setTag(attendee.getString("attendeeId"));
			mMessageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {	
					new Attendee(v.getTag().toString());
					// Opens MessageComposeView with the attendee's id and full name as the
					// recipient and with the reply flag set to true.
					Bundle params = new Bundle();
					params.putString("toAttendeeId", attendee.getString("attendeeId"));
					params.putString("to", attendee.getFullName());
					params.putBoolean("reply", true);
					launchDetailsActivity(params, "MessageComposeView");
				}
			});

			// The button is enabled when allowMessage is true and disabled when it is false; alpha
			// 100 of 255 dims it.
			try {
				if (!attendee.getBoolean("allowMessage")) {
					mMessageButton.setEnabled(false);
					mMessageButton.setClickable(false);
					mMessageButton.setAlpha(100);
				} else {
					mMessageButton.setEnabled(true);
					mMessageButton.setClickable(true);
					mMessageButton.setAlpha(255);
				}
			} catch (NullPointerException e) {
			}

		}
	}
	
	@Override
	public void onBackPressed() {
		// Back leaves through finishSearchView instead of the default back handling.
		finishSearchView();
	}
}
