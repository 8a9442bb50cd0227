/*
 * Dialog fragment base that inflates the layout named by getFragmentLayout and hides its header
 * bar. onAttach stores the activity as context. onCreate sets the Holo light dialog style on newer
 * platforms and reads the layout id. onCreateView inflates that layout, or returns no view when
 * the id is 0, which is the default. Subclasses can show the contents view with bindContents and
 * set a title with setTitle.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.utility.TextUtility;

public class QMDialogFragment extends DialogFragment {
	/**
	 * Set to the host activity in onAttach.
	 */
	protected Context mContext;
	protected View mView;
	protected int mLayout;
	private TextView mTitle = null;
	private static final String TAG = "QMDialogFragment";
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Change theme for dialog which don't have styles
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
		}
		// Read in onCreate so that onCreateView can use it; subclasses override getFragmentLayout
		// to supply it.
		mLayout = getFragmentLayout();
	}
	
	protected void setupFragment(View view) {
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The default layout id is 0, meaning no layout, so no view is inflated.
		if(mLayout == 0) {
			return null;
		}
		mView = inflater.inflate(mLayout, container, false);
		TextUtility.setViewVisibility(mView.findViewById(R.id.headerBarLayout),
				View.GONE);
        return mView;
    }
	
	public boolean shouldReportAnalytics() {
	    return true;
	  }
	
	protected void bindContents(){
		// If mView is null or has no contents view, the NullPointerException is caught and nothing
		// changes.
		try {
			((ViewGroup)mView.findViewById(R.id.contents)).setVisibility(View.VISIBLE);
		} catch (NullPointerException e) {
			//swallow
		}
		
	}
	
	protected void styleViews() {}
	
	/**
	 * Set dialog title
	 * 
	 * @param view
	 *            layout view
	 * @param title
	 *            dialog title
	 */
	public void setTitle(View view, String title) {
		// The view passed in must contain a titleTextView, because its text color is set right
		// after.
		mTitle = (TextView) view.findViewById(R.id.titleTextView);
		TextUtility.setText(mTitle, title);
		// White title text before Ice Cream Sandwich, black from then on
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			mTitle.setTextColor(Color.WHITE);
		} else {
			mTitle.setTextColor(Color.BLACK);
		}
	}
	
	protected int getFragmentLayout() {
		return 0;
	}
}
