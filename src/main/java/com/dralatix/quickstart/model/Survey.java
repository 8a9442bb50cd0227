/*
 * Maps the surveys table to an ActiveRecord subclass. Constructors load one record by surveyId
 * text or by _id, or wrap an existing cursor, and getSurveys turns a cursor into one Survey per
 * row. isSurvey separates full surveys from polls by negating the isPoll column.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Survey extends ActiveRecord {

	static public final String TABLE_NAME = Database.TABLES_INFO.TABLES.Surveys.toString();
	static public final String SurveyId = "surveyId";
	static public final String Title = "title";
	static public final String IsPoll = "isPoll";
	
	public Survey() {
		super(TABLE_NAME);
	}
	
	public Survey(Cursor cursor){
		super(TABLE_NAME, cursor); 
	}
	public Survey(Cursor cursor, int position){
		super(TABLE_NAME,cursor,position);
	}
	
	/*
	 * get surveyTemplateTable by surveyId
	 */
	public Survey(String surveyId){
		super(TABLE_NAME);
		
		// escape quotes for the SQL string literal
		if (surveyId != null) {
			// Doubling quotes keeps the id inside the SQL literal, so Bob's becomes Bob''s.
			surveyId = surveyId.replace("'", "''");
		}
		
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(SurveyId + "='" + surveyId + "'")
		.execute();
	}
	
	public Survey(long primaryKeyId){
		super(TABLE_NAME);
		
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + primaryKeyId)
		.execute();
	}

	public static ArrayList<Survey> getSurveys(Cursor cursor) {
		ArrayList<Survey> surveys = new ArrayList<Survey>();
		// An empty cursor gives an empty list without moving it.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++){
				Survey survey = new Survey(cursor,i);
				surveys.add(survey);
				cursor.moveToNext();
			}
		}
		return surveys;
	}
	
	public boolean isSurvey(){
		return !this.getBoolean(IsPoll);
	}
}
