/*
 * Video records backed by the videos table, following the same pattern as Venue: constructors
 * either wrap a given cursor or run a lookup, static finders return raw cursors of active videos
 * that have an Android URL, and getVideos turns such a cursor into a list.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Video extends ActiveRecord {

	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Videos.toString();
	
	public Video() {
		super(TABLE_NAME);
	}
	
	public Video(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public Video(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}
	
	public Video(String venueId) {
		super(TABLE_NAME);
		// Matches the escaped argument against the videoId column and keeps the resulting cursor
		// in mCursor.
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(VideoId+"='"+escapeSql(venueId)+"'").execute();
	}
	
	public Video(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere("_id="+_id).execute();
	}
	

	// Columns
	
	public static final String VideoId = "videoId";
	
    public static final String CategoryType = "categoryType";
    
    public static final String CategoryOrder = "categoryOrder";
    
    public static final String SortOrder = "sortOrder";
    
    public static final String Title = "title";
    
    public static final String Description = "description";
    
    public static final String ImageUrl = "imageUrl";
    
    public static final String Duration = "duration";
    
    public static final String iPhoneUrl = "iPhoneUrl";
    
    public static final String AndroidUrl = "AndroidUrl";
    
    public static final String BlackBerryUrl = "BlackBerryUrl";
    
    public static final String WP7Url = "WP7Url";
    
    public static final String WebSiteUrl = "websiteUrl";
    
    // Doubles single quotes so the value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: It's becomes It''s inside the quoted literal; null stays null.
        return value == null ? null : value.replace("'", "''");
    }
    
    // active videos with an Android url, response:
	// 1. sortOrder 2. title ascending
	public static Cursor getVideosListByTitle() {
			Cursor cursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.setWhere(AndroidUrl + " IS NOT NULL", AndroidUrl + " <> ''")
			.setOrderBy(SortOrder, Title)
			.execute();
			return cursor;
	}
	
    // active videos with an Android url, response:
    // 1. sortOrder 2. categoryOrder 3. categoryType 4. title ascending
	public static Cursor getVideosListByCategory() {
			Cursor cursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.setWhere(AndroidUrl + " IS NOT NULL", AndroidUrl + " <> ''")
			.setOrderBy(SortOrder, CategoryOrder, CategoryType, Title)
			.execute();
			return cursor;
	}
	
	
	/**
	 * Same conversion as for venues: one Video per row at its index, an empty list for an empty
	 * cursor, and the cursor left open for the caller.
	 */
	public static ArrayList<Video> getVideos(Cursor cursor) {
		ArrayList<Video> venues = new ArrayList<Video>();
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Video video = new Video(cursor, i);
				venues.add(video);
				cursor.moveToNext();
			}
		}
		
		return venues;
	}
	
	@Override
	public String getHeaderText() {
		String headerText = getString(CategoryType);
		// TextUtils.isEmpty treats null and the empty string alike, so a video with no
		// categoryType appears under General Video.
		if(TextUtils.isEmpty(headerText)) {
			headerText = "General Video";
		}
		return headerText;
	}

}
