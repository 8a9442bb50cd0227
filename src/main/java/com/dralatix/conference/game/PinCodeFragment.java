/*
 * Check-in form page with a header, a PIN field and submit and cancel buttons. The host activity
 * must implement ObservableSubject and PinCodeActionListener. onAttach casts the host to both, and
 * onCreate registers a Handler under the bundle's tag so the host can report the submit result
 * back. Submitting hands the PIN to the listener and disables the controls. The next observer
 * message re-enables them.
 */
package com.dralatix.conference.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class PinCodeFragment extends QMFragment {

	/**
	 * Message codes the host sends through notifyObservers(int); the observer handler reads them
	 * from msg.what.
	 */
	public static final int MSG_OBSERVER_GAME_SUBMIT_SUCCESS = 3;
	public static final int MSG_OBSERVER_GAME_SUBMIT_FAIL = 4;
	private Button 		submitButton;
	private Button 		cancelButton;
	private PinCodeActionListener mPinCodeActionListener;
	private WebView 	noteWebView;
	private TextView	headerTextView;
	private EditText 	inputEditText;
	private ObservableSubject mObserverable;
	/**
	 * Key under which this fragment's handler is registered with the host.
	 */
	private String tag;
	@Override
	public void onAttach(Activity ctx) {
		super.onAttach(ctx);
		try {
			mObserverable = (ObservableSubject) ctx;
			mPinCodeActionListener = (PinCodeActionListener) ctx;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static PinCodeFragment newInstance(Context context, Bundle bundle) {
		PinCodeFragment f = new PinCodeFragment();
        f.mContext = context;
        f.setArguments(bundle);
        return f;
	}

	@Override 
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState); 
		mLayout = R.layout.game_check_in; 
		tag = getArguments().getString(QMBundleKeys.FRAGMENT_NAME_TAG);
		// A missing or empty tag falls back to "else".
		if(TextUtils.isEmpty(tag)){
			tag = "else";
		}
		// Relies on onAttach having already run and set mObserverable from the host activity.
		mObserverable.registerObserver(tag, getFragmentObserverHandler());
	}

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		mView = super.onCreateView(inflater, container, savedInstanceState); 
		// Hides the header bar that comes with the inherited layout.
		mView.findViewById(R.id.headerBarLayout).setVisibility(View.GONE);
		submitButton = (Button) mView.findViewById(R.id.checkInButton);
		cancelButton = (Button) mView.findViewById(R.id.checkInCancelButton);
		noteWebView = (WebView) mView.findViewById(R.id.checkInNoteText);
		headerTextView = (TextView) mView.findViewById(R.id.checkInHeadingText);
		inputEditText = (EditText) mView.findViewById(R.id.checkInEditText);
		styleViews();
		bindContents();
		return mView;
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(headerTextView, QMDefaultStyleSheet.getDefaultTextSize() + 1, QMDefaultStyleSheet.getPrimaryColor(), Typeface.NORMAL);
		// Colour 0 is fully transparent, so the page background shows through the web view.
		noteWebView.setBackgroundColor(0);
	}
	@Override 
	protected void bindContents() { 
		TextUtility.setText(submitButton, "Submit");
		TextUtility.setText(cancelButton, "Cancel");
		TextUtility.setText(headerTextView, getString(R.string.Game_pinCodeHeaderText));
		inputEditText.setHint(getString(R.string.Game_pinCodeHint));
		submitButton.setOnClickListener(getSubmitButtonListener());
		// Cancel only clears the typed text; nothing is submitted.
		cancelButton.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						inputEditText.setText("");
					}
				}
		);
		String body = "Enter the PIN code for the event to collect more points.";
		if (!TextUtils.isEmpty(body)) {
			TextUtility.setTextInWebView(noteWebView, body, Globals.STYLE.PRIMARY_RGB_COLOR, true);
		}
		// The note is loaded into the web view, but the view is then hidden and takes no layout
		// space.
		noteWebView.setVisibility(View.GONE);
	}
	
	private View.OnClickListener getSubmitButtonListener() {
		return new Button.OnClickListener() {
			public void onClick(View v) {
				submitClick();
			}
		};
	}
	
	private void submitClick() {
		// Only an empty field is rejected here; a whitespace-only code still goes to the host,
		// which trims and rejects it.
		if(TextUtils.isEmpty(inputEditText.getText().toString())){
			ActivityUtility.showShortToastMessage(mContext, "Please enter a PIN.");
		}else {
			submitCheckIn(inputEditText.getText().toString());
			// Hides the soft keyboard once a code has been sent.
			InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
			inputEditText.setText("");
		}
	}
	
	private void submitCheckIn(String checkInCode) {
		if( !Globals.isOnline(mContext) ) {
			ActivityUtility.showLongToastMessage(mContext, getString(R.string.missing_required_internet));
		} else {
			submitGamePoints(checkInCode);
		}
	}

	/**
	 * The controls stay disabled until the observer handler receives a message from the host.
	 */
	private void submitGamePoints(String pinCode) {
		mPinCodeActionListener.onSubmitPinCode(pinCode);
		inputEditText.setEnabled(false);
		submitButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	private Handler getFragmentObserverHandler() {
		// Created in onCreate on the main thread, so observer messages are handled on the UI
		// thread.
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only a success message clears the field.
				case MSG_OBSERVER_GAME_SUBMIT_SUCCESS:
					inputEditText.setText("");
					break;
				default:
					super.handleMessage(msg);
					break;
				}
				// Any message, success, fail or other, re-enables the input and both buttons.
				inputEditText.setEnabled(true);
				submitButton.setEnabled(true);
				cancelButton.setEnabled(true);
			}
		};
	}
	/**
	 * Implemented by the host activity, which receives each submitted PIN.
	 */
	public static interface PinCodeActionListener {
		public void onSubmitPinCode(String pinCode);
	}
}
