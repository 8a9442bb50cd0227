/*
 * Fragment showing a venue's name, address, city line, a call link and a website link. newInstance
 * stores the venue's object id in the arguments, onCreate loads the Venue from it, and
 * onCreateView finds, styles and fills the views. Phone and website taps go to the hosting
 * activity when it implements the callback, and the loaded venue is invalidated in onDestroy.
 */
package com.dralatix.conference.venue.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.TextUtility;

public class VenueDetailsInfoFragment extends QMFragment {

	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;

	protected TextUtility.TextUtilsCallback mTextUtilsCallback;

	private Venue mVenue;

	/**
	 * The id is kept in the arguments rather than a field so it is still there when the system
	 * recreates the fragment.
	 */
	public static VenueDetailsInfoFragment newInstance(
			String activeRecordObjectID) {
		VenueDetailsInfoFragment frag = new VenueDetailsInfoFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID",
				activeRecordObjectID);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the callback, the cast failure is swallowed and
			// mTextUtilsCallback stays null, and that null is what the clickable views receive.
			mTextUtilsCallback = (TextUtility.TextUtilsCallback) activity;
		} catch (Exception e) {

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout id is set here, before onCreateView runs.
		mLayout = R.layout.venue_details_info_fragment;
		String venueId = getArguments().getString(
				"activeRecordObjectID");
		mVenue = new Venue(venueId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Views are looked up on mView after the base call, then styled before the text is bound.
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		/*
		 * INFO STUFF
		 */
		mName = (TextView) view.findViewById(R.id.venueDetailsName);
		mAddress = (TextView) view.findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView) view.findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView) view.findViewById(R.id.venueDetailsPhone);
		mWebsite = (TextView) view.findViewById(R.id.venueDetailsWebsite);

	}

	@Override
	protected void bindContents() {
		super.bindContents();

		/*
		 * INFO STUFF
		 */
		TextUtility.setText(mName, mVenue.getString("name"));
		TextUtility.setText(mAddress, mVenue.getString("address"));

		String addressLine = TextUtility.formatAddress(
				mVenue.getString("city"), ", "
						+ mVenue.getString("state") + " "
						+ mVenue.getString("zip"),
				mVenue.getString("country"));

		TextUtility.setText(mCityState, addressLine);

		// setup the clickable phone number view
		TextUtility.setClickablePhoneNumberTextView(mPhone, "Call",
				mVenue.getString("phone"),
				QMDefaultStyleSheet.getButtonTextColor(), mContext, false,
				true, mTextUtilsCallback);

		// setup the clickable website view
		TextUtility.setClickableTextViewToURL(mWebsite, "Website",
				mVenue.getString("website"),
				QMDefaultStyleSheet.getButtonTextColor(), mContext, false,
				mTextUtilsCallback);

		// Hidden after being set up, so a venue without a website shows no empty link.
		if (TextUtils.isEmpty(mVenue.getString("website"))) {
			mWebsite.setVisibility(View.GONE);
		}
	}

	@Override
	protected void styleViews() {
		/*
		 * INFO STUFF
		 */
		TextUtility.setTextStylePrimary(mName);
		TextUtility.setTextStyleSecondary(mAddress);
		TextUtility.setTextStyleSecondary(mCityState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the venue record loaded in onCreate; the null check covers a venue that was
		// never assigned.
		if (mVenue != null) {
			mVenue.invalidate();
		}
	}
}
