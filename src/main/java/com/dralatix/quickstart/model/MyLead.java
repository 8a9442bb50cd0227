/*
 * Stores and reads the signed-in user's scanned leads: rows of the MyScannedObjects table in the
 * user database whose objectType is "lead" and whose qmActive flag is "1". Each row links an
 * owner's attendee id to the scanned attendee through objectId. Static queries return raw cursors,
 * and getMyLeads(Cursor) wraps each row in a MyLead. prepareMyLeads chains the joined query, the
 * count and that conversion into a plain-text summary. Nothing is saved here: records built by
 * getMyLeadFromJSONArray are written by callers through ActiveRecord.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLead extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();
	
	/**
	 * Primary key column; getMyLeadFromJSONArray builds its values from the lead id and a
	 * timestamp.
	 */
	public static final String MyObjectId = "myScannedObjectId";
	
	public static final String ObjectId = "objectId";
	public static final String AttendeeId = "attendeeId";
	public static final String ObjectType = "objectType"; 
	
	/**
	 * Empty record for a new row; its columns are filled with setValue.
	 */
	public MyLead(){
		super(TABLE_NAME, "UserInfoDB.db");
	}

	public MyLead(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}
	
	/**
	 * Binds to the row at position count of a shared cursor; getMyLeads(Cursor) moves the cursor
	 * to that row before each call.
	 */
	public MyLead(Cursor cursor, int count) {
		super(TABLE_NAME, cursor, count, "UserInfoDB.db");
	}
	
	/**
	 * With an empty attendeeId the lookup filters on objectId alone, so it can match active rows of
	 * any owner and any object type.
	 */
	public MyLead(String leadId, String attendeeId) {
		super(TABLE_NAME, "UserInfoDB.db");
		
		// The query runs at once, and its result is kept in mCursor for the inherited ActiveRecord
		// methods such as exists().
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(MyLead.ObjectId, leadId)
		.setWhereClause("qmActive", "1");
		
		// When an owner is given, the "lead" type is also required, so that owner's scanned
		// objects of other types are skipped.
		if(!TextUtils.isEmpty(attendeeId)){
			qb.setWhereClause(MyLead.AttendeeId , attendeeId);
			qb.setWhereClause(MyLead.ObjectType , "lead");
		}
		
		mCursor = qb.execute();
	}

	/**
	 * Returns the stored lead matching the JSON's objectId and attendeeId, or a new unsaved record
	 * when none matches; returns null when either key is missing. A new record takes its owner
	 * from the signed-in user, not from the JSON attendeeId. Example:
	 * {"objectId":"42","attendeeId":"7"} with no active match yields myScannedObjectId
	 * "lead_42_<seconds>", objectId "42", qmActive "1" and objectType "lead".
	 */
	public static MyLead getMyLeadFromJSONArray(JSONObject myLeadJSON) {
		MyLead qMyLead = null;
		try {
			qMyLead = new MyLead(myLeadJSON.getString("objectId"), myLeadJSON.getString("attendeeId"));
			if(!qMyLead.exists()){
				qMyLead = new MyLead();
				// The id names the type, the lead and the epoch seconds, so leads created in the
				// same second get different ids.
				qMyLead.setValue(MyObjectId, "lead_" + myLeadJSON.getString("objectId") + "_" + System.currentTimeMillis()/1000);
				qMyLead.setValue(ObjectId, myLeadJSON.getString("objectId"));
				qMyLead.setValue(AttendeeId, User.getUserAttendeeId());
				qMyLead.setValue("qmActive", String.valueOf(1));
				qMyLead.setValue(ObjectType, "lead");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			qMyLead = null;
		}
		return qMyLead;
	}
	
	/**
	 * Active lead rows of the signed-in user that point at one object id; the caller closes the
	 * returned cursor.
	 */
	public static Cursor getMyScannedObjectForObjectId(String objectId){
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyLead.TABLE_NAME)		
		.setWhereClause(MyLead.ObjectId, objectId)
		.setWhereClause(MyLead.AttendeeId, User.getUserAttendeeId())
		.setWhereClause(MyLead.ObjectType, "lead")
		.setWhereClause("qmActive", "1")
		.setOrderBy(MyLead.ObjectId);

		Cursor qCursor = qb.execute();
		return qCursor;
	}

	public static Cursor getMyLeads() {
		// The conference database is attached first so that the "ConferenceDB." prefix in the join
		// resolves.
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyLead.TABLE_NAME)		
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, 
				"ConferenceDB." + Attendee.TABLE_NAME, 
				"attendeeId", MyLead.ObjectId)
		.setWhere("myscannedobjects.attendeeId=" + DatabaseUtils.sqlEscapeString(String.valueOf(User.getUserAttendeeId())))
		.setWhereClause(MyLead.ObjectType, "lead")
		.setWhereClause("myscannedobjects.qmActive", "1")
		.setOrderBy("attendees.lastName", "attendees.firstName");

		Cursor qCursor = qb.execute();
		return qCursor;
	}
	
	/**
	 * Uses the same filters as getMyLeads but an inner join, so leads without a matching attendee
	 * row are not counted. Example: with five leads, one of them unmatched, this returns 4 while
	 * getMyLeads yields 5 rows.
	 */
	public static int getCountOfMyLeads() {
		Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyLead.TABLE_NAME)		
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN , 
				"ConferenceDB." + Attendee.TABLE_NAME, 
				 "attendeeId" , MyLead.ObjectId)
		.setWhere("myscannedobjects.attendeeId=" + DatabaseUtils.sqlEscapeString(String.valueOf(User.getUserAttendeeId())))
		.setWhereClause(MyLead.ObjectType , "lead")
		.setWhereClause("myscannedobjects.qmActive", "1")
		.setOrderBy("attendees.lastName", "attendees.firstName");

		
		Cursor qCursor = qb.execute();
		return qCursor.getCount();
	}
	
	/**
	 * True when the signed-in user has at least one active lead row for the given attendee id; the
	 * cursor is closed before returning.
	 */
	public static boolean attendeeIsMyLead(String attendeeId){
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyLead.TABLE_NAME)	
		.setWhere(MyLead.AttendeeId + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(User.getUserAttendeeId())))
		.setWhereClause(MyLead.ObjectId, attendeeId)
		.setWhereClause(MyLead.ObjectType , "lead")
		.setWhereClause("qmActive", "1");
		Cursor myScannedObjectCursor = qb.execute();
		boolean isMyLead = myScannedObjectCursor.getCount() > 0;
		myScannedObjectCursor.close();
		return isMyLead;
	}
	
    /**
     * Builds one MyLead per row, in cursor order; an empty cursor yields an empty list. The cursor
     * is left open, so the caller still closes it.
     */
    public static ArrayList<MyLead> getMyLeads(Cursor cursor) {
        ArrayList<MyLead> qArray = new ArrayList<MyLead>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int count = 0; count < cursor.getCount(); count++) {
                MyLead qMyLead = new MyLead(cursor, count);
                qArray.add(qMyLead);
                cursor.moveToNext();
            }
        }
        return qArray;
    }
    
    /**
     * Produces a greeting with the user's name, the lead count, one block per lead and a closing
     * line; context is not read.
     */
    public static String prepareMyLeads(Context context, String appName) {

        Cursor cursor = MyLead.getMyLeads();
        String myLeads;
        Attendee qAttendee = new Attendee(User.getUserAttendeeId());
        myLeads = String.format("Hi %s %s\n", qAttendee.getString("firstName"), qAttendee.getString("lastName"));
        myLeads = myLeads + String.format("Attached are your %d leads from the %s mobile application \n\n", 
        		MyLead.getCountOfMyLeads(), appName);

        ArrayList<MyLead> listOfMyLeads = MyLead.getMyLeads(cursor);
        for (MyLead qMyLead : listOfMyLeads) {
            
            String name;
            String role;
            String company;
            String email;
            String phone;
            
            Attendee qLead = new Attendee(qMyLead.getString(ObjectId));
            // Leads with no attendee record are left out of the text, in step with the inner-join
            // count in the header.
            if (qLead.exists()) {
                name = qLead.getString("firstName") + " " + qLead.getString("lastName");
                role = qLead.getString("title");
                company = qLead.getString("company");
                email = qLead.getString("email");
                phone = qLead.getString("phone");

                myLeads = myLeads + name + "\n" + role + ", " + company + "\n" + email + "\n" + phone + "\n";
            }
            qLead.invalidate();
        }

        myLeads = myLeads + "Powered by DralaTix (www.dralatix.com)";
        cursor.close();
        return myLeads;
    }
    
}
