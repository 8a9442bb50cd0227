package com.dralatix.conference.speaker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.qmactivity.QMListActivity;

/**
 * Base list screen for speakers: a row tap opens the speaker's details keyed by the row id, and
 * search opens the speaker search. Subclasses choose the speakers in bindListViewContents.
 */
public abstract class ParentActivity extends QMListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "SpeakerDetails");
			}
		};
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void launchSearchView() {
		launchDetailsActivity(null, "SpeakerSearch", Intent.FLAG_ACTIVITY_NO_ANIMATION);
	}
}
