/*
 * Lists exhibitors sorted by company using what it inherits from ParentActivity, including click
 * handling, cursor closing and search. It only sets the sticky list layout and the exhibitor_row
 * row layout, calling setupActivity before the row layout is set.
 */
package com.dralatix.conference.exhibitor;

import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;

public class ExhibitorsActivity extends ParentActivity {

	/**********************************************************************************************
	 *                                                                                            *
	 * SYSTEM METHODS                                                                             *
	 *                                                                                            *
	 **********************************************************************************************/
	
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        // Through setRowContentView, so that refresh() binds the rows again.
        setRowContentView(R.layout.exhibitor_row);

	}
	
}
