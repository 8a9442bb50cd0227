package com.dralatix.conference.attendee.details;

import android.os.Bundle;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.model.Attendee;

/**
 * Base for tabbed attendee details. The attendee comes from the "ID" extra (a subclass may load
 * it before calling super.onCreate); the subclass sets up the tabs.
 */
public abstract class ParentTabDetailsActivity extends QMTabActivity {

	private static final String TAG = ParentTabDetailsActivity.class.getSimpleName();

	protected Attendee mAttendee;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mAttendee == null) {
			mAttendee = new Attendee(getIntent().getExtras().getLong("ID"));
		}
	}

	/**
	 * The screen is titled with the attendee's name.
	 */
	@Override
	protected void bindContents() {
		QMCommon.setActivityTitle(this, qComponent, mAttendee.getFullName());
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected String[] getAnalyticsParams() {
		return new String[] { mAttendee.getString("attendeeId") };
	}

	@Override
	protected void onDestroy() {
		mAttendee.invalidate();
		super.onDestroy();
	}
}
