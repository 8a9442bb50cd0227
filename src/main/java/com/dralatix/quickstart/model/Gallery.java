/*
 * Maps rows of the galleries table onto ActiveRecord. A gallery can be loaded by galleryId or _id
 * into mCursor, or taken from a row of an existing cursor, and getGalleriesList returns the
 * published galleries, which getGallerys turns into a list.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Gallery extends ActiveRecord {

	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Galleries.toString();

	public static final String GalleryId = "galleryId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String SortOrder = "sortOrder";	
	public static final String Publish = "publish";

	public Gallery() {
		super(TABLE_NAME);
	}

	public Gallery(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

    public Gallery(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

	/**
	 * Runs a query on galleryId and keeps the resulting cursor in mCursor; quotes in the id are
	 * doubled first so that they stay inside the literal.
	 */
	public Gallery(String galleryId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(GalleryId+"='"+escapeSql(galleryId)+"'")
		.execute();
	}

	public Gallery(long recordId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id="+recordId)
		.execute();
	}

	// Doubles single quotes so text can be embedded in a SQL string literal
	private static String escapeSql(String value) {
		// Null stays null; every single quote is doubled, e.g. "it's" becomes "it''s".
		return value == null ? null : value.replace("'", "''");
	}


	/**
	 * Returns only galleries with publish = 1, ordered by sortOrder and then by title. There is no
	 * lowerFunction here, so titles sort case-sensitively.
	 */
	public static Cursor getGalleriesList() {		
		Cursor list = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(Publish, "1")
		.setOrderBy(SortOrder, Title)
		.execute();
		return list;
	}

	public static ArrayList<Gallery> getGallerys(Cursor cursor) {
		ArrayList<Gallery> items = new ArrayList<Gallery>();

		// An empty cursor gives an empty list; otherwise there is one Gallery per row, built from
		// the position of that row.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Gallery item = new Gallery(cursor, i);
				items.add(item);

				cursor.moveToNext();
			}
		}
		return items;
	}

}
