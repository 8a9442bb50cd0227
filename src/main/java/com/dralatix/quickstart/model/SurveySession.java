/*
 * Lists the survey and poll sessions an attendee can open, and checks whether one was completed.
 * getListingQuery builds the shared join of sessions, surveys and their optional events. Each list
 * method adds IS_SURVEY or IS_POLL and, when needed, IS_GENERAL or its negation. Completion lives
 * in the user database, so isCompleted queries USER_DB_NAME and picks the table by the survey's
 * type.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;

/**
 * Active record offering a survey or poll (surveyId) either to everyone (general, eventId empty)
 * or to the attendees of one event session (eventId). Listing cursors hold the SurveySessions
 * columns plus the survey's title and isPoll, general sessions first, then event sessions in
 * agenda order. Completion is kept per attendee in CompletedSurveys / CompletedPolls
 * (UserInfoDB.db).
 */
public class SurveySession extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveySessions.toString();
	public static final String SurveySessionId = "surveySessionId";
	public static final String SurveyId = "surveyId";
	public static final String EventId = "eventId";
	public static final String SortOrder = "sortOrder";

	/**
	 * Completion tables in the user database; isCompleted picks one of them by survey type.
	 */
	private static final String COMPLETED_SURVEYS = Database.TABLES_INFO.TABLES.CompletedSurveys.toString();
	private static final String COMPLETED_POLLS = Database.TABLES_INFO.TABLES.CompletedPolls.toString();

	/** SQL that holds for a general session (no event). */
	private static final String IS_GENERAL = "IFNULL(" + TABLE_NAME + "." + EventId + ", '') = ''";
	/** SQL that holds for a poll. */
	private static final String IS_POLL = Survey.TABLE_NAME + "." + Survey.IsPoll + " = 1";
	/**
	 * IFNULL makes a NULL isPoll count as a survey, while IS_POLL needs exactly 1, so each survey
	 * lands in just one of the two lists. IS_GENERAL likewise treats a NULL and an empty eventId
	 * alike.
	 */
	private static final String IS_SURVEY = "IFNULL(" + Survey.TABLE_NAME + "." + Survey.IsPoll + ", 0) != 1";

	public SurveySession() {
		super(TABLE_NAME);
	}

	public SurveySession(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public SurveySession(long primaryKeyId) {
		super(TABLE_NAME);
		// primaryKeyId is a long, so the where clause it builds holds only digits.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + primaryKeyId)
		.execute();
	}

	/**
	 * Active sessions of active surveys whose event, if any, is active.
	 */
	private static QueryBuilder getListingQuery() {
		// The left outer join keeps general sessions, which match no event. The OR then admits a
		// row either because it is general or because its event is active, so an event session
		// whose event is inactive or missing is dropped. The CASE sorts general sessions first (0)
		// and event sessions after (1), then by date, start time, sortOrder and title.
		return new QueryBuilder()
		.setSelect(TABLE_NAME + ".*", Survey.TABLE_NAME + "." + Survey.Title, Survey.TABLE_NAME + "." + Survey.IsPoll)
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Survey.TABLE_NAME, SurveyId)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME, EventId)
		.setWhereClause(TABLE_NAME, "qmActive", "1")
		.setWhereClause(Survey.TABLE_NAME, "qmActive", "1")
		.setWhereOr(IS_GENERAL, Event.TABLE_NAME + ".qmActive = 1")
		.setOrderBy("CASE WHEN " + IS_GENERAL + " THEN 0 ELSE 1 END",
				Event.TABLE_NAME + "." + Event.EventDate,
				Event.TABLE_NAME + "." + Event.StartTime,
				TABLE_NAME + "." + SortOrder,
				lowerFunction(Survey.TABLE_NAME + "." + Survey.Title));
	}

	public static Cursor getAllSurveySessions() {
		return getListingQuery().setWhere(IS_SURVEY).execute();
	}

	public static Cursor getAllPollSessions() {
		return getListingQuery().setWhere(IS_POLL).execute();
	}

	public static Cursor getGeneralSurveySessions() {
		return getListingQuery().setWhere(IS_SURVEY, IS_GENERAL).execute();
	}

	public static Cursor getGeneralPollSessions() {
		return getListingQuery().setWhere(IS_POLL, IS_GENERAL).execute();
	}

	public static Cursor getEventSurveySessions() {
		// NOT IS_GENERAL keeps only sessions with a non-empty eventId.
		return getListingQuery().setWhere(IS_SURVEY, "NOT " + IS_GENERAL).execute();
	}

	public static Cursor getEventPollSessions() {
		return getListingQuery().setWhere(IS_POLL, "NOT " + IS_GENERAL).execute();
	}

	/**
	 * The surveys and polls offered at one event (by eventId).
	 */
	public static Cursor getSurveyEventLinksByEventId(String eventId) {
		// Matches eventId exactly, so general sessions never appear here, and surveys and polls
		// come back together.
		return getListingQuery().setWhereClause(TABLE_NAME, EventId, eventId).execute();
	}

	/**
	 * Section title for a session: "General" or "Session", then "Surveys" or "Polls", e.g.
	 * "Session Polls".
	 */
	public static String getSurveyHeaderType(String surveyId, String eventId) {
		// A poll with eventId "  " is general once trimmed and gives "General Polls"; a survey
		// with eventId "e1" gives "Session Surveys".
		Survey survey = new Survey(surveyId);
		String kind = survey.isSurvey() ? "Surveys" : "Polls";
		survey.invalidate();
		return (TextUtils.isEmpty(eventId) || TextUtils.isEmpty(eventId.trim()) ? "General " : "Session ") + kind;
	}

	public boolean isEventSurveySession() {
		// Same rule as getSurveyHeaderType: an eventId of only whitespace counts as general.
		return !TextUtils.isEmpty(getString(EventId).trim());
	}

	/**
	 * Whether the attendee has completed this survey or poll for this session; an empty
	 * attendeeId means the logged-in attendee.
	 */
	public boolean isCompleted(String attendeeId) {
		// A null attendeeId counts as empty too.
		if (TextUtils.isEmpty(attendeeId)) {
			attendeeId = User.getUserAttendeeId();
		}
		Survey survey = new Survey(getString(SurveyId));
		// Polls and surveys are recorded in different tables, so the survey's type decides where
		// to look.
		String table = survey.isSurvey() ? COMPLETED_SURVEYS : COMPLETED_POLLS;
		survey.invalidate();
		// IFNULL reads a stored NULL eventId as '', so such a row matches when this session's
		// eventId reads as empty.
		Cursor cursor = new QueryBuilder(Globals.context, Database.USER_DB_NAME)
		.setSelect("_id")
		.setFrom(table)
		.setWhereClause(SurveyId, getString(SurveyId))
		.setWhereClause("IFNULL(" + EventId + ", '')", getString(EventId))
		.setWhereClause("attendeeId", attendeeId)
		.setWhereClause("qmActive", "1")
		.execute();
		// Any active row for this survey, event and attendee counts as completed; duplicate rows
		// change nothing.
		boolean completed = cursor.getCount() > 0;
		cursor.close();
		return completed;
	}

	/**
	 * The event's surveys and polls, so the event's Surveys tab is shown only when it has some.
	 */
	@Override
	public Cursor getFragmentContent(String eventId) {
		// Delegates to getSurveyEventLinksByEventId, so the tab shows for surveys and polls alike.
		return getSurveyEventLinksByEventId(eventId);
	}
}
