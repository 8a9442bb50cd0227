/*
 * Lets the invited user answer a meeting. onCreate loads the Meeting, wires the four answer
 * buttons, and binds the shared meeting fields plus the inviter and the current answer. It then
 * shows either the three answer buttons or the acknowledge button, depending on the meeting's
 * status. Every answer path ends in sendResponse, which checks connectivity, shows the progress
 * bar and posts the answer. On success, updateMySchedule runs in the callback, then the UI thread
 * hides the bar and closes the screen; on failure, the bar is hidden and a toast asks for a retry.
 */
package com.dralatix.conference.quickmeeting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MeetingsModule;

import java.util.ArrayList;

/**
 * An invitation to another attendee's meeting (detail QuickMeetingResponseDetails, "ID" = the
 * meeting's _id): the meeting, who invites and the user's answer. Accept, decline (with or without
 * a message) or, for a cancelled meeting, acknowledge; the answer goes to the server, an accepted
 * meeting joins My Schedule and the screen closes.
 */
public class QuickMeetingResponseDetailsActivity extends QMDetailsActivity {

	private static final String TAG = QuickMeetingResponseDetailsActivity.class.getSimpleName();

	private TextView mTitleTextView;
	private TextView mDayTextView;
	private TextView mTimeTextView;
	private TextView mLocationTextView;
	private TextView mInviterTextView;
	private TextView mResponseTextView;
	private Button mAcceptButton;
	private Button mDeclineButton;
	private Button mDeclineWithMessageButton;
	private Button mAcknowledgeButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quickmeeting_response_details);
		// The meeting must be loaded before setupActivity and bindContents, which read
		// mDetailObject.
		mDetailObject = new Meeting(getIntent().getExtras().getLong("ID"));
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
		mDayTextView = (TextView) findViewById(R.id.dayTextView);
		mTimeTextView = (TextView) findViewById(R.id.timeTextView);
		mLocationTextView = (TextView) findViewById(R.id.locationTextView);
		mInviterTextView = (TextView) findViewById(R.id.inviterTextView);
		mResponseTextView = (TextView) findViewById(R.id.responseTextView);
		mAcceptButton = (Button) findViewById(R.id.acceptButton);
		mDeclineButton = (Button) findViewById(R.id.declineButton);
		mDeclineWithMessageButton = (Button) findViewById(R.id.declineWithMessageButton);
		mAcknowledgeButton = (Button) findViewById(R.id.acknowledgeButton);

		// Accept, decline and acknowledge share one listener factory that sends an empty message;
		// only decline-with-message goes through the dialog.
		mAcceptButton.setOnClickListener(getResponseClickListener(Meeting.MEETING_RESPONSE.Accepted));
		mDeclineButton.setOnClickListener(getResponseClickListener(Meeting.MEETING_RESPONSE.Declined));
		mAcknowledgeButton.setOnClickListener(getResponseClickListener(Meeting.MEETING_RESPONSE.Acknowledged));
		mDeclineWithMessageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDeclineMessageDialog();
			}
		});
	}

	@Override
	protected void bindContents() {
		QuickMeetingDetailsActivity.bindMeeting(mDetailObject, mTitleTextView, mDayTextView, mTimeTextView, mLocationTextView);

		// The inviter is the attendee whose id is stored in the meeting's OwnerId.
		Attendee inviter = new Attendee(mDetailObject.getString(Meeting.OwnerId));
		TextUtility.setText(mInviterTextView, "Invited by " + inviter.getFullName());
		inviter.invalidate();
		// The user's own link row is found by the meeting's MeetingId and the logged-in user's
		// attendee id; its Status is shown as the current answer.
		AttendeeMeetingLink link = new AttendeeMeetingLink(mDetailObject.getString(Meeting.MeetingId), User.getUserAttendeeId());
		TextUtility.setText(mResponseTextView, "Your response: " + link.getString(Meeting.Status));
		link.invalidate();

		// A cancelled meeting can only be acknowledged.
		boolean cancelled = Meeting.MEETING_STATUS.Cancelled.name().equals(mDetailObject.getString(Meeting.Status));
		// The test compares against the enum name, so a stored Status of "Cancelled" hides the
		// three answer buttons and shows Acknowledge; any other value, null included, does the
		// reverse.
		int answerVisibility = cancelled ? View.GONE : View.VISIBLE;
		mAcceptButton.setVisibility(answerVisibility);
		mDeclineButton.setVisibility(answerVisibility);
		mDeclineWithMessageButton.setVisibility(answerVisibility);
		mAcknowledgeButton.setVisibility(cancelled ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void styleViews() {
		QuickMeetingDetailsActivity.styleMeeting(mTitleTextView, mDayTextView, mTimeTextView, mLocationTextView);
	}

	/**
	 * response is final so the anonymous listener can capture it; each button gets its own
	 * listener bound to one answer.
	 */
	private View.OnClickListener getResponseClickListener(final Meeting.MEETING_RESPONSE response) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendResponse(response, "");
			}
		};
	}

	private void showDeclineMessageDialog() {
		// Inflated with no parent, because the view is handed to the dialog through setView.
		View view = getLayoutInflater().inflate(R.layout.meeting_decline_message, null);
		TextUtility.setText((TextView) view.findViewById(R.id.meetingResponseTitleTextView),
				"Decline " + mDetailObject.getString(Meeting.Title));
		// Declared final so the Send handler can read it; the text is read only when Send is
		// tapped.
		final EditText messageEditText = (EditText) view.findViewById(R.id.meetingReseponseMessageEditText);
		AlertDialog.Builder builder = ActivityUtility.getAlertDialogBuilder(this);
		// Cancel has no listener and just closes the dialog; Send declines with the typed text,
		// which may be empty.
		builder.setView(view).setNegativeButton("Cancel", null).setPositiveButton("Send", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendResponse(Meeting.MEETING_RESPONSE.Declined, messageEditText.getText().toString());
			}
		});
		builder.create().show();
	}

	/**
	 * Sends the answer; once the server has it, an accepted meeting is added to My Schedule (a
	 * declined one leaves it) and the screen closes.
	 */
	private void sendResponse(final Meeting.MEETING_RESPONSE response, String message) {
		// When offline, nothing is sent and the progress bar is not shown.
		if (!ActivityUtility.isOnlineForAction(this)) {
			return;
		}
		// Both callbacks turn the bar off again, always through runOnUiThread, so the view is
		// touched on the UI thread whatever thread the callback uses.
		loadingProgressBar.setVisibility(View.VISIBLE);
		WebServiceCallback cb = new WebServiceCallback() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				// The local schedule changes only after the server took the answer, on the
				// callback's thread, before the UI work is posted.
				updateMySchedule(response);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingProgressBar.setVisibility(View.GONE);
						finish();
					}
				});
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingProgressBar.setVisibility(View.GONE);
						ActivityUtility.showShortToastMessage(QuickMeetingResponseDetailsActivity.this,
								"Your response could not be sent. Please try again.");
					}
				});
			}
		};
		// The server gets the MeetingId string, the enum name such as "Declined", and the message,
		// which is "" for the plain buttons.
		MeetingsModule.respondToMeeting(new JSONRPCWebService(cb), mDetailObject.getString(Meeting.MeetingId),
				response.name(), message);
	}

	private void updateMySchedule(Meeting.MEETING_RESPONSE response) {
		String meetingId = mDetailObject.getString(Meeting.MeetingId);
		// Looks up the schedule entry keyed by meeting id, the Meetings table's object name and
		// the user's attendee id.
		MySchedule mySchedule = new MySchedule(meetingId, Database.TABLES_INFO.TABLES.Meetings.getObjectName(),
				User.getUserAttendeeId());
		try {
			if (response == Meeting.MEETING_RESPONSE.Accepted) {
				// A missing entry is created from a freshly loaded Meeting and an existing one is
				// reused, so accepting twice does not add a second entry.
				if (!mySchedule.exists()) {
					mySchedule = new MySchedule().create(new Meeting(meetingId), User.getUserAttendeeId());
				}
				// qmActive is set to 1 in both cases, so an entry inactivated by an earlier
				// decline becomes active again.
				mySchedule.setValue("qmActive", 1);
				mySchedule.save();
			} else if (mySchedule.exists()) {
				mySchedule.inactivate();
			}
		} catch (Exception e) {
			// A failure here is only printed; the screen still closes, because the success
			// runnable is posted after this method returns either way.
			e.printStackTrace();
		}
	}
}
