/*
 * Reads and builds meeting invitation rows. These live in the user database rather than the
 * conference one, so every query here names Database.USER_DB_NAME. Rows come from a server JSON
 * object, from a lookup of one attendee in one meeting, or as a cursor of all active invitations
 * of a meeting.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import org.json.JSONObject;

/**
 * Active record for an attendee's invitation to a meeting (UserInfoDB.db): meetingId, attendeeId,
 * status (Pending, Accepted, Declined, Acknowledged) and ownerHasViewedResponse. Meeting joins it
 * by meetingId.
 */
public class AttendeeMeetingLink extends ActiveRecord {

	/**
	 * A literal string rather than a TABLES enum constant.
	 */
	public static final String TABLE_NAME = "AttendeeMeetingLinks";

	public AttendeeMeetingLink(JSONObject object) {
		super(object, TABLE_NAME, Database.USER_DB_NAME);
	}

	/**
	 * The invitation of one attendee to one meeting.
	 */
	public AttendeeMeetingLink(String meetingId, String attendeeId) {
		super(TABLE_NAME, Database.USER_DB_NAME);
		// The column names come from Meeting's constants, so both tables must use the same
		// meetingId and attendeeId names. There is no qmActive filter here, so an inactive
		// invitation is still found.
		mCursor = new QueryBuilder(Globals.context, Database.USER_DB_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(Meeting.MeetingId, meetingId)
				.setWhereClause(Meeting.AttendeeId, attendeeId)
				.execute();
	}

	/**
	 * The active invitations of a meeting.
	 */
	public static Cursor getLinksByMeetingId(String meetingId) {
		// The caller owns the returned cursor and must close it.
		return new QueryBuilder(Globals.context, Database.USER_DB_NAME)
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause(Meeting.MeetingId, meetingId)
				.setWhereClause("qmActive", "1")
				.execute();
	}
}
