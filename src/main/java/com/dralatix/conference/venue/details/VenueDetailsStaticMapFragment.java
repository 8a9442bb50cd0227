/*
 * Fragment showing a static Google map image of a venue as a button. onCreate loads the Venue from
 * the id in the arguments, onCreateView finds the views, and bindContents builds the static map
 * URL from the venue's coordinates or address and loads it into the button with a progress bar. A
 * tap opens the venue map details screen when a component launcher is set, and hasContentToShow
 * lets a caller check a venue without keeping it loaded.
 */
package com.dralatix.conference.venue.details;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.net.URLEncoder;

public class VenueDetailsStaticMapFragment extends QMFragment {

	private ImageButton mMapButton;

	private View mSectionHeaderView;

	private AQuery aq;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	public static VenueDetailsStaticMapFragment newInstance(
			String activeRecordObjectID) {
		VenueDetailsStaticMapFragment frag = new VenueDetailsStaticMapFragment();
		Bundle bundle = new Bundle();
		bundle.putString("activeRecordObjectID",
				activeRecordObjectID);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLayout = R.layout.venue_details_map_fragment;
		String venueId = getArguments().getString(
				"activeRecordObjectID");
		mObject = new Venue(venueId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		mMapButton = (ImageButton) view.findViewById(R.id.venueMapIB);
		mSectionHeaderView = (View) view
				.findViewById(R.id.venueMapHeaderSection);
		// Rooted at the fragment's view, so the progress bar beside the map button is found.
		aq = new AQuery(view);
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setSectionHeaderView(mSectionHeaderView, "Map",
				QMDefaultStyleSheet.getSecondaryColor(),
				QMDefaultStyleSheet.getDefaultTextSize() + 3);

		// Coordinates become the map center only when both are non-zero; otherwise the encoded
		// address is the center.
		double latitude = mObject.getDouble("latitude");
		double longitude = mObject.getDouble("longitude");

		// Newlines are removed and the address is URL-encoded (spaces become '+') so it fits in
		// the URL query.
		String address = TextUtility.formatAddress(
				mObject.getString("address"),
				"," + mObject.getString("city"),
				"," + mObject.getString("state"),
				"," + mObject.getString("country")).replaceAll("\n", "");
		// If UTF-8 encoding fails, only spaces are turned into '+', and other characters stay as
		// they are.
		try {
			address = URLEncoder.encode(address, "UTF-8");
		} catch (Exception e) {
			address = address.replaceAll(" ", "+");
		}

		String map = "http://maps.googleapis.com/maps/api/staticmap?";

		String zoom = "zoom=14";
		String size = "size=600x300";
		String mapType = "maptype=roadmap";
		String sensorType = "sensor=false";

		String centerParameter;
		// Example: latitude 40.5 and longitude -73.9 give center=40.5,-73.9, while latitude 0 with
		// any longitude falls back to the address.
		if (latitude != 0 && longitude != 0) {
			centerParameter = String.valueOf(latitude) + ","
					+ String.valueOf(longitude);
		} else {
			centerParameter = address;
		}

		String center = "center=" + centerParameter;

		String separator = "|";
		// URLEncoder turns the marker separator '|' into "%7C"; the catch sets the same value by
		// hand.
		try {
			separator = URLEncoder.encode(separator, "UTF-8");
		} catch (Exception e) {
			separator = "%7C";
		}

		// The primary color loses its '#' and the marker sits at the map center, so "#FF0000" with
		// the example above gives markers=color:FF0000%7C40.5,-73.9.
		String marker = "markers=color:"
				+ Globals.STYLE.PRIMARY_RGB_COLOR.replaceAll("#", "")
				+ separator + centerParameter;
		map = map + center + "&" + zoom + "&" + size + "&" + mapType + "&"
				+ sensorType + "&" + marker;

		// Loaded through AQuery with the progress bar shown while loading and sized to the window
		// width; mContext has to be an Activity for this cast.
		aq.id(mMapButton).progress(R.id.venueMapProgressBar).image(
				map, true, false, ActivityUtility.getWindowWidth((Activity) mContext), 0);

		// Without a component launcher the map image is shown but does nothing when tapped.
		if (mComponentLauncher != null) {
			mMapButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putLong("ID", mObject.getId());
					launchDetailsActivity(bundle, "VenueMapDetails");
				}
			});
		}
	}

	@Override
	public boolean hasContentToShow(Bundle passingBundle) {
		long recordId = passingBundle.getLong("ID");
		Venue qVenue = new Venue(recordId);
		double latitude = qVenue.getDouble("latitude");
		double longitude = qVenue.getDouble("longitude");
		String address = qVenue.getString("address");
		// The temporary venue is invalidated before returning, since only these three fields were
		// needed.
		qVenue.invalidate();
		// Unlike the center choice above, either non-zero coordinate or a non-empty address is
		// enough; latitude 0, longitude 0 and an empty address give false.
		return !TextUtils.isEmpty(address) || latitude != 0 || longitude != 0;
	}
}
