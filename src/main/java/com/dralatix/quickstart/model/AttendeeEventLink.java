/*
 * Thin record type: a row built from a server JSON object and stored in the table named by the
 * AttendeeEventLinks enum constant. No database is named, so ActiveRecord's default is used, and
 * all reading and saving comes from ActiveRecord.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;

/**
 * Active record for an attendee's registration for an event (attendeeEventLinkId, attendeeId,
 * eventId, qmActive); the server sends these to fill My Schedule.
 */
public class AttendeeEventLink extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString();

	public AttendeeEventLink(JSONObject object) {
		super(object, TABLE_NAME);
	}
}
