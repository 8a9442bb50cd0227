/*
 * Starts the app against a server with empty data, then checks that both databases exist as files
 * under the "Default" name. It also checks that the last server update time round-trips as a long,
 * and what getTable reports of a table's columns.
 */
package com.dralatix.quickstart.activerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralatix.TestApp;
import com.dralatix.quickstart.configuration.Globals;

import java.io.File;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The database files the app starts from, and what it reads of their schema. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

	@Before
	public void startApp() throws Exception {
		TestApp.server("{}");
		TestApp.start();
	}

	@Test
	public void startCopiesTheAssetDatabasesIntoTheContextFolder() throws Exception {
		Database.getInstance(Globals.context, Database.USER_DB_NAME);
		Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME);

		assertTrue(new File(Database.getDbPath(Database.CONFERENCE_DB_NAME, "Default")).isFile());
		assertTrue(new File(Database.getDbPath(Database.USER_DB_NAME, "Default")).isFile());
		assertTrue(Database.isDatabaseAvailable(Database.CONFERENCE_DB_NAME, "Default"));
	}

	@Test
	public void lastServerUpdateKeepsAVintageBeyondInt() throws Exception {
		// 1400000000123 exceeds Integer.MAX_VALUE, 2147483647, so storing it as an int could not
		// give it back unchanged.
		Database.setLastServerUpdate(1400000000123L);

		assertEquals(1400000000123L, Database.getLastServerUpdate(Globals.context));
	}

	@Test
	public void parserReadsEveryColumnAndItsType() throws Exception {
		// getTable maps each column name to its declared SQL type; Sponsors has 23 columns, _id
		// included.
		Hashtable<String, String> sponsors = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).getTable("Sponsors");
		Hashtable<String, String> messages = Database.getInstance(Globals.context, Database.USER_DB_NAME).getTable("Messages");

		assertEquals(23, sponsors.size());
		assertEquals("INTEGER", sponsors.get("_id"));
		assertEquals("TEXT", sponsors.get("LiscenseeOwned"));
		assertEquals("INTEGER", messages.get("qmActive"));
		// A table that the database lacks gives an empty table, not null.
		assertTrue(Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME).getTable("Participants").isEmpty());
	}
}
