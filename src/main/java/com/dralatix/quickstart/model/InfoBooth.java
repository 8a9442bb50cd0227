/*
 * Maps rows of the info booth table onto ActiveRecord. Single booths are loaded by infoBoothId or
 * _id into mCursor, and the list queries return active, published booths ordered by sortOrder and
 * then lower-cased title, optionally restricted to one type. getInfoBooths turns such a cursor
 * into objects, and getInfoBoothUrl chooses between the two URL columns.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class InfoBooth extends ActiveRecord {

	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.InfoBooths.toString();

	public static final String InfoBoothId = "infoBoothId";
	public static final String Title = "title";
	public static final String Type = "type";
	public static final String AndroidUrl = "AndroidUrl";
	public static final String IPhoneUrl = "iPhoneUrl";
	public static final String Content = "content";	
	public static final String Publish = "publish";
	public static final String SortOrder = "sortOrder";

	public InfoBooth() {
		super(TABLE_NAME);
	}

	public InfoBooth(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

    public InfoBooth(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

	public InfoBooth(String infoboothId) {
		super(TABLE_NAME);
		// Unlike the other models, lookups here go through setWhereClause with a column and a
		// value rather than a hand-built condition string.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(InfoBoothId, infoboothId)
		.execute();
	}

	public InfoBooth(long recordId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("_id", ""+recordId)
		.execute();
	}

	/**
	 * Requires both qmActive = 1 and publish = 1, so an active but unpublished booth is left out.
	 */
	public static Cursor getInfoBoothsList() {		
		Cursor list = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setWhereClause(Publish, "1")
		.setOrderBy(SortOrder, lowerFunction(Title))
		.execute();
		return list;
	}

	/**
	 * Adds an equality on the type column to the same active and published filter; the type must
	 * match exactly.
	 */
	public static Cursor getInfoBoothsByType(String type) {		
		Cursor list = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setWhereClause(Type, type)
		.setWhereClause(Publish, "1")
		.setOrderBy(SortOrder, lowerFunction(Title))
		.execute();
		return list;
	}

	public static ArrayList<InfoBooth> getInfoBooths(Cursor cursor) {
		ArrayList<InfoBooth> items = new ArrayList<InfoBooth>();

		// An empty cursor yields an empty list; otherwise one InfoBooth is built per row, by
		// position.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				InfoBooth item = new InfoBooth(cursor, i);
				items.add(item);

				cursor.moveToNext();
			}
		}
		return items;
	}

	public String getInfoBoothUrl(){
		// Prefers AndroidUrl; if it is null or empty, the iPhoneUrl value is returned instead, and
		// that value may itself be null or empty.
		String url = getString(AndroidUrl);
		if(TextUtils.isEmpty(url)){
			url = getString(IPhoneUrl);
		}
		return url;
	}


}
