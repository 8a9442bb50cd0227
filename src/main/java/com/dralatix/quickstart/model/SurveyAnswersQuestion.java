/*
 * Link record joining survey answers to questions. It adds no queries of its own; ActiveRecord
 * reads and saves the rows of the table named by the SurveyAnswersQuestions constant.
 */
package com.dralatix.quickstart.model;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Active record linking a survey answer to a question (surveyAnswerId, surveyQuestionId,
 * sortOrder).
 */
public class SurveyAnswersQuestion extends ActiveRecord {

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.SurveyAnswersQuestions.toString();

	public SurveyAnswersQuestion() {
		super(TABLE_NAME);
	}
}
