/*
 * Previews a photo passed in the intent, either as a file path or as raw bytes, and sends it to
 * the server once the user confirms. onCreate runs setupActivity to find the views and cap the
 * preview size, then bindContents to decode the bitmap and turn the preview by the image's stored
 * rotation. The bar button leads through an optional disclaimer dialog to a confirm dialog. On
 * Yes, when online, setRotationImage converts the rotation and contributePhoto asks the server for
 * an upload URL. Its callback passes the caption, the bitmap bytes and the rotation to
 * PhotoUploadAsync and closes the activity.
 */
package com.dralatix.conference.gallery.photo.upload;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.GalleryActivity;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.PhotosModule;

import java.util.ArrayList;

@TargetApi(11)
public class PhotoUploadActivity extends QMActivity {

	private static final String TAG = PhotoUploadActivity.class.getSimpleName(); 
	private static final int DIALOG_DISCLAIMER = 986;
	private static final int DIALOG_CONFIRM = 987;
	private static final int DIALOG_SETTING_UP_UPLOAD_CONNECTION = 988;
	private static final int DIALOG_ERROR = 989;

	protected byte[] imageBytes;

	/**
	 * Decoded image shown in the preview and serialised for upload. It stays null when decoding
	 * fails, which brings up the error dialog, and it is recycled in onDestroy.
	 */
	protected Bitmap yourSelectedImage = null;

	protected Button cancelButton;
	
	protected EditText captionView;
	
	protected ImageView imageView;
	
	/**
	 * Values sent as the rotation once setRotationImage has mapped the preview's accumulated angle
	 * onto them.
	 */
	private static String ROTATION_0 = "0";
	private static String ROTATION_1 = "90";
	private static String ROTATION_2 = "180";
	private static String ROTATION_3 = "270";
	
