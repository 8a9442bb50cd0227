/*
 * Lists photo galleries and drives the photo upload flow. onCreate installs the row click handler,
 * wires the two buttons and sets the row layout. For an upload, a dialog starts either the system
 * image picker or the camera under its own request code. onActivityResult then turns the returned
 * content URI, or the camera's file URI, into a PHOTO_IMAGE_PATH bundle for the upload screen.
 * mOutputFileUri is the only state shared between the dialog and the result handler.
 */
package com.dralatix.conference.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.model.Gallery;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Photo galleries (layout gallery1): one row per published gallery, opening its photos (detail
 * GalleryDetails with the gallery's row id). The gallery button opens all photos, the upload button
 * lets a logged-in user pick a photo or take one, which goes to the upload screen (detail
 * PhotoUploadDetails).
 */
public class GalleryActivity extends QMListActivity {

	private static final String TAG = GalleryActivity.class.getSimpleName();

	/**
	 * The request codes tell the two results apart in onActivityResult. DIALOG_UPLOAD_OPTIONS is a
	 * showDialog id, which is a separate set of ids, so it can share the value 1 with
	 * REQUEST_SELECT_IMAGE.
	 */
	private static final int REQUEST_SELECT_IMAGE = 1;
	private static final int REQUEST_CAPTURE_IMAGE = 2;
	private static final int DIALOG_UPLOAD_OPTIONS = 1;
	/**
	 * The order matters: the dialog handler treats index 0 as the picker and any other index as
	 * the camera.
	 */
	private static final String[] UPLOAD_OPTIONS = new String[] { "Choose from Gallery", "Capture a photo" };

	private Cursor mCursor;
	private Button mGalleryButton;
	private Button mUploadButton;
	private Uri mOutputFileUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery1);

		// The id given to the handler is the gallery's row id from the cursor.
		onListClick = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, "GalleryDetails");
			}
		};

		// setupActivity must run before bindContents, which dereferences the buttons that
		// setupActivity finds.
		setupActivity();
		bindContents();
		setRowContentView(R.layout.gallery_row);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mGalleryButton = (Button) findViewById(R.id.galleryButton);
		mUploadButton = (Button) findViewById(R.id.uploadButton);
	}

	@Override
	protected void bindContents() {
		mGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a gallery id the pager shows every photo.
				launchDetailsActivity(new Bundle(), "GalleryDetails");
			}
		});
		// The upload button is shown only when a PhotoUploadDetails screen is configured to
		// receive the photo.
		TextUtility.setViewVisibility(mUploadButton, hasDetailsComponent("PhotoUploadDetails") ? View.VISIBLE : View.GONE);
		mUploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uploads are made in the user's name.
				if (User.getUserLoggedIn()) {
					showDialog(DIALOG_UPLOAD_OPTIONS);
				} else {
					launchDetailsActivity(null, "LoginDetails");
				}
			}
		});
	}

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindListViewContents(int layout) {
		mCursor = Gallery.getGalleriesList();
		manageCursor(mCursor, "Galleries");
		setListAdapter(new GalleryRowCursorAdapter(this, mCursor, layout), R.drawable.bg_gallery, null,
				getString(R.string.Gallery_emptyText));
		mListView.setOnItemClickListener(onListClick);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other dialog id falls through to the superclass.
		if (id == DIALOG_UPLOAD_OPTIONS) {
			return ActivityUtility.getAlertDialogBuilder(this).setTitle(getString(R.string.Gallery_uploadText))
					.setItems(UPLOAD_OPTIONS, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
								i.setType("image/*");
								startActivityForResult(i, REQUEST_SELECT_IMAGE);
							} else {
								// The camera writes the photo to this file.
								mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "myPicture.jpg"));
								Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// With EXTRA_OUTPUT set, the camera writes the image to that file
								// and may return no data, so the result branch relies on
								// mOutputFileUri rather than on the intent.
								i.putExtra(MediaStore.EXTRA_OUTPUT, mOutputFileUri);
								startActivityForResult(i, REQUEST_CAPTURE_IMAGE);
							}
						}
					}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or capture ends here and launches nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bundle bundle = new Bundle();
		// A pick that returns no URI launches nothing.
		if (requestCode == REQUEST_SELECT_IMAGE && data != null && data.getData() != null) {
			bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, data.getData().toString());
			launchDetailsActivity(bundle, "PhotoUploadDetails");
		} else if (requestCode == REQUEST_CAPTURE_IMAGE) {
			// The uri is lost when this screen was recreated meanwhile; the file name is fixed.
			if (mOutputFileUri == null) {
				mOutputFileUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "myPicture.jpg"));
			}
			bundle.putString(QMBundleKeys.PHOTO_IMAGE_PATH, mOutputFileUri.toString());
			// Marks the path as coming from the camera rather than from the picker.
			bundle.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
			launchDetailsActivity(bundle, "PhotoUploadDetails");
		}
	}

	/**
	 * The bitmap as JPEG bytes, for the upload.
	 */
	public static byte[] serializeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compresses at quality 90 of 100 into an in-memory stream, so the whole JPEG is held in
		// memory.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Gallery row (layout gallery_row): preview image, title and description.
	 */
	private static class GalleryRowCursorAdapter extends QMCursorAdapter {

		/**
		 * One AQuery, built from the adapter's context, loads the previews for all rows.
		 */
		private final AQuery aq;
		/**
		 * These view fields are overwritten on each bind, so they refer to the row bound most
		 * recently.
		 */
		private TextView mTitleTextView;
		private TextView mDescriptionTextView;

		GalleryRowCursorAdapter(Context context, Cursor c, int layout) {
			// The true flag goes to QMCursorAdapter's allowListItemClick parameter, as
			// MapsCursorAdapter names it.
			super(context, c, layout, true);
			aq = new AQuery(context);
		}

		@Override
		protected void bindContents(View view, Context context, Cursor cursor) {
			Gallery gallery = new Gallery(cursor);
			mTitleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
			mDescriptionTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
			ImageView preview = (ImageView) view.findViewById(R.id.galleryPreviewImageView);

			TextUtility.setText(mTitleTextView, gallery.getString("title"));
			TextUtility.setText(mDescriptionTextView, gallery.getString("description"));
			TextUtility.setViewVisibility(mDescriptionTextView,
					TextUtils.isEmpty(gallery.getString("description")) ? View.GONE : View.VISIBLE);

			// Recycled rows first get the placeholder back.
			preview.setImageResource(R.drawable.image_photo_placeholder);
			String imageUrl = gallery.getString("smallImageUrl");
			if (!TextUtils.isEmpty(imageUrl)) {
				// Memory and file caching are both on, a target width of 0 asks for no
				// downscaling, and the placeholder is the fallback if loading fails.
				aq.id(preview).image(imageUrl, true, true, 0, R.drawable.image_photo_placeholder);
			}
		}

		@Override
		protected void styleContents() {
			TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getGalleryTitleColor());
			TextUtility.setTextColor(mDescriptionTextView, QMDefaultStyleSheet.getGalleryDescriptionColor());
		}
	}
}
