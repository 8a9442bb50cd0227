/*
 * Maps the survey questions table to an ActiveRecord subclass and fetches the questions of one
 * survey through the SurveyQuestionsSurvey link table. Constructors load one question by
 * surveyQuestionId text or by _id, or wrap an existing cursor. getSurveyQuestions turns a cursor
 * into one SurveyQuestion per row, and SURVEY_QUESTION_TYPE gives the display labels for question
 * types.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class SurveyQuestion extends ActiveRecord{

	final static public String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestions.toString();
	final static public String SurveyQuestionId = "surveyQuestionId";
	final static public String Question = "question";
	final static public String Type = "type";
	
	public SurveyQuestion() {
		super(TABLE_NAME);
	}
	
	public SurveyQuestion(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}
	
	public SurveyQuestion(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}
	
	public SurveyQuestion(String questionId) {
		super(TABLE_NAME);
		// escape quotes for the SQL string literal
		if (questionId != null) {
			questionId = questionId.replace("'", "''");
		}
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(SurveyQuestionId + "='" + questionId + "'")
			.execute();
	}
	
	public SurveyQuestion(long primaryKeyId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + primaryKeyId)
		.execute();
	}
	
	/*
	 * Get SurveyQuestions by surveyTemplateId
	 */
	public static Cursor getSurveyQuestionsBySurveyId(String surveyId){
		// Inner-joins the link table on surveyQuestionId, keeps the link rows whose surveyId
		// matches, and orders by the link table's sortOrder. addDistinct requests DISTINCT, which
		// drops result rows that are identical in every selected column.
		Cursor cursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, SurveyQuestionsSurvey.TABLE_NAME, SurveyQuestionId)
			.setWhereClause(SurveyQuestionsSurvey.TABLE_NAME + "." + Survey.SurveyId, surveyId)
			.setOrderByWithOverride("sortOrder",SurveyQuestionsSurvey.TABLE_NAME).addDistinct()
			.execute();
			
		return cursor;
	}

	public static ArrayList<SurveyQuestion> getSurveyQuestions(Cursor cursor) {
		ArrayList<SurveyQuestion> surveyQuestions = new ArrayList<SurveyQuestion>();
		// Zero rows give an empty list; otherwise the cursor is left past its last row.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++){
				SurveyQuestion surveyQuestion = new SurveyQuestion(cursor,i);
				surveyQuestions.add(surveyQuestion);
				cursor.moveToNext();
			}
		}
		return surveyQuestions;
	}
	
	public static boolean checkSurveyQuestionsHaveSurveyAnswers(String surveyId){
		
		return true;
	}
	/**
	 * toString returns the label, not the constant name, so RADIO_BUTTONS prints as Radio Buttons.
	 */
	public static enum SURVEY_QUESTION_TYPE {
		CHECK_BOXES("Check Boxes"),
		RADIO_BUTTONS("Radio Buttons"),
		OPEN_ENDED("Open Ended");
		
		private final String type;
		
		private SURVEY_QUESTION_TYPE(String id) {
			this.type = id;
		}		
		@Override
		public String toString() {
			return type;
		}
	}

	public void completeSurveyQuestion(String _attendeeId, String surveyId) throws Exception {
	}	
}
