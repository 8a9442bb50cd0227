/*
 * Hosts SpeakersFragment inside the generic fragment layout. The fragment is added only on first
 * creation. The search action opens the SpeakerSearch screen with an empty bundle, and refresh
 * does nothing.
 */
package com.dralatix.conference.speaker;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragmentActivity;

public class SpeakersFragmentActivity extends QMFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.generic_fragment);

		setupActivity();

		// When savedInstanceState is present, the fragment manager restores the fragment it
		// already had, so adding one again would create a second copy.
		if (savedInstanceState == null) {
			bindContents();
		}

		styleViews();

	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {

		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();

		SpeakersFragment docFrag = new SpeakersFragment();

		// The fragment goes into the genericListFragment container of the generic_fragment layout.
		fTransaction.add(R.id.genericListFragment, docFrag);
		fTransaction.commit();

	}

	@Override
	public void refresh() {
		// Do nothing

	}

	@Override
	protected void launchSearchView() {
		launchDetailsActivity(new Bundle(), "SpeakerSearch");

	}

}
