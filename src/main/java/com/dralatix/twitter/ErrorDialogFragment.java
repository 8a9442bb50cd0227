/*
 * Dialog showing a title, a message, an OK button and an optional Cancel button, reporting clicks
 * to an OnButtonClickListener. newInstance packs the title, the message and the cancel flag into
 * the arguments bundle. onCreate reads them back, letting non-null saved state override them, and
 * onCreateView builds the view from those fields. Each visible button dismisses the dialog before
 * notifying the listener, which is held only in a field and never in a bundle.
 */
package com.dralatix.twitter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.utility.TextUtility;

public class ErrorDialogFragment extends QMDialogFragment {
	
	/**
	 * Bundle keys shared by the arguments and the saved state, so onCreate can read either source
	 * under the same names.
	 */
	private static final String DIALOG_TITLE = "DialogTitle";
	private static final String DIALOG_MEESSAGE = "DialogMessage";
	private static final String DIALOG_ENABLE_CANCEL = "DialogEnableCancel";

	public static final String FRAGMENT_IDENTIFIER = "snapErrorDialogFrag";

	private static final String TAG = "SnapLockedDialogFragment";
	
	private ProgressDialog dialog;
	
	private String title = "";
	private String message = "";

	/**
	 * Not saved anywhere; if the system recreates the fragment through the no-arg constructor, it
	 * stays null until setCallbackListener is called, and clicks then only dismiss.
	 */
	private OnButtonClickListener mCallback;

	
	private boolean mEnableCancelButton = false;
	private Button mOkButton, mCancelButton;
	private TextView mDescriptionView = null;



	public ErrorDialogFragment() {
		
	}
	
	public ErrorDialogFragment(OnButtonClickListener callback) {
		this.mCallback = callback;
	}
	
	/**
	 * With enableCancel false the Cancel button is hidden, and OK is the only button that closes
	 * the dialog.
	 */
	public static ErrorDialogFragment newInstance(String title, String message, OnButtonClickListener callback,
			boolean enableCancel) {
		ErrorDialogFragment f = new ErrorDialogFragment(callback);
		Bundle mBundle = new Bundle();
		mBundle.putString(DIALOG_TITLE, title);
		mBundle.putString(DIALOG_MEESSAGE, message);
		mBundle.putBoolean(DIALOG_ENABLE_CANCEL, enableCancel);
		f.setArguments(mBundle);
		return f;
	}

	public static ErrorDialogFragment newInstance(String title, String message) {
		return newInstance(title, message, null, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Copies the arguments first, then writes the live cancel flag, so that flag wins over the
		// copied argument value.
		if ((this.getArguments() != null) && (this.getArguments().size() > 0)) {
			outState.putAll(this.getArguments());
		}
		
		outState.putBoolean(DIALOG_ENABLE_CANCEL, mEnableCancelButton);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() is read without a null check, so the fragment must be created through
		// newInstance or have arguments set before onCreate.
		title = getArguments().getString(DIALOG_TITLE);
		message = getArguments().getString(DIALOG_MEESSAGE);
		mEnableCancelButton = getArguments().getBoolean(DIALOG_ENABLE_CANCEL);
		if(savedInstanceState != null ) {
			if(savedInstanceState.getString(DIALOG_TITLE) != null) {
				title = savedInstanceState.getString(DIALOG_TITLE);
			}
			if(savedInstanceState.getString(DIALOG_MEESSAGE) != null ) {
				message = savedInstanceState.getString(DIALOG_MEESSAGE);
			}
			
			// The saved flag is applied unconditionally, since onSaveInstanceState always writes
			// it.
			mEnableCancelButton = savedInstanceState.getBoolean(DIALOG_ENABLE_CANCEL);
		}
	}
	
	public void setCallbackListener(OnButtonClickListener listener) {
		this.mCallback = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The window title bar is removed before inflating, because window features must be
		// requested before content is added; the title is then placed in the layout through
		// setTitle(v, title).
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View v = inflater.inflate(R.layout.snap_invalide_event_dialog_fragment,
				container, false);
		
		setTitle(v, title);
		
		mOkButton = (Button) v.findViewById(R.id.okButton);
		mCancelButton = (Button) v.findViewById(R.id.cancelButton);
		mDescriptionView = (TextView) v.findViewById(R.id.descriptionTextView);
		
		// Below API 14 the description text is white, and from API 14 on it is black; for example
		// API 10 gets white.
		if(Build.VERSION.SDK_INT < 14) {
			mDescriptionView.setTextColor(Color.WHITE);
		} else {
			TextUtility.setTextColor(mDescriptionView, Color.BLACK);
		}
		TextUtility.setText(mDescriptionView, message);

		mOkButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback means the listener runs while the dialog is
				// already closing.
				dismiss();
				notifyPositiveButtonClick();
			}
		});

		if(mEnableCancelButton) {
			mCancelButton.setVisibility(View.VISIBLE);
			mCancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					notifyNegativeButtonClick();
				}
			});
		} else {
			mCancelButton.setVisibility(View.GONE);
		}
		
				
		return v;
	}
	
	private void notifyPositiveButtonClick() {
		if (mCallback != null) {
			mCallback.onOkButtonClick();
		}
	}

	private void notifyNegativeButtonClick() {
		if (mCallback != null) {
			mCallback.onCancelButtonClick();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public interface OnButtonClickListener {
		public void onOkButtonClick();
		public void onCancelButtonClick();
	}

}
