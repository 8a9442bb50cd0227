/*
 * Reads agenda sessions from the Events table and turns cursors into lists for the agenda screens.
 * Almost every listing starts from getListingQuery, which adds the myScheduleId subquery and the
 * active filter. The listing is then narrowed with inTrack, contains or extra joins, and it ends
 * with orderByTime before execute. Returned cursors belong to the caller, who must close them;
 * getEvents and getEventsAndHeaders turn a cursor into Event objects.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

import java.util.ArrayList;

/**
 * Active record for an agenda session in the Events table. eventDate is a "yyyy-MM-dd" string,
 * startTime and endTime are epoch seconds. Listing cursors also carry the column myScheduleId
 * (see getListingQuery).
 */
public class Event extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Events.toString();
	/**
	 * Column names used both in SQL and with getString. MyScheduleId names the computed column
	 * from getListingQuery, not a stored one.
	 */
	public static final String EventId = "eventId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String EventDate = "eventDate";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String Location = "location";
	public static final String AllowSessionQA = "allowSessionQA";
	public static final String SortOrder = "sortOrder";
	public static final String MyScheduleId = "myScheduleId";

	/**
	 * Link tables, joined on eventId to filter by track or by speaker.
	 */
	private static final String EVENT_TRACK_LINKS = Database.TABLES_INFO.TABLES.EventTrackLinks.toString();
	private static final String EVENT_SPEAKER_LINKS = Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString();

	/**
	 * True for the extra entry that stands for a date header in getEventsAndHeaders.
	 */
	public boolean isHeader = false;

	/**
	 * Column names for callers that read an event through the enum's name().
	 */
	public interface TABLE_DEFINITION {
		/**
		 * The constants spell the column names exactly, so name() can serve as a column key.
		 */
		enum KEYS {
			title, startTime, endTime
		}
	}

	/**
	 * What the event details bar offers (component argument TypeActionBar).
	 */
	public enum TYPE_ACTION_BAR_EVENT {
		NONE, BOTH, ADD_TO_MY_DEVICE_CALENDAR, ADD_TO_MY_SCHEDULE
	}

	public Event() {
		super(TABLE_NAME);
	}

	public Event(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Event(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	/**
	 * Looks up by the eventId column, not _id.
	 */
	public Event(String eventId) {
		super(TABLE_NAME);

		// Gives zero rows when no event has this eventId. qmActive is not checked, so inactive
		// events are found too.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(EventId, eventId)
		.execute();
	}

	public Event(long _id) {
		super(TABLE_NAME);

		// _id is the row's local key; String.valueOf turns it into the single where argument.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("_id", String.valueOf(_id))
		.execute();
	}

	/**
	 * Active events, each row with the Events columns plus myScheduleId: the id of the logged-in
	 * attendee's active My Schedule entry for the event, NULL when the event is not in it. The
	 * user database is attached to the conference database for that look-up.
	 */
	private static QueryBuilder getListingQuery() {
		// Fills the template in order, giving (SELECT s.<myScheduleId> FROM <alias>.<MySchedule
		// table> s WHERE s.<objectId> = Events.eventId AND s.<objectType> = ? AND s.<attendeeId> =
		// ? AND s.qmActive = 1 LIMIT 1) AS myScheduleId. LIMIT 1 keeps the subquery a single value
		// even when several entries match.
		String myScheduleId = String.format("(SELECT s.%s FROM %s.%s s WHERE s.%s = %s.%s AND s.%s = ?"
				+ " AND s.%s = ? AND s.qmActive = 1 LIMIT 1) AS %s",
				MySchedule.MyScheduleId, Database.USER_DB_ALIAS, MySchedule.TABLE_NAME,
				MySchedule.ObjectId, TABLE_NAME, EventId, MySchedule.ObjectType, MySchedule.AttendeeId, MyScheduleId);
		// Called for its effect: the subquery reaches the user database through USER_DB_ALIAS, so
		// that database must be attached before the query runs.
		Database.getInstanceWithAttachedDB(Globals.context, Database.CONFERENCE_DB_NAME);
		// The two selection args fill the subquery's placeholders in order: the Events object
		// type, then the logged-in attendee id.
		return new QueryBuilder()
		.setSelect(TABLE_NAME + ".*", myScheduleId)
		.addSelectionArgs(Database.TABLES_INFO.TABLES.Events.getObjectName(), User.getUserAttendeeId())
		.setFrom(TABLE_NAME)
		.setWhereClause(TABLE_NAME, "qmActive", "1");
	}

	/**
	 * Orders by day, then time, then sortOrder and title.
	 */
	private static QueryBuilder orderByTime(QueryBuilder qb) {
		// Date strings sort as dates because yyyy-MM-dd puts the largest unit first. The title,
		// through lowerFunction, comes last so that ties on the time fields still have a fixed
		// order.
		return qb.setOrderBy(TABLE_NAME + "." + EventDate,
				TABLE_NAME + "." + StartTime,
				TABLE_NAME + "." + EndTime,
				TABLE_NAME + "." + SortOrder,
				lowerFunction(TABLE_NAME + "." + Title));
	}

	/**
	 * Limits the query to the events of a track; an empty trackId leaves it as it is.
	 */
	private static QueryBuilder inTrack(QueryBuilder qb, String trackId) {
		// A null trackId is skipped too. The inner join drops events with no link to the track,
		// and the link itself must be active.
		if (!TextUtils.isEmpty(trackId)) {
			qb.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EVENT_TRACK_LINKS, EventId)
			.setWhereClause(EVENT_TRACK_LINKS, Track.TrackId, trackId)
			.setWhereClause(EVENT_TRACK_LINKS, "qmActive", "1");
		}
		return qb;
	}

	/**
	 * One row (column eventDate) per day that has active events, in date order; with a trackId,
	 * only days with events of that track.
	 */
	public static Cursor getAllDates(String trackId) {
		// addDistinct collapses the many events of a day, and any duplicates the track join adds,
		// into one row per date. Rows with an empty date are left out.
		QueryBuilder qb = new QueryBuilder()
		.setSelect(TABLE_NAME + "." + EventDate)
		.addDistinct()
		.setFrom(TABLE_NAME)
		.setWhereClause(TABLE_NAME, "qmActive", "1")
		.setWhere(TABLE_NAME + "." + EventDate + " != ''");
		return inTrack(qb, trackId)
		.setOrderBy(TABLE_NAME + "." + EventDate)
		.execute();
	}

	/**
	 * The events of one day ("yyyy-MM-dd"), of one track when trackId is not empty.
	 */
	public static Cursor getEventsByDate(String date, String trackId) {
		// The date must equal eventDate exactly, so it needs the same yyyy-MM-dd form with month
		// and day zero-padded.
		QueryBuilder qb = getListingQuery()
		.setWhereClause(TABLE_NAME, EventDate, date);
		return orderByTime(inTrack(qb, trackId)).execute();
	}

	/**
	 * The events of a track over all days.
	 */
	public static Cursor getEventTrackEvents(String trackId) {
		// With an empty trackId this returns every active event, the same rows as getEventsList.
		return orderByTime(inTrack(getListingQuery(), trackId)).execute();
	}

	public static Cursor getEventsList() {
		return orderByTime(getListingQuery()).execute();
	}

	/**
	 * The events a speaker (by speakerId) speaks at.
	 */
	public static Cursor getEventsListBySpeakerId(String speakerId) {
		// Speaker links are joined on eventId, and only active links of this speaker count.
		QueryBuilder qb = getListingQuery()
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, EVENT_SPEAKER_LINKS, EventId)
		.setWhereClause(EVENT_SPEAKER_LINKS, Speaker.SpeakerId, speakerId)
		.setWhereClause(EVENT_SPEAKER_LINKS, "qmActive", "1");
		return orderByTime(qb).execute();
	}

	/**
	 * Events whose title contains the text (any case).
	 */
	public static Cursor getEventsListFilterByTitle(String constraint) {
		QueryBuilder qb = contains(getListingQuery(), Title, constraint);
		return orderByTime(qb).execute();
	}

	/**
	 * Events whose description contains the text (any case).
	 */
	public static Cursor getEventsListFilterByDescription(String constraint) {
		QueryBuilder qb = contains(getListingQuery(), Description, constraint);
		return orderByTime(qb).execute();
	}

	/**
	 * Events whose title contains the text and that have an active landmark on a map.
	 */
	public static Cursor getEventsListFilterByTitleWithLandmark(String constraint) {
		// The join matches Landmark.TableId to Events.eventId, and requiring TableReference to be
		// TABLE_EVENT keeps landmarks of other tables out. addDistinct stops an event with several
		// landmarks from appearing once per landmark.
		QueryBuilder qb = getListingQuery()
		.addDistinct()
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId,
				TABLE_NAME + "." + EventId)
		.setWhereClause(Landmark.TABLE_NAME, Landmark.TableReference, Landmark.TABLE_EVENT)
		.setWhereClause(Landmark.TABLE_NAME, "qmActive", "1");
		return orderByTime(contains(qb, Title, constraint)).execute();
	}

	/**
	 * Events that take questions from the audience, by date, then title.
	 */
	public static Cursor getEventsListWithSessionQAOrderByTitle() {
		// Ordered by date, then title, then start time instead of by orderByTime, so the sessions
		// of a day appear alphabetically.
		return getListingQuery()
		.setWhereClause(TABLE_NAME, AllowSessionQA, "1")
		.setOrderBy(TABLE_NAME + "." + EventDate, lowerFunction(TABLE_NAME + "." + Title), TABLE_NAME + "." + StartTime)
		.execute();
	}

	/**
	 * Events that take questions from the audience whose title contains the text, by title.
	 */
	public static Cursor getEventsListWithSessionQAFilterByTitle(String constraint) {
		// The order has no date here, so matches from every day are mixed by title.
		return contains(getListingQuery(), Title, constraint)
		.setWhereClause(TABLE_NAME, AllowSessionQA, "1")
		.setOrderBy(lowerFunction(TABLE_NAME + "." + Title), TABLE_NAME + "." + StartTime)
		.execute();
	}

	/**
	 * Events running now or starting within the next plusMinutes minutes.
	 */
	public static Cursor getEventsWhatsOnNow(int plusMinutes) {
		// Epoch seconds, the same unit as startTime and endTime.
		long now = System.currentTimeMillis() / 1000;
		// The two args fill the placeholders in order. With now = 1000 and plusMinutes = 15 the
		// filter is startTime <= 1900 and endTime >= 1000, so an event that began earlier and ends
		// later is included. 60L makes the product a long before it is added.
		QueryBuilder qb = getListingQuery()
		.setWhere(TABLE_NAME + "." + StartTime + " <= ?", TABLE_NAME + "." + EndTime + " >= ?")
		.addSelectionArgs(String.valueOf(now + plusMinutes * 60L), String.valueOf(now));
		return orderByTime(qb).execute();
	}

	/**
	 * Limits the query to events whose column contains the text (any case).
	 */
	private static QueryBuilder contains(QueryBuilder qb, String column, String constraint) {
		// "key" becomes "%key%"; a % or _ in the constraint acts as a LIKE wildcard.
		return qb.setWhere(TABLE_NAME + "." + column + " LIKE ?").addSelectionArgs("%" + constraint + "%");
	}

	/**
	 * One Event per row. The cursor is left past the last row.
	 */
	public static ArrayList<Event> getEvents(Cursor cursor) {
		ArrayList<Event> events = new ArrayList<Event>();
		// An empty cursor gives an empty list and the cursor is not moved.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				// Each row is read through its index i.
				events.add(new Event(cursor, i));
				cursor.moveToNext();
			}
		}
		return events;
	}

	/**
	 * One Event per row, with an extra Event (isHeader true, same row) before each group of rows
	 * that share the first numberOfCharacters characters of column (the whole value when
	 * numberOfCharacters is not positive). An empty value always starts a group.
	 */
	public static ArrayList<Event> getEventsAndHeaders(Cursor cursor, String column, int numberOfCharacters) {
		ArrayList<Event> events = new ArrayList<Event>();
		// Starts empty, so the first row with a non-empty value always gets a header.
		String currentHeader = "";
		for (int i = 0; i < cursor.getCount(); i++) {
			Event event = new Event(cursor, i);
			String header = event.getString(column);
			// With numberOfCharacters 1 and titles Apple, Avocado, Bean the list is: header,
			// Apple, Avocado, header, Bean.
			if (numberOfCharacters > 0 && header.length() > numberOfCharacters) {
				header = header.substring(0, numberOfCharacters);
			}
			if (header.length() == 0 || !header.equals(currentHeader)) {
				currentHeader = header;
				// The header is a second Event on the same row, so it carries that row's values
				// for the header's text.
				Event headerEvent = new Event(cursor, i);
				headerEvent.isHeader = true;
				events.add(headerEvent);
			}
			events.add(event);
		}
		return events;
	}

	/**
	 * The event's location followed by the names of its venues, comma separated, e.g.
	 * "Room 101, Convention Center"; empty parts are left out.
	 */
	public static String getEventLocationWithVenue(Event event) {
		ArrayList<String> parts = new ArrayList<String>();
		// Trimmed so that a blank location is dropped.
		String location = event.getString(Location).trim();
		if (location.length() > 0) {
			parts.add(location);
		}
		Cursor cursor = Venue.getVenueByEventId(event.getObjectId());
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String name = cursor.getString(cursor.getColumnIndex(Venue.Name));
			// Skips names already present, including one equal to the location: "Hall A" with
			// venues "Hall A" and "Annex" gives "Hall A, Annex".
			if (!TextUtils.isEmpty(name) && !parts.contains(name)) {
				parts.add(name);
			}
		}
		// Closed here because the cursor never leaves this method.
		cursor.close();
		return TextUtils.join(", ", parts);
	}

	/**
	 * The event itself when it exists and is active, so its Info tab is shown.
	 */
	@Override
	public Cursor getFragmentContent(String eventId) {
		// Unlike Event(String), this also requires qmActive.
		return new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause(EventId, eventId)
		.setWhereClause("qmActive", "1")
		.execute();
	}

	/**
	 * The title, e.g. as the heading of a note taken on this event.
	 */
	@Override
	public String getDisplayName() {
		return getString(Title);
	}
}
