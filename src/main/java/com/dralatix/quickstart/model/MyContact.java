/*
 * Models rows of the scanned-objects table in the user-info database, where an active row with
 * objectType "contact" links the current user's attendee id to another attendee's id held in
 * objectId. Constructors build an empty record, wrap a cursor row, or run a lookup into mCursor.
 * The static helpers query the user's active contacts joined to the conference attendees table and
 * sorted by last name then first name. Other helpers count those contacts, test whether one
 * attendee is a contact, and turn the rows into records or into a plain-text message. Every
 * per-user query reads the id from User.getUserAttendeeId().
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContact extends ActiveRecord {
    /**
     * Table name comes from the TABLES enum, so it follows any rename there.
     */
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyScannedObjects.toString();
    
    public static final String MyObjectId = "myScannedObjectId";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";
    public static final String AttendeeId = "attendeeId";
    
    public MyContact() {
        super(TABLE_NAME, "UserInfoDB.db");
    }
    
    public MyContact(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }
    
    public MyContact(Cursor cursor, int index) {
        super(TABLE_NAME, cursor, index, "UserInfoDB.db");
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Finds active rows by object id; the attendee and type filters are added only when attendeeId
     * is non-empty.
     */
    public MyContact(String objectId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
          .setSelect("*").setFrom(TABLE_NAME)
          .setWhereClause(ObjectId, objectId)
          .setWhereClause("qmActive", "1");
        // Without an attendee id the lookup is by objectId alone and does not limit objectType, so
        // an active row of any type can match.
        if(!TextUtils.isEmpty(attendeeId)) {
            qb.setWhereClause(AttendeeId, attendeeId);
            qb.setWhereClause(ObjectType, "contact");
        }
        mCursor = qb.execute();
    }
    
    /**
     * Returns the stored row for the JSON "contactId" and the current user, or a new record filled
     * with that pair; values are only set here and nothing in this method saves them. A missing
     * "contactId" makes getString throw, which yields null.
     */
    public static MyContact getMyContactFromJSONArray(JSONObject myContactJSON) {
		MyContact qMyContact = null;
		try {
			// An empty user attendee id sends the lookup through the objectId-only branch of the
			// constructor.
			qMyContact = new MyContact(myContactJSON.getString("contactId"), User.getUserAttendeeId());
			if(!qMyContact.exists()) {
				qMyContact = new MyContact();
				// The id names the type, the contact and the time in whole seconds, so contacts
				// created within the same second get different ids.
				qMyContact.setValue(MyContact.MyObjectId, "contact_" + myContactJSON.getString("contactId") + "_" + System.currentTimeMillis() / 1000);
				qMyContact.setValue(MyContact.ObjectId, myContactJSON.getString("contactId"));
				qMyContact.setValue(MyContact.AttendeeId, User.getUserAttendeeId());
				qMyContact.setValue("qmActive", "1");
				qMyContact.setValue(ObjectType, "contact");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			qMyContact = null;
		}
		return qMyContact;
	}
    
    /**
     * The inner join drops scanned rows with no matching attendee row, and the returned cursor is
     * left open for the caller to close.
     */
    public static Cursor getMyContacts() {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB." + Attendee.TABLE_NAME, "attendeeId", MyContact.ObjectId)
        .setWhere("myscannedobjects.attendeeId='" + escapeSql(User.getUserAttendeeId()) + "'")
        .setWhereClause("myscannedobjects.qmActive", "1")
        .setWhereClause(ObjectType, "contact")
        .setOrderBy("attendees.lastName",
            "attendees.firstName");
        Cursor cursor = qb.execute();
        return cursor;
    }
    
    /**
     * Builds the same query as getMyContacts() and returns only its row count, so the number in
     * prepareMyContacts matches the rows it lists.
     */
    public static int getCountOfMyContacts() {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB." + Attendee.TABLE_NAME, "attendeeId", MyContact.ObjectId)
        .setWhere("myscannedobjects.attendeeId='" + escapeSql(User.getUserAttendeeId()) + "'")
        .setWhereClause("myscannedobjects.qmActive", "1")
        .setWhereClause(ObjectType, "contact")
        .setOrderBy("attendees.lastName",
            "attendees.firstName");
        Cursor cursor = qb.execute();
        return cursor.getCount();
    }
    
    /**
     * True when at least one active row links the current user to contactId, whatever its
     * objectType; a null or empty cursor gives false, and the cursor is closed before returning.
     */
    public static boolean attendeeIsMyContact(String contactId) {
         Cursor cursor = 
             new QueryBuilder(Globals.context, "UserInfoDB.db")
                 .setSelect("*")
                 .setFrom(TABLE_NAME)
                 .setWhere(AttendeeId + "='" + escapeSql(User.getUserAttendeeId()) + "'")
                 .setWhereClause("qmActive", "1")
                 .setWhereClause(ObjectId, contactId).execute();
         boolean isContact = cursor != null && cursor.getCount() > 0;
         if (cursor != null) {
             cursor.close();
         }
         return isContact;
    }
    
    /**
     * Available cursor must be from MyContacts query
     */
    public static ArrayList<MyContact> getMyContacts(Cursor cursor) {
        ArrayList<MyContact> myContacts = new ArrayList<MyContact>();
        // An empty cursor gives an empty list; otherwise each record is built from row index i
        // while the cursor steps along, leaving it past the last row and still open.
        if(cursor.getCount()>0){
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                MyContact myContact = new MyContact(cursor, i);
                myContacts.add(myContact);
                cursor.moveToNext();
            }
        }
        return myContacts;
    }

    /**
     * Same filters as the contact lookup with an attendee id, ordered by objectId; the caller must
     * close the returned cursor.
     */
    public static Cursor getMyScannedObjectForObjectId(String oId) {
        Cursor cursor = new QueryBuilder(Globals.context,
            "UserInfoDB.db").setSelect("*")
            .setFrom(TABLE_NAME).setWhereClause(ObjectId, oId).setWhereClause(AttendeeId, User.getUserAttendeeId())
            .setWhereClause(ObjectType, "contact").setWhereClause("qmActive", "1").setOrderBy(ObjectId).execute();
        return cursor;
    }
    
    /**
     * The greeting names the current user, the count comes from a separate query, and each contact
     * found in the attendees table adds four lines: name, "title, company", email and phone, with
     * no blank line between contacts.
     */
    public static String prepareMyContacts(Context ctx, String appName) {
        Cursor cursor = MyContact.getMyContacts();
        Attendee qAttendee = new Attendee(User.getUserAttendeeId());

        String myContacts = String.format("Hi %s %s\n", qAttendee.getString("firstName"), qAttendee.getString("lastName"));
        
        myContacts += String.format("Here are your %d Contacts from the %s mobile application \n\n",
            MyContact.getCountOfMyContacts(), appName);
        
        ArrayList<MyContact> listOfMyContacts = MyContact.getMyContacts(cursor);
        
        for(MyContact qMyContact : listOfMyContacts) {
            String name = "";
            String role = "";
            String company = "";
            String email = "";
            String phone = "";

            Attendee qContact = new Attendee(qMyContact.getString(ObjectId));
            if (qContact.exists()) {
                name = qContact.getString("firstName") + " " + qContact.getString("lastName");

                role = qContact.getString("title");
                company = qContact.getString("company");
                
                email = qContact.getString("email");
                phone = qContact.getString("phone");
                
                myContacts += name + "\n" + role + ", " + company + "\n" + email +  "\n" + phone + "\n";
            }
            // Called for every looked-up attendee, found or not.
            qContact.invalidate();
        }
        myContacts += "Powered by DralaTix (www.dralatix.com)";
        // Closed only after getMyContacts(cursor) has read every row into records.
        cursor.close();        

        return myContacts;
    }
}
