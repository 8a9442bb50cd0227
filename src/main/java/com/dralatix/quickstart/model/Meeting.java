/*
 * Meeting reads meeting rows from the Meetings table in the separate "UserInfoDB.db" database.
 * Most static queries join AttendeeMeetingLink on meetingId and filter by attendee id, meeting
 * status and link response status. Each returns a cursor ordered by meetingDate. toArrayList and
 * getMeetings turn such a cursor into Meeting objects. getMeetingAndHeaders and
 * getMeetingAndMyScheduleAndHeaders interleave Header entries wherever the date value changes,
 * which gives a sectioned list for display.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONObject;

public class Meeting extends ActiveRecord {
	public static final String TAG = Meeting.class.getSimpleName();
	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Meetings.toString();

	public static final String MeetingId = "meetingId";
	public static final String OwnerId = "ownerId";
	public static final String AttendeeId = "attendeeId";
	public static final String OwnerType = "ownerType";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String MeetingDate = "meetingDate";
	public static final String Additional1= "additional1";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String Location = "location";
	public static final String Status = "status";
    public static final String IsInvite = "isInvite";
    public static final String SortOrder = "sortOrder";

	/**
	 * Column names for callers that read a meeting through the enum's name().
	 */
	public interface TABLE_DEFINITION {
		enum KEYS {
			meetingId, title, location, startTime, endTime
		}
	}

	public static enum MEETING_TYPE {
		Attendee, Exhibitor
	};

	public enum MEETING_RESPONSE {
		Pending, Accepted, Declined, Acknowledged
	};
	
	public enum MEETING_STATUS {
		Activated, Cancelled
	}

	public Meeting(Cursor cursor) {
		// Every constructor passes "UserInfoDB.db", so these records are read from that database
		// and not from the one the other models use.
		super(TABLE_NAME, cursor, "UserInfoDB.db");
	}

	public Meeting(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position, "UserInfoDB.db");
	}

	public Meeting(JSONObject obj) {
		super(obj, TABLE_NAME, "UserInfoDB.db");
	}

	public Meeting(String meetingId) {
		super(TABLE_NAME, "UserInfoDB.db");
		
		// The QueryBuilder here uses Globals.context, so that context must be set before any
		// meeting query runs.
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(MeetingId + "=" + DatabaseUtils.sqlEscapeString(meetingId))
			.execute();
	}

	public Meeting(long _id) {
		super(TABLE_NAME, "UserInfoDB.db");
		
		mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere("_id=" + _id)
			.execute();
	}
	
	/**
	 * A row qualifies when the link row and the meeting are both active and the meeting is
	 * Activated. It must also either name ownerId in the meeting's own attendeeId, or have a link
	 * row for ownerId whose response is neither Declined nor Pending. The escaped ownerId fills
	 * both %s slots.
	 */
	public static Cursor getAllOwnedMeetingsByOwnerId(String ownerId){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, MeetingId)
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".qmActive", "1")
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setWhereClause(TABLE_NAME + "." + Status, Meeting.MEETING_STATUS.Activated.name())
				.setWhere(String.format("("+TABLE_NAME+"."+AttendeeId + " = %s OR (" + AttendeeMeetingLink.TABLE_NAME + "." + AttendeeId + " = %s AND "+ AttendeeMeetingLink.TABLE_NAME + ".status" + " <> " + "'" + MEETING_RESPONSE.Declined + "' AND "+ AttendeeMeetingLink.TABLE_NAME + ".status" + " <> " + "'" + MEETING_RESPONSE.Pending + "'))",
									DatabaseUtils.sqlEscapeString(ownerId),DatabaseUtils.sqlEscapeString(ownerId)))
		        .setOrderBy(MeetingDate)
				.execute();
		return cursor;					
	}
	

	/**
	 * This query filters only on the link's attendeeId. No qmActive, meeting-status or response
	 * filter is applied, so inactive, cancelled and declined meetings are included.
	 */
	public static Cursor getMeetingsWithAttendeeId(String attendeeId){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, MeetingId)
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".attendeeId",attendeeId)
		        .setOrderBy(MeetingDate)
				.execute();
		return cursor;					
	}
	
	/**
	 * The attendee can match either through a link row or as the meeting's attendeeId. Cancelled
	 * meetings are excluded and the link response must be Accepted. Results are ordered by date,
	 * then start time, then end time.
	 */
	public static Cursor getMeetingsAcceptedAndActiveWithAttendeeId(String attendeeId){
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, MeetingId)
				.setWhere("("+ AttendeeMeetingLink.TABLE_NAME + "." + AttendeeId + " = " + DatabaseUtils.sqlEscapeString(attendeeId) + " or "+TABLE_NAME+"."+AttendeeId +" = "+ DatabaseUtils.sqlEscapeString(attendeeId) + ")")
				.setWhere(TABLE_NAME + "." + Status + " <> " + "'" + Meeting.MEETING_STATUS.Cancelled.name() + "'")
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".status",Meeting.MEETING_RESPONSE.Accepted.name())
		        .setOrderBy(MeetingDate, StartTime, EndTime)
				.execute();
		return cursor;					
	}
	
	/**
	 * Returns the active meeting invites of the attendee that the attendee neither owns nor created:
	 * activated meetings still pending a response, and cancelled meetings that were accepted.
	 * @param attendeeId
	 * @return
	 */
	public static Cursor getMeetingInvitesForAttendee(String attendeeId){
		// The attendee id is escaped once and reused in all six placeholders of the WHERE clause
		// below.
		String quotedAttendeeId = DatabaseUtils.sqlEscapeString(attendeeId);
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*", "1 as " +IsInvite)
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, MeetingId)
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".qmActive", "1")
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setWhere(String.format("("
								+ "((meetings.ownerId != %s AND meetings.attendeeId != %s) AND "+ AttendeeMeetingLink.TABLE_NAME + "." + AttendeeId + " = %s AND "+TABLE_NAME+"."+Status +" = '%s' AND ("+ AttendeeMeetingLink.TABLE_NAME + ".status" + " = '%s'))"
								+ " OR "
								+ "((meetings.ownerId != %s AND meetings.attendeeId != %s) AND "+ AttendeeMeetingLink.TABLE_NAME + "." + AttendeeId + " = %s AND "+TABLE_NAME+"."+Status +" = '%s' AND "+ AttendeeMeetingLink.TABLE_NAME + ".status" + " = '%s')"
						   + ")",
								quotedAttendeeId,quotedAttendeeId, quotedAttendeeId, MEETING_STATUS.Activated.name(),MEETING_RESPONSE.Pending.name(),
								quotedAttendeeId,quotedAttendeeId, quotedAttendeeId, MEETING_STATUS.Cancelled.name(), MEETING_RESPONSE.Accepted.name()
						))
		        .setOrderBy(MeetingDate, StartTime,Title)
				.execute();
		return cursor;
	}
	
	
	/**
	 * Active, activated meetings owned or created by the attendee whose other attendees accepted or declined
	 * and whose response the owner has not viewed yet (i.e ownerHasViewedResponse).
	 * 
	 * @param attendeeId
	 * @return
	 */
	public static Cursor getMeetingInviteResponseForOwner(String attendeeId){
		String quotedAttendeeId = DatabaseUtils.sqlEscapeString(attendeeId);
		// DISTINCT applies to the whole selected row, including the joined link columns. It
		// therefore only collapses rows that are identical in every column.
		Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
				.setSelect("*", "0 as " +IsInvite)
				.addDistinct()
				.setFrom(TABLE_NAME)
				.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, AttendeeMeetingLink.TABLE_NAME, MeetingId)
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".qmActive", "1")
				.setWhereClause(TABLE_NAME + ".qmActive", "1")
				.setWhereClause(AttendeeMeetingLink.TABLE_NAME + ".ownerHasViewedResponse", "0")
				.setWhere(String.format(("(((meetings.ownerId = %s or meetings.attendeeId = %s) " +
											"AND "+ AttendeeMeetingLink.TABLE_NAME + "." + AttendeeId + " != %s " +
											"AND "+TABLE_NAME+"."+Status +" = '%s' " +
											"AND ("+ AttendeeMeetingLink.TABLE_NAME + ".status" + " = '%s' OR "+ AttendeeMeetingLink.TABLE_NAME + ".status" + " = '%s')))" ),
								quotedAttendeeId,quotedAttendeeId, quotedAttendeeId, MEETING_STATUS.Activated.name(),MEETING_RESPONSE.Accepted.name(),MEETING_RESPONSE.Declined.name() ))
		        .setOrderBy(MeetingDate, StartTime,Title)
				.execute();
		return cursor;
	}


	
	/**
	 * Each Meeting is built from the cursor at position i. moveToFirst and moveToNext keep the
	 * cursor in step with i. An empty cursor gives an empty list, and the cursor is not closed
	 * here.
	 */
	public static ArrayList<Meeting> toArrayList(Cursor cursor){
		ArrayList<Meeting> meetings = new ArrayList<Meeting>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Meeting meeting = new Meeting(cursor, i);
				meetings.add(meeting);
				cursor.moveToNext();
			}
		}
		return meetings;
	}
	
	/**
	 * Need this for the table view to work The ArrayList cannot be retrieved
	 * directly from the Meeting ArrayList, because of the Header. This creates
	 * a new ArrayList that supports the table view.
	 *
	 * @param cursor
	 * @param headerName column whose value is used as header
	 * @return
     * @throws NoSuchFieldException
	 */
	public static ArrayList<Object> getMeetingAndHeaders(Cursor cursor, String headerName) throws NoSuchFieldException {
		// The example below assumes rows whose header values are A, A, B. They become Header A,
		// m1, m2, Header B, m3. A row with an empty value always starts a new header, because the
		// equality check also needs a non-empty value.
		ArrayList<Object> meetings = new ArrayList<Object>();
		String prevField = "";
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Meeting meeting = new Meeting(cursor, i);
				String currentField = null;
				try {

					currentField = meeting.getString(headerName);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();

                    // A row whose header column cannot be read is left out of the list. Its
                    // Meeting is built by position i, so later rows are still read correctly.
                    continue;
				}
				if (currentField.equals(prevField) && currentField.length() > 0) {
					// same header as the previous row, only add the meeting
					meetings.add(meeting);
				} else {
					prevField = currentField;
					Header header = new Header();
					header.setTitle(prevField);
					meetings.add(header);
					Meeting meeting1 = new Meeting(cursor, i);
					meetings.add(meeting1);
				}
				cursor.moveToNext();
			}
		}
		return meetings;
	}
	
	/**
	 * This builds the same list as toArrayList, one Meeting per cursor row in cursor order.
	 */
	public static ArrayList<Meeting> getMeetings(Cursor cursor){
		ArrayList<Meeting> meetings = new ArrayList<Meeting>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				Meeting meeting = new Meeting(cursor, i);
				meetings.add(meeting);
				cursor.moveToNext();
			}
		}
		return meetings;
	}

    /**
     * The caller's list is sorted in place. Every element must be an ActiveRecord, or the cast
     * below throws ClassCastException.
     */
    public static ArrayList<Object> getMeetingAndMyScheduleAndHeaders(ArrayList listOfActiveRecords) throws NoSuchFieldException{
        ArrayList<Object> listWithHeaders = new ArrayList<Object>();

        // sort the list by Date
        Collections.sort(listOfActiveRecords, new Comparator<ActiveRecord>(){

            @Override
            public int compare(ActiveRecord lhs, ActiveRecord rhs) {
                String lhsDateString;
                String rhsDateString;
                if(lhs instanceof MySchedule)
                    lhsDateString = lhs.getString("date");
                else
                    lhsDateString = lhs.getString(MeetingDate);
                if(rhs instanceof MySchedule)
                    rhsDateString = rhs.getString("date");
                else
                    rhsDateString = rhs.getString(MeetingDate);

                // The comparison is lexicographic on the stored strings. It matches chronological
                // order only if both date columns use a zero-padded year-first format.
                return lhsDateString.compareTo(rhsDateString);
            }
        });

        // add headers in when they are missing
        String prevField = "";
        for(Object obj:listOfActiveRecords){

           ActiveRecord arObj = (ActiveRecord) obj;
            String dateColumnName = MeetingDate;
            // MySchedule records keep their date in a "date" column and meetings in meetingDate.
            // Both column choices must agree with the comparator above, or headers would split
            // entries with the same date.
            if(arObj instanceof MySchedule)
                dateColumnName = "date";
            String currentField = arObj.getString(dateColumnName);
            if (currentField.equals(prevField) && currentField.length() > 0) {
                // same header as the previous record, only add the record
                listWithHeaders.add(arObj);
            } else {
               prevField = currentField;
                Header header = new Header();
                header.setTitle(prevField);
                listWithHeaders.add(header);
                listWithHeaders.add(arObj);
            }
        }
        return listWithHeaders;

    }

    /**
     * Just specify the date column, so it groups by date
     * @return meetingDate
     */
    @Override
    public String getHeaderText(){
        // Overrides the base header text so that it is the meeting's date value.
        return getString(Meeting.MeetingDate);
    }

}
