/*
 * Venue records backed by the venue table: each instance wraps a cursor, either passed in or
 * produced by a lookup query in a constructor, and reads columns through ActiveRecord. Static
 * finders build SQL with QueryBuilder and return the raw Cursor, and getVenues then turns such a
 * cursor into one Venue per row. String inputs are quote-escaped with escapeSql before they are
 * spliced into WHERE clauses.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Venue extends ActiveRecord {


	/**
	 * Resolved once from the Database table enum; every query and constructor here targets this
	 * name.
	 */
	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Venues.toString();
	
	public Venue() {
		super(TABLE_NAME);
	}
	
	public Venue(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public Venue(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}
	
	public Venue(String venueId) {
		super(TABLE_NAME);
		// Runs the lookup during construction and stores its cursor in mCursor, matching venueId
		// as a quoted string literal.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(VenueId+"='"+escapeSql(venueId)+"'").execute();
	}
	
	public Venue(long _id) {
		super(TABLE_NAME);
		// The long is concatenated unquoted because _id is numeric, so no escaping is involved.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id="+_id).execute();
	}
	
	
	// Columns
	
	public static final String VenueId = "venueId";
	
	/**
	 * Column names spliced as-is into the SQL below, so each value must match the column name in
	 * the schema.
	 */
	public static final String Address = "address";
	
	public static final String City = "city";
	
	public static final String Country = "country";
	
	public static final String Description = "description";
	
	public static final String ImageUrl = "imageUrl";
	
	public static final String Latitude = "latitude";
	
	public static final String Longitude = "longitude";
	
	public static final String Map = "map";
	
	public static final String Name = "name";
	
	public static final String Phone = "phone";
	
	public static final String ShortName = "shortName";
	
	public static final String State = "state";
	
	public static final String Website = "website";
	
	public static final String Zip = "zip";
	
	public static final String VenueOrder = "venueOrder";

	public static final String SortOrder = "sortOrder";
	
	public static final String AndroidUrl = "AndroidUrl";
	
	public static final String VenueType = "venueType";
	
	public static final String Publish = "publish";
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		// For example Joe's becomes Joe''s; a null input returns null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public static Cursor getVenueByEventId(String eventId) {
		// Starts from the event-venue link table and inner-joins venues on venueId and events on
		// eventId, so only venues linked to the given event, and marked qmActive on the venue
		// side, are returned.
		Cursor cursor = new QueryBuilder()
		.setSelect(TABLE_NAME + ".*")
		.setFrom(Database.TABLES_INFO.TABLES.EventVenueLinks.toString())
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, TABLE_NAME, VenueId)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Events.toString(), "eventId")
		.setWhere(String.format(Event.TABLE_NAME + ".eventId = '%s'", escapeSql(eventId)), TABLE_NAME + ".qmActive = 1")
		.execute();
		return cursor;
	}	

	// active, published venues, response:
	// 1. sortOrder 2. city ascending (case-insensitive)
	public static Cursor getVenuesListOrderByCity() {
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1", Publish + " = 1")
		.setOrderBy(SortOrder, lowerFunction(City))
		.execute();
		return cursor;
	}
	
	// active, published venues, response:
	// 1. sortOrder 2. name ascending (case-insensitive)
	public static Cursor getVenuesListOrderByName() {
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1",Publish + " = 1")
		.setOrderBy(SortOrder, lowerFunction(Name))
		.execute();
		return cursor;
	}
	
	// active, published venues whose name contains the given title, ordered by name ascending (case-insensitive)
	public static Cursor getVenuesFilterByTitle(String title) {
		// The %% pairs in the format string become literal percent signs, so the title Hall yields
		// name like '%Hall%', a substring match.
		Cursor cursor = new ActiveRecord.QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1", Publish + " = 1", String.format("name like  '%%%s%%'", escapeSql(title)))
		.setOrderBy(lowerFunction(Name))
		.execute();
		return cursor;
	}
	
	/**
	 * Walks the cursor from its first row, building each Venue from its row index; an empty cursor
	 * gives an empty list. The cursor is left past its last row and is not closed, so the caller
	 * still owns it.
	 */
	public static ArrayList<Venue> getVenues(Cursor cursor) {
		ArrayList<Venue> venues = new ArrayList<Venue>();
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Venue venue = new Venue(cursor, i);
				venues.add(venue);
				cursor.moveToNext();
			}
		}
		
		return venues;
	}
	
	@Override
	public String getHeaderText() {
		// The header text is this record's venueType column value.
		String headerText = getString(VenueType);
		return headerText;
	}
}
