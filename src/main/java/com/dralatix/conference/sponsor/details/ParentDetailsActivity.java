/*
 * Base sponsor details screen. onCreate reads the row id passed under "ID" and loads that Sponsor
 * into mDetailObject. setupActivity looks up the detail views, bindContents fills them, and
 * styleViews colours them, so subclasses must set a layout and call these methods in that order
 * after super.onCreate. Website, email and phone links are made clickable through TextUtility,
 * which calls back into this class so that each tap is reported to analytics with the sponsor's
 * object id. An empty website hides its link, an empty contact name hides the contact heading, and
 * an empty logo URL skips the image load.
 */
package com.dralatix.conference.sponsor.details;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Sponsor;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {
	protected ImageView sponsorLogoImageView;
	protected TextView addressTextView;
	protected TextView companyNameTextView;
	protected TextView companyURLTextView;
	protected TextView contactNameTextView;
	protected TextView contactTitleTextView;
	protected TextView contactEmailTextView;
	protected TextView contactPhoneTextView;
	protected TextView descriptionTextView;
	protected ViewGroup contactHeaderView;
	protected AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() must be non-null, so the launching intent has to carry the "ID" extra set by
		// the list screen's click listener.
		long _id = getIntent().getExtras().getLong("ID");
		mDetailObject = new Sponsor(_id);
        aq = new AQuery(this);
	}

	/**
	 * Set to true by emailClicked and cleared again in onStart when the activity comes back into
	 * view.
	 */
	private boolean mEmailClicked = false;

	@Override
	public void onStart() {
		if (mEmailClicked) {
			mEmailClicked = false;
		}
		super.onStart();
	}


	@Override
	protected void setupActivity() {
		super.setupActivity();
		sponsorLogoImageView = (ImageView) findViewById(R.id.sponsorDetailsCompanyLogo);
		companyNameTextView = (TextView) findViewById(R.id.sponsorDetailsCompanyName);
		companyURLTextView = (TextView) findViewById(R.id.sponsorDetailsCompanyURL);
		contactNameTextView = (TextView) findViewById(R.id.sponsorDetailsContactName);
		contactTitleTextView = (TextView) findViewById(R.id.sponsorDetailsContactTitle);
		contactEmailTextView = (TextView) findViewById(R.id.sponsorDetailsEmail);
		contactPhoneTextView = (TextView) findViewById(R.id.sponsorDetailsPhone);
		descriptionTextView = (TextView) findViewById(R.id.sponsorDetailsDescription);
		addressTextView = (TextView) findViewById(R.id.sponsorDetailsAddress);
		contactHeaderView = (ViewGroup) findViewById(R.id.sponsorContactHeading);
	}

    @Override
    protected void setBackground() {
        setBackgroundColor(Color.WHITE);
    }

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(companyNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(contactNameTextView, Color.BLACK);
		TextUtility.setTextStyle(contactTitleTextView, QMDefaultStyleSheet.getDefaultTextSize(), Color.BLACK, Typeface.NORMAL);
		TextUtility.setTextColor(descriptionTextView, Color.BLACK);
		TextUtility.setTextColor(addressTextView, Color.BLACK);
	}

	@Override
	protected void bindContents() {
		// mDetailObject is loaded in onCreate, so bindContents must run after it.
		TextUtility.setText(companyNameTextView, mDetailObject.getString("company"));

		// An empty url hides the link. Otherwise the view shows a clickable "Website" label, and a
		// tap calls urlClicked on this activity.
		if(!TextUtils.isEmpty(mDetailObject.getString("url"))) {
			companyURLTextView.setVisibility(View.VISIBLE);
			TextUtility.setClickableTextViewToURL(companyURLTextView, "Website",
					mDetailObject.getString("url"), QMDefaultStyleSheet.getButtonTextColor(),this,false,this);
		} else {
			companyURLTextView.setVisibility(View.GONE);
		}
		String contactName = ((Sponsor)mDetailObject).getContactFullName();
		// A name made only of spaces counts as empty and hides the whole Contact heading, while
		// the name and title views below are still filled. getContactFullName must not return null
		// here.
		if(contactName.trim().length() == 0) {
			contactHeaderView.setVisibility(View.GONE);
		} else {
			TextUtility.setSectionHeaderView(contactHeaderView, "Contact", QMDefaultStyleSheet.getSecondaryColor(),16);
		}

		TextUtility.setText(contactNameTextView, ((Sponsor)mDetailObject).getContactFullName());
		TextUtility.setText(contactTitleTextView, mDetailObject.getString("contactTitle"));
		// Both views get this activity as their callback, so emailClicked and phoneClicked fire
		// when they are tapped.
		TextUtility.setClickableEmailTextView(contactEmailTextView, "Email", mDetailObject.getString("contactEmail"), QMDefaultStyleSheet.getButtonTextColor(),this,false,this);
		TextUtility.setClickablePhoneNumberTextView(contactPhoneTextView, "Call", mDetailObject.getString("contactPhone"),QMDefaultStyleSheet.getButtonTextColor(),this,false,true,this);
		TextUtility.setText(descriptionTextView, mDetailObject.getString("description"));
		// State and postal code are joined into one piece with a leading comma and space. For
		// example, "CA" and "94000" become ", CA 94000", which is passed after the city.
		TextUtility.setText(addressTextView,
				TextUtility.formatAddress(
						mDetailObject.getString("contactStreet"),
						mDetailObject.getString("contactCity"),
						", "+mDetailObject.getString("contactState")+" "+mDetailObject.getString("contactPostalCode"),
						mDetailObject.getString("contactCountry")));
		
		// The logo view is made visible only when there is an image URL; otherwise it keeps its
		// layout visibility. A target width of 0 loads the image without downscaling.
		if(!TextUtils.isEmpty(mDetailObject.getString("imageUrl"))){
			sponsorLogoImageView.setVisibility(View.VISIBLE);
            aq.id(sponsorLogoImageView).image(mDetailObject.getString("imageUrl"), true, true, 0, R.drawable.image_sponsor_default);
		}
	}

	@Override
	public String[] getAnalyticsParams() {
		// The analytics parameters consist only of the sponsor's object id.
		return new String[]{mDetailObject.getObjectId()};
	}

	/** TEXTUTILSCALLBACK Methods **/

	@Override
	public void emailClicked(String contactEmailString) {
		// Each callback reports its own event name together with the sponsor's object id; the
		// string argument is not used.
		reportAnalytics("SponsorComposeEmailView",mDetailObject.getObjectId());
		mEmailClicked = true;

	}

	@Override
	public void phoneClicked(String contactEmailString) {
		reportAnalytics("SponsorPhone",mDetailObject.getObjectId());

	}

	@Override
	public void urlClicked(String url) {
        reportAnalytics("SponsorWebSite", mDetailObject.getObjectId());
	}
}
