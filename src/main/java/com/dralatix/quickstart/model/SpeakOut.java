/*
 * Holds SpeakOut records in UserInfoDB.db and provides the queries that list them for display.
 * Each list query first calls Database.getInstanceWithAttachedDB and then inner-joins the attendee
 * table in ConferenceDB on attendeeId. As a result, a speak-out is returned only when its attendee
 * row exists and both rows have qmActive 1. A speak-out with an empty tableReference is a general
 * one. One whose tableReference names a table belongs to that table's object. getSpeakOuts
 * converts any of these cursors into a list of records.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * SpeakOut object derived from {@link ActiveRecord}
 * 
 * This represents SpeakOut object in JSON, inserting one row to database will be column
 * 
 */
public class SpeakOut extends ActiveRecord{


    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SpeakOuts.toString();
    public static final String SpeakOutId = "speakOutId";
    public static final String AttendeeId = "attendeeId";
    public static final String Content = "content";
    public static final String TableIdentifier = "tableIdentifier";
    public static final String TableReference = "tableReference";
    public static final String SentTime = "sentTime";
    public static final String SortOrder = "sortOrder";


    /**
     * Default constructor 
     */
    public SpeakOut(){
        super(TABLE_NAME, "UserInfoDB.db");
    }


    public SpeakOut(Cursor cursor){
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }


    public SpeakOut(Cursor cursor, int rowIndex){
        super(TABLE_NAME, cursor, rowIndex, "UserInfoDB.db");
    }


    /**
     * Looks up by speakOutId without any qmActive or attendee check, so an inactive speak-out is
     * still returned.
     */
    public SpeakOut(String uniqueId){
        super(TABLE_NAME, "UserInfoDB.db");

        this.mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(SpeakOutId, uniqueId)
        .execute();
    }


    public SpeakOut(long _id){
        super(TABLE_NAME, "UserInfoDB.db");

        this.mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("_id="+_id)
        .execute();
    }


    /**
     * The entry's fields become the record's values for the SpeakOuts table.
     */
    public SpeakOut(JSONObject aEntry) {
        super(aEntry, TABLE_NAME, "UserInfoDB.db");
    }


    public static Cursor getAllSpeakOuts() {
        // This runs before the query because the join reads the attendee table through the
        // ConferenceDB prefix.
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        // Returns both general and object-linked speak-outs and does not check the attendee's
        // publish flag. Rows are ordered by sortOrder and then sentTime.
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, AttendeeId)
        .setWhereClause(TABLE_NAME, "qmActive", "1")
        .setWhereClause(Attendee.TABLE_NAME, "qmActive", "1")
        .setOrderBy(SortOrder, SentTime)
        .execute();
        return cursor;
    }
    
    public static Cursor getAllGeneralSpeakOuts() {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        // Adds two conditions to getAllSpeakOuts: the attendee must have publish 1, and
        // tableReference must be empty.
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, AttendeeId)
        .setWhereClause(TABLE_NAME, "qmActive", "1")
        .setWhereClause(Attendee.TABLE_NAME, "qmActive", "1")
        .setWhereClause(Attendee.TABLE_NAME, "publish", "1")
        .setWhereClause(SpeakOut.TableReference, "")
        .setOrderBy(SortOrder, SentTime)
        .execute();
        return cursor;
    }
    
    public static Cursor getAllGeneralSpeakOutsWithlimit(int limit) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        // Unlike getAllGeneralSpeakOuts, this skips the publish check and sorts newest first by
        // sentTime.
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, AttendeeId)
        .setWhereClause(TABLE_NAME, "qmActive", "1")
        .setWhereClause(Attendee.TABLE_NAME, "qmActive", "1")
        .setWhereClause(SpeakOut.TableReference, "")
        .setOrderBy(SentTime+" DESC");
        // A limit of zero or less applies no limit. A limit of 5 is passed as the string "5" and
        // keeps the five newest rows.
        if (limit > 0) {
        	qb.setLimit(""+limit);
        }
        Cursor cursor = qb.execute();
        return cursor;
    }


    /**
     * @param tName
     */
    public static Cursor getAllObjectSpeakOutsByTableName(String tName) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        // tName must equal tableReference exactly. The attendee must be active and published, as
        // in getAllGeneralSpeakOuts.
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Attendee.TABLE_NAME, AttendeeId)
        .setWhereClause(TABLE_NAME, "qmActive", "1")
        .setWhereClause(Attendee.TABLE_NAME, "qmActive", "1")
        .setWhereClause(Attendee.TABLE_NAME, "publish", "1")
        .setWhereClause(SpeakOut.TableReference, tName)
        .setOrderBy(SortOrder, SentTime)
        .execute();
        return cursor;
    }


    /**
     * @param cursor
     * @return ArrayList<SpeakOut>
     */
    public static ArrayList<SpeakOut> getSpeakOuts(Cursor cursor){
        ArrayList<SpeakOut> speakouts = new ArrayList<SpeakOut>();
        // An empty cursor gives an empty list. The cursor is advanced together with i, so the
        // record for row i reads that row.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                SpeakOut speakout = new SpeakOut(cursor, i);
                speakouts.add(speakout);
                cursor.moveToNext();
            }
        }
        return speakouts;
    }


}
