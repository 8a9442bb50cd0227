/*
 * Plain survey or poll list that takes its category from ParentActivity's SettingKey argument and
 * switches to the survey_row layout on every resume.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class SurveysActivity extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRowContentView(R.layout.survey_row);
	}

}
