/*
 * Maps the survey answers table to an ActiveRecord subclass and fetches the answers attached to a
 * question through the SurveyAnswersQuestion link table, in that link's sortOrder. Constructors
 * load one answer by surveyAnswerId text or by _id, or wrap an existing cursor, and
 * getSurveyAnswers turns a cursor into one SurveyAnswer per row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class SurveyAnswer extends ActiveRecord {

	final static public String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyAnswers.toString();
	final static public String SurveyAnswerId = "surveyAnswerId";
	final static public String Title = "title";
	
	/**
	 * Hold the user's reply for this answer on the object itself; nothing in this class writes
	 * them to the table.
	 */
	public String response;
	public boolean selected;
	
	public SurveyAnswer() {
		super(TABLE_NAME);
	}
	
	public SurveyAnswer(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public SurveyAnswer(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}
	
	public SurveyAnswer(String answerId) {
		super(TABLE_NAME);
		// escape quotes for the SQL string literal
		if (answerId != null) {
			answerId = answerId.replace("'", "''");
		}
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(SurveyAnswerId + "='" + answerId +"'" )
			.execute();
	}
	
	public SurveyAnswer(long primaryKeyId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + primaryKeyId)
		.execute();
	}
	/*
	 * Get surveyAnswers by surveyQuestionId
	 */
	static public Cursor getSurveyAnswerBySurveyQuestionId(String questionId){
		// Inner-joins the link table on surveyAnswerId and filters on the link row's
		// surveyQuestionId. Because sortOrder is taken from the link table, the order belongs to
		// each question rather than to the answer.
		Cursor cursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, SurveyAnswersQuestion.TABLE_NAME, SurveyAnswerId)
			.setWhereClause(SurveyAnswersQuestion.TABLE_NAME + "." + SurveyQuestion.SurveyQuestionId, questionId)
			.setOrderByWithOverride("sortOrder", SurveyAnswersQuestion.TABLE_NAME)
			.execute();
		return cursor;
		
	}

	public static ArrayList<SurveyAnswer> getSurveyAnswers(Cursor cursor) {
		ArrayList<SurveyAnswer> surveyAnswers  = new ArrayList<SurveyAnswer>();
		// Builds one SurveyAnswer per row from the first row on; zero rows give an empty list.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount();i++){
				SurveyAnswer surveyAnswer = new SurveyAnswer(cursor,i);
				surveyAnswers.add(surveyAnswer);
				cursor.moveToNext();
			}
		}
		return surveyAnswers;
	}
}
