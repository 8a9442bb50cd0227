/*
 * Opens the attendee detail screen in its tabbed form. The attendee is built from the "ID" extra
 * before the parent's onCreate runs. If the global detail component table has an "AttendeeDetails"
 * entry, the tab count picks the layout. Otherwise the activity finishes and launches the plain
 * "AttendeeDetails" screen instead.
 */
package com.dralatix.conference.attendee.details;

import android.os.Bundle;
import android.widget.TabHost;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;

import java.util.Hashtable;

public class AttendeeTabDetailsActivity extends ParentTabDetailsActivity implements TabHost.OnTabChangeListener{

	protected int numberOfTabs = 0;
	protected QMDetailComponent detailComp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle extras = getIntent().getExtras();
		long attendee_id = extras.getLong("ID");
		// Assigned before super.onCreate, so the attendee already exists while the parent class
		// sets itself up.
		mAttendee = new Attendee(attendee_id);
		super.onCreate(savedInstanceState);
		
		Hashtable<String,QMDetailComponent> hash = Globals.detailComponents;
		if(hash.containsKey("AttendeeDetails")){
			detailComp = hash.get("AttendeeDetails");
			// The count comes from qComponent's tab list. detailComp is only stored.
			numberOfTabs = qComponent.tabs.size();
			// Only a count of exactly 4 has a layout. For any other count, setContentView is not
			// called here.
			switch(numberOfTabs){
			case 4:
				setContentView(R.layout.attendee_list_view_four_tabs);
				break;			
			default:
				break;
			};
		} else {
			// There is no return after finish(), so setTabs and setListAdpaters still run below on
			// this path.
			finish();
			launchDetailsActivity(getIntent().getExtras(),"AttendeeDetails");
		ActivityUtility.showDebugMessage(this, "No tabs set in application.xml.  Loading default AttendeeDetailsView", Toast.LENGTH_SHORT);
		}
		setTabs();
		setListAdpaters(numberOfTabs);
	}



	@Override
	protected void setTabs() {
	}

	private void setListAdpaters(int numOfTabs){
	}

	@Override
	public void onTabChanged(String tabId) {
	}
}
