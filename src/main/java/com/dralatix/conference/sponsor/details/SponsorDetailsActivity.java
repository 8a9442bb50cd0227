/*
 * Sponsor details screen with extra fields. After the parent loads the sponsor, this class
 * inflates its own layout and runs setupActivity, bindContents and styleViews in that order. The
 * description is shown as HTML in a WebView instead of the parent's plain text view, and links
 * tapped inside it open in the device browser. Three optional text fields appear only when the
 * sponsor has a value for them.
 */
package com.dralatix.conference.sponsor.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class SponsorDetailsActivity extends ParentDetailsActivity {
	private TextView mLicense,mPartner,mPromotion;
	private WebView mDescriptionWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupActivity, whose findViewById calls need the inflated
		// views. bindContents needs those views next, and styleViews runs last.
		setContentView(R.layout.sponsor_details1);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mDescriptionWebView = (WebView)findViewById(R.id.sponsorDetailsDescriptionWebView);
		// A transparent background lets the activity's white background show through the WebView.
		mDescriptionWebView.setBackgroundColor(Color.TRANSPARENT) ;
		mDescriptionWebView.setVisibility(View.VISIBLE);
		mLicense = (TextView) findViewById(R.id.sponsorDetailsLicense);
		mPartner = (TextView) findViewById(R.id.sponsorDetailsPartner);
		mPromotion = (TextView) findViewById(R.id.sponsorDetailsPromotion);

	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		
		/* This sets the HTML formatted description for 'About'*/
		String htmlText = TextUtility.getHTMLStringContentForMobileWebView(mDetailObject.getString("description"), "#000000");
		// The description is wrapped as HTML with black text, and the same string is passed as
		// both the base URL and the history URL.
		mDescriptionWebView.loadDataWithBaseURL("www.fake.com", htmlText, "text/html", "utf-8", "www.fake.com");
		mDescriptionWebView.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	ActivityUtility.openInDeviceBrowser(SponsorDetailsActivity.this, url);
		    	return true;
		   }
		  });
		
		// The parent already put the description into descriptionTextView, so hiding that view
		// keeps the description from showing twice.
		descriptionTextView.setVisibility(View.GONE);
		/* License owned */
		String itemLicense = mDetailObject.getString("LiscenseeOwned");
		if (TextUtils.isEmpty(itemLicense))
			mLicense.setVisibility(View.GONE);
		else {
			mLicense.setVisibility(View.VISIBLE);
			mLicense.setText(itemLicense);
		}

		/* Partner */
		String itemPartner = mDetailObject.getString("NationalPartner");
		if (TextUtils.isEmpty(itemPartner))
			mPartner.setVisibility(View.GONE);
		else {
			mPartner.setVisibility(View.VISIBLE);
			mPartner.setText(itemPartner);
		}
		
		/* Promotion */
		String itemPromo = mDetailObject.getString("BoothPromotionTopic");
		if (TextUtils.isEmpty(itemPromo))
			mPromotion.setVisibility(View.GONE);
		else {
			mPromotion.setVisibility(View.VISIBLE);
			mPromotion.setText(itemPromo);
		}
	}
	
	@Override
	protected void styleViews() {
		super.styleViews();
		// The three extra fields are coloured after the parent's styling, using the same black as
		// the other body text.
		TextUtility.setTextColor(mLicense, Color.BLACK);
		TextUtility.setTextColor(mPartner, Color.BLACK);
		TextUtility.setTextColor(mPromotion, Color.BLACK);

	}

	
}
