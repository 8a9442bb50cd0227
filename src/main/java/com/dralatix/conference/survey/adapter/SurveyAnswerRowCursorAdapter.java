/*
 * Cursor-backed list of survey answers. Each row's title comes from the cursor, while its checked
 * state comes from the parallel answer list, indexed by the cursor position. That list must be set
 * and hold at least one entry per cursor row, in cursor order.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckedTextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyAnswerRowCursorAdapter extends QMCursorAdapter {

	protected CheckedTextView qTitleTextView;
	public ArrayList<SurveyAnswer> answer;
	public ArrayList<SurveyAnswer>[] selectedSurveyAnswers;
	
	public SurveyAnswerRowCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick) {
		// allowListItemClick is not used; true is always passed to the base adapter.
		super(context, c, layout, true);
	}
	
	
	public SurveyAnswerRowCursorAdapter(Context context, Cursor c, int layout, boolean allowListItemClick, ArrayList<SurveyAnswer> answers){
		super(context, c, layout, true);
		answer = answers;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindContents(view, context, cursor);
		// Styling runs second because it works on the text view that bindContents just looked up.
		styleContents();
	}
	
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		SurveyAnswer qSurveyAnswer = new SurveyAnswer(cursor);
		qTitleTextView = (CheckedTextView)view.findViewById(R.id.surveyAnswerText);
		TextUtility.setText(qTitleTextView, qSurveyAnswer.getString("title"));
		// The cursor row and the list entry share an index; at cursor position 2, the check state
		// comes from answer.get(2).
		SurveyAnswer answerAtPosition = answer.get(cursor.getPosition());
		qTitleTextView.setChecked(answerAtPosition.selected);
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextSize(qTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
		qTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
	}

}
