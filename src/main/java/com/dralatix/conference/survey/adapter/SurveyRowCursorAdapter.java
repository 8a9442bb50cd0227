package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Survey;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.utility.TextUtility;

/**
 * One row per survey session of an event (layout event_survey_row): the survey's title, with a
 * check on a grey row once it is completed and an arrow otherwise.
 */
public class SurveyRowCursorAdapter extends QMCursorAdapter {

	protected TextView mTitleTextView;

	public SurveyRowCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		super(context, c, layout, allowListItemClick);
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		SurveySession session = new SurveySession(cursor);
		mTitleTextView = (TextView) view.findViewById(R.id.surveyRowTitle);
		ImageView completeIndicator = (ImageView) view.findViewById(R.id.surveyRowCompleteInd);

		TextUtility.setText(mTitleTextView, session.getString(Survey.Title));

		// Completed surveys cannot be taken again, so they look different from open ones.
		if (session.isCompleted("")) {
			view.setBackgroundColor(Color.LTGRAY);
			completeIndicator.setImageResource(R.drawable.image_indicator_check);
		} else {
			view.setBackgroundResource(R.drawable.list_row_selector);
			completeIndicator.setImageResource(R.drawable.image_arrow);
		}
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(mTitleTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2,
				QMDefaultStyleSheet.getPrimaryColor(), Typeface.BOLD);
	}
}
