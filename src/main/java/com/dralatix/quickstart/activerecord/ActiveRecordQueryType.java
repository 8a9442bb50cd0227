/*
 * Wrapper class whose only content is the QUERY_TYPES enum; each new background query needs its
 * own constant here.
 */
package com.dralatix.quickstart.activerecord;

/**
 * Names the canned queries that ActiveRecordCursorLoader can run in the background.
 */
public class ActiveRecordQueryType {

	public enum QUERY_TYPES {
		/** Event.getEventsByDate(date, trackId). */
		EVENTS_GET_EVENTS_BY_DATE
	}
}
