/*
 * Starts a barcode scan when the right middle bar button is tapped and shows the scan's contents
 * in a short toast when the scanner returns its result. onCreate runs setup, bind and style in
 * that order, but only setupActivity does any work, through the base class. The screen itself only
 * inflates the sticky list layout.
 */
package com.dralatix.conference.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qrcode.IntentIntegrator;
import com.dralatix.qrcode.IntentResult;
import com.dralatix.utility.ActivityUtility;

public class QRCodeActivity extends QMActivity {
	
	/**
	 * Request code that the fallback branch in onActivityResult matches on.
	 */
	private static final int ACTIVITY_CODE_QR_CODE_SCANNER = 22; 
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_view_sticky);
        setupActivity();
        bindContents();
        styleViews();
    }
    
    @Override
	protected void setupActivity() {
		super.setupActivity();
	}
	
	@Override
	protected void styleViews() {}
	
	@Override
	protected void bindContents(){}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only a successful result is parsed, so a cancelled scan shows nothing.
    	if (resultCode == Activity.RESULT_OK) {
    	    IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    	    
    	    // When the parser yields a result, its contents are shown as they are.
    	    if (scanResult != null) {
    	    	ActivityUtility.showShortToastMessage(this, scanResult.getContents());
    	    }else if(requestCode == ACTIVITY_CODE_QR_CODE_SCANNER){
    	    	String contents = data.getStringExtra("SCAN_RESULT");
    	    	ActivityUtility.showShortToastMessage(this, "not here");
    	    }
    	}
	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		// The scanner's answer comes back through onActivityResult.
		IntentIntegrator.initiateScan(this);
	}
}
