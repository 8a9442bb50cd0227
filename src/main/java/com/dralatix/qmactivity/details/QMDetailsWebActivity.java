/*
 * Lets a web details screen hold one record that subclasses assign, and closes that record's
 * cursor through invalidate when the screen is destroyed.
 */
package com.dralatix.qmactivity.details;

import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;

/**
 * Web page details screen of one record; the record is released when the screen is destroyed.
 */
public class QMDetailsWebActivity extends QMWebActivity {

	protected ActiveRecord mDetailObject;

	@Override
	public void onDestroy() {
		// Null when no subclass set a record, and then nothing is released.
		if (mDetailObject != null) {
			mDetailObject.invalidate();
		}
		super.onDestroy();
	}
}
