/*
 * Maps the tracks table to an active record. One constructor wraps an existing cursor, the other
 * queries the single row with the given _id, and a static query lists active tracks for display.
 * The column names are public constants so callers can build their own queries.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Active record for an agenda track (trackId, title, sortOrder); events belong to tracks through
 * EventTrackLinks.
 */
public class Track extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Tracks.toString();
	public static final String TrackId = "trackId";
	public static final String Title = "title";
	public static final String SortOrder = "sortOrder";

	public Track(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	/**
	 * Loads the row whose _id matches into mCursor; if no row matches, the cursor is empty.
	 */
	public Track(long _id) {
		super(TABLE_NAME);

		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("_id", String.valueOf(_id))
		.execute();
	}

	/**
	 * Active tracks by sortOrder, then title.
	 */
	public static Cursor getAllTracks() {
		// Only rows with qmActive = 1 are returned, ordered first by sortOrder and then by the
		// title passed through lowerFunction.
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setOrderBy(SortOrder, lowerFunction(Title))
		.execute();
		return cursor;
	}
}
