/*
 * Survey or poll list shown inside a tab. Its category comes from the "componentArgument" extra,
 * which replaces the SettingKey value set in ParentActivity.onCreate. It hides the header bar and
 * uses survey_row rows on each resume.
 */
package com.dralatix.conference.survey;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dralatix.bcbs.nationalSummit2014.R;

public class SurveysTab extends ParentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        Bundle bundle = getIntent().getExtras();
        // Requires intent extras; a missing bundle throws here.
        mArgument = bundle.getString("componentArgument");
        
        ViewGroup headerBar = (ViewGroup)findViewById(R.id.headerBarLayout);
        headerBar.setVisibility(View.GONE);
        
        setupActivity();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setRowContentView(R.layout.survey_row);
	}

}
