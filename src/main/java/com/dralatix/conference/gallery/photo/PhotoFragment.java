/*
 * Shows one photo, looked up by the id stored in the fragment's arguments, in a zoomable image
 * view with its caption. newInstance puts the id in the arguments, and onCreate reads it back and
 * looks up the activity's header bar. onCreateView then loads the large image URL if there is one,
 * else the medium one, else shows the unavailable message. Tapping the page asks the host
 * PhotoFragmentActivity to toggle that header bar.
 */
package com.dralatix.conference.gallery.photo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.view.image.sephiroth.ImageViewTouch;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Photo;
import com.dralatix.utility.TextUtility;

/**
 * 
 * This class extends Fragment.  It is a single fragment that is displayed inside a ViewPager inside
 * the PhotoFragmentActivity.
 *
 */
public class PhotoFragment extends Fragment {
	
	//the bundle key used to store the photo id in the arguments
	public static final String BUNDLE_KEY_PHOTO_ID = "photoID";
	
	//the ID of the photo being viewed
	private String mPhotoId;
	
	private ProgressBar qProgressBar;
	private TextView qPhotoUnavailableTextView;
	
	private TextView mCaptionTextView;
	private ImageViewTouch photoImageView;
	private AQuery aq;
	
	private View headerBarLayout;
	
	/**
	 * Passing the id through the arguments Bundle, not a field, lets the framework give it back
	 * when it recreates the fragment.
	 */
	public static PhotoFragment newInstance(String photoId) {
		PhotoFragment frag = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_KEY_PHOTO_ID, photoId);
        frag.setArguments(bundle);
        
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		
        //pull the photo id from the bundle
        mPhotoId = getArguments().getString(BUNDLE_KEY_PHOTO_ID);
        // The header bar is a view of the host activity, not of this fragment's layout, so the
        // activity's content view must already be set.
        headerBarLayout = getActivity().findViewById(R.id.headerBarLayout);
        
        //begin using the AQuery instance
		aq = new AQuery(getActivity());
    }
    
    @Override
  	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	//inflate and return the view for this fragment
    	View v = inflater.inflate(R.layout.gallery_photo, container, false);	
    	// Both branches make the header bar visible; only an existing photo gets its views looked
    	// up, loaded and styled.
    	Photo qPhoto = new Photo(mPhotoId);
    	if(qPhoto.exists()) {
    		TextUtility.setViewVisibility(headerBarLayout, View.VISIBLE);
	    	//obtain references to the UI views
	    	qProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
	    	qPhotoUnavailableTextView = (TextView) v.findViewById(R.id.photoUnavailableTextView);
	    	mCaptionTextView = (TextView) v.findViewById(R.id.photoCaptionTextView);
	    	photoImageView = (ImageViewTouch) v.findViewById(R.id.picture);
	
	    	//set the progress bar to visible and the unavailable message to INVISIBLE
	        qProgressBar.setVisibility(View.VISIBLE);
	    	qPhotoUnavailableTextView.setVisibility(View.INVISIBLE);
	    	
	    	// The large URL wins; the medium URL is read only when the large one is null or empty.
	    	if(!TextUtils.isEmpty(qPhoto.getString("largeImageUrl"))) {
	        	String val = qPhoto.getString("largeImageUrl");
	        	// The size suffix is added only to URLs that name one of the two services and lack
	        	// it, so a URL ending in "/photos/7" that contains "quickstart" becomes
	        	// "/photos/7/large".
	        	if (! val.contains("/large") && (val.contains("dralatix") || val.contains("quickstart")))
	        		val +="/large";
	    		// AQuery loads the image with memory and file caching, no target width, and the
	    		// placeholder drawable as fallback, and drives qProgressBar while loading.
	    		aq.id(photoImageView).progress(qProgressBar).image(val, true, true, 0, R.drawable.image_photo_placeholder);
	    	} else if(!TextUtils.isEmpty(qPhoto.getString("mediumImageUrl"))) {
	    		String val = qPhoto.getString("mediumImageUrl");
	        	if (! val.contains("/medium") && (val.contains("dralatix") || val.contains("quickstart")))
	        		val +="/medium";
	    		aq.id(photoImageView).progress(qProgressBar).image(val, true, true, 0, R.drawable.image_photo_placeholder);
	    	} else {
	    		// With no usable URL, the spinner is hidden and the unavailable text is shown
	    		// instead.
	    		qProgressBar.setVisibility(View.INVISIBLE);
	    		qPhotoUnavailableTextView.setVisibility(View.VISIBLE);
	    	}
	    	
	    	TextUtility.setText(mCaptionTextView, qPhoto.getString("comment"));
	    	
	    	TextUtility.setTextColor(mCaptionTextView, QMDefaultStyleSheet.getPhotoGalleryCaptionColor());
	    	TextUtility.setTextColor(qPhotoUnavailableTextView, QMDefaultStyleSheet.getPhotoGalleryUnavailablePhotoTextColor());
	    	
	    	v.setOnClickListener(getFragmentOnClickListener());
    	} else {
    		// For an id with no stored photo, only the title is cleared; the cast needs
    		// PhotoFragmentActivity as host.
    		TextUtility.setViewVisibility(headerBarLayout, View.VISIBLE);
    		((PhotoFragmentActivity) getActivity()).setActivityTitle("");
    	}
    	// Runs in both branches, after the last read from qPhoto.
    	qPhoto.invalidate();
    	
    	return v;
  	}
    
	/**
	 * Returns the image view's border state; photoImageView is set only when the photo exists.
	 */
	public boolean canScrollRight() {
		return photoImageView.hasReachedRightBorder();
	}
	
	public boolean canScrollLeft() {
		return photoImageView.hasReachedLeftBorder();
	}
	
    
    @Override
  	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * The cast means the host activity must be a PhotoFragmentActivity.
     */
    private View.OnClickListener getFragmentOnClickListener() {
    	return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//call the showHideHeaderBar() method on the parent activity
				((PhotoFragmentActivity) getActivity()).showHideHeaderBar();
			}
		};
    }
}
