/*
 * Saves JSON rows through ActiveRecord and Sponsor into the schema the app ships, after TestApp
 * has started the app against a server with empty data, then reads the rows back with
 * QueryBuilder. TestApp.rows renders one cursor column as a bracketed list such as [New]. Tests
 * that assert an exact set of rows clear their tables first.
 */
package com.dralatix.quickstart.activerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.dralatix.TestApp;
import com.dralatix.quickstart.activerecord.ActiveRecord.QueryBuilder;
import com.dralatix.quickstart.model.Sponsor;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** save(), inactivate() and QueryBuilder over the shipped schema, after the app has started. */
@RunWith(RobolectricTestRunner.class)
public class ActiveRecordTest {

	@Before
	public void startApp() throws Exception {
		TestApp.server("{}");
		TestApp.start();
	}

	@Test
	public void serverRowIsInsertedThenReplacedByItsObjectId() throws Exception {
		// notAColumn matches no Sponsors column, yet save() is expected to go through with the
		// rest of the row.
		new ActiveRecord(new JSONObject().put("sponsorId", "up").put("company", "Old").put("notAColumn", "x"), "Sponsors").save();
		// The same sponsorId again: the query below expects the single row New, so this save
		// replaced the first row instead of adding a second.
		new ActiveRecord(new JSONObject().put("sponsorId", "up").put("company", "New"), "Sponsors").save();

		assertEquals("[New]", TestApp.rows(new QueryBuilder().setFrom("Sponsors").setWhereClause("sponsorId", "up").execute(), "company"));
	}

	@Test
	public void savedRecordUpdatesTheRowOfItsId() throws Exception {
		new ActiveRecord(new JSONObject().put("sponsorId", "byId").put("company", "Old"), "Sponsors").save();
		Sponsor sponsor = new Sponsor("byId");
		sponsor.setValue("sponsorId", "renamed");
		sponsor.setValue("company", "New");
		// The sponsorId changes before the save, so the row can only be found by its local _id;
		// one row named renamed and none named byId show that the update was keyed on _id.
		sponsor.save();

		assertEquals("[renamed]", TestApp.rows(new QueryBuilder().setFrom("Sponsors").setWhere("_id = " + sponsor.getId()).execute(), "sponsorId"));
		assertEquals("[]", TestApp.rows(new QueryBuilder().setFrom("Sponsors").setWhereClause("sponsorId", "byId").execute(), "sponsorId"));
	}

	@Test
	public void newRecordIsInsertedAndInactivateHidesItFromActiveLists() throws Exception {
		Database.clearTable("Sponsors", Database.CONFERENCE_DB_NAME);
		Sponsor sponsor = new Sponsor();
		sponsor.setValue("sponsorId", "hide");
		sponsor.save();
		assertEquals("[hide]", TestApp.rows(Sponsor.getSponsorsBySponsorType(), "sponsorId"));

		// A second instance is looked up by sponsorId. inactivate() keeps the row, which the last
		// query still finds with qmActive 0, but the active list no longer returns it.
		new Sponsor("hide").inactivate();

		assertEquals("[]", TestApp.rows(Sponsor.getSponsorsBySponsorType(), "sponsorId"));
		assertEquals("[0]", TestApp.rows(new QueryBuilder().setFrom("Sponsors").setWhereClause("sponsorId", "hide").execute(), "qmActive"));
	}

	/** DatabaseUpdateModule skips the rest of a table the database lacks on this exception. */
	@Test
	public void rowOfUnknownTableThrowsNullPointerException() throws Exception {
		try {
			// Participants has no table in the conference database; DatabaseTest finds no columns
			// for it.
			new ActiveRecord(new JSONObject().put("participantId", "p"), "Participants").save();
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void joinsWhereOrAndOrderOverrideRunOnTheSchema() throws Exception {
		Database.clearTable("Events", Database.CONFERENCE_DB_NAME);
		Database.clearTable("EventTrackLinks", Database.CONFERENCE_DB_NAME);
		Database.clearTable("Tracks", Database.CONFERENCE_DB_NAME);
		new ActiveRecord(new JSONObject().put("trackId", "tA").put("title", "Track A"), "Tracks").save();
		String[][] events = { { "q1", "a", "tA", "1", "1", "Hall 'B'" }, { "q2", "B", "tX", "2", "1", "Hall 'B'" },
				{ "q3", "c", "tX", "2", "0", "Hall 'B'" }, { "q4", "d", "tA", "2", "1", "Hall 'B'" },
				{ "q5", "e", null, "1", "1", "Hall 'B'" }, { "q6", "f", "tX", "1", "1", "Hall B" } };
		for (String[] e : events) {
			new ActiveRecord(new JSONObject().put("eventId", e[0]).put("title", e[1]).put("sortOrder", e[3])
					.put("qmActive", e[4]).put("location", e[5]), "Events").save();
			if (e[2] != null) {
				new ActiveRecord(new JSONObject().put("eventTrackLinkId", e[0]).put("eventId", e[0]).put("trackId", e[2]), "EventTrackLinks").save();
			}
		}

		// Traced: q5 has no link, so the inner join drops it; the left join gives the tX events a
		// null Tracks.trackId; qmActive 1 drops q3; the OR keeps q1 (sortOrder 1) and keeps q2 and
		// q6 (no track) but not q4; the location value, single quotes included, must match
		// exactly, which drops q6.
		Cursor cursor = new QueryBuilder().setSelect("Events.eventId").setFrom("Events")
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "EventTrackLinks", "eventId")
				.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "Tracks", "trackId", "EventTrackLinks.trackId")
				.setWhereClause("Events", "qmActive", "1")
				.setWhereOr("Tracks.trackId IS NULL", "Events.sortOrder = 1")
				.setWhereClause("location", "Hall 'B'")
				.setOrderByWithOverride(ActiveRecord.lowerFunction("title"), "Events").execute();

		// Ordering by lowerFunction("title") puts a before B; ordering the raw titles by byte
		// value would give [q2, q1].
		assertEquals("[q1, q2]", TestApp.rows(cursor, "eventId"));
	}
}
