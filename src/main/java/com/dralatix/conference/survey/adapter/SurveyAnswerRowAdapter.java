/*
 * Binds each SurveyAnswer in the list to a checkable row showing its title, with the check mark
 * following the answer's selected flag. Tapping a row toggles that flag on the list's SurveyAnswer
 * object and calls notifyDataSetChanged so the rows rebind. The selection state lives in the
 * answer objects, not in the views.
 */
package com.dralatix.conference.survey.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.SurveyAnswer;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyAnswerRowAdapter extends QMHeaderRowArrayAdapter {
	
	protected CheckedTextView qTitleTextView;
	
	public SurveyAnswerRowAdapter(Context context, int rowResourceId, int rowHeaderResourceId, ArrayList<?> list, boolean displayHeader, Class className, ListView lv) {
		super(context, rowResourceId, rowHeaderResourceId, list, displayHeader, className, lv);
	}
	
	
	@Override
	public boolean areAllItemsEnabled() {
		// Tells the ListView that not every position is an enabled item.
		return false;
	}

	@Override
	protected void bindViews(View view, int position) {
		// Final so the click listener below can capture this row's answer.
		final SurveyAnswer surveyAnswer = (SurveyAnswer) qList.get(position);
        
        qTitleTextView = (CheckedTextView) view.findViewById(R.id.surveyAnswerText1);
		qTitleTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(qTitleTextView, QMDefaultStyleSheet.getDefaultTextSize());
		TextUtility.setText(qTitleTextView, surveyAnswer.getString("title"));
		qTitleTextView.setChecked(surveyAnswer.selected);
		
		// Set on each bind, so a recycled row view always toggles the answer it currently shows.
		view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					surveyAnswer.selected = !surveyAnswer.selected;
					notifyDataSetChanged();
				}	
		});
	}
}
