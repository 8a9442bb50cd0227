/*
 * Lets the user type a text post and send it to the server through SpeakOutsModule, with a
 * progress dialog shown while the request runs. Both the top-bar button and the layout's own send
 * button call submitPost, which refuses empty text. The web-service callback switches to the UI
 * thread, dismisses the dialog, shows a toast and closes the screen on both success and failure.
 * The heading views are styled in styleViews but then hidden by bindContents.
 */
package com.dralatix.conference.speakout;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SpeakOutsModule;

import java.util.ArrayList;

public class SpeakOutPostActivity extends QMActivity {
	private EditText mContentEditText;
	private Button mSendButton;
	private TextView mSocialHeadingPrefixLabel;
	private TextView mSocialHeadingCharachtersLeftTextView;
	private TextView mSocialHeadingContentTopicTextView;
	private View socialHeadingLayout;
	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog; it only has to differ from
	 * the other dialog ids this activity uses.
	 */
	private static final int DIALOG_SUBMIT_POST_PROGRESS = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated before setupActivity, because findViewById returns null for
		// views that are not yet in the content view.
		setContentView(R.layout.social_status_post);
		setupActivity();
		styleViews();
		bindContents();

		// rightMiddleBarButton comes from QMActivity; here it becomes the visible send control.
		rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton
				.setBackgroundResource(R.drawable.button_send);
		rightMiddleBarButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submitPost();

					}
				});
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mContentEditText = (EditText) findViewById(R.id.content);
		socialHeadingLayout = findViewById(R.id.socialStatusPostHeadingLayout);
		mSocialHeadingPrefixLabel = (TextView) findViewById(R.id.prefixLabel);
		mSocialHeadingCharachtersLeftTextView = (TextView) findViewById(R.id.charactersLeftTextView);
		mSocialHeadingContentTopicTextView = (TextView) findViewById(R.id.contentTopic);

		mSendButton = (Button) findViewById(R.id.send);
		// The in-layout send button stays wired to submitPost but is hidden, so the bar button is
		// the trigger the user sees.
		mSendButton.setVisibility(View.GONE);
		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submitPost();

			}
		});
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mSocialHeadingPrefixLabel,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), 0);
		TextUtility.setTextStyle(mSocialHeadingCharachtersLeftTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), 0);
		TextUtility.setTextStyle(mSocialHeadingContentTopicTextView,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getSecondaryColor(), 0);
		TextUtility.setTextStyle(mContentEditText,
				QMDefaultStyleSheet.getDefaultTextSize(),
				QMDefaultStyleSheet.getPrimaryColor(), 0);
	}

	@Override
	protected void bindContents() {
		// Hiding the whole heading layout keeps its three labels off screen, even though
		// styleViews formats them.
		socialHeadingLayout.setVisibility(View.GONE);
	}

	private void submitPost() {
		String content = mContentEditText.getText().toString();

		// getText().toString() never yields null here, so this only catches "" and whitespace-only
		// text such as "  " passes through and is sent.
		if (TextUtils.isEmpty(content)) {
			ActivityUtility
					.showShortToastMessage(
							SpeakOutPostActivity.this,
							"Please enter text before submitting the post.");
		} else {
			WebServiceCallback wsCallback = new WebServiceCallback() {
				@Override
				public void webServiceCallback(
						ArrayList<? extends ActiveRecord> records, Bundle meta) {

					// Both callback paths post their work with runOnUiThread, since dialogs,
					// toasts and finish must run on the UI thread and the callback thread is not
					// guaranteed to be it.
					SpeakOutPostActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							dismissDialog(DIALOG_SUBMIT_POST_PROGRESS);
							ActivityUtility.showShortToastMessage(
									SpeakOutPostActivity.this,
									"Post Submitted");
							finish();
						}
					});
				}

				@Override
				public void webServiceFail(String message, Bundle meta) {
					SpeakOutPostActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							ActivityUtility
									.showShortToastMessage(
											SpeakOutPostActivity.this,
											"We couldn't save your post at this moment. Please try again later.");
							// Like success, failure closes the progress dialog before the screen;
							// the typed text is lost.
							dismissDialog(DIALOG_SUBMIT_POST_PROGRESS);
							finish();
						}
					});
				}
			};

			// The typed content is sent with two empty strings for the module's other two
			// arguments; the progress dialog is shown right after the request is started.
			SpeakOutsModule.submitSpeakOut(new JSONRPCWebService(wsCallback),
					content, "", "");
			showDialog(DIALOG_SUBMIT_POST_PROGRESS);
		}
	}

	/**
	 * showDialog calls this only the first time an id is used; later calls with the same id reuse
	 * the cached dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_SUBMIT_POST_PROGRESS:
			// The progress dialog has an empty title and only the "Submitting post..." message.
			dialog = ActivityUtility.getProgressDialog(this, true, "",
					"Submitting post...");
			break;

		default:
			// Unknown ids are left to the superclass to build.
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

}
