package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.event.myschedule.MyScheduleActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingFragmentTabActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * MySchedule object derived from {@link ActiveRecord}
 * 
 * This represents MySchedule object in JSON, inserting one row to database will be column
 * 
 */
public class MySchedule extends ActiveRecord{


    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.MySchedules.toString();
    public static final String MyScheduleId = "myScheduleId";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";
    public static final String AttendeeId = "attendeeId";
    public static final String Date = "date";
    public static final String StartTime = "startTime";
    public static final String EndTime = "endTime";
    public static final String Title = "title";
    public static final String UserAdded = "userAdded";

    public boolean isHeader = false;

    /**
     * Column names for callers that read an entry through the enum's name().
     */
    public interface TABLE_DEFINITION {
        enum KEYS {
            objectId, objectType
        }
    }

    @Override
    public String getHeaderText() {
        return getString(Date);
    }

    public enum TYPE_LISTING {
        SYNC_MY_SCHEDULE,
        ENABLE_QUICK_MEETING,
        SCHEDULE_AND_MEETING,
        NONE
    }

    public static enum MYSCHEDULE_TYPE {
        local,
        oneWay,
        twoWay
    }

    /**
     * Maps a configured sync-type string to a MYSCHEDULE_TYPE. Exact enum names ("local",
     * "oneWay", "twoWay") are tried first; the longer descriptive forms also set
     * Globals.SETTINGS.MYSCHEDULE_READ_ONLY as a side effect, so calling this can change global
     * settings. Any unrecognised string falls back to local, and so does a null input.
     */
    public static MYSCHEDULE_TYPE parseType(String type) {
        MYSCHEDULE_TYPE parsedType = null;
        if (type == null) {
            return MYSCHEDULE_TYPE.local;
        }
        try {
            parsedType = MYSCHEDULE_TYPE.valueOf(type);
        } catch (IllegalArgumentException e) {
            // The short "two way sync" and "one way sync" forms leave MYSCHEDULE_READ_ONLY
            // unchanged, keeping whatever value was set before.
            if ("two way sync".equals(type)) {
                parsedType = MYSCHEDULE_TYPE.twoWay;
            } else if ("one way sync".equals(type)) {
                parsedType = MYSCHEDULE_TYPE.oneWay;
            } else if ("2 way sync. Sync'd items cannot be deleted from device".equals(type)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = true;
                parsedType = MYSCHEDULE_TYPE.twoWay;
            } else if ("2 way sync. Sync'd items can be deleted from device".equals(type)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = false;
                parsedType = MYSCHEDULE_TYPE.twoWay;
            } else if ("1 way sync. Sync'd items cannot be deleted from device".equals(type)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = true;
                parsedType = MYSCHEDULE_TYPE.oneWay;
            } else if ("1 way sync. Sync'd items can be deleted from device".equals(type)) {
                Globals.SETTINGS.MYSCHEDULE_READ_ONLY = false;
                parsedType = MYSCHEDULE_TYPE.oneWay;
            } else{
                parsedType = MYSCHEDULE_TYPE.local;
            }
        }

        return parsedType;
    }

    /**
     * Default constructor 
     */
    public MySchedule(){
        super(TABLE_NAME, "UserInfoDB.db");
    }


    public MySchedule(long _id){
        super(TABLE_NAME, "UserInfoDB.db");

        this.mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("_id="+_id)
        .execute();
    }


    public MySchedule(Cursor cursor){
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }


    public MySchedule(Cursor cursor, int rowIndex){
        super(TABLE_NAME, cursor, rowIndex, "UserInfoDB.db");
    }


    public MySchedule(String myScheduleId){
        super(TABLE_NAME, "UserInfoDB.db");

        this.mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(MyScheduleId, myScheduleId)
        .execute();
    }
    
