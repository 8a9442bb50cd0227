package com.dralatix.conference.gallery.photo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.AQuery;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.quickstart.model.Photo;

/**
 *  
 * This class extends QMActivity.  It displays all the photos in a GridView.
 *
 */
public class ThumbnailsActivity extends QMActivity {
	
	//a reference to the Gallery we're viewing
	private Gallery mGallery;
	
	//where we obtain the Photos we're displaying
	private Cursor mCursor;
	
	//displays all the photos in a grid layout
	private GridView mGridView;
	
	//AQuery needed to obtain the thumbnails
	private AQuery aq;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//create the AQuery instance
		aq = new AQuery(this);
		setContentView(R.layout.photo_thumbnail);
		setupActivity();
		
		//find the GridView
		mGridView = (GridView) findViewById(R.id.myGrid);
	}

	@Override
	public void onStart() {
		super.onStart();
		
	    
		// Binding in onStart re-queries the cursor each time the screen becomes visible.
		bindContents();
	}

	//overriding the method that the parent class calls to setup
	@Override
	protected void setupActivity() {
		super.setupActivity();
		
		//obtain the bundle from the Intent extras
		Bundle bundle = getIntent().getExtras();
		
		//if we have a valid bundle
		if(bundle != null && bundle.containsKey("ID")) {
		
			//extract the long value from the bundle
			long _id = bundle.getLong("ID");
			
			//by passing in _id to a new Gallery, we retrieve that Gallery from the database
			mGallery = new Gallery(_id);
		}
	}
	
	//overriding the method that the parent class calls to populate the UI elements
	@Override
	protected void bindContents() {
		
		//keep the previous cursor so it can be closed once the new adapter is set
		Cursor oldCursor = mCursor;
		
		//if the Gallery is null, we display all the photos
		if(mGallery == null)
			mCursor = Photo.getAllPhoto();
		
		//else, we display the Gallery's photos
		else 
			mCursor = Photo.getPhotosByGalleryId(mGallery.getString("galleryId"));
		
		// The adapter takes the cursor directly, so grid order is cursor order.
		mGridView.setAdapter(new ImageAdapter(this, mCursor));
		
		if (oldCursor != null)
			oldCursor.close();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mCursor != null)
			mCursor.close();
	}
	
	//on BACK, finish with a cancelled result
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only BACK is consumed; every other key returns false.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			
			//we don't need to pass back any data because the user pressed back 
			setResult(RESULT_CANCELED, intent);
			finish();
			result = true;
		}
		
		return result;
	}
	
	//overriding the method that the parent class calls to style the GUI
	@Override
	protected void styleViews() {}

	//inner class that populates the GridView
	public class ImageAdapter extends CursorAdapter {

		private Context mContext;


		public ImageAdapter(Context c, Cursor cursor) {

			//calls to the 2-param constructor of the super class
			super(c, cursor);
			mContext = c;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			//here we find the ImageView
			ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);
			Photo photo = new Photo(cursor);
			// bindView tags a long while newView tags a String. onClick parses
			// getTag().toString(), so both forms yield the same id.
			view.setTag(photo.getLong("_id"));
			setImage(imageView, photo);
			
		}

		@SuppressWarnings("deprecation")
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			
			//create a Photo using the Cursor that was passed in as an input param
			Photo photo = new Photo(cursor);

			View v = LayoutInflater.from(context).inflate(R.layout.gallery_thumbnail,
					null);

			//if we're on MDPI (low res) or higher
			if (getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {

				v.setLayoutParams(new AbsListView.LayoutParams(
						80,
						80));
			} else {
				
				v.setLayoutParams(new AbsListView.LayoutParams(
						100,
						100));
			}

			v.setPadding(5, 5, 5, 5);
			v.setClickable(true);
			v.setOnClickListener(onClick);

			ImageView imageView = (ImageView) v.findViewById(R.id.thumbnail);
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			//tag the view with the photo's _id
			v.setTag(photo.getString("_id"));
			
			setImage(imageView, photo);

			return v;
		}
		
		private View.OnClickListener onClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				//return the selected photo's _id to PhotoFragmentActivity
				long _id = Long.valueOf(v.getTag().toString());
				
				Bundle bundle = new Bundle();
				bundle.putLong("ID", _id);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				// The id is returned under "ID", the key PhotoFragmentActivity reads in
				// onActivityResult.
				setResult(RESULT_OK, intent);
				finish();
			}
		};
		
		// loads the smallest available image
		private void setImage(ImageView imageView, Photo photo){


			// The smallest image is tried first, falling back to medium, then large. If all three
			// are empty, the url passed on is empty too.
			String url = photo.getString("smallImageUrl");
			
			// fallback checks to see if medium & large images
			// exist if a small image does not
			if (TextUtils.isEmpty(url)) {
				
				url = photo.getString("mediumImageUrl");
			}
			
			if (TextUtils.isEmpty(url)) {
				
				url = photo.getString("largeImageUrl");
			}

			//load the thumbnail into the photo
			aq.id(imageView).image(url, true,true, 0, R.drawable.image_photo_placeholder);


		}
	}
}
