/*
 * Maps rows of the ad types table to AdType records the same way as the ad model: build from a
 * cursor row, look up by the string id column or by _id, or convert a whole cursor into a list
 * with getAds.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class AdType extends ActiveRecord {
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.AdTypes.toString();
	
	public static final String Xml = "caption";
	public static final String Description = "smallMediaUrl";
	public static final String Type = "company";
	public static final String AdTypeId = "addTypeId";
	public static final String SortOrder = "sortOrder";
	
	public AdType() { 
		super(TABLE_NAME);
	}
	public AdType(Cursor c) {
		super(TABLE_NAME, c);
	}
	public AdType(Cursor c, int pos) {
		super(TABLE_NAME, c, pos);
	}
	
	/**
	 * Quotes in objectId are doubled before it is placed in the quoted literal, so an id like o'k
	 * becomes o''k.
	 */
	public AdType(String objectId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().
		setSelect("*").setFrom(TABLE_NAME).
		setWhere(AdTypeId + "='" + escapeQuotes(objectId) + "'").execute();
	}
	
	public AdType(long qmId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().
		setSelect("*").setFrom(TABLE_NAME).
		setWhere("_id=" + qmId).execute();
	}
	
	
	
	/**
	 * Returns AdType records, one per row, and closes the cursor afterwards, also when it has no
	 * rows.
	 */
	public static ArrayList<AdType> getAds(Cursor c) {
		ArrayList<AdType> ads = new ArrayList<AdType>();
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++){
				AdType ad = new AdType(c, i);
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
