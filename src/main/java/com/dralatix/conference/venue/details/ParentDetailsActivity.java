/*
 * Shows one venue's name, address, phone, website and a static map. The venue is read in onCreate
 * from the row id in the extra "ID" and held in mDetailObject. The venue must be loaded before
 * setupActivity runs, because setupActivity finds the views and builds the map URL from it.
 * bindContents then fills the texts and the clickable phone and website rows, and styleViews sets
 * their fonts. This class is passed as the TextUtility callback, so phone, website and email taps
 * report analytics under the venue's object id. getStaticMapUrl is static and also serves the map
 * tab.
 */
package com.dralatix.conference.venue.details;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Venue;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

/**
 * Venue details of the venue with the row id in the extra "ID": name, address, phone and website,
 * and a map of the venue (a static map image in layout venue_details, view venueDetailsMapView).
 * Subclasses set the layout, then call setupActivity, bindContents and styleViews.
 */
public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {

	private static final String TAG = ParentDetailsActivity.class.getSimpleName();

	protected ImageView mapView;
	protected TextView mName;
	protected TextView mAddress;
	protected TextView mCityState;
	protected TextView mPhone;
	protected TextView mWebsite;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		long _id = getIntent().getExtras().getLong("ID");
		// Loaded here, before any subclass calls setupActivity, which needs it for the map.
		mDetailObject = new Venue(_id);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mapView = (ImageView) findViewById(R.id.venueDetailsMapView);
		mName = (TextView) findViewById(R.id.venueDetailsName);
		mAddress = (TextView) findViewById(R.id.venueDetailsAddress);
		mCityState = (TextView) findViewById(R.id.venueDetailsCityState);
		mPhone = (TextView) findViewById(R.id.venueDetailsPhone);
		mWebsite = (TextView) findViewById(R.id.venueDetailsWebsite);

		// The map is set up here, as the map-only subclass binds nothing else.
		int width = ActivityUtility.getWindowWidth(this);
		// AQuery caches the image in memory and on file, scales it to the window width, and shows
		// the placeholder if loading fails. The URL itself always asks for 600 by 300.
		new AQuery(this).id(mapView).image(getStaticMapUrl(mDetailObject, 600, 300), true, true, width,
				R.drawable.image_photo_placeholder);
	}

	/**
	 * Hooks for a venue screen's own left and centre bar buttons; the venue screens leave them
	 * out.
	 */
	public void setLeftMiddleBarButton(Context c, String title) {
	}

	public void setCenterMiddleBarButton(Context c, String title) {
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mName, mDetailObject.getString("name"));
		TextUtility.setText(mAddress, mDetailObject.getString("address"));
		// The second part puts ", " before the state and a space before the zip, e.g. ", MA
		// 02110".
		TextUtility.setText(mCityState, TextUtility.formatAddress(mDetailObject.getString("city"),
				", " + mDetailObject.getString("state") + " " + mDetailObject.getString("zip"),
				mDetailObject.getString("country")));

		// Passing this as the callback makes a tap call phoneClicked, which reports it.
		TextUtility.setClickablePhoneNumberTextView(mPhone, "Call", mDetailObject.getString("phone"),
				QMDefaultStyleSheet.getButtonTextColor(), this, false, true, this);
		TextUtility.setClickableTextViewToURL(mWebsite, "Website", mDetailObject.getString("website"),
				QMDefaultStyleSheet.getButtonTextColor(), this, false, this);
		// The website row is hidden when the venue has none; the phone row is left as TextUtility
		// set it.
		if (TextUtils.isEmpty(mDetailObject.getString("website"))) {
			mWebsite.setVisibility(View.GONE);
		}
	}

	@Override
	protected void styleViews() {
		// The name is two points larger than the default text size, in bold and the primary
		// colour.
		TextUtility.setTextStyle(mName, QMDefaultStyleSheet.getDefaultTextSize() + 2, QMDefaultStyleSheet.getPrimaryColor(),
				Typeface.BOLD);
		TextUtility.setTextStyle(mAddress, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(),
				Typeface.NORMAL);
		TextUtility.setTextStyle(mCityState, QMDefaultStyleSheet.getDefaultTextSize(), QMDefaultStyleSheet.getSecondaryColor(),
				Typeface.NORMAL);
	}

	private static String getAddressLine(ActiveRecord venue) {
		// Address parts are joined with commas and any newline becomes a space, giving one line to
		// use as the map's address centre.
		return TextUtility.formatAddress(venue.getString("address"), "," + venue.getString("city"),
				"," + venue.getString("state"), "," + venue.getString("country")).replace("\n", " ");
	}

	/**
	 * Google Static Maps image of the venue with a marker in the primary colour, centred on its
	 * coordinates, or on its address when it has none.
	 */
	public static String getStaticMapUrl(ActiveRecord venue, int width, int height) {
		double latitude = venue.getDouble("latitude");
		double longitude = venue.getDouble("longitude");
		// Only a venue with both coordinates exactly 0 falls back to its address. Latitude 42.35
		// and longitude -71.06 give "42.35,-71.06".
		String center = (latitude != 0 || longitude != 0) ? latitude + "," + longitude : getAddressLine(venue);
		// Commas are kept as they are and everything else is percent-encoded; a space in the
		// address becomes %20.
		center = Uri.encode(center, ",");
		// The marker colour is the primary colour with any "#" removed after "0x". %7C is an
		// encoded "|", which separates the marker style from its location; the location is the
		// same centre.
		return "http://maps.googleapis.com/maps/api/staticmap?center=" + center + "&zoom=14&size=" + width + "x" + height
				+ "&maptype=roadmap&sensor=false&markers=color:0x" + Globals.STYLE.PRIMARY_RGB_COLOR.replace("#", "")
				+ "%7C" + center;
	}

	@Override
	public String[] getAnalyticsParams() {
		return new String[] { mDetailObject.getObjectId() };
	}

	@Override
	public void emailClicked(String email) {
		// Each callback only reports analytics under the venue's object id.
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
