/*
 * Lists the event databases and switches between them. A tap starts the details for a result.
 * onActivityResult takes RESULT_OK from those details to make the event current. If the event
 * needs a login that is missing, it starts the login for a result. Otherwise it opens the
 * dashboard. A login result also comes back through onActivityResult and, when OK, opens the
 * dashboard.
 */
package com.dralatix.conference.databaseInfo;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.databaseInfo.adpater.ParentRowCursorAdapter;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;

/**
 * The events of a nested app (detail NestedAppHome): one row per event database of NestedAppDB.db.
 * A tap opens the event's details (DatabaseInfoDetails), which hand back RESULT_OK once the
 * event's database is there; the chosen event becomes the current one and its dashboard opens,
 * after a login when the event asks for one.
 */
public class DatabaseInfoActivity extends QMListActivity {

	private static final String TAG = DatabaseInfoActivity.class.getSimpleName();

	private static final int REQUEST_EVENT = 1;
	/**
	 * The two request codes tell the event details result apart from the login result.
	 */
	private static final int REQUEST_LOGIN = 10914;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		setupActivity();
		bindListViewContents(R.layout.database_info_row);
	}

	@Override
	protected void bindListViewContents(int layout) {
		Cursor cursor = DatabaseInfo.getDatabaseInfoGetAllDatabase();
		manageCursor(cursor, DatabaseInfo.TABLE_NAME);
		String title = (qComponent != null) ? qComponent.title : "";
		setListAdapter(new ParentRowCursorAdapter(this, cursor, layout, false, false),
				String.format(LocalizedString.getString(this, "", R.string.Component_emptyMessage), title));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The id passed on is the row id that the cursor adapter gives for the tapped row.
				bundle.putLong("ID", id);
				launchDetailsActivityForResult(DatabaseInfoActivity.this, bundle, QMDetailComponent.DATABASE_INFO_DETAIL_ACTIVITY, REQUEST_EVENT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than OK, such as a cancelled login, leaves this list open.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_EVENT) {
			// The short name is read from the chosen record, and the record is then released.
			DatabaseInfo event = new DatabaseInfo(data.getExtras().getLong("ID"));
			String shortName = event.getString(DatabaseInfo.ShortName);
			event.invalidate();
			// The chosen event becomes current before the login check and before the dashboard
			// opens.
			DatabaseInfo.setCurrentContextName(shortName);
			// A login is asked for only when the event requires one and the user is not logged in
			// under that short name.
			if (NestedEvent.requiresEventLogin() && !User.getUserLoggedIn(shortName)) {
				Bundle login = new Bundle();
				login.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
				launchDetailsActivityForResult(this, login, QMDetailComponent.LOGIN_TYPE, REQUEST_LOGIN);
				return;
			}
		}
		// Reached after an OK event result that needs no login, or after an OK login result.
		// Clear-top opens the dashboard, and this list closes.
		launchDetailsActivity(new Bundle(), QMDetailComponent.APPLICATION_START, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		finish();
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}
}
