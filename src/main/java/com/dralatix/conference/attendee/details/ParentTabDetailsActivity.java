/*
 * Shared behaviour for tabbed attendee details, built around mAttendee. The title shows the
 * attendee's name, analytics get the attendeeId, and the record is invalidated when the screen is
 * destroyed.
 */
package com.dralatix.conference.attendee.details;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.model.Attendee;

/**
 * Base for tabbed attendee details. The subclass loads the attendee from the "ID" extra before
 * calling super.onCreate, and sets up the tabs.
 */
public abstract class ParentTabDetailsActivity extends QMTabActivity {

	private static final String TAG = ParentTabDetailsActivity.class.getSimpleName();

	/**
	 * Must be set by the subclass before super.onCreate, because bindContents, getAnalyticsParams
	 * and onDestroy all dereference it.
	 */
	protected Attendee mAttendee;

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
		// Releases the record before the superclass finishes its own teardown.
		mAttendee.invalidate();
		super.onDestroy();
	}
}
