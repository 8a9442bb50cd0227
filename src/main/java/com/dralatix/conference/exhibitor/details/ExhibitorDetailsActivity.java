/*
 * Exhibitor detail screen that adds four optional text fields to a shared details screen. onCreate
 * sets the layout and then calls setupActivity, styleViews and bindContents in that order. Each of
 * these overrides runs the parent step first. Each field reads one key from mDetailObject and is
 * hidden when that value is null or empty.
 */
package com.dralatix.conference.exhibitor.details;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.utility.TextUtility;

public class ExhibitorDetailsActivity extends ParentDetailsActivity {
    
    private TextView mLicense;
    private TextView mPartner;
    private TextView mPromotion;
    private TextView mSponsorship;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitor_details);
        // styleViews and bindContents use the fields assigned in setupActivity, so calling either
        // one first would reach null views.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        
        // These ids must exist in the exhibitor_details layout set just before.
        mLicense = (TextView)findViewById(R.id.exdet_license);
        mPartner = (TextView)findViewById(R.id.exdet_partner);
        mSponsorship = (TextView)findViewById(R.id.exdet_sponsorship);
        mPromotion = (TextView)findViewById(R.id.exdet_promotion_topic);
        
    }

	@Override
	protected void bindContents() {
		super.bindContents();
		
		//get license text
		String itemLicense = mDetailObject.getString("LiscenseeOwned");
		// Visibility is set in both branches, so a repeated bind reflects the current value
		// instead of an earlier one.
		if(TextUtils.isEmpty(itemLicense)){
			mLicense.setVisibility(View.GONE);
		}else{
			mLicense.setVisibility(View.VISIBLE);
			mLicense.setText(itemLicense);
		}
		
		//get partner text
		String itemPartner = mDetailObject.getString("NationalPartner");
		if(TextUtils.isEmpty(itemPartner)){
			mPartner.setVisibility(View.GONE);
		}else{
			mPartner.setVisibility(View.VISIBLE);
			mPartner.setText(itemPartner);
		}
		
		//get promo topic text
		String itemPromo = mDetailObject.getString("BoothPromotionTopic");
		if(TextUtils.isEmpty(itemPromo)){
			mPromotion.setVisibility(View.GONE);
		}else{
			mPromotion.setVisibility(View.VISIBLE);
			mPromotion.setText(itemPromo);
		}
		
		//get sponsor text
		String itemSponsor = mDetailObject.getString("BusinessArea");
		// The sponsorship view is filled from the BusinessArea key, not a sponsorship key.
		if(TextUtils.isEmpty(itemSponsor)){
			mSponsorship.setVisibility(View.GONE);
		}else{
			mSponsorship.setVisibility(View.VISIBLE);
			mSponsorship.setText(itemSponsor);
		}
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the foreground, not only on first start.
		dismissMapDialog();
		
	}
    
    @Override
    protected void styleViews() {      
    	super.styleViews();
    	
    	// Applied after the parent's styling, so these four fields stay black whatever colors the
    	// style sheet gives.
    	TextUtility.setTextColor(mLicense, Color.BLACK);
    	TextUtility.setTextColor(mPromotion, Color.BLACK);
    	TextUtility.setTextColor(mPartner, Color.BLACK);
    	TextUtility.setTextColor(mSponsorship, Color.BLACK);
    }
}
