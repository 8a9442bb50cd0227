package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Active record for an attendee's invitation to a meeting (UserInfoDB.db): meetingId, attendeeId,
 * status (Pending, Accepted, Declined, Acknowledged) and ownerHasViewedResponse. Meeting joins it
 * by meetingId.
 */
public class AttendeeMeetingLink extends ActiveRecord {

	public static final String TABLE_NAME = "AttendeeMeetingLinks";

	public AttendeeMeetingLink() {
		super(TABLE_NAME, Database.USER_DB_NAME);
	}
}
