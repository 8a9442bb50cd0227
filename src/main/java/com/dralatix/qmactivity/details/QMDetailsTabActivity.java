/*
 * Lets a tabbed details screen hold one record that subclasses assign, and closes that record's
 * cursor through invalidate when the screen is destroyed.
 */
package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMTabActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Tabbed details screen of one record; the record is released when the screen is destroyed.
 */
public abstract class QMDetailsTabActivity extends QMTabActivity {

	protected ActiveRecord mDetailObject;

	@Override
	protected void onDestroy() {
		// Null when no subclass set a record, and then nothing is released.
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
		super.onDestroy();
	}
}
