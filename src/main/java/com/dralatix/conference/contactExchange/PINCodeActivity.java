/*
 * Adds an attendee chosen by PIN. The click handler passes the trimmed PIN to addAttendeeByPin.
 * That method checks the PIN and duplicates, writes a local MyContact or MyLead row, sends the add
 * to the server through the matching module, and opens the attendee's details without waiting for
 * the reply. The web service callback later reports the server's answer as a toast. mIsLead, set
 * once in onCreate, chooses between contacts and leads everywhere.
 */
package com.dralatix.conference.contactExchange;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.MyContact;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MyContactsModule;
import com.dralatix.webservice.module.MyLeadsModule;

import java.util.ArrayList;

/**
 * Detail "PINCode": adds the attendee with the typed PIN to my contacts, or to my leads when the
 * extra componentArgument is "Add Lead", as a QR scan does: saved, sent to the server and shown.
 */
public class PINCodeActivity extends QMActivity {

	private static final String TAG = PINCodeActivity.class.getSimpleName();
	private static final String ADD_LEAD = "Add Lead";

	private EditText mPinCodeEditText;
	private Button mAddContactButton;
	private boolean mIsLead;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_contact);
		setupActivity();
		// The same extra chooses the mode and, when it is not empty, becomes the button label.
		String argument = getIntent().getStringExtra("componentArgument");
		// Putting the constant first means a missing extra simply means contact mode.
		mIsLead = ADD_LEAD.equals(argument);
		mPinCodeEditText = (EditText) findViewById(R.id.pinCodeEditText);
		mAddContactButton = (Button) findViewById(R.id.addContactButton);
		if (!TextUtils.isEmpty(argument)) {
			mAddContactButton.setText(argument);
		}
		mAddContactButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed, so a PIN typed with spaces still matches and a PIN of only spaces
				// counts as empty.
				addAttendeeByPin(mPinCodeEditText.getText().toString().trim());
			}
		});
	}

	@Override
	protected void bindContents() {
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * Refuses an empty or unknown PIN, an unpublished attendee and one already added; otherwise
	 * saves the contact or lead, sends it with the PIN and opens the attendee's details.
	 */
	private void addAttendeeByPin(String pin) {
		if (TextUtils.isEmpty(pin)) {
			ActivityUtility.showShortToastMessage(this, "Please enter a PIN.");
			return;
		}
		Attendee attendee = new Attendee(pin, true);
		// Only an existing attendee with both publish and qmActive equal to 1 can be added. Every
		// other case gets the same message.
		if (!attendee.exists() || attendee.getInt("publish") != 1 || attendee.getInt("qmActive") != 1) {
			ActivityUtility.showShortToastMessage(this, "No attendee has this PIN. Please try again");
			return;
		}
		String attendeeId = attendee.getString(Attendee.AttendeeId);
		Cursor existing = mIsLead ? MyLead.getMyScannedObjectForObjectId(attendeeId)
				: MyContact.getMyScannedObjectForObjectId(attendeeId);
		// Duplicates are found by the attendee's id, so the same person cannot be added twice in
		// one mode.
		boolean added = existing.getCount() > 0;
		existing.close();
		if (added) {
			ActivityUtility.showShortToastMessage(this, mIsLead ? "This attendee is already one of your leads"
					: "This attendee is already one of your contacts");
			return;
		}
		String objectType = mIsLead ? "lead" : "contact";
		ActiveRecord scanned = mIsLead ? new MyLead() : new MyContact();
		// Local id in the form "<type>_<attendeeId>_<seconds>", e.g. "contact_42_1400000000".
		scanned.setValue("myScannedObjectId", objectType + "_" + attendeeId + "_" + System.currentTimeMillis() / 1000);
		scanned.setValue("objectId", attendeeId);
		// The row belongs to the logged-in user's attendee id, while objectId holds the added
		// attendee.
		scanned.setValue("attendeeId", User.getUserAttendeeId());
		scanned.setValue("qmActive", "1");
		scanned.setValue("objectType", objectType);
		try {
			scanned.save();
		} catch (Exception e) {
			Log.e(TAG, "Could not save the " + objectType, e);
			// If the local save fails, nothing is sent to the server and the screen stays open.
			return;
		}
		WebService ws = new JSONRPCWebService(getAddCallback());
		// Epoch seconds as text, computed separately from the local id's suffix.
		String timestamp = "" + System.currentTimeMillis() / 1000;
		if (mIsLead) {
			MyLeadsModule.addToMyLeads(ws, attendeeId, pin, timestamp);
		} else {
			MyContactsModule.addToMyContacts(ws, attendeeId, pin, timestamp);
		}
		Bundle bundle = new Bundle();
		// The details screen takes the local row id, not the attendeeId string.
		bundle.putLong("ID", attendee.getId());
		launchDetailsActivity(bundle, "AttendeeDetails");
		// The screen closes right after launching the details. Replies from the server are shown
		// with the application context.
		finish();
	}

	private WebServiceCallback getAddCallback() {
		return new WebServiceCallback() {

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle) {
				// The callback may arrive off the UI thread, so both outcomes go through
				// showToast.
				showToast(mIsLead ? "Lead Added" : "Contact Added");
			}

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle) {
				showToast("Your contact cannot be saved at the moment");
			}
		};
	}

	private void showToast(final String message) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Uses the application context because this activity has usually already finished
				// by the time the reply arrives.
				ActivityUtility.showShortToastMessage(getApplicationContext(), message);
			}
		});
	}
}
