/*
 * Shows one exhibitor's details. The record's ID comes from the launching intent, and its fields
 * are bound into views, with each section hidden when its data is empty. Two bar buttons drive
 * actions. The centre button toggles the exhibitor in the user's favourites through confirmation
 * dialogs that call addRemoveToMyFavourites. The right button opens the interactive map at the
 * exhibitor's landmark. onResume rebuilds the record and decides which bar buttons appear, and the
 * TextUtility click callbacks report analytics for email, phone and website taps.
 */
package com.dralatix.conference.exhibitor.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.map.MapsActivity;
import com.dralatix.conference.map.details.InteractiveMapsDetailsActivity;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Implements the TextUtility and BitmapDrawableUtility callbacks so the clickable email, phone and
 * URL views built in bindContents report taps back to the analytics methods below.
 */
public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback,BitmapDrawableUtility.BitmapDrawableUtilityCallback{
	
	private static final String TAG = ParentDetailsActivity.class.getName();
	
	/**
	 * Set to true by emailClicked; the only other use in this class clears it again in onStart.
	 */
	private boolean mEmailClicked = false;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog; any other id falls through
	 * to the superclass.
	 */
	protected static final int DIALOG_ADD_TO_MY_FAVOURITE = 233;
	protected static final int DIALOG_REMOVE_FROM_MY_FAVOURITE = 234;
	protected static final int DIALOG_LOGIN_ALERT = 235;
	/**
	 * The map progress dialog is also dismissed in onStop, once the map screen covers this one.
	 */
	protected static final int DIALOG_MAP_IT_PROGRESS = 33453;
	
	protected ImageView mExhibitorLogoImageView;
	protected TextView mCompanyNameTextView;
	protected TextView mBoothNumberHeadingTextView;
	protected TextView mBoothNumberTextView;
	protected ViewGroup mAddressHeadingView;
	protected TextView mAddressTextView;
	protected ViewGroup mDescriptionHeadingView;
	protected WebView mDescriptionWebView;
	protected TextView mUrlTextView;
	protected ViewGroup mContactHeadingView;
	protected TextView mContactNameAndTitleTextView;
	protected TextView mContactEmailTextView;
	protected TextView mContactPhoneTextView;
	protected ViewGroup mDocumentsHeadingView;
	protected Button mMapButton;
	
	/**
	 * Filled in onResume only when a landmark row exists on the active map.
	 * onRightMiddleBarButtonClick invalidates it after each launch and re-queries it on the next
	 * tap.
	 */
	protected Landmark mExhibitorLandmark; 
	
	protected AQuery aq;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//-- get id from intent
		Bundle extras = getIntent().getExtras();
		// Bundle.getLong returns 0 when the "ID" key is absent, so a missing extra builds an
		// Exhibitor with id 0.
		long _id = extras.getLong("ID");
		mDetailObject = new Exhibitor(_id);
		
		aq = new AQuery(this);
	}
	
	@Override
    public void onStart() {
		// Clears the flag that emailClicked sets before the email composer takes the user away
		// from this screen.
		if (mEmailClicked) {
			mEmailClicked = false;
		}
		
		super.onStart();
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	
		//assign components
		mExhibitorLogoImageView = (ImageView) findViewById(R.id.exhibitorLogo);
		mCompanyNameTextView = (TextView) findViewById(R.id.exhibitorName);
		mBoothNumberHeadingTextView = (TextView) findViewById(R.id.boothNumberHeading);
		mBoothNumberTextView = (TextView) findViewById(R.id.boothNumber);
		
		// These heading views are cast to LinearLayout, so the layout must declare them as
		// LinearLayout or the cast throws ClassCastException.
		mAddressHeadingView = (LinearLayout) findViewById(R.id.exhibitorAddressHeading);
		mAddressTextView = (TextView) findViewById(R.id.address);
		
		mDescriptionHeadingView = (LinearLayout)findViewById(R.id.exhibitorDescriptionHeading);
		mDescriptionWebView = (WebView) findViewById(R.id.descriptionWebView);
		mUrlTextView = (TextView) findViewById(R.id.exhibitorWebsiteUrl);
		mContactHeadingView = (LinearLayout) findViewById(R.id.exhibitorContactHeading);
		mContactEmailTextView = (TextView) findViewById(R.id.exhibitorContactEmail);
		mContactPhoneTextView = (TextView) findViewById(R.id.exhibitorContactPhoneNumber);
		mContactNameAndTitleTextView = (TextView) findViewById(R.id.exhibitorContactNameAndTitle);
		mDocumentsHeadingView = (ViewGroup) findViewById(R.id.exhibitorDocumentsHeading);
	}
	
	
	@Override
	protected void setBackground() {
		setBackgroundColor(Color.WHITE);
	}
	
	@Override
	protected void styleViews() {
		mCompanyNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		mBoothNumberHeadingTextView.setTextColor(Color.BLACK);
		mBoothNumberTextView.setTextColor(Color.BLACK);
		mAddressTextView.setTextColor(Color.BLACK);
		mContactNameAndTitleTextView.setTextColor(Color.BLACK);
		// Colour 0 is fully transparent, which lets the white activity background show through the
		// description.
		mDescriptionWebView.setBackgroundColor(0);
	}
	
	
	
	
	/**
	 * Despite the "Schedule" names, both listeners only open the favourite dialogs.
	 * isLoginRequired shows the login dialog itself, so the listener simply does nothing else when
	 * login is needed.
	 */
	protected View.OnClickListener addToMyScheduleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			boolean loginRequired = isLoginRequired();
			if (!loginRequired) {
				showDialog(DIALOG_ADD_TO_MY_FAVOURITE);
			}
		}
	};

	protected View.OnClickListener removeFromMyScheduleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			boolean loginRequired = isLoginRequired();
			if (!loginRequired) {
				showDialog(DIALOG_REMOVE_FROM_MY_FAVOURITE);
			}
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// The exhibitor is reloaded on every resume, so favourite and landmark state reflect
		// changes made on other screens.
		Bundle extras = getIntent().getExtras();
		long _id = extras.getLong("ID");
		mDetailObject = new Exhibitor(_id);
		
		// Hidden by default. It is shown only if some configured MyFavourites component has the
		// argument FavouriteType equal to "Exhibitor".
		centerMiddleBarButton.setVisibility(View.GONE);
		if(Globals.componentsContain(MyFavouritesActivity.class)){
			ArrayList<QMComponent> comps = Globals.getComponentsWithClass(MyFavouritesActivity.class);
			if(comps != null){
				for(QMComponent cmp : comps){
					if(cmp != null){
						String type = cmp.getArgument("FavouriteType");
						if(!TextUtils.isEmpty(type)){
							if(type.equals("Exhibitor")){
								centerMiddleBarButton.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			}
		}
		
		// Shown if either map component is configured; the landmark lookup below can still hide it
		// again.
		if(Globals.componentsContain(InteractiveMapsDetailsActivity.class) || Globals.componentsContain(MapsActivity.class)){
	        rightMiddleBarButton.setVisibility(View.VISIBLE);
	    }else{
	        rightMiddleBarButton.setVisibility(View.GONE);
	    }
		
		// Chooses the add or remove icon and listener from the stored favourite state, not from
		// earlier taps.
		if(centerMiddleBarButton.getVisibility() != View.GONE){
			if(exhibitorIsInMyFavourites()){
				setCenterBarButtonToRemoveFromMyFavourites();
			}else{
				setCenterBarButtonToAddToMyFavourites();
			}
		}
		
		if(rightMiddleBarButton.getVisibility() != View.GONE){
			// Looks up this exhibitor's landmark by the Exhibitors table name and exhibitorId on
			// the active map. When a row is found, the cursor is handed to manageCursor and
			// wrapped in a Landmark; otherwise it is closed and the map button is hidden.
			Cursor exhibitorLandmark = Landmark.getLandmarkByTableAndId(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getString("exhibitorId"), Map.getActiveMap());
			manageCursor(exhibitorLandmark, TAG);
			if(exhibitorLandmark.getCount() > 0){
				rightMiddleBarButton.setVisibility(View.VISIBLE);
				mExhibitorLandmark = new Landmark(exhibitorLandmark);
			}else{
				rightMiddleBarButton.setVisibility(View.GONE);
				exhibitorLandmark.close();
			}
		}
	}
	
	@Override
	protected void bindContents() {

		mCompanyNameTextView.setText(mDetailObject.getString("company"));
	           
		String boothNumber = mDetailObject.getString("boothNumber");
		// An empty booth number hides only the heading; the value still goes through
		// TextUtility.setText.
		if(TextUtils.isEmpty(boothNumber)){
		    TextUtility.setTextVisibility(mBoothNumberHeadingTextView, View.GONE);
		}
		TextUtility.setText(mBoothNumberTextView, boothNumber);
		      
	    String content = mDetailObject.getString("description");
		TextUtility.setTextInWebView(mDescriptionWebView, content, "#000000");
		
		 // When there is no description, both the "Info" header and the web view are hidden.
		 // Otherwise the header is styled at the default text size plus one.
		 if(TextUtils.isEmpty(mDetailObject.getString("description"))){
			   	mDescriptionHeadingView.setVisibility(View.GONE);
			   	mDescriptionWebView.setVisibility(View.GONE);
			}else{
				TextUtility.setSectionHeaderView(mDescriptionHeadingView, "Info",
						QMDefaultStyleSheet.getSectionHeaderTextColor(),
						QMDefaultStyleSheet.getDefaultTextSize() + 1);
			}
		

		// The state and zip are joined into one segment, so state "IL" and zip "60601" become ",
		// IL 60601" before formatAddress combines them with the street, city and country.
		String addressLine = TextUtility.formatAddress(
				mDetailObject.getString("address"),
				mDetailObject.getString("city"),
				", " + mDetailObject.getString("state") + " "
						+ mDetailObject.getString("zipCode"),
				mDetailObject.getString("country"));
	            
		TextUtility.setText(mAddressTextView, addressLine);
		// The "Address" header appears only when the formatted line is non-empty.
		if (TextUtils.isEmpty(addressLine)) {
			mAddressHeadingView.setVisibility(View.GONE);
		} else {
			TextUtility.setSectionHeaderView(mAddressHeadingView, "Address",
					QMDefaultStyleSheet.getSectionHeaderTextColor(),
					QMDefaultStyleSheet.getDefaultTextSize() + 1);
		}        
		
		if (!TextUtils.isEmpty(mDetailObject.getString("url"))) {
			TextUtility.setClickableTextViewToURL(mUrlTextView, "Website",
					mDetailObject.getString("url"),
					QMDefaultStyleSheet.getButtonTextColor(),
					this, false, this);
	    } else {
			mUrlTextView.setVisibility(View.GONE);
	    }
	        
		// First and last names are joined and trimmed, so first "F" and an empty last name give
		// "F". With title "T" this becomes "F \nT", and with no name the result is just "T".
		String name = mDetailObject.getString("mainContactFirstName")
					   + " "
					   + mDetailObject.getString("mainContactLastName");
		name = name.trim();
		String title = mDetailObject.getString("mainContactTitle");
	
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(title)) {
			name = name + " \n";
		}
		name = name + title;
	        
		TextUtility.setText(mContactNameAndTitleTextView, name);
	        
		// Falls back to the main contact's email when the company email is empty; the phone below
		// uses the same rule.
		String email = mDetailObject.getString("email");
		if (TextUtils.isEmpty(email)) {
			email = mDetailObject.getString("mainContactEmail");
		}
		
		TextUtility.setClickableEmailTextView(mContactEmailTextView, "Email", email,
				QMDefaultStyleSheet.getButtonTextColor(), this, true, this);
	        
		String phoneNumber = mDetailObject.getString("phone");
		if (TextUtils.isEmpty(phoneNumber)) {
			phoneNumber = mDetailObject.getString("mainContactPhone");
		}
		
		TextUtility.setClickablePhoneNumberTextView(mContactPhoneTextView,
				"Call", phoneNumber, QMDefaultStyleSheet.getButtonTextColor(),
				this, true, true, this);
	        
		// The Contact header depends only on the name and title text. An exhibitor with just an
		// email or phone shows those links without a header.
		if (TextUtils.isEmpty(name.trim())) {
			mContactHeadingView.setVisibility(View.GONE);
		} else {
			TextUtility.setSectionHeaderView(mContactHeadingView, "Contact",
					QMDefaultStyleSheet.getSectionHeaderTextColor(),
					QMDefaultStyleSheet.getDefaultTextSize() + 1);
		}
	        
		String imagePath = mDetailObject.getString("imageUrl");
		mExhibitorLogoImageView.setVisibility(View.VISIBLE);
		// AQuery caches the image in memory and on file, requests no target width, and shows the
		// default exhibitor drawable when loading fails.
		aq.id(mExhibitorLogoImageView).image(imagePath, true, true, 0, R.drawable.image_exhibitor_default);
	        
		//Documents section is hidden
		mDocumentsHeadingView.setVisibility(View.GONE);
	        
		
	}
	@Override
	public String[] getAnalyticsParams() {
		 // Analytics receive a single parameter, the exhibitor's exhibitorId.
		 String[] params = {
			mDetailObject.getString("exhibitorId")
		};
        return params;
	}
	
	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		Cursor exhibitorLandmark = null;
		// After a previous tap invalidated the landmark, it is re-queried here. That cursor is
		// closed only after the details activity is launched.
		if(!mExhibitorLandmark.exists()){
			exhibitorLandmark = Landmark.getLandmarkByTableAndId(Database.TABLES_INFO.TABLES.Exhibitors.getObjectName(), mDetailObject.getString("exhibitorId"), Map.getActiveMap());
			mExhibitorLandmark = new Landmark(exhibitorLandmark);
		}
		// The progress dialog is shown before launching. dismissMapDialog in onStop closes it once
		// this screen stops.
		showDialog(DIALOG_MAP_IT_PROGRESS);
		Bundle bundle = new Bundle();
		// The map screen receives the landmark row id as "ID" and its mapId as
		// "activeRecordObjectID".
		bundle.putLong("ID", mExhibitorLandmark.getId());
		bundle.putString("activeRecordObjectID", mExhibitorLandmark.getString("mapId"));
		launchDetailsActivity(bundle, "InteractiveMapDetails");
		if(exhibitorLandmark != null){
			exhibitorLandmark.close();
		}
		mExhibitorLandmark.invalidate();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Both the add and remove dialogs call addRemoveToMyFavourites. That method re-checks
			// the stored state, so the action follows the database rather than which dialog was
			// shown.
			case DIALOG_ADD_TO_MY_FAVOURITE: {
				dialog = ActivityUtility.getAlertDialogBuilder(this)
					.setMessage("Would you like to add this exhibitor to My Exhibitors?")
					.setCancelable(false)
					.setTitle("My Exhibitors")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface _dialog, int id) {
							addRemoveToMyFavourites();
						}
					})
					.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					}).create();
				break;
			}
			case DIALOG_REMOVE_FROM_MY_FAVOURITE: {
				dialog = ActivityUtility.getAlertDialogBuilder(this)
						.setMessage(
								"Would you like to remove this exhibitor from My Exhibitors?")
						.setCancelable(false)
						.setTitle("My Exhibitors")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface _dialog, int id) {
										addRemoveToMyFavourites();
									}
								})
						.setNegativeButton("No",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								}).create();
				break;
			}
			// "Yes" starts LoginDetails for a result with request code 10914, flagging the start
			// as a login request. "Later" just lets the button close the dialog, since back
			// presses are disabled.
			case DIALOG_LOGIN_ALERT: {
				dialog = ActivityUtility
						.getAlertDialogBuilder(this)
						.setMessage(
								"You must be logged in to use My Exhibitors. Would you like to login now?")
						.setCancelable(false)
						.setTitle("Login Required")
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface _dialog, int id) {
										Bundle bundle = new Bundle();
										bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
										launchDetailsActivityForResult(ParentDetailsActivity.this, bundle,
												"LoginDetails",
												10914);
									}
								})
						.setNegativeButton("Later",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
									}
								}).create();
				break;
			}
			case DIALOG_MAP_IT_PROGRESS: {
				dialog = ActivityUtility.getProgressDialog(this, true, "", "Loading Map. Please wait...");
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	/**
	 * dismissDialog throws IllegalArgumentException for a dialog id that was never shown. onStop
	 * calls this method unconditionally, so that case is ignored.
	 */
	protected void dismissMapDialog() {
		try {
			dismissDialog(DIALOG_MAP_IT_PROGRESS);
		} catch (IllegalArgumentException iae){
			//dialog was never shown
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		dismissMapDialog();
	}
	
	
	@Override
	public void emailClicked(String email) {
		// Each tap callback reports an analytics event keyed by exhibitorId. Email taps also set
		// mEmailClicked.
		reportAnalytics("ExhibitorComposeEmailView", mDetailObject.getString("exhibitorId"));
		mEmailClicked = true;
	}
	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("ExhibitorPhone", mDetailObject.getString("exhibitorId"));
	}
	@Override
	public void urlClicked(String url) {
		reportAnalytics("ExhibitorWebSite", mDetailObject.getString("exhibitorId"));
	}
	@Override
	public void imageViewClicked(String url) {
		// Reports the same event name as urlClicked.
		reportAnalytics("ExhibitorWebSite", mDetailObject.getString("exhibitorId"));
	}
	/**
	 * A favourite is looked up by exhibitorId, the current attendee id and the type name
	 * "Exhibitor". A non-empty objectId means a stored row exists. Any exception, such as a failed
	 * lookup, yields false.
	 */
	protected boolean exhibitorIsInMyFavourites() {
		boolean isInFavourites = false;
		// test if exhibitor is in my favourites
		try {
			@SuppressWarnings("static-access")
			MyFavourite mMyFavourite = new MyFavourite(mDetailObject.getString("exhibitorId"),
					User.getUserAttendeeId(), Exhibitor.class.getSimpleName());

			String exhibitorId = mMyFavourite.getString("objectId");
			// The lookup object is invalidated right after its objectId is read; only the boolean
			// leaves this method.
			mMyFavourite.invalidate();

			if (!TextUtils.isEmpty(exhibitorId)) {
				isInFavourites = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isInFavourites;
	}

	/**
	 * Toggles according to the current stored state, then swaps the centre button to the opposite
	 * action so the next tap reverses it.
	 */
	private void addRemoveToMyFavourites() {
		if (exhibitorIsInMyFavourites()) {
			removeFromMyFavourites();
			setCenterBarButtonToAddToMyFavourites();
		} else {
			addToMyFavourites();
			setCenterBarButtonToRemoveFromMyFavourites();
		}
	}
	protected void removeFromMyFavourites(){
		try {
			@SuppressWarnings("static-access")
			MyFavourite mf = new MyFavourite(mDetailObject.getString("exhibitorId"), User.getUserAttendeeId(),
					Exhibitor.class.getSimpleName());
			
			// Removal inactivates the favourite row instead of deleting it. Failures show a debug
			// toast and are logged.
			mf.inactivate();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getMessage(),Toast.LENGTH_SHORT);
			Log.e("Failed to add to MyFavourites: ", e.getMessage());
		}
	}
	protected void addToMyFavourites(){
		try { 
			// The favourite is built from the loaded exhibitor and the attendee id, then saved.
			// Failures show a debug toast with the exception message.
			MyFavourite mf = MyFavourite.create(mDetailObject,User.getUserAttendeeId());
			mf.save();
		} catch (Exception e) {
			ActivityUtility.showDebugMessage(this, e.getLocalizedMessage(),Toast.LENGTH_SHORT);
			e.printStackTrace();
		}
	}
	protected void setCenterBarButtonToAddToMyFavourites() {
		centerMiddleBarButton.setOnClickListener(addToMyScheduleOnClickListener);
		centerMiddleBarButton.setBackgroundResource(R.drawable.button_add);
		// Hides the loading spinner each time the button is reconfigured.
		loadingProgressBar.setVisibility(View.GONE);
		centerMiddleBarButton.setVisibility(View.VISIBLE);
	}

	protected void setCenterBarButtonToRemoveFromMyFavourites() {
		centerMiddleBarButton.setOnClickListener(removeFromMyScheduleOnClickListener);
		centerMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
		loadingProgressBar.setVisibility(View.GONE);
		centerMiddleBarButton.setVisibility(View.VISIBLE);
	}
	

	protected boolean isLoginRequired() {
		boolean loginRequired = false;

		// Login is required only when no user is logged in and the app's login type is not none.
		// The login dialog is shown here as a side effect, so callers only need to skip their own
		// action.
		if (!User.getUserLoggedIn() && !Globals.APPLICATION.LOGIN_TYPE_2.equals(NestedEvent.LOGIN_TYPE.none)) {
			loginRequired = true;
			showDialog(DIALOG_LOGIN_ALERT);
		}
		return loginRequired;
	}
	
}