    /**
     * The active entry (a removed one is inactive) of the event. Looks up by event id alone when
     * attendeeId is null or empty, so the cursor may then hold rows for several attendees.
     */
    public MySchedule(String eventId, String attendeeId) {
        super(TABLE_NAME, "UserInfoDB.db");
        
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ObjectId, eventId)
                .setWhereClause("qmActive", "1");
        if (!TextUtils.isEmpty(attendeeId)) {
                qb.setWhereClause(AttendeeId, attendeeId);
        }
        this.mCursor = qb.execute();
    }

    public MySchedule(String objectId, String objectType, String attendeeId){
        super(TABLE_NAME, "UserInfoDB.db");

        this.mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(ObjectId, objectId)
        .setWhereClause(ObjectType, objectType)
        .setWhereClause(AttendeeId, attendeeId)
        .execute();
    }


    /**
     * tableName is ignored; the record always uses TABLE_NAME. An entry without an objectType is
     * taken to be an event ("Event"), the type the schedule screens compare with.
     */
    public MySchedule(JSONObject aEntry, String tableName) {
        super(aEntry, TABLE_NAME, "UserInfoDB.db");
        if(TextUtils.isEmpty(getString(ObjectType))){
            setValue(ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
        }
    }

    
    /**
     * Entries with userAdded unset or false count as read-only; only rows with userAdded set true
     * are editable.
     */
    public boolean isReadOnly() {
        return !getBoolean(UserAdded);
    }
    
    /**
     * Builds or updates a schedule entry from an attendee-event link. When no active row exists for
     * the event and attendee, a new one gets the link's id as its row id, or "eventId-attendeeId"
     * (for example "12-34") when that id is empty, and it is marked as not user-added.
     */
    public static MySchedule getMyScheduleFRomAttendeeEventLink(AttendeeEventLink aael){
        MySchedule qMySchedule = new MySchedule(aael.getString("eventId"), aael.getString("attendeeId"));
        if(!qMySchedule.exists()){
            qMySchedule = new MySchedule();
            String rowId = aael.getString("attendeeEventLinkId");
            if(TextUtils.isEmpty(rowId)){
                rowId = aael.getString("eventId")+"-"+aael.getString("attendeeId");
            }
            qMySchedule.setValue(MySchedule.MyScheduleId, rowId);
            qMySchedule.setValue(MySchedule.ObjectId, aael.getString("eventId"));
            qMySchedule.setValue(MySchedule.ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
            qMySchedule.setValue(MySchedule.AttendeeId, aael.getString("attendeeId"));
            qMySchedule.setValue(MySchedule.UserAdded, "0");
        }
        // The link's qmActive is copied first, so the event check below can only force it to "0",
        // never raise it.
        qMySchedule.setValue("qmActive", aael.getInt("qmActive"));
        
        Event qEvent = new Event(aael.getString("eventId"));
        // Event details are copied only when title or startTime is missing, so values already
        // stored are kept.
        if(TextUtils.isEmpty(qMySchedule.getString(MySchedule.Title)) || TextUtils.isEmpty(qMySchedule.getString(MySchedule.StartTime))){
            qMySchedule.setValue(MySchedule.Title, qEvent.getString("title"));
            qMySchedule.setValue(MySchedule.Date, qEvent.getString("eventDate"));
            qMySchedule.setValue(MySchedule.StartTime, qEvent.getString("startTime"));
            qMySchedule.setValue(MySchedule.EndTime, qEvent.getString("endTime"));
        }
        // An entry is deactivated when its event is absent or inactive, whatever the link says.
        if(!qEvent.exists() || !qEvent.getBoolean("qmActive")){
            qMySchedule.setValue("qmActive", "0");
        }
        // The event cursor is only needed here and is released before returning.
        qEvent.invalidate();
        return qMySchedule;
    }


    /**
     * @return Cursor
     */
    public static Cursor getMySchedules() {
        // Attaches the conference database so the ConferenceDB-qualified join below can resolve.
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        // LEFT OUTER JOIN keeps entries that have no matching event, such as meetings; removed
        // (inactive) entries are left out. Rows are ordered by the schedule's own date and time
        // columns, not the event's.
        Cursor cursor = new QueryBuilder(Globals.context,  "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "ConferenceDB."+Event.TABLE_NAME, "eventId", ObjectId)
        .setWhereClause(AttendeeId, User.getUserAttendeeId())
        .setWhereClause(TABLE_NAME+".qmActive", "1")
        .setOrderBy(TABLE_NAME+"."+Date, TABLE_NAME+"."+StartTime, TABLE_NAME+"."+EndTime, Title)
        .execute();
        return cursor;
    }


    /**
     * @param attendeeID
     * @return Cursor
     */
    public static Cursor getMySchedules(String attendeeID) {
        Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
        // INNER JOIN with an active-event filter drops meetings, removed (inactive) entries and any
        // entry whose event is missing or inactive. The ordering uses the event's date and times.
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, "ConferenceDB."+Event.TABLE_NAME, "eventId", ObjectId)
        .setWhereClause(AttendeeId, attendeeID)
        .setWhereClause(Event.TABLE_NAME+".qmActive", "1")
        .setWhereClause(TABLE_NAME+".qmActive", "1")
        .setOrderBy(Event.TABLE_NAME+".eventDate", Event.TABLE_NAME+".startTime", Event.TABLE_NAME+".endTime", Title)
        .execute();
        return cursor;
    }
    
    /**
     * Deletes only event-type entries; meeting entries stay.
     */
    public static void deleteMySchedulesOnly() {
        deleteMySchedulesByObjectType(Database.TABLES_INFO.TABLES.Events.getObjectName());
    }

    /**
     * deleteMySchedulesByObjectType
     * @param objectType
     */
    public static void deleteMySchedulesByObjectType(String objectType) {
        Database db = Database.getInstance(Globals.context, "UserInfoDB.db");
        try{
            db.delete(TABLE_NAME, ObjectType, objectType);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Creating MySchedule via Meeting object
     * @param meeting
     * @param attendeeId
     * @return MySchedule
     */
    public MySchedule create(Meeting meeting, String attendeeId) throws Exception{
       setValue(AttendeeId, attendeeId);
       setValue(ObjectId, meeting.getString("meetingId"));
       setValue(Date, meeting.getString("meetingDate"));
       setValue(StartTime, meeting.getString("startTime"));
       setValue(EndTime, meeting.getString("endTime"));
       setValue(Title, meeting.getString("title"));
       // The id is epoch milliseconds, while the Event overload uses seconds. Two entries created
       // in the same second (or millisecond) get the same id.
       setValue(MyScheduleId, new Long(System.currentTimeMillis()).toString());
       setValue(ObjectType, Database.TABLES_INFO.TABLES.Meetings.getObjectName());
       setValue(UserAdded, "1");
        return this;
    }

    
    /**
     * Creating MySchedule via Event object
     * @param mEvent
     * @param attendeeId
     * @return MySchedule
     */
    public MySchedule create(Event mEvent, String attendeeId) throws Exception{
       setValue(AttendeeId, attendeeId);
       setValue(ObjectId, mEvent.getString("eventId"));
       setValue(Date, mEvent.getString("eventDate"));
       setValue(StartTime, mEvent.getString("startTime"));
       setValue(EndTime, mEvent.getString("endTime"));
       setValue(Title, mEvent.getString("title"));
       // Epoch seconds, for example 1700000000123 ms becomes "1700000000".
       setValue(MyScheduleId, new Long(System.currentTimeMillis()/1000).toString());
       setValue(ObjectType, Database.TABLES_INFO.TABLES.Events.getObjectName());
       setValue(UserAdded, "1");
        return this;
    }


    /**
     * Retrieving arraylist of MySchedule via Cursor object
     * @param cursor
     * @return ArrayList<MySchedule>
     */
    public static ArrayList<MySchedule> getMySchedules(Cursor cursor) {
        ArrayList<MySchedule> mySchedules = new ArrayList<MySchedule>();
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                MySchedule mySchedule = new MySchedule(cursor, i);
                mySchedules.add(mySchedule);
                cursor.moveToNext();
            }
        }
        return mySchedules;
    }
    
    /**
     * Retrieving arraylist of MySchedule via Cursor object, where each new header group
     * starts with an extra header entry for the same row
     * @param cursor, column name set as header, number of characters for header
     * @return ArrayList<MySchedule>
     */
    public static ArrayList<MySchedule> getMySchedulesAndHeaders(Cursor cursor, String aColumnId, int aNumberOfCharacters) throws NoSuchFieldException {
        ArrayList<MySchedule> mySchedules = new ArrayList<MySchedule>();
        // Only the first positive value is ever stored, so later calls with a different length
        // have no effect.
        setNumberOfCharactersForHeader(aNumberOfCharacters);
        String currentHeaderName = "";
        
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                
                MySchedule myScheduleObj = new MySchedule(cursor,i);
                
                try{
                    String columnValueString = myScheduleObj.getString(aColumnId);
                    
                    // Values shorter than the limit are kept whole.
                    if(NUMBER_OF_CHARARCTERS_FOR_HEADER > 0 && columnValueString.length() >= NUMBER_OF_CHARARCTERS_FOR_HEADER) {
                        columnValueString = columnValueString.substring(0, NUMBER_OF_CHARARCTERS_FOR_HEADER);
                    }
                    
                    if(columnValueString.equals(currentHeaderName) && columnValueString.length() > 0) {
                        myScheduleObj.isHeader = false;
                        mySchedules.add(myScheduleObj);
                    } else {
                        currentHeaderName = columnValueString;
                        myScheduleObj.isHeader = true;
                        mySchedules.add(myScheduleObj);
                        MySchedule normalCellItem = new MySchedule(cursor, i);
                        normalCellItem.isHeader = false;
                        mySchedules.add(normalCellItem);
                    }
                    // The cursor only advances when no IllegalArgumentException is thrown; after
                    // one, the next pass re-reads the same cursor position while the index i still
                    // increases.
                    cursor.moveToNext();
                    
                } catch (IllegalArgumentException iae){
                    iae.printStackTrace();
                }
            }
        }
        return mySchedules;
    }
    
    /**
     * -1 means not set yet; a value is fixed once by the first positive argument and then kept for
     * the life of the process.
     */
    private static int NUMBER_OF_CHARARCTERS_FOR_HEADER = -1;
    
    public static int getNumberOfCharactersForHeader() {
        return NUMBER_OF_CHARARCTERS_FOR_HEADER;
    }

    private static void setNumberOfCharactersForHeader(int aNumberOfCharactersForHeader) {
        if(NUMBER_OF_CHARARCTERS_FOR_HEADER<0 && aNumberOfCharactersForHeader>0) NUMBER_OF_CHARARCTERS_FOR_HEADER = aNumberOfCharactersForHeader;
    }
    
    public static boolean isMyScheduleLocal(){
        return MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    public static boolean isMyScheduleViaCMS(){
            return !MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    /**
     * Every mode except local downloads schedule data, so this gives the same result as
     * isMyScheduleViaCMS.
     */
    public static boolean isMyScheduleDownloadNeeded(){
        //determine whether we need to download MySchedules JSON data
            return !MYSCHEDULE_TYPE.local.equals(Globals.SETTINGS.MYSCHEDULE_TYPE_OPTION);
    }
    
    public static boolean isMyScheduleIsReadonly(){
            return Globals.SETTINGS.MYSCHEDULE_READ_ONLY;
    }
    
    /**
     * True when any of the three schedule screens is listed among the app's configured components.
     */
    public static boolean isMyScheduleSupportedInApp(){
        return Globals.componentsContain(MyScheduleActivity.class) || Globals.componentsContain(MyScheduleAndMeetingPagerActivity.class) || Globals.componentsContain(MyScheduleAndMeetingFragmentTabActivity.class); 
    }
    
    public static boolean isMyScheduleReadOnce(){
        return false;
    }

}
