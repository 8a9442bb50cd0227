/*
 * Maps the speakers table to an ActiveRecord subclass. The column-name constants feed QueryBuilder
 * chains, and the static finders return raw cursors of active speakers filtered by event, category
 * or typed text. getSpeakers turns such a cursor into one Speaker per row. The String and long
 * constructors run their own single-record query into mCursor, while the Cursor constructors hand
 * an existing cursor to the base class. Text placed inside a quoted SQL literal first has each
 * single quote doubled.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Speaker extends ActiveRecord{

	final static public String TABLE_NAME = Database.TABLES_INFO.TABLES.Speakers.toString();
	final static public String SpeakerId = "speakerId";
	final static public String FirstName = "firstName";
	final static public String LastName = "lastName";
	final static public String Phone = "phone";
	final static public String Email = "email";
	final static public String Title = "title";
	final static public String Company = "company";
	final static public String Location = "location";
	final static public String Description = "description";
	final static public String LargeImageUrl = "largeImageUrl";
	final static public String MediumImageUrl = "mediumImageUrl";
	final static public String SmallImageUrl = "smallImageUrl";
	final static public String SortOrder = "sortOrder";
	final static public String Category = "category";
	
	public Speaker() {
		super(TABLE_NAME);
	}

	public Speaker(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public Speaker(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}
	
	/**
	 * Looks a speaker up by its speakerId text rather than by _id. A null id is not escaped and
	 * concatenates as the word null, so the query becomes speakerId='null'.
	 */
	public Speaker(String speakerId){
		super(TABLE_NAME);
		
		// escape quotes for the SQL string literal
		if (speakerId != null) {
			// Doubling quotes keeps the value inside the literal: O'Neil becomes O''Neil, which
			// SQLite reads back as O'Neil.
			speakerId = speakerId.replace("'", "''");
		}
		
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(SpeakerId + "='" + speakerId + "'")
		.execute();
	}
	
	/**
	 * The row id is a long, so it goes into the clause unquoted; for example, 42 gives _id=42.
	 */
	public Speaker(long primaryKeyId){
		super(TABLE_NAME);
		
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + primaryKeyId)
		.execute();
	}
	
	static public Cursor getSpeakersByEventId(String eventId){
		// escape quotes for the SQL string literal
		if (eventId != null) {
			eventId = eventId.replace("'", "''");
		}
		// Starts from the event-speaker link table and inner-joins speakers and events by the
		// named columns, so only speakers with an active link row for eventId are returned. The
		// ordering puts sortOrder first and only then the names and company.
		Cursor cursor = new QueryBuilder()
		.setSelect("speakers.*")
		.setFrom(Database.TABLES_INFO.TABLES.EventSpeakerLinks.toString())
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, TABLE_NAME, SpeakerId)
		.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Events.toString(),
				"eventId")
		.setWhere("speakers.qmActive=1 and eventspeakerlinks.qmActive=1 and eventspeakerlinks.eventId ='" + eventId + "'")
		.setOrderByWithOverride(SortOrder, TABLE_NAME) //1
		.setOrderByWithOverride(lowerFunction(LastName), TABLE_NAME) //2
		.setOrderByWithOverride(lowerFunction(FirstName), TABLE_NAME) //3
		.setOrderByWithOverride(lowerFunction(Company), TABLE_NAME) //4
		.execute();
		return cursor;
	}
	
	public static Cursor getSpeakersListSortedByName(){
		// Unlike the event list, names lead the ordering here, and sortOrder only breaks ties
		// between identical last and first names.
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1")
		.setOrderBy(lowerFunction(LastName),
				lowerFunction(FirstName),
				SortOrder,
				lowerFunction(Company))
				.execute();
		return cursor;
	}
	
	static public Cursor getSpeakersCategoryList(){
		// Grouping by category on rows sorted by category yields one row per distinct category
		// value, usable as a category index. Blank categories are dropped by the != '' condition.
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setWhere(Category + " != ''")
		.setOrderBy(Category)
		.setGroupBy(Category)
		.execute();
		return cursor;
	}
	
	static public Cursor getSpeakersByCategory(String category){
		// escape quotes for the SQL string literal
		if (category != null) {
			category = category.replace("'", "''");
		}
		
		// Uses the same name-first ordering as getSpeakersListSortedByName, limited to one
		// category.
		Cursor cursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereClause("qmActive", "1")
		.setWhere(String.format("%s = '%s'", Category, category))
		.setOrderBy(lowerFunction(LastName), 
				lowerFunction(FirstName),
				SortOrder,
				lowerFunction(Company)).execute();
		
		return cursor;
		
	}
	
	public static Cursor getSpeakersListFilterByNames(String constraint){
		// TextUtils.isEmpty also accepts null, so trim runs only on a non-null, non-empty
		// constraint.
		if (!TextUtils.isEmpty(constraint)) {
			constraint = constraint.trim();
		}
		// escape quotes for the SQL string literal
		if (constraint != null) {
			constraint = constraint.replace("'", "''");
		}
		// Each %%%s%% becomes %value%, a substring LIKE. The third test matches the concatenated
		// full name, so "Ann Lee" finds firstName Ann with lastName Lee even though neither column
		// alone contains it. An empty constraint gives '%%', which matches every active speaker
		// with a non-null name.
		Cursor cursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(String.format("qmActive = 1 and (%s like '%%%s%%'  or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", FirstName, constraint, LastName, constraint, FirstName, LastName, constraint))
			.setOrderBy(lowerFunction(LastName),
						lowerFunction(FirstName),
						SortOrder,
						lowerFunction(Company))
			.execute();
		return cursor;
	}
	
	public static Cursor getSpeakersListFilterByCompanies(String constraint){
		// escape quotes for the SQL string literal
		if (constraint != null) {
			constraint = constraint.replace("'", "''");
		}
		// The constraint is not trimmed here, so surrounding spaces take part in the match.
		Cursor cursor = new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere(String.format("qmActive = 1 and (%s like '%%%s%%')", Company, constraint))
				.setOrderBy(lowerFunction(LastName),
							lowerFunction(FirstName),
							SortOrder,
							lowerFunction(Company))
						.execute();
		return cursor;
	}
	
	public static Cursor getSpeakersListFilterByNameAndCompanies(String constraint){
		if (!TextUtils.isEmpty(constraint)) {
			constraint = constraint.trim();
		}
		// escape quotes for the SQL string literal
		if (constraint != null) {
			constraint = constraint.replace("'", "''");
		}
		// Runs the same tests as getSpeakersListFilterByNames, plus a substring match on company.
		Cursor cursor = new QueryBuilder()
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhere(String.format("qmActive = 1 and (%s like '%%%s%%'  or %s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like'%%%s%%'))", FirstName, constraint, LastName, constraint, Company, constraint,FirstName, LastName,constraint))
				.setOrderBy(lowerFunction(LastName),
							lowerFunction(FirstName),
							SortOrder,
							lowerFunction(Company))
						.execute();
		return cursor;
	}
	
	/**
	 * Walks the cursor from its first row and builds one Speaker per position. An empty cursor
	 * gives an empty list; otherwise the cursor is left past its last row.
	 */
	public static ArrayList<Speaker> getSpeakers(Cursor cursor) {
		ArrayList<Speaker> speakers = new ArrayList<Speaker>();
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++){
				Speaker speaker = new Speaker(cursor,i);
				speakers.add(speaker);
				cursor.moveToNext();
			}
		}
		return speakers;
	}
	
	@Override
	public String getHeaderText() {
		String header = "";
		header = getString(LastName); 

		// Returns the first character of the last name as a section header; for example, Smith
		// gives S. A null or empty last name returns an empty string, so substring is never called
		// on it.
		if (TextUtils.isEmpty(header)) {
			return "";
		}
		return header.substring(0, 1);
	}
	
	@Override
	public String getDisplayName() {
		return getString(FirstName) + " " + getString(LastName);
	}
	
	@Override
	public Cursor getFragmentContent(String moduleId) {
		// The module id is used as an event id, so the fragment lists that event's speakers.
		return getSpeakersByEventId(moduleId);
	}

	
}
