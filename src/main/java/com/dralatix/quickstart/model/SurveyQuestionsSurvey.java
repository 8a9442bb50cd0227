/*
 * Link record joining questions to surveys. It adds no queries of its own; ActiveRecord reads and
 * saves the rows of the table named by the SurveyQuestionsSurveys constant.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Active record linking a question to a survey (surveyQuestionId, surveyId, sortOrder).
 */
public class SurveyQuestionsSurvey extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyQuestionsSurveys.toString();

	public SurveyQuestionsSurvey() {
		super(TABLE_NAME);
	}
}
