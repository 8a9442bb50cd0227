/*
 * Base list screen for surveys and polls. onCreate builds the shared click listener and reads the
 * "SettingKey" component argument into mArgument. bindListViewContents maps mArgument to a
 * SURVEYS_CATEGORY, runs the matching SurveySession query, groups the rows through SurveyFactory
 * and shows them in a SurveyHeaderRowAdapter. A click asks a logged-out user to log in, and opens
 * details only for surveys not yet completed. Subclasses set the content view and call
 * setupActivity, and may overwrite mArgument after super.onCreate.
 */
package com.dralatix.conference.survey;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.survey.adapter.SurveyHeaderRowAdapter;
import com.dralatix.conference.survey.details.SurveyFactory;
import com.dralatix.conference.survey.details.SurveyFactory.SURVEYS_CATEGORY;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.SurveySession;
import com.dralatix.quickstart.model.User;

import java.util.ArrayList;

public class ParentActivity extends QMListActivity {

	private SurveyHeaderRowAdapter mSurveyAdapter;
	private Cursor mCursor;
	/**
	 * When non-null, click positions index this list; when null, clicks read the row from the list
	 * view's cursor instead.
	 */
	private ArrayList<Object> mRowContents = null;
	protected String mArgument; 
	/**
	 * Replaced on every bind; all_poll only holds until the first bind.
	 */
	private SURVEYS_CATEGORY mSurveyCategory = SURVEYS_CATEGORY.all_poll;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is a global Listen for the on click function on any Item on the list
		onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // Logged-out users get the login dialog, and no bundle is built.
			    if (!User.getUserLoggedIn()) { 
			        showDialog(DIALOG_REQUIRE_LOGIN_SURVEY);
			    } else {
					Bundle bundle = new Bundle();
					SurveySession link = null;
		            if (mRowContents != null){
		            	link = (SurveySession)mRowContents.get(position);
		            	bundle.putLong("ID", link.getId());
		            } else{
		            	// Cursor branch: the item at the position is the adapter's Cursor, and the
		            	// id passed in by the list view is used as the details id.
		            	Cursor cursorTemp = (Cursor) mListView.getItemAtPosition(position);
		            	link = new SurveySession(cursorTemp);
		    			bundle.putLong("ID", id);
		            }
					// A completed survey is built but not opened, so the click does nothing.
					if(!link.isCompleted("")) {
						launchDetailsActivity(bundle, "SurveyDetails");
					}
			    }
			}
		};
		
		//Used to split between Surveys/Polls
		mArgument = qComponent.getArgument("SettingKey");
	}
	
	@Override
	protected void setupActivity(){
		super.setupActivity();
		// Reattached because onListClick is only created in onCreate, after the base setup may
		// have run.
		mListView.setOnItemClickListener(onListClick);
	}
	
	protected String getCurrentValue(){
		return mArgument;
	}
	@Override
	protected void bindListViewContents(int layout) {
		// Any argument that maps to an unlisted category falls to default and lists all surveys.
		mSurveyCategory = SURVEYS_CATEGORY.getType(mArgument);
		switch (mSurveyCategory){
			case all_survey:
				mCursor = SurveySession.getAllSurveySessions();
				break;
			case all_poll:
				mCursor = SurveySession.getAllPollSessions();
				break;
			case general_survey:
				mCursor = SurveySession.getGeneralSurveySessions();
				break;
			case general_poll:
				mCursor = SurveySession.getGeneralPollSessions();
				break;
			case session_survey:
				mCursor = SurveySession.getEventSurveySessions();
				break;
			case session_poll:
				mCursor = SurveySession.getEventPollSessions();
				break;
			default:
				mCursor = SurveySession.getAllSurveySessions();
				break;
		}
		if (mCursor != null){
			
			// Poll background unless the category is one of the three survey kinds.
			int resid = R.drawable.bg_polls;
			if (mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.all_survey || 
					mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.general_survey || mSurveyCategory == SurveyFactory.SURVEYS_CATEGORY.session_survey){
				resid = R.drawable.bg_surveys;
			}
			String message = LocalizedString.getString(this, "", R.string.Component_emptyMessage);
			String compTitle = qComponent.title;
			// The component title fills the format placeholder; for example, if the resource holds
			// one %s and the title is "Polls", that word is placed there.
			message = String.format(message, compTitle);
			
			mRowContents = SurveyFactory.defaultFactory(this, null).getSurveyInfo(mCursor);
			// If the factory returns null, no adapter is set and the list stays as it was.
			if (mRowContents != null) {
				mSurveyAdapter = new SurveyHeaderRowAdapter(this,
						layout, R.layout.header_row, mRowContents, true,
						SurveySession.class, mListView);
				mListView.setOnItemClickListener(onListClick);
				setListAdapter(mSurveyAdapter, resid, message, null);
			}
		}
	}
	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void onDestroy() {
		if (mCursor != null)
			mCursor.close();
		super.onDestroy();
	}

	@Override
	public String[] getAnalyticsParams() {
		try{
			qComponent.getArgument("SettingKey");
			// The category comes from mArgument; the result of the call above is discarded.
			SURVEYS_CATEGORY cat = SURVEYS_CATEGORY.getType(mArgument);
			if (cat == SURVEYS_CATEGORY.all_survey ||
				cat == SURVEYS_CATEGORY.general_survey ||
				cat == SURVEYS_CATEGORY.session_survey){
				return new String[]{ "Survey" };
			}
			
			return new String[]{ "Poll" };
		}catch (Exception e){
			e.printStackTrace();
		}
		return new String[]{ "" };
	}
	
	/**
	 * Request code passed to showDialog when a logged-out user taps a row.
	 */
	protected static final int DIALOG_REQUIRE_LOGIN_SURVEY = 900;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog alertDialog;
		AlertDialog.Builder builder;
	    switch(id) {
		    case DIALOG_REQUIRE_LOGIN_SURVEY:
		    	builder = new AlertDialog.Builder(this);
		        builder
		        	.setMessage("You must be logged in to complete surveys. Would you like to login now?")
		       		.setCancelable(false)
		       		.setTitle("Login Required")
		            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int id) {
		                	Bundle bundle = new Bundle();
		                	// Opens the login screen with no bundle.
		                	launchDetailsActivity(null, "LoginDetails");
		                }
		            })
		            .setNegativeButton("Later", new DialogInterface.OnClickListener() {
		                // Empty handler; the AlertDialog button still dismisses the dialog.
		                public void onClick(DialogInterface dialog, int id) {
		                    
		                }
		            });
		        alertDialog = builder.create();
		        break;
	        default:
	            // Any other id is handled by the superclass.
	            alertDialog = super.onCreateDialog(id);
	            break;
	    }
	    return alertDialog;
	}

}
