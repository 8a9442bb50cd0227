/*
 * Venue detail screen that splits the venue into three fragment sections: an info fragment, a
 * static map fragment and a web fragment showing the description. onCreate loads the Venue from
 * the intent's "ID" extra, then setupActivity builds the fragments from it and bindContents adds
 * them to their containers in one transaction. A bar button opens the venue's map document, and
 * the phone, email and website callbacks, which the info fragment reaches through this activity,
 * report analytics.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.qmactivity.details.QMDetailsFragmentActivity;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class VenueDetailsFragmentActivity extends QMDetailsFragmentActivity
		implements TextUtility.TextUtilsCallback {

	private VenueDetailsInfoFragment mInfoFragment;
	private VenueDetailsStaticMapFragment mMapFragment;

	private QMWebFragment mDescriptionFragment;

	private View mInfoSection;
	private View mMapSection;
	private View mDescriptionSection;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setContentView(R.layout.venue_details_fragment);

		// The venue must exist before setupActivity, which reads its object id and description to
		// build the fragments.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Venue(_id);

		setupActivity();

		styleViews();

		bindContents();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The button is both hidden and shown again here, so its state follows the record on every
		// start.
		if (TextUtils.isEmpty(mDetailObject.getString("AndroidUrl"))
				&& TextUtils.isEmpty(mDetailObject.getString("map"))) {
			TextUtility.setViewVisibility(rightMiddleBarButton, View.GONE);
		} else {
			TextUtility.setViewVisibility(rightMiddleBarButton, View.VISIBLE);
		}
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		mInfoSection = findViewById(R.id.venueInfoFragment);
		mMapSection = findViewById(R.id.venueMapFragment);
		mDescriptionSection = findViewById(R.id.venueDescriptionFragment);

		mInfoFragment = VenueDetailsInfoFragment.newInstance(mDetailObject
				.getObjectId());

		// The description text goes straight into the bundle for a web section titled
		// "Description", with four false flags.
		Bundle descriptionBundle = QMWebActivity.setBundleForQMWebActivity(false, false, false, false, "Description", null, mDetailObject.getString("description"));
		mDescriptionFragment = QMWebSectionFragment.newInstance(this, descriptionBundle);

		mMapFragment = VenueDetailsStaticMapFragment.newInstance(mDetailObject
				.getObjectId());
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		FragmentManager fragManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fragManager.beginTransaction();
		// After recreation the fragment manager already holds the restored info and map fragments,
		// so they are added only when the info container is empty; the new instances from
		// setupActivity then go unused.
		if (fragManager.findFragmentById(R.id.venueInfoFragment) == null) {
			fragTransaction.add(R.id.venueInfoFragment, mInfoFragment,
					ActivityUtility.getObjectTag(mInfoFragment));
			fragTransaction.add(R.id.venueMapFragment, mMapFragment,
					ActivityUtility.getObjectTag(mInfoFragment));
		}

		// An empty description means no web fragment at all, and its container is hidden instead.
		if (!TextUtility.isEmpty(mDetailObject.getString("description"))) {
			if (fragManager.findFragmentById(R.id.venueDescriptionFragment) == null) {
				fragTransaction.add(R.id.venueDescriptionFragment,
						mDescriptionFragment,
						ActivityUtility.getObjectTag(mInfoFragment));
			}
		} else {
			TextUtility.setViewVisibility(mDescriptionSection, View.GONE);
		}

		// A single commit is used. Fragments already restored after recreation are not added
		// again.
		fragTransaction.commit();

	}

	@Override
	public void refresh() {
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		// Same URL choice as the other detail screens: AndroidUrl first, then map, opened in
		// DocumentViewer.
		String url = mDetailObject.getString("AndroidUrl");
		if (TextUtils.isEmpty(url)) {
			url = mDetailObject.getString("map");
		}
		Intent myIntent = new Intent(this, DocumentViewer.class);
		Bundle bundle = new Bundle();
		bundle.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
		myIntent.putExtras(bundle);
		this.startActivity(myIntent);
	}

	@Override
	public void emailClicked(String email) {
		reportAnalytics("VenueComposeEmailView", mDetailObject.getObjectId());
	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("VenuePhone", mDetailObject.getObjectId());
	}

	@Override
	public void urlClicked(String url) {
		reportAnalytics("VenueWebSite", mDetailObject.getObjectId());
	}
}
