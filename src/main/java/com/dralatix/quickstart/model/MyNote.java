/*
 * Stores notes the user writes, each tied to an owner attendee and optionally to an object named
 * by objectId, with the FROM_TYPE constant name kept in objectType. FROM_TYPE maps that stored
 * name to a model class name. prepareNotes and getHeaderText use that name to build the referenced
 * record by reflection and take its display name as a heading. Static queries return open cursors
 * of active rows (qmActive "1"). getMyNotes wraps those rows in MyNote records, and prepareNotes
 * turns them into plain text.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.common.DateTimeExtensions;
import com.dralatix.conference.mynotes.MyNotesWithHeadersActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

import java.util.ArrayList;
import java.util.UUID;

public class MyNote extends ActiveRecord {
	
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MyNotes.toString();
	
	public static final String MyNoteId = "myNoteId";
	
	public static final String AttendeeId = "attendeeId";
	public static final String Time = "time";
	public static final String Note = "note";
	public static final String SortOrder = "sortOrder";
	
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
		
	/**
	 * True when the app configuration holds a component for the notes activity class.
	 */
	public static final boolean isComponentEnabled(){
		QMComponent test = Globals.getComponentWithClass(MyNotesWithHeadersActivity.class);
		return test != null;
	}

	public MyNote() {
		super(TABLE_NAME, "UserInfoDB.db");

	}
	
	/**
	 * Builds an unsaved, active note. objectType stores the enum constant name, such as
	 * "EVENT_TYPE", not the class name; time is the current epoch seconds.
	 */
	public MyNote(String attendeeId, String objectId, FROM_TYPE fromType, String noteText) {
		super(TABLE_NAME, "UserInfoDB.db");
		setValue(ObjectId, objectId);
		setValue(AttendeeId, attendeeId);
		setValue(ObjectType, fromType.name());
		setValue("qmActive", "1");
		setValue(Note, noteText);
		setValue(Time, new Integer(""+System.currentTimeMillis()/1000));
		// A random MyNoteId: notes made in the same second must not share it, or saving one
		// overwrites the other.
		setValue(MyNoteId, UUID.randomUUID().toString());
	}

	public MyNote(Cursor cursor) {
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}
	
	public MyNote(Cursor cursor, int count) {
		super(TABLE_NAME, cursor, count, "UserInfoDB.db");
	}
	
	/**
	 * Looks a note up by its string id, quoted with sqlEscapeString.
	 */
	public MyNote(String myNoteId){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setWhere(MyNoteId + "=" + DatabaseUtils.sqlEscapeString(String.valueOf(myNoteId)))
					.execute();
	}
	
	/**
	 * Looks a note up by row _id; a long needs no quoting.
	 */
	public MyNote(long _id){
		super(TABLE_NAME, "UserInfoDB.db");
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
					.setSelect("*")
					.setFrom(TABLE_NAME)
					.setWhere("_id=" + _id)
					.execute();
	}
	
	/**
	 * All active notes of one owner, ordered by time.
	 */
	public static Cursor getMyNotesListFrom(String attendeeId){
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyNote.TABLE_NAME)		
			.setWhereClause("qmActive", "1")
			.setWhereClause(MyNote.AttendeeId, attendeeId)
		.setOrderByWithOverride(MyNote.Time, "");

		Cursor qCursor = qb.execute();
		return qCursor;
	}

	/**
	 * Narrows to one object; fromType.name() must match the value the constructor stored.
	 */
	public static Cursor getMyNotesListFrom(String attendeeId, String objectId, FROM_TYPE fromType){
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyNote.TABLE_NAME)		
			.setWhereClause("qmActive", "1")
			.setWhereClause(MyNote.AttendeeId, attendeeId)
			.setWhereClause(MyNote.ObjectId, objectId)
			.setWhereClause(MyNote.ObjectType, fromType.name())
		.setOrderByWithOverride(MyNote.Time, "");

		Cursor qCursor = qb.execute();
		return qCursor;
	}
	
	public static Cursor getMyNotesListFrom(String attendeeId, FROM_TYPE fromType){
		return null;
	}
	
	/**
	 * Also includes notes with an empty attendeeId. Ordering by objectId, objectType and then time
	 * ascending keeps each object's notes together, in the order they were written.
	 */
	public static Cursor getMyNotesList(){
		QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
		.setSelect("*")
		.setFrom(MyNote.TABLE_NAME)		
		.setWhereClause("qmActive", "1")
		.setWhere("("+ MyNote.AttendeeId + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(User.getUserAttendeeId())) + " OR "+MyNote.AttendeeId + " = '')")
		.setOrderBy(MyNote.ObjectId, MyNote.ObjectType, MyNote.Time + " ASC");

		Cursor qCursor = qb.execute();
		return qCursor;
	}
	
	/**
	 * Active notes attached to one event, whoever owns them.
	 */
	public static Cursor getMyNotesListWithEventId(String eventId){
		
		QueryBuilder qb = new QueryBuilder(Globals.context,
				"UserInfoDB.db").setSelect("*").setFrom(
				TABLE_NAME).setWhereClause(MyNote.ObjectId, eventId)
				.setWhereClause(MyNote.ObjectType,
						FROM_TYPE.EVENT_TYPE.name()).setWhereClause(
						"qmActive", "1");

		Cursor qCursor = qb.execute();
		return qCursor;
	}
	
	/**
	 * objectType is the raw stored value, for example "SPEAKER_TYPE", not a class name.
	 */
	public static Cursor getMyNotesListWithObjectTypeObjectId(String objectType, String objectId){
		
		QueryBuilder qb = new QueryBuilder(Globals.context,
				"UserInfoDB.db").setSelect("*").setFrom(
				TABLE_NAME).setWhereClause(MyNote.ObjectId, objectId)
				.setWhereClause(MyNote.ObjectType, objectType).setWhereClause(
						"qmActive", "1");

		Cursor qCursor = qb.execute();
		return qCursor;
	}

    /**
     * Builds one MyNote per row, in cursor order; an empty cursor gives an empty list, and the
     * cursor stays open for the caller to close.
     */
    public static ArrayList<MyNote> getMyNotes(Cursor cursor) {
        ArrayList<MyNote> qArray = new ArrayList<MyNote>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int count = 0; count < cursor.getCount(); count++) {
                MyNote qMyNote = new MyNote(cursor, count);
                qArray.add(qMyNote);
                cursor.moveToNext();
            }
        }

        return qArray;
    }
       
    /**
     * With both an object id and a type, only the user's notes on that object are exported;
     * otherwise all the user's active notes are. context is not read.
     */
    public static String prepareNotes(Context context, String fromObjectId, FROM_TYPE fromType) {

        Cursor cursor = null;
        String notes = "",
        		attendeeId = User.getUserAttendeeId();
        
        if(!TextUtils.isEmpty(fromObjectId) && fromType != null){
        	cursor = MyNote.getMyNotesListFrom(attendeeId, fromObjectId, fromType);
        }else{
        	cursor = MyNote.getMyNotesListFrom(attendeeId);
        }

        cursor.getCount();
        
        ArrayList<MyNote> listOfMyNotes = MyNote.getMyNotes(cursor);
        
        String time,
        		note,
        		noteObjectId,
        		noteObjectType,
        		noteTitleFromObject ;
        
        FROM_TYPE noteFromType;
        
        MyNote qMyNote;
        ActiveRecord mActiveRecord;
        
        for (int index = 0; index < listOfMyNotes.size(); index++) {
        	qMyNote = listOfMyNotes.get(index);
        	time = DateTimeExtensions.formatTime(qMyNote.getLong(Time),
        			"yyyy-MM-dd, h:mm a");
                    
            note = qMyNote.getString(Note);
            noteObjectId = qMyNote.getString(MyNote.ObjectId);
            noteObjectType = qMyNote.getString(MyNote.ObjectType);
            noteTitleFromObject = "";

            // Notes with no object reference keep an empty title and are headed "General".
            if(!TextUtils.isEmpty(noteObjectId) && !TextUtils.isEmpty(noteObjectType)){
            	// The stored type must be a FROM_TYPE constant name; valueOf throws
            	// IllegalArgumentException otherwise, and this call sits outside the try below.
            	noteFromType = FROM_TYPE.valueOf(noteObjectType);
            	try {
					// Instantiate the referenced record by class name to get its display name
					Class[] ctorArgs1 = new Class[1];
		            ctorArgs1[0] = String.class;
            		// toString() gives the class name, so EVENT_TYPE builds an Event through its
            		// String constructor. Any failure is swallowed and the title stays empty,
            		// including GENERAL_TYPE's empty class name.
            		mActiveRecord = (ActiveRecord) Class.forName(noteFromType.toString()).getConstructor(ctorArgs1).newInstance(noteObjectId); 
            		noteTitleFromObject = mActiveRecord.getDisplayName();
				} catch (Exception e){
				}
            }
 
            // Each note becomes a block of a separator, a heading, a separator, then the date and
            // the note text, followed by a blank line.
            notes += "=========================\n";
            if(!TextUtils.isEmpty(noteTitleFromObject)){
                notes += noteTitleFromObject + "\n";
            }else{
                notes += "General\n";            	
            }
            notes += "=========================\n";
            notes += "Notes:\n";
            notes += "Date: " + time + "\n";
            notes += "Note: " + note + "\n\n";
       }

        cursor.close();
        return notes;
    }
    
    /**
     * Each constant pairs a class's full name, returned by toString for reflection, with its
     * simple name, returned by getObjectType. Records store name(), not either string, so
     * valueOf(getString(ObjectType)) recovers the constant.
     */
    public static enum FROM_TYPE{
    	GENERAL_TYPE("", "General"),
    	ATTENDEE_TYPE(Attendee.class.getName(), Attendee.class.getSimpleName()),
    	SPEAKER_TYPE(Speaker.class.getName(), Speaker.class.getSimpleName()),
    	EVENT_TYPE(Event.class.getName(), Event.class.getSimpleName()),
    	EXHIBITOR_TYPE(Exhibitor.class.getName(), Exhibitor.class.getSimpleName());
    	private final String objectType;
    	private final String className;
    	FROM_TYPE(String className, String objectType){
    		this.objectType = objectType;
    		this.className = className;
    	}
    	@Override
    	public String toString(){
    		return className;
    	}
    	public String getObjectType(){
    		return this.objectType;
    	}
    }
    
    /**
     * Returns the display name of the note's referenced record. It returns "General" when the type
     * is GENERAL_TYPE, the record can't be built, or the name is empty. On any failure a plain
     * ActiveRecord is used instead, so getDisplayName and invalidate still run. The valueOf lookup
     * is outside the try and needs a valid constant name.
     */
    @Override
    public String getHeaderText(){
    	String objectTypeClassName = FROM_TYPE.valueOf(getString(ObjectType)).toString();
    	ActiveRecord qActiveRecord;
    	try {
			Class[] ctorArgs1 = new Class[1];
            ctorArgs1[0] = String.class;
            qActiveRecord = (ActiveRecord)Class.forName(objectTypeClassName).getConstructor(ctorArgs1).newInstance(getString(ObjectId));  
    	}catch(Exception e){ qActiveRecord = new ActiveRecord(); }
    	String title = qActiveRecord.getDisplayName();
    	qActiveRecord.invalidate();
    	if(TextUtils.isEmpty(title)){
    		title = "General";
    	}
    	return title;
    }
    
}