	/**
	 * Total degrees the preview has been turned, kept as a decimal string because rotateImage
	 * parses it back with Integer.parseInt and the upload sends it as text. It returns to "0" on
	 * reaching 360.
	 */
	private String rotation = "0";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_photo);
		setupActivity();
		bindContents();
				
		// The camera drawable set here is replaced by the send drawable in onResume, which always
		// follows onCreate, so the send icon is what the user sees.
		rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton.setBackgroundResource(R.drawable.button_camera);
		
		rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The disclaimer appears only when the component argument showDisclaimer parses as
				// true, with false as the fallback, and the user has not yet agreed to it;
				// otherwise the confirm dialog opens directly.
				boolean showDisclaimer = TextUtility.parseString(qComponent.getArgument("showDisclaimer"), false);
				
				if(showDisclaimer && !User.getUserHadSeenPhotoUploadDisclaimer()){
					showDialog(DIALOG_DISCLAIMER);
				}else{
					showDialog(DIALOG_CONFIRM);
				}
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();
        rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton.setBackgroundResource(R.drawable.button_send);
    }
	
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
		imageView  = (ImageView) findViewById(R.id.imageView);
		cancelButton = (Button) findViewById(R.id.cancelButton);
		captionView = (EditText) findViewById(R.id.captionView);
		
		imageView.setAdjustViewBounds(true);
		// The preview may grow to at most a quarter of the window height and half its width, and
		// adjustViewBounds keeps the image's aspect ratio within those limits.
		imageView.setMaxHeight(ActivityUtility.getWindowHeight(this) / 4);
		imageView.setMaxWidth(ActivityUtility.getWindowWidth(this) / 2);
	}

	/**
	 * Resolves a content URI to the file-system path held in MediaStore's DATA column;
	 * getColumnIndexOrThrow throws IllegalArgumentException if that column is missing from the
	 * result.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		// The cursor is queried directly and closed here; an empty result yields a null path.
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		if (!cursor.moveToFirst()) {
			cursor.close();
			return null;
		}
		String imagePath = cursor.getString(column_index);
		cursor.close();      
		return imagePath;
	}
	
	private void contributePhoto(){
		// The bitmap is serialised now, before the request, so the bytes stay valid after finish()
		// and onDestroy recycle the bitmap.
		final byte[] b = GalleryActivity.serializeBitmap(yourSelectedImage);
		WebServiceCallback cb = new WebServiceCallback() {
			@Override
			public void webServiceCallback(
					ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				
				// Runs once the server returns the contribution URL in bundle key
				// "photoContriUrl". The caption, the bitmap's bytes serialised before the request
				// and the normalised rotation are handed to PhotoUploadAsync, and the activity then closes.
				String comments = captionView.getText().toString();
				PhotoUploadAsync photo = new PhotoUploadAsync(PhotoUploadActivity.this, b, comments, bundle.getString("photoContriUrl"), rotation);
				photo.execute();
	            // The dismissal is posted with runOnUiThread so that it runs on the UI thread,
	            // whichever thread delivers the callback.
	            runOnUiThread(new Runnable(){
	                public void run() {
	                	dismissDialog(DIALOG_SETTING_UP_UPLOAD_CONNECTION);
	                }
	            });
				finish();	            
			}
							
			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				runOnUiThread(new Runnable(){
	                public void run() {
	                	ActivityUtility.showLongToastMessage(PhotoUploadActivity.this, "Unable to upload photo at this moment. Please try again later.");
	                	dismissDialog(DIALOG_SETTING_UP_UPLOAD_CONNECTION);
	                }
	            });							
			}
		};
		WebService ws = new JSONRPCWebService(cb);
		PhotosModule.contributePhoto(ws);
		
		// The progress dialog opens after the request has started, and both callback paths dismiss
		// it by the same id.
		showDialog(DIALOG_SETTING_UP_UPLOAD_CONNECTION);
	}
	
	@Override
	protected void bindContents() {
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		// Without a bundle there is no image, and the error dialog below is shown.
		if(bundle == null){
			ActivityUtility.showDebugMessage(this, "ERROR No bundle in intent");
			bundle = new Bundle();
		}
		int imageRotation = 0;
		
		// A path takes precedence over bytes when both keys are present.
		if(bundle.containsKey(QMBundleKeys.PHOTO_IMAGE_PATH)){
			
			String path = bundle.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
			boolean photoCamera = bundle.getBoolean(QMBundleKeys.PHOTO_CAMERA);
			Uri uri = Uri.parse(path);
			int imageUploadingSamplingRate = 1;
			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = imageUploadingSamplingRate;
				String filemanagerstring = uri.getPath();
				String selectedImagePath;

				// For camera images the MediaStore lookup is skipped and the URI's own path is
				// used. For other images the MediaStore path is preferred, with the URI's path as
				// the fallback when the lookup yields null.
				if(!photoCamera)
					selectedImagePath = getPath(uri);
				else 
					selectedImagePath = null;
				
				String filePath = null;
				if (selectedImagePath != null) {
					filePath = selectedImagePath;
				} else if (filemanagerstring != null) {
					filePath = filemanagerstring;
				}           

				yourSelectedImage = null;
				// decodeFile returns null when the file is missing or cannot be decoded, which
				// leads to the error dialog below.
				yourSelectedImage = BitmapFactory.decodeFile(filePath, options);
				// The rotation reported for the URI is truncated to whole degrees, for example
				// 90.0 becomes 90, and is applied to the preview below.
				float rotation = BitmapDrawableUtility.rotationForImage(this, uri);
				imageRotation = (int) rotation;
			} catch (OutOfMemoryError e) {
				imageUploadingSamplingRate++;
			}
		}else if(bundle.containsKey(QMBundleKeys.PHOTO_IMAGE_BYTES)){
			// Byte input carries no rotation, so the preview stays at 0 degrees.
			byte[]byteArray = bundle.getByteArray(QMBundleKeys.PHOTO_IMAGE_BYTES);
			
			yourSelectedImage = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
		}
		
		if(yourSelectedImage != null){
			int apiLevel = android.os.Build.VERSION.SDK_INT;
	        // setLayerType exists only from API level 11, hence the version check.
	        if (apiLevel >= 11) {
	        	imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	        }
			imageView.setImageBitmap(yourSelectedImage);
			rotateImage(imageRotation);
		}else{
			showDialog(DIALOG_ERROR);
		}
	}
	
	@Override
	protected void styleViews() {
		
	}
	
	/**
	 * Turns the preview by degrees relative to its current angle, using a 100 ms animation about
	 * the view's centre; setFillAfter keeps the end angle once the animation stops. The rotation
	 * string then advances. For example, from "270" by 90 it becomes "360", which is reset to "0".
	 */
	private void rotateImage(int degrees) {
		
		 try {
			    RotateAnimation rotateAnimation = new RotateAnimation(Integer.parseInt(rotation), Integer.parseInt(rotation) + degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			    rotateAnimation.setInterpolator(new LinearInterpolator());
			    rotateAnimation.setDuration(100);
			    rotateAnimation.setFillAfter(true);
			    rotateAnimation.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationEnd(Animation animation) {
						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}

					@Override
					public void onAnimationStart(Animation animation) {
						
					}});
			    rotation =  "" +(Integer.parseInt(rotation) + degrees);
			    // contains also matches values such as "-360", which are reset to "0" as well.
			    if(rotation.contains("360"))
			    	rotation ="0";

		    	
			    imageView.startAnimation(rotateAnimation);
		    } catch(OutOfMemoryError oome) {
		        oome.printStackTrace();
		    }
	}
	
	/**
	 * Builds each managed dialog by id. The activity creates a dialog on the first showDialog for
	 * that id and reuses it after that.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;  
        AlertDialog.Builder builder;
        
        switch(id) {
        case DIALOG_DISCLAIMER:
             builder = ActivityUtility.getAlertDialogBuilder(this);
            builder.setMessage(TextUtility.getTextFromResource(this, R.string.Photo_uploadDisclaimer))
                   .setCancelable(false)
                   .setTitle("Disclaimer")
                   .setPositiveButton("Agree", new DialogInterface.OnClickListener() {
                	   public void onClick(final DialogInterface _dialog, final int id) {
                		   // Once agreement is recorded, later presses of the camera button go
                		   // straight to the confirm dialog.
                		   User.setUserHadSeenPhotoUploadDisclaimer(true);
                		   showDialog(DIALOG_CONFIRM);
                     }
                     
                   })
                   .setNegativeButton("Disagree", new DialogInterface.OnClickListener() {
                   public void onClick(final DialogInterface dialog, final int id) {
                             dialog.cancel();
                   }
               });
            dialog = builder.create();
            break;
        case DIALOG_CONFIRM:
        	builder = ActivityUtility.getAlertDialogBuilder(this);
        	builder.setMessage("Are you sure you want to upload?")
        	.setCancelable(false)
        	.setTitle("Confirm")
        	.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
        		public void onClick(final DialogInterface _dialog, final int id) {	
        			// The rotation is converted and the upload started only when online, with
        			// setRotationImage first because the callback reads rotation. Offline, a toast
        			// is shown and rotation is left untouched.
        			if(Globals.isOnline(PhotoUploadActivity.this)){
	        			setRotationImage();
	        			contributePhoto();	        				  
        			}
        			else{
        				ActivityUtility.showShortToastMessage(PhotoUploadActivity.this, PhotoUploadActivity.this.getResources().getString(R.string.missing_required_internet));
        			}
        		}
        	})
    	   .setNegativeButton("No", new DialogInterface.OnClickListener() {
    		   public void onClick(final DialogInterface dialog, final int id) {
    			   dialog.cancel();
    		   }
    	   });
        	dialog = builder.create();
        	break;
        case DIALOG_SETTING_UP_UPLOAD_CONNECTION:
        	// Show the upload progress dialog
			ProgressDialog progressDialog = ActivityUtility.getProgressDialog(this, true, 
					"Uploading", 
					"Uploading your picture");
			dialog = progressDialog;
			// Close hides the progress dialog only. The request keeps running, and its callback
			// still starts the upload and finishes the activity.
			progressDialog.setButton("Close", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					runOnUiThread(new Runnable(){
		                public void run() {
		                	dismissDialog(DIALOG_SETTING_UP_UPLOAD_CONNECTION);
		                }
		            });					
				}
			});
            break;
        case DIALOG_ERROR:
        	builder = ActivityUtility.getAlertDialogBuilder(this);
        	builder.setMessage("This image could not be found in the device")
        	.setCancelable(false)
        	.setTitle("Error image")
        	.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        		// OK closes the activity, since there is no image to upload.
        		public void onClick(final DialogInterface _dialog, final int id) {
        			finish();
        			_dialog.dismiss();
        		}
        	});
        	dialog = builder.create();
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog; 
	}
	
	/**
	 * Converts the preview's accumulated angle into the value sent with the upload, reversing its
	 * direction. A preview at 90 is sent as 270, one at 270 or -90 as 90, one at 180 or -180 as
	 * 180, and any other value, including 0, as 0. It changes rotation in place and runs just
	 * before contributePhoto.
	 */
	private void setRotationImage(){
		if(rotation.equals("0")){
			rotation = ROTATION_0;
		}else if(rotation.equals("-90") || rotation.equals("270")){
			rotation = ROTATION_1;
		}else if(rotation.equals("-180") || rotation.equals("180")){
			rotation = ROTATION_2;
		}else if(rotation.equals("90") || rotation.equals("-270")){
			rotation = ROTATION_3;
		}else{
			rotation = "0";
		}
	}
	
	 @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Recycling frees the pixel memory. The upload uses bytes taken in contributePhoto, so
	    	// it does not depend on this bitmap.
	    	if (yourSelectedImage != null) {
	    		yourSelectedImage.recycle();
	    	}
	    }	
}
