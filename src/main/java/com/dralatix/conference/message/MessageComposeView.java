/*
 * Collects a recipient, subject and body and sends them as one message. The recipient comes from
 * the launching intent, from the attendee lookup result, or from matching the typed name.
 * setRecipient records both the id and the shown name, so findRecipientId can tell whether the
 * field was edited since. sendMessage checks the recipient, then the text, then connectivity, and
 * only then shows the progress dialog and sends. The callback dismisses that dialog in both
 * outcomes, but saves the returned records and closes the screen only on success.
 */
package com.dralatix.conference.message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.search.AttendeeEmailLookupSearchActivity;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MessagesModule;

import java.util.ArrayList;

/**
 * Writes a message (layout message_composer). The recipient is given by the caller ("toAttendeeId"
 * and "to"), picked with the left bar button (AttendeeEmailLookupSearchActivity) or typed as a
 * name; Send hands it to the server and keeps the stored copy in Sent.
 */
public class MessageComposeView extends QMActivity {

	private static final String TAG = MessageComposeView.class.getSimpleName();
	/**
	 * Request code that ties the lookup screen's result back to onActivityResult.
	 */
	private static final int REQUEST_ATTENDEE_LOOKUP = 1;
	/**
	 * Id of the sending progress dialog, which onCreateDialog builds on demand.
	 */
	private static final int DIALOG_SEND_PROGRESS = 1;

	private TextView mToEditText;
	private EditText mSubjectEditText;
	private EditText mBodyEditText;
	private Button mSendButton;
	private Button mDiscardButton;
	private String mToAttendeeId;
	private String mToName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_composer);
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mToEditText = (TextView) findViewById(R.id.messageComposeToAutoComplete);
		mSubjectEditText = (EditText) findViewById(R.id.messageComposeSubject);
		mBodyEditText = (EditText) findViewById(R.id.messageComposeBody);
		mSendButton = (Button) findViewById(R.id.messageComposeSendButton);
		mDiscardButton = (Button) findViewById(R.id.messageComposeDiscardButton);

		mSendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		mDiscardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStylePrimary(mToEditText);
		TextUtility.setTextStylePrimary(mSubjectEditText);
		TextUtility.setTextStylePrimary(mBodyEditText);
	}

	@Override
	protected void bindContents() {
		Bundle extras = getIntent().getExtras();
		// Only a launch that names a recipient, such as a reply from MessageDetails, pre-fills the
		// fields; any other launch starts with an empty form.
		if (extras != null && extras.containsKey("toAttendeeId")) {
			setRecipient(extras.getString("toAttendeeId"), extras.getString("to"));
			TextUtility.setText(mSubjectEditText, extras.getString("subject"));
		}
	}

	private void setRecipient(String attendeeId, String name) {
		mToAttendeeId = attendeeId;
		// The trimmed name is kept so findRecipientId can compare it with the field later; a null
		// name becomes an empty string.
		mToName = (name == null) ? "" : name.trim();
		TextUtility.setText(mToEditText, mToName);
	}

	/**
	 * The left bar button picks the recipient from the attendees who accept messages.
	 */
	@Override
	public void onLeftMiddleBarButtonClick(Context c, String title) {
		startActivityForResult(new Intent(this, AttendeeEmailLookupSearchActivity.class), REQUEST_ATTENDEE_LOOKUP);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ATTENDEE_LOOKUP && resultCode == RESULT_OK && data != null) {
			// The lookup returns the attendee row id under "ID", and a missing extra gives 0; when
			// no attendee exists for the id, the current recipient stays.
			Attendee attendee = new Attendee(data.getLongExtra("ID", 0));
			if (attendee.exists()) {
				setRecipient(attendee.getString("attendeeId"), attendee.getFullName());
			}
			attendee.invalidate();
		}
	}

	/**
	 * The recipient as chosen, or the one matching the typed name.
	 */
	private String findRecipientId() {
		String typed = mToEditText.getText().toString().trim();
		// Text equal to the stored name means the chosen recipient still holds and its stored id
		// is used. Any edit to the shown name falls back to a name lookup. Empty text never reuses
		// the stored id.
		if (typed.length() > 0 && typed.equals(mToName)) {
			return mToAttendeeId;
		}
		return findAttendeeIdByName(typed);
	}

	/** Keeps the sent messages the server gave back (in Sent). */
	static void saveSentMessages(ArrayList<? extends ActiveRecord> records) {
		// Each record is saved on its own, so a failing save is printed and the remaining records
		// are still kept.
		for (ActiveRecord record : records) {
			try {
				record.save();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The attendee id of the one attendee accepting messages whose name matches the text; null when
	 * there is none or more than one.
	 */
	static String findAttendeeIdByName(String name) {
		// Blank text matches nobody, so no query is run.
		if (TextUtils.isEmpty(name.trim())) {
			return null;
		}
		Cursor cursor = Attendee.getAttendeesListFilterByMessageSettingAndName(name.trim());
		String attendeeId = null;
		// Exactly one match is required. Text that matches two attendees returns null, and the
		// caller then shows its finding-attendee error.
		if (cursor.getCount() == 1 && cursor.moveToFirst()) {
			attendeeId = cursor.getString(cursor.getColumnIndex("attendeeId"));
		}
		// The cursor is closed on every path after the query.
		cursor.close();
		return attendeeId;
	}

	private void sendMessage() {
		String recipientId = findRecipientId();
		String subject = mSubjectEditText.getText().toString();
		String body = mBodyEditText.getText().toString();
		// The checks run in this order: a missing recipient is reported before empty text, and
		// nothing is sent while offline.
		if (recipientId == null) {
			ActivityUtility.showShortToastMessage(this, getString(R.string.Messages_findingAttendeeError));
		} else if (TextUtils.isEmpty(subject.trim()) || TextUtils.isEmpty(body.trim())) {
			ActivityUtility.showShortToastMessage(this, getString(R.string.Messages_subjectAndBodyRequiredMessage));
		} else if (!Globals.isOnline(this)) {
			ActivityUtility.showShortToastMessage(this, getString(R.string.missing_required_internet_prefix) + " send a message.");
		} else {
			// The dialog stays up until one of the two callbacks dismisses it.
			showDialog(DIALOG_SEND_PROGRESS);
			MessagesModule.sendMessage(new JSONRPCWebService(getSendCallback()), recipientId, subject, body);
		}
	}

	/**
	 * On success the stored copy is kept in Sent and the screen closes; on failure the text stays.
	 */
	private WebServiceCallback getSendCallback() {
		return new WebServiceCallback() {

			@Override
			public void webServiceCallback(final ArrayList<? extends ActiveRecord> records, Bundle extras) {
				// Records are saved on the thread that delivers the callback; only the view work
				// is posted to the UI thread.
				saveSentMessages(records);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog(DIALOG_SEND_PROGRESS);
						ActivityUtility.showShortToastMessage(MessageComposeView.this, "Message sent");
						finish();
					}
				});
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle extras) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissDialog(DIALOG_SEND_PROGRESS);
						ActivityUtility.showShortToastMessage(MessageComposeView.this, getString(R.string.Messages_FailedToDeliverMessage));
					}
				});
			}
		};
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_SEND_PROGRESS) {
			return ActivityUtility.getProgressDialog(this, false, "", "Sending message...");
		}
		return super.onCreateDialog(id);
	}
}
