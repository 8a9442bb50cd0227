/*
 * Hosts a three-page swipeable screen with fixed tabs: an instructions web page, a leaderboard web
 * page for the current user, and a PIN-code check-in form. The activity is both the observable
 * subject and the PIN action listener for PinCodeFragment. The fragment hands a code to
 * onSubmitPinCode. The activity shows a progress dialog, submits the code through
 * GameSubmitUtility, and its result listener broadcasts a success or fail message to the
 * registered observer handlers. It also offers gallery and camera pickers through a list dialog
 * and forwards the picked image URI to a details screen. setupActivity must run before
 * bindContents, because binding uses the pager, the tab view and the observable created there.
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.PhotoUploadSelectionFragment;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Literal;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.GameSubmitUtility;
import com.dralatix.webservice.module.GameModule;
import com.viewpagerindicator.swipey.FixedTabsView;
import com.viewpagerindicator.swipey.TabsAdapter;
import com.viewpagerindicator.swipey.ViewPagerTabButton;

import java.io.File;
import java.util.ArrayList;

public class GameFragmentActivity extends QMFragmentActivity implements ObservableSubject, PhotoUploadSelectionFragment.PhotoUploadOptionSelectionHandler, PinCodeFragment.PinCodeActionListener {

	/**
	 * Registry of observer handlers; PinCodeFragment registers its handler here, and every
	 * ObservableSubject method of this class delegates to it.
	 */
	protected ObserverableSubjectImpl mObservable;

	protected ViewPager mViewPager;
	protected MyAdapter mPagerAdapter;

	private static final int ACTIVITY_SELECT_IMAGE_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 2;
    /**
     * Set when the camera intent is launched and read back when the capture result arrives.
     */
    protected Uri outputFileUri = null;
    public static final int DIALOG_PHOTO_UPLOAD_OPTIONS = 4233;
    public static final int DIALOG_PROGRESS_SUBMITTING = 4234;
    /**
     * Item order matters: index 0 and 1 are the "which" values handled in the upload dialog's
     * click listener.
     */
    private static final String[] UPLOAD_OPTIONS = new String[] {
    	"Choose from Gallery",  "Capture a photo" 
     };
	/**
	 * Kept so the submit result callbacks can check whether this dialog is up before dismissing
	 * it.
	 */
	private ProgressDialog mProgressDialogSubmitting;
	/**
	 * Backs MyAdapter; a fragment's index here is its pager position, which is also the position
	 * FixedTabsAdapter titles.
	 */
	private ArrayList<QMFragment> mListOfFragment = new ArrayList<QMFragment>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: views and the observable are created in setupActivity before bindContents
		// wires the pages to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabs_fixed_pager);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mFixedTabs = (FixedTabsView) findViewById(R.id.fixed_tabs);
		mObservable = new ObserverableSubjectImpl();
	}

	@Override
	public void refresh() {

	}

	@Override
	protected void styleViews() {
		
	}

	@Override
	protected void bindContents() {
		String instructionUrl = Literal.getLiteralStringByKey("gameInstruction");
		Bundle bundleForWeb = QMWebActivity.setBundleForQMWebActivity(false, true, false, false, "", instructionUrl, null);
		QMWebFragment webInstruction = QMWebFragment.newInstance(this, bundleForWeb);
		// The leaderboard URL is the literal base plus "/" plus the user name, so a base "B" and
		// user "ann" give "B/ann".
		String qurl = Literal.getLiteralStringByKey("gameLeaderboard") + "/" + User.getUserName();
		Bundle bundleForLeaderboardWeb = QMWebActivity.setBundleForQMWebActivity(false, true, false, true, "", qurl, null);
		QMWebFragment webLeaderboard = QMWebFragment.newInstance(this, bundleForLeaderboardWeb);
		Bundle bundePhotoUpload = new Bundle();
        PhotoUploadSelectionFragment.newInstance(this, bundePhotoUpload);
        Bundle bundlePinCode = new Bundle();
        // PinCodeFragment uses this tag as its observer key.
        bundlePinCode.putString(QMBundleKeys.FRAGMENT_NAME_TAG, "checkCode");
        PinCodeFragment qPinCodeFragmentFragment	= PinCodeFragment.newInstance(this, bundlePinCode);
        // Add order fixes the page order: 0 Instructions, 1 Leaderboard, 2 Check-in, matching the
        // first three tab titles.
        mListOfFragment.add(webInstruction);
        mListOfFragment.add(webLeaderboard);
        mListOfFragment.add(qPinCodeFragmentFragment);
		mPagerAdapter = new MyAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// The tabs are bound only after the pager has its adapter, so the tab view can follow the
		// pager's pages.
		mFixedTabsAdapter = new FixedTabsAdapter(this);
		mFixedTabs.setAdapter(mFixedTabsAdapter);
		mFixedTabs.setViewPager(mViewPager);
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		switch(id)
		{
			case DIALOG_PHOTO_UPLOAD_OPTIONS: 
				return ActivityUtility.getAlertDialogBuilder(this)
						.setTitle("Upload photo")
						.setItems(UPLOAD_OPTIONS, new DialogInterface.OnClickListener() {
			                @Override
			                public void onClick(DialogInterface dialog, int which) {
				                   switch (which) {
									case 0: // Choose from Gallery Option
										onChoosePhotoFromGallery();
										break;

									case 1: // Capture a photo Option
										onChoosePhotoByCamera();

									default:
										break;
									}
			                }
			                })
			     		.create();
			case DIALOG_PROGRESS_SUBMITTING:
				mProgressDialogSubmitting = ActivityUtility.getProgressDialog(this, true, "", "Submitting...");
				return mProgressDialogSubmitting;
			default:
				break;
		}
		// Ids not handled here go to the superclass.
		return super.onCreateDialog(id);
	}
	@Override
	public void onChoosePhotoFromGallery() {
		Intent i = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Restricts the picker to image content.
		i.setType("image/*");
		startActivityForResult(i, ACTIVITY_SELECT_IMAGE_REQUEST_CODE);
	}

	@Override
	public void onChoosePhotoByCamera() {
		Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes the full image to this fixed file on external storage, so each capture
		// replaces the previous one.
		File file = new File(Environment.getExternalStorageDirectory(), 
				"myPicture.jpg");
		outputFileUri = Uri.fromFile(file);
		i.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(i, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) { 
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

	    switch(requestCode) { 
	    case ACTIVITY_SELECT_IMAGE_REQUEST_CODE:
	        if(resultCode == RESULT_OK){  
	            // The gallery returns a content URI, which is passed on as a string under the
	            // image-path key.
	            Uri selectedImage = imageReturnedIntent.getData();
	            Bundle bundle = new Bundle();
	            String path = selectedImage.toString();
	            bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, path);  
	            launchDetailsActivity(bundle, "PhotoUploadDetails");
	        }
	    break; 
	    case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
	        if(resultCode == RESULT_OK){
	        	Bundle bundle = new Bundle(); 
	        	// Camera apps may return no intent or no data when EXTRA_OUTPUT is set, and the
	        	// field is not restored if the activity is recreated, so the same fixed file URI
	        	// is rebuilt here.
	        	if( outputFileUri == null || imageReturnedIntent == null || 
	        			imageReturnedIntent.getData() == null ){
	        		// Fall back to the file the camera was asked to write to
	        		File file = new File(Environment.getExternalStorageDirectory(), 
		    				"myPicture.jpg"); 
		    		outputFileUri = Uri.fromFile(file);
	        	}
	        	// The image path always comes from outputFileUri, never from the returned intent's
	        	// data.
	        	bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, outputFileUri.toString()); 
	        	bundle.putString("activity_title", "Photo Upload"); 
	        	bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
	            launchDetailsActivity(bundle, "PhotoUploadDetails");
	        }
		    break; 
	        default:
	        break;
	    }
	}
	/**
	 * Supplies one inflated tab button per pager position, titled by position.
	 */
	private class FixedTabsAdapter implements TabsAdapter {

		private Activity mContext;

		public FixedTabsAdapter(Activity ctx) {
			mContext = ctx;
		}

		public View getView(int position) {
			ViewPagerTabButton tab = (ViewPagerTabButton) mContext.getLayoutInflater().inflate(R.layout.tab_fixed, null);
			String title;
			switch( position ) {
				case 0:
					title = "Instructions";
					break;
				case 1:
					title = "Leaderboard";
					break;
				case 2:
					title = "Check-in";
					break;
				case 3:
					title = "Photo Upload";
					break;
				// Any position past the listed cases gets the title "Other".
				default:
					title = "Other";
					break;
			}
			tab.setText(title);
			return tab;
		}
	}

	private FixedTabsView mFixedTabs;
	private TabsAdapter mFixedTabsAdapter;

	/**
	 * Serves the prebuilt fragments from mListOfFragment; FragmentPagerAdapter keeps each fragment
	 * once added, so getItem runs only the first time a position is shown.
	 */
	private class MyAdapter extends FragmentPagerAdapter {
		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mListOfFragment.get(position);
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return mListOfFragment != null ? mListOfFragment.size() : 0;
		}
	}
	@Override
	public void onSubmitPinCode(String pinCode) {
		if( !Globals.isOnline(this) ){
			ActivityUtility.showShortToastMessage(this, getString(R.string.missing_required_internet));
		} else if(TextUtils.isEmpty(pinCode) || TextUtils.isEmpty(pinCode.trim())) {
			ActivityUtility.showShortToastMessage(this, "Please enter a code");

		} else {
			showDialog(DIALOG_PROGRESS_SUBMITTING);
			setLoadingProgressBarVisible(true);
			// The returned handler passes the submit outcome to the listener built below.
			Handler pinCodeHandler = GameSubmitUtility.getHandler(this, getPinCodeSubmitResultListener());
			GameSubmitUtility.submitGamePoint(pinCodeHandler, this, GameModule.GAME_ACTIVITY_ACTION_CODE.checkin.name(), pinCode);
		}
		
	}
	/**
	 * Both outcomes notify observers with the matching PinCodeFragment message, hide the loading
	 * bar and dismiss the progress dialog if it is showing.
	 */
	private GameSubmitUtility.GameSubmitCustomResultListener getPinCodeSubmitResultListener() {
		return new GameSubmitUtility.GameSubmitCustomResultListener() {
			@Override
			public void onGameSubmitSuccess() {
				notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_SUCCESS);
				setLoadingProgressBarVisible(false);
				// Dismissing is skipped when the dialog was never created or is no longer showing.
				if(null != mProgressDialogSubmitting && mProgressDialogSubmitting.isShowing())
				{
					dismissDialog(DIALOG_PROGRESS_SUBMITTING);
				}
			}

			@Override
			public void onGameSubmitFail() {
				notifyObservers(PinCodeFragment.MSG_OBSERVER_GAME_SUBMIT_FAIL);
				setLoadingProgressBarVisible(false);
				if (null != mProgressDialogSubmitting && mProgressDialogSubmitting.isShowing()) {
					dismissDialog(DIALOG_PROGRESS_SUBMITTING);
				}
			}
		};
	}
	@Override
	public void notifyObservers() {
		mObservable.notifyObservers();
	}

	@Override
	public void registerObserver(Object tag, Handler observerHandler) {
		mObservable.registerObserver(tag, observerHandler);
	}

	@Override
	public void unRegisterObserver(Object tag) {
		mObservable.unRegisterObserver(tag);
	}

	@Override
	public void notifyObservers(int msg) {
		mObservable.notifyObservers(msg);
	}
}
