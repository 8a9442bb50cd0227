package com.dralatix.conference.gallery;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.utility.TextUtility;

/**
 * Page offering the two sources of a photo to upload (layout photo_upload_fragment): the device's
 * gallery or the camera. The host activity implements PhotoUploadOptionSelectionHandler and does
 * the picking.
 */
public class PhotoUploadSelectionFragment extends QMFragment {

	private static final String TAG = PhotoUploadSelectionFragment.class.getSimpleName();

	/**
	 * Implemented by the host activity.
	 */
	public static interface PhotoUploadOptionSelectionHandler {
		public void onChoosePhotoFromGallery();

		public void onChoosePhotoByCamera();
	}

	private PhotoUploadOptionSelectionHandler mSelectionHandler;
	private TextView mInstructionTextView;
	private Button mGalleryButton;
	private Button mCameraButton;

	public static PhotoUploadSelectionFragment newInstance(Context context, Bundle bundle) {
		PhotoUploadSelectionFragment f = new PhotoUploadSelectionFragment();
		f.mContext = context;
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mSelectionHandler = (PhotoUploadOptionSelectionHandler) activity;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.photo_upload_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mInstructionTextView = (TextView) mView.findViewById(R.id.photoUploadInstruction);
		mGalleryButton = (Button) mView.findViewById(R.id.photoUploadGallery);
		mCameraButton = (Button) mView.findViewById(R.id.photoUploadCamera);
		styleViews();
		bindContents();
		return mView;
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		TextUtility.setText(mInstructionTextView, getString(R.string.Gallery_uploadText));
		TextUtility.setText(mGalleryButton, "Choose from Gallery");
		TextUtility.setText(mCameraButton, "Capture a photo");
		mGalleryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectionHandler.onChoosePhotoFromGallery();
			}
		});
		mCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectionHandler.onChoosePhotoByCamera();
			}
		});
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mInstructionTextView);
	}
}
