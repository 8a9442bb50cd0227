/*
 * Models the favourites table in the user-info database, where each row marks an object by
 * objectId and objectType for an attendee, with an addedTime in seconds and a qmActive flag.
 * Lookups come by favourite id, by row _id, or by object, type and optional attendee.
 * getFavourites joins to the conference table named after the type, and create fills a new record
 * from any ActiveRecord.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

public class MyFavourite extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyFavourites.toString();

	public static final String MyFavouriteId = "myFavouriteId";
	public static final String Time = "addedTime";
    public static final String ObjectType = "objectType";
    public static final String ObjectId = "objectId";
    public static final String AttendeeId = "attendeeId";
    public static final String QMActive = "qmActive";

    public MyFavourite() {
        super(TABLE_NAME, "UserInfoDB.db");
    }
    
    public MyFavourite(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }
    
    public MyFavourite(Cursor cursor, int index) {
        super(TABLE_NAME, cursor, index, "UserInfoDB.db");
    }

    /**
     * Matches on myFavouriteId alone, with no qmActive filter.
     */
    public MyFavourite(String myFavouriteId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(MyFavouriteId, myFavouriteId).execute();
    }
    
    /**
     * The numeric _id is concatenated directly into the where text.
     */
    public MyFavourite(long _id) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*")
        .setFrom(TABLE_NAME).setWhere("_id=" + _id).execute();
    }
    
    /**
     * tableName is matched against the objectType column, and the attendee filter applies only
     * when attendeeId is non-empty.
     */
    public MyFavourite(String objectId, String attendeeId, String tableName) {
		super(TABLE_NAME, "UserInfoDB.db");
        QueryBuilder qb = 
          new QueryBuilder(Globals.context, "UserInfoDB.db")
            .setSelect("*")
            .setFrom(TABLE_NAME)
            .setWhereClause(ObjectId, objectId)
            .setWhereClause(ObjectType, tableName)
            .setWhereClause("qmActive", "1");
        if(!TextUtils.isEmpty(attendeeId)) {
        	qb.setWhereClause(AttendeeId, attendeeId);
        }
        mCursor = qb.execute();
	}

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * The join table is the type plus "s", e.g. "session" gives ConferenceDB.sessions joined on
     * sessionId. Rows for the current user or with an empty attendeeId both match. The cursor is
     * returned open.
     */
    public static Cursor getFavourites(String objectType, String... order) {
    	Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db");
        qb.setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+objectType+"s", objectType+"Id", MyFavourite.ObjectId)
        .setWhereClause(TABLE_NAME + ".qmActive", "1")
        .setWhereOr(TABLE_NAME + ".attendeeId = '" + escapeSql(User.getUserAttendeeId()) + "'", TABLE_NAME + ".attendeeId = ''");
        if(!TextUtils.isEmpty(objectType)) {
        	qb.setWhereClause(ObjectType, objectType);
        }
         // Each order field is qualified with the same table, e.g. ("startTime","title") gives
         // "ConferenceDB.sessions.startTime,ConferenceDB.sessions.title"; with no fields the order
         // is addedTime.
         if(order != null && order.length > 0) {
        	 String orderBy = "";
        	 for (int i=0; i<order.length; i++) {
        		 if (i==0) {
        			 orderBy = "ConferenceDB." + objectType + "s." + order[i];
        		 } else {
        			 orderBy = orderBy + ",ConferenceDB." + objectType + "s." + order[i];
        		 }
        	 }
        	 qb.setOrderBy(orderBy);
        } else {
        	qb.setOrderBy(TABLE_NAME + "." + MyFavourite.Time);
        }
        Cursor cursor = qb.execute();
        return cursor;
    }
    
    /**
     * objectType is the runtime simple class name, e.g. a Session record gives "Session". Id and
     * time come from two clock reads in seconds, so they can differ by one across a second
     * boundary. Values are only set, and the caller saves.
     */
    public static MyFavourite create(ActiveRecord mObject, String attendeeId) {
        
        MyFavourite myFavourite = new MyFavourite();
        myFavourite.setValue(AttendeeId, attendeeId);
        myFavourite.setValue(ObjectId, mObject.getObjectId());
        myFavourite.setValue(ObjectType, mObject.getClass().getSimpleName());
        myFavourite.setValue(MyFavouriteId, String.valueOf(new Long(System.currentTimeMillis()/1000)));
        myFavourite.setValue(Time, String.valueOf(new Long(System.currentTimeMillis()/1000)));
        myFavourite.setValue(MyFavourite.QMActive, "1");
        
        return myFavourite;
    }
}
