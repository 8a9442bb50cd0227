/*
 * Checks two model queries over rows saved through ActiveRecord in the same way as server delta
 * rows. One is Sponsor.getSponsorsBySponsorType. The other is Event.getEventsByDate, which joins a
 * track's events with the signed-in user's MySchedules entry from the user database. Each test
 * clears the tables it counts.
 */
package com.dralatix.quickstart.model;

import static org.junit.Assert.assertEquals;

import com.dralatix.TestApp;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The model queries the screens run, over rows saved as the server's delta rows are. */
@RunWith(RobolectricTestRunner.class)
public class ModelQueryTest {

	@Before
	public void startApp() throws Exception {
		TestApp.server("{}");
		TestApp.start();
	}

	/** Saves a row as DatabaseUpdateModule does; values are key, value pairs. */
	private static void save(String table, String dbName, Object... keysAndValues) throws Exception {
		JSONObject row = new JSONObject();
		// Values are read in pairs: an odd count fails on the last key with
		// ArrayIndexOutOfBoundsException, and a key that is not a String fails the cast.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		new ActiveRecord(row, table, dbName).save();
	}

	@Test
	public void sponsorsBySponsorTypeAreActiveInTypeOrderThenSortOrderThenCompany() throws Exception {
		String db = Database.CONFERENCE_DB_NAME;
		Database.clearTable("Sponsors", db);
		save("Sponsors", db, "sponsorId", "s1", "company", "Beta", "sponsorType", "Gold", "sponsorTypeOrder", 1, "sortOrder", 2);
		save("Sponsors", db, "sponsorId", "s2", "company", "alpha", "sponsorType", "Gold", "sponsorTypeOrder", 1, "sortOrder", 2);
		save("Sponsors", db, "sponsorId", "s3", "company", "Zed", "sponsorType", "Gold", "sponsorTypeOrder", 1, "sortOrder", 1);
		save("Sponsors", db, "sponsorId", "s4", "company", "Zulu", "sponsorType", "Silver", "sponsorTypeOrder", 0, "sortOrder", 9);
		save("Sponsors", db, "sponsorId", "s5", "company", "Gone", "sponsorType", "Gold", "sponsorTypeOrder", 1, "qmActive", 0);

		// s5 has qmActive 0 and is left out, while rows saved without qmActive count as active.
		// s4's sponsorTypeOrder 0 puts it first despite its sortOrder 9. Among the Gold rows,
		// sortOrder 1 puts s3 ahead; s2 and s1 tie on 2, so company decides without case, alpha
		// before Beta.
		assertEquals("[s4, s3, s2, s1]", TestApp.rows(Sponsor.getSponsorsBySponsorType(), "sponsorId"));
	}

	@Test
	public void eventsByDateOfTrackCarryTheUsersScheduleEntry() throws Exception {
		String db = Database.CONFERENCE_DB_NAME;
		Database.clearTable("Events", db);
		Database.clearTable("EventTrackLinks", db);
		User.login("a1", "ann@example.com", "token");
		save("Events", db, "eventId", "late", "eventDate", "2014-05-01", "startTime", 2000, "endTime", 3000, "title", "b");
		save("Events", db, "eventId", "early", "eventDate", "2014-05-01", "startTime", 1000, "endTime", 3000, "title", "z");
		save("Events", db, "eventId", "lateB", "eventDate", "2014-05-01", "startTime", 2000, "endTime", 3000, "title", "A");
		save("Events", db, "eventId", "otherDay", "eventDate", "2014-05-02", "startTime", 0, "endTime", 1);
		save("Events", db, "eventId", "otherTrack", "eventDate", "2014-05-01", "startTime", 0, "endTime", 1);
		for (String eventId : new String[] { "late", "early", "lateB", "otherDay" }) {
			save("EventTrackLinks", db, "eventTrackLinkId", "t1" + eventId, "eventId", eventId, "trackId", "t1");
		}
		save("MySchedules", Database.USER_DB_NAME, "myScheduleId", "m1", "objectId", "early", "objectType", "Event", "attendeeId", "a1");

		// otherDay has another date and otherTrack has no t1 link, so both drop out. early
		// (startTime 1000) leads; lateB and late share their times, so title decides without case,
		// A before b. Only early has a MySchedules row for a1, the signed-in attendee, so it alone
		// carries m1.
		assertEquals("[early/m1, lateB/null, late/null]", TestApp.rows(Event.getEventsByDate("2014-05-01", "t1"), "eventId", Event.MyScheduleId));
	}
}
