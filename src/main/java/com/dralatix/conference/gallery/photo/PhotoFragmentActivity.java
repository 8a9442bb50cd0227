package com.dralatix.conference.gallery.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.gallery.GalleryPagerParentActivity;
import com.dralatix.conference.gallery.photo.adapter.PhotoFragmentAdapter;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.quickstart.model.Photo;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * 
 * This class extends GalleryPagerParentActivity.  It presents the user with a ViewPager populated with PhotoFragment
 * objects.  The ViewPager handles paging through the photographs.  The activity also contains a possibly
 * visible headerBarLayout that contains the activity title and the button to move to the 
 * ThumbnailsActivity.
 *
 */
public class PhotoFragmentActivity extends GalleryPagerParentActivity {

	//log string
	private static String TAG = PhotoFragmentActivity.class.getSimpleName();
	
	//what we will use to page between fragments
	private PhotoFragmentAdapter mAdapter;
    private ViewPager mPager;
    
    //number of fragments
    private static int NUM_ITEMS = 0;
    
    private View headerBarLayout;
    
    private Gallery mGallery;
    private Cursor mCursor;
    
  	protected ArrayList<Photo> mPhotos;
  	private boolean mShowAll = false;
  	
  	protected View mEmptyDetailsView;
    
    private AQuery aq;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pager_fragment);
		
		if (!Globals.isOnline(this)) {
			// This is only a warning; the pager is still built so cached or previously loaded
			// images can show.
			ActivityUtility.showLongToastMessage(this,getResources().getString(R.string.missing_required_internet_prefix) +" load the new images");
		}
			
		setupActivity();
		styleViews();
		bindContents();	
		rightMiddleBarButton.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		rightMiddleBarButton.setVisibility(View.GONE);
	}
	
	//basic setting up items for the Activity
	@Override
	public void setupActivity() {
		
		super.setupActivity();
		
		//grab the bundle from the intent extras
		Bundle bundle = getIntent().getExtras();
		
		//if the bundle isn't null
		if(bundle != null && bundle.containsKey("ID")) {
		
			//get the long value stored at the ID key
			long _id = bundle.getLong("ID");
			
			//by passing in _id to a new Gallery, we retrieve that Gallery from the database
			mGallery = new Gallery(_id);
		}  else {
			//we're showing ALL the photos
			mShowAll = true;
		}
		
		//begin using AQuery
		aq = new AQuery(this);
		
		//grab the headerBarLayout view so that we can show and hide it
		headerBarLayout = findViewById(R.id.headerBarLayout);
		
		//get the ViewPager from the layout file
        mPager = (ViewPager)findViewById(R.id.pager);
        
        mEmptyDetailsView = (View) findViewById(R.id.emptyDetailsView);
        // The layout may lack the empty view, so it is styled only when present.
        if (mEmptyDetailsView != null) {
	    	ImageView iconImageView = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView titleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
			TextView subtitleTextView = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);
	
			iconImageView.setImageResource(R.drawable.bg_gallery);
			TextUtility.setTextStylePrimary(titleTextView);
			TextUtility.setTextStylePrimary(subtitleTextView);
			TextUtility.setText(titleTextView, "");
			TextUtility.setText(subtitleTextView, "This Gallery is Empty.");
		}
	}
	
	//we override the method that the parent activity calls to bind
    //the photos to the views
	@Override
	protected void bindContents() {
		
		if(mShowAll) {
			
			mCursor = Photo.getAllPhoto();
			
		} else {
			//query the photos belonging to this Gallery
			mCursor = Photo.getPhotosByGalleryId(mGallery.getString("galleryId"));
		}
		
		// mPhotos keeps the cursor's order, and pager positions index into it.
		mPhotos = Photo.getPhotos(mCursor);
		
		//delegate the job of creating the PhotoFragment objects to the adapter
    	if (mPhotos.size() > 0){
    		// NUM_ITEMS must be set before the adapter is built and before any setActivityTitle
    		// call, because the title reads it.
    		NUM_ITEMS = mPhotos.size();
    	} else {
    		NUM_ITEMS = 0;
    	}
        
        mAdapter = new PhotoFragmentAdapter(getSupportFragmentManager(), NUM_ITEMS, mPhotos);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int position) {}
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
				// onPageScrolled fires repeatedly while dragging and reports the leftmost visible
				// page, so the title follows position + 1. For example, position 2 of 10 gives "3
				// of 10".
				setActivityTitle("" + (position + 1));
				
			}
			public void onPageSelected(int state) {
		    	// The selected page index is used directly on mPhotos, which matches the adapter's
		    	// order.
		    	QuickAnalytics.getInstance().reportEvent("GalleryDetailsView", mPhotos.get(state).getString("galleryId"), mPhotos.get(state).getObjectId());
			}
		});
        // With no photos, the thumbnails button and pager are hidden and the empty view is shown.
        // This branch uses mEmptyDetailsView without a null check.
        if(mPhotos.size() == 0){
        	centerMiddleBarButton.setVisibility(View.GONE);
        	mPager.setVisibility(View.GONE);
        	mEmptyDetailsView.setVisibility(View.VISIBLE);
        	setActivityTitle("Gallery");
        } else {
        	centerMiddleBarButton.setVisibility(View.VISIBLE);
        	mPager.setVisibility(View.VISIBLE);
        	mEmptyDetailsView.setVisibility(View.GONE);
        	
        	setActivityTitle("1");
        }
	}

	@Override
	public void refresh() {	
	}
	@Override
	protected void setActivityTitle(String _title){
    	// When the count is zero the argument is ignored and the title is always "Gallery".
    	if ((NUM_ITEMS == 0)) {
    		super.setTitle("Gallery");
    	}else {
    		super.setTitle(_title + " of " + NUM_ITEMS);
    	}
	}

	//no extra styling is needed for this activity
    @Override
  	protected void styleViews() {
    	
    	
  	}
    
    //hide and show the headerBarLayout view
    protected void showHideHeaderBar() {
    	
		// The default branch covers GONE and fades the bar in, the same as INVISIBLE.
		switch (headerBarLayout.getVisibility()) {
		case View.VISIBLE:
			headerBarLayout.setAnimation(BitmapDrawableUtility.getFadeOutAnimation(headerBarLayout, 0));
			break;
		case View.INVISIBLE:
			headerBarLayout.setAnimation(BitmapDrawableUtility.getFadeInAnimation(headerBarLayout));
			break;
		default:
			headerBarLayout.setAnimation(BitmapDrawableUtility.getFadeInAnimation(headerBarLayout));
			break;
		}

    }
    
    //after we kick off the new Activity from the center button, we catch that activity's result here and
    // take the relevant actions
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent); 

    	if (resultCode == RESULT_OK) {
	        switch(requestCode) {
	        // 131 must match the request code passed to launchDetailsActivityForResult in
	        // onCenterMiddleBarButtonClick.
	        case 131:
	        	
	        	//obtain the bundle from the extras of the Intent
	        	long _id = imageReturnedIntent.getExtras().getLong("ID");
	        	
	        	//call the method to move the ViewPager to the Photo we selected
	        	moveToPhoto(_id);
	        	break;
	        }
    	}
    }
    
    //launch the thumbnails activity
    @Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
		
		//obtain a reference to the bundle to hold the values we wish to pass to the Activity
		Bundle bundle = new Bundle();
		
		//if we're not in the "show all" scenario
		if(mGallery != null){
			
			//place the ID of the Gallery in the bundle
			bundle.putLong("ID", mGallery.getId());
			
		}
		
		// With no gallery, the bundle is empty and the thumbnails screen shows all photos.
		launchDetailsActivityForResult(c, bundle, "ThumbnailsDetails", 131);
		
		reportAnalytics("GalleryDetailsView", mGallery != null ? mGallery.getString("galleryId") : "", "ALL");
		
	}
    
    //when we launch the Thumbnails activity from this activity, we obtain the result
    // this method then handles moving the ViewPager to that photo
    protected void moveToPhoto(long _id) {
    	
    	//loop through the Photos
    	for(int i = 0; i < mPhotos.size(); i++){
    		
    		Photo photo = mPhotos.get(i);
    		
    		//if we have a match
    		if(photo.getInt("_id") == _id){
    			
    			//move to the position in the list that we received as an input param
    			moveToPosition(i);
    			
    			reportAnalytics("GalleryDetailsView", mGallery != null ? mGallery.getObjectId() : "", photo.getObjectId());
    			
    			//we found our match, so break out of the loop
    			break;
    		}
    	}
    }
    
    @Override
    protected String[] getAnalyticsParams(){
    	String photoId = "";
    	if(mPhotos.size() > 0){
    		Photo photo = mPhotos.get(0);
    		photoId = photo.getObjectId();
    	}
        // Without a gallery (all photos) the gallery id is empty.
        String[] params = {
        		mGallery != null ? mGallery.getObjectId() : "", photoId, 
        };
        return params;
    }
    
    //helper method that moves the ViewPager to a given position in the Gallery
    public void moveToPosition(final int position) {
    	
    	//here we use a Handler to ensure that the ViewPager has actually rendered before we offer instructions
    	// to the GUI
    	Runnable r = new Runnable() {
			public void run() {
				
				//set the ViewPager's current item to the position that was passed in
				mPager.setCurrentItem(position);
			}
		};
		
		// Posting defers setCurrentItem until after the pending layout pass on the main thread.
		Handler h = new Handler();
		h.post(r);
    }
}
