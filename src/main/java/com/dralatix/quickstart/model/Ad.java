/*
 * Maps rows of the ads table to Ad records. Constructors either wrap a cursor row or run a lookup
 * by the ad's string id or by the numeric _id, and getAds turns a whole cursor into a list. The
 * column-name constants feed the queries.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Ad extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Ads.toString();
	
	public static final String AdId = "adId";
	public static final String AdTypeId = "adtypeId";
	public static final String Caption = "caption";
	public static final String Company = "company";
	public static final String LargeMediaUrl = "largeMediaUrl";
	public static final String MediumMediaUrl = "mediumMediaUrl";
	public static final String SmallMediaUrl = "smallMediaUrl";
	public static final String RotateInterval = "rotateInterval";
	public static final String EngagementUrl = "engagementUrl";
	public static final String ResourcesId = "Resources_id";
	public static final String SortOrder = "sortOrder";
	
	
	public Ad() { 
		super(TABLE_NAME);
	}
	public Ad(Cursor c) {
		super(TABLE_NAME, c);
	}
	public Ad(Cursor c, int pos) {
		super(TABLE_NAME, c, pos);
	}
	
	/**
	 * Runs a select for the row whose adId equals objectId, with single quotes doubled first, and
	 * leaves the result in the inherited mCursor.
	 */
	public Ad(String objectId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().
		setSelect("*").setFrom(TABLE_NAME).
		setWhere(AdId + "='" + escapeQuotes(objectId) + "'").execute();
	}
	
	public Ad(long qmId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().
		setSelect("*").setFrom(TABLE_NAME).
		setWhere("_id=" + qmId).execute();
	}
	
		
	
	
	/**
	 * Builds one Ad per row, passing the row index along with the cursor, then closes the cursor
	 * even when it has no rows, so the caller must not read from it afterwards.
	 */
	public static ArrayList<Ad> getAds(Cursor c) {
		ArrayList<Ad> ads = new ArrayList<Ad>();
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++){
				Ad ad = new Ad(c, i);
				ads.add(ad);
				c.moveToNext();
			}
		}
		c.close(); 
		return ads; 
		
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
