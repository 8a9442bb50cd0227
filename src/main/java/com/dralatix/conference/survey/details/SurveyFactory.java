/*
 * Turns a cursor of survey session rows into SurveySession objects for the survey lists, and names
 * the categories a list can be limited to. defaultFactory keeps neither its context nor its
 * callback, so every factory is new and stateless.
 */
package com.dralatix.conference.survey.details;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.model.SurveySession;

import java.util.ArrayList;

/**
 * Builds the rows of the survey lists from survey session cursors.
 */
public class SurveyFactory {

	private static final String TAG = SurveyFactory.class.getSimpleName();

	/**
	 * Which survey sessions a list shows; the component argument SettingKey names one.
	 */
	public enum SURVEYS_CATEGORY {
		all_survey, all_poll, general_survey, general_poll, session_survey, session_poll;

		/**
		 * The category with this name (case and surrounding blanks ignored); all_survey for an
		 * unknown or missing name, never null.
		 */
		public static SURVEYS_CATEGORY getType(String name) {
			if (!TextUtils.isEmpty(name)) {
				for (SURVEYS_CATEGORY category : values()) {
					// The name is trimmed before the case-blind compare, so " Session_Poll " gives
					// session_poll.
					if (category.name().equalsIgnoreCase(name.trim())) {
						return category;
					}
				}
			}
			return all_survey;
		}
	}

	/**
	 * A screen waiting for the survey rows; the survey lists pass none and use what getSurveyInfo
	 * returns.
	 */
	public static interface SurveyFactoryCallback {
	}

	/**
	 * Neither argument is used; each call returns a fresh factory.
	 */
	public static SurveyFactory defaultFactory(Context context, SurveyFactoryCallback callback) {
		return new SurveyFactory();
	}

	/**
	 * One SurveySession per row of the cursor, in its order (the listing queries put general
	 * sessions first, as the list's two headers need them); null without a cursor. The cursor stays
	 * open and the caller's.
	 */
	public ArrayList<Object> getSurveyInfo(Cursor cursor) {
		if (cursor == null) {
			return null;
		}
		ArrayList<Object> sessions = new ArrayList<Object>();
		// Each row is reached with moveToPosition, so the cursor's starting position doesn't
		// matter; it is left on the last row. An empty cursor gives an empty list, not null.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			sessions.add(new SurveySession(cursor));
		}
		return sessions;
	}
}
