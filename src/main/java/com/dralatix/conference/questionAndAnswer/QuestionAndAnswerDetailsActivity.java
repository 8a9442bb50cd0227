/*
 * Collects a free-text question for an optional event and posts it through the surveys web module,
 * with a progress bar showing while the request runs. The event comes from the "ID" extra; without
 * it, both the submitted object id and the analytics argument are empty strings. sendQuestion
 * disables and greys the field and saves its original background in backgroundColor, so either
 * callback can restore it. Both callbacks move their view changes onto the UI thread and close the
 * screen. Input that is blank or only whitespace opens a dialog instead of being sent.
 */
package com.dralatix.conference.questionAndAnswer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Event;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SurveysModule;

import java.util.ArrayList;

public class QuestionAndAnswerDetailsActivity extends QMActivity {
	
	private static final String TAG = QuestionAndAnswerDetailsActivity.class.getSimpleName();
	
	/**
	 * Dialog id shared by showDialog in sendQuestion and onCreateDialog.
	 */
	private static final int DIALOG_INVALID_COMMENT = 23;

	private EditText questionAndAnswerEditText;
	/**
	 * Holds the field's own background while it is greyed out; stays null until the first send.
	 */
	private Drawable backgroundColor = null;
	private Context mContext;
	private Event mEvent = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.question_and_answer_details);
		mContext = this;

		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("ID")) {
			long _id = bundle.getLong("ID");
				mEvent = new Event(_id);
		}
		setupActivity();
		styleViews();
		bindContents();
		// The send button is shown and wired only after setup, once the bar views exist.
		rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton.setBackgroundResource(R.drawable.button_send);
		rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendQuestion();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied again on every resume, so the send icon is visible whenever the screen returns
		// to the front.
		rightMiddleBarButton.setVisibility(View.VISIBLE);
		rightMiddleBarButton.setBackgroundResource(R.drawable.button_send);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		questionAndAnswerEditText = (EditText) findViewById(R.id.questionAndAnswerEditText);
		// Hidden until a send starts.
		loadingProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(questionAndAnswerEditText, Color.BLACK);
		questionAndAnswerEditText.setHint("Please submit a question.");
	}

	private void sendQuestion() {
		String comment = questionAndAnswerEditText.getText().toString();
		final Activity mContext = (Activity) this.mContext;
		// For example, "   " trims to an empty string and goes to the dialog branch.
		if (!(TextUtils.isEmpty(comment) || TextUtils.isEmpty(comment.trim()))) {
			WebServiceCallback cb = new WebServiceCallback() {
				public void webServiceCallback(final ArrayList<? extends ActiveRecord> lists, final Bundle bundle) {
					runOnUiThread(new Runnable() {
						public void run() {
							questionAndAnswerEditText.setEnabled(true);
							questionAndAnswerEditText.setBackgroundDrawable(backgroundColor);
							loadingProgressBar.setVisibility(View.GONE);
							questionAndAnswerEditText.setText("");
							// The screen closes before the toast, which still shows through the
							// captured activity context.
							finish();
							ActivityUtility.showLongToastMessage(mContext, "Question sent");
							String analyticArgument = "";
							if(mEvent != null){
								analyticArgument = mEvent.getObjectId();
							}
							// Reports the event's object id, or "" when no event was given.
							reportAnalytics("SessionQASent", analyticArgument);
						}
					});
				}

				public void webServiceFail(final String message, final Bundle bundle) {
					runOnUiThread(new Runnable() {
						public void run() {
							questionAndAnswerEditText.setEnabled(true);
							questionAndAnswerEditText.setBackgroundDrawable(backgroundColor);
							loadingProgressBar.setVisibility(View.GONE);
							// On failure the screen also closes after the message.
							ActivityUtility.showLongToastMessage(mContext, "Question could not be sent at this time. Please try again.");
							finish();
						}
					});
				}
			};
			questionAndAnswerEditText.setEnabled(false);
			// The original background must be captured before it is replaced with grey, or the
			// callbacks would restore grey.
			backgroundColor = questionAndAnswerEditText.getBackground();
			questionAndAnswerEditText.setBackgroundColor(Color.GRAY);
			loadingProgressBar.setVisibility(View.VISIBLE);
			WebService ws = new JSONRPCWebService(cb);
			String objectId = "";
			if(mEvent != null){
				objectId = mEvent.getObjectId();
			}
			// Only starts the request; the outcome arrives through cb.
			SurveysModule.submitPost(ws, objectId, comment);
		} else {
			showDialog(DIALOG_INVALID_COMMENT);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		switch (id) {
			case DIALOG_INVALID_COMMENT:
				// The Close button has an empty handler, so pressing it only dismisses the dialog.
				dialog = ActivityUtility.getAlertDialogBuilder(this)
						.setMessage("Please enter a question before sending.")
						.setCancelable(false)
						.setTitle("Empty Question")
						.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface _dialog, int id) {
							}
						}).create();
				break;
		}
		// Any other id returns null.
		return dialog;
	}

	@Override
	public String[] getAnalyticsParams() {
		// A single parameter: the event's object id, or "" with no event.
		String objectId = "";
		if(mEvent != null){
			objectId = mEvent.getObjectId();
		}
		String[] params = {objectId};
		return params;
	}


}
