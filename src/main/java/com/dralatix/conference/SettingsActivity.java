/*
 * Lets the signed-in attendee choose whether to receive messages and whether their email and phone
 * are shown, saves that choice, and offers logout. onCreate loads an Attendee for
 * User.getUserAttendeeId, then calls setupActivity, styleViews and bindContents in that order,
 * since the later two use the views the first looks up. Saving copies the checkbox states into
 * mAttendee as 1 or 0 and sends them through SettingsModule.saveSettings on a JSONRPCWebService.
 * The success callback persists mAttendee, updates User's stored settings and finishes. Each
 * logout path calls User.logout and relaunches the ApplicationStart screen with
 * FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.dralatix.conference;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.SettingsModule;

import java.util.ArrayList;

public class SettingsActivity extends QMActivity {
	
	private static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * The template is filled in order with the attendee id and the email, phone and message flags.
	 * For id 42, with email on, phone off and messages on, it gives
	 * attendeeId=42&allowEmail=1&allowPhone=0&allowMessage=1.
	 */
	private static final String SETTINGS_URL_PARAMS = "attendeeId=%s&allowEmail=%s&allowPhone=%s&allowMessage=%s";
	
	private TextView attendeeNameTextView;
	private TextView welcomeTextLine1TextView;
	private TextView welcomeTextLine2TextView;
	private TextView receivingMessagesLabelTextView;
	private TextView showEmailLabelTextView;
	private TextView showPhoneLabelTextView;
	private CheckBox receiveMessagesCheckBox;
	private CheckBox displayEmailCheckBox;
	private CheckBox displayPhoneCheckBox;
	private View settingsButtonLayout;
	private View settingsPreferenceLayout;
	private TextView sectionHeaderTextView;
	/**
	 * Shared between the save click, which creates and shows it, and the web service callbacks,
	 * which dismiss it; it stays null until the first save.
	 */
	private ProgressDialog dialog = null;
	
	/**
	 * Loaded once in onCreate and released in onDestroy; the checkboxes are written into it before
	 * each save.
	 */
	private Attendee mAttendee;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		String attendeeId = User.getUserAttendeeId();
		
		mAttendee = new Attendee(attendeeId);
		
		setupActivity();
		styleViews();
		bindContents();

		rightMiddleBarButton.setVisibility(View.GONE);
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hidden again each time the activity returns to the foreground, not only at creation.
		rightMiddleBarButton.setVisibility(View.GONE);
	}
	
	/**
	 * Sends to the server; the attendee row is saved locally once the server has accepted.
	 */
	private void saveSettings(String param) {
		// Both callbacks dismiss the dialog through runOnUiThread, so the dismissal lands on the
		// UI thread whichever thread delivers the result.
		WebServiceCallback cb = new WebServiceCallback() {
			public void webServiceCallback(ArrayList<? extends ActiveRecord> results, Bundle options) {
				// If saving or updating User throws, the stack trace is printed and finish is
				// skipped, but the dialog is still dismissed below, so the user stays on this
				// screen.
				try {
					mAttendee.save();
					// User.setUserSettings takes email, message and phone in that order, unlike
					// SettingsModule.saveSettings below.
					User.setUserSettings(mAttendee.getInt("allowEmail"),mAttendee.getInt("allowMessage"),mAttendee.getInt("allowPhone"));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				runOnUiThread(new Runnable() {
					public void run()
					{
						dialog.dismiss();
					}
				});
			}
			
			// On failure only the dialog is dismissed. The new values already written into
			// mAttendee stay in memory but are not saved locally.
			public void webServiceFail(String errorMessage, Bundle options) {
				runOnUiThread(new Runnable() {
					public void run()
					{
						dialog.dismiss();
					}
				});
			}
		};
		
		WebService ws = new JSONRPCWebService(cb);
		// The argument order here is email, phone, message.
		SettingsModule.saveSettings(ws, mAttendee.getInt("allowEmail"),mAttendee.getInt("allowPhone") , mAttendee.getInt("allowMessage"));
	}

	@Override
	protected void bindContents() {
		
		attendeeNameTextView.setText(User.getUserName());
		// Appends the app's short name to the text the layout already holds. bindContents runs
		// once, from onCreate, so the name is added once.
		welcomeTextLine2TextView.setText(welcomeTextLine2TextView.getText().toString() + " " + Globals.APPLICATION.APP_SHORT_NAME);
		receiveMessagesCheckBox.setChecked(mAttendee.getBoolean("allowMessage"));
		displayEmailCheckBox.setChecked(mAttendee.getBoolean("allowEmail"));
		displayPhoneCheckBox.setChecked(mAttendee.getBoolean("allowPhone"));
		
		final Button saveButton = (Button) findViewById(R.id.settingsSaveButton);
		saveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When offline, nothing changes and a toast is shown, built from the
				// missing_required_internet_prefix string plus "save your settings". When online,
				// the progress dialog is shown before the values are copied and the request is
				// sent.
				if(Globals.isOnline(SettingsActivity.this)) {
					dialog = ActivityUtility.getProgressDialog(SettingsActivity.this, true, "", "Saving...");
					dialog.show();
					// Checked maps to 1 and unchecked to 0; these are the integers sent to the
					// server and stored locally.
					mAttendee.setValue("allowMessage",receiveMessagesCheckBox.isChecked() ? 1 : 0);
					mAttendee.setValue("allowEmail",displayEmailCheckBox.isChecked() ? 1 : 0);
					mAttendee.setValue("allowPhone",displayPhoneCheckBox.isChecked() ? 1 : 0);
					
					String attendeeId = User.getUserAttendeeId();
					String settingsParam = String.format(SETTINGS_URL_PARAMS,
							attendeeId,
							mAttendee.getInt("allowEmail"),
							mAttendee.getInt("allowPhone"),
							mAttendee.getInt("allowMessage"));
				
					
						saveSettings(settingsParam);
				} else {
					ActivityUtility.showShortToastMessage(SettingsActivity.this, getResources().getString(R.string.missing_required_internet_prefix) + " save your settings");
				}
			}});
		
		Button logOutButton = (Button)findViewById(R.id.settingsLogOutButton);
		logOutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ProgressDialog dialog = ActivityUtility.getProgressDialog(SettingsActivity.this, true, "", "Logging Out...");
				// The logout work runs in the show listener, so the Logging Out dialog is already
				// on screen when User.logout runs.
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						User.logout(SettingsActivity.this);
						launchDetailsActivity(new Bundle(), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				});
				dialog.show();
			}
		});
		
		// determine whether settings show up and how they show up
		final RelativeLayout receiveMessagesBox = (RelativeLayout)findViewById(R.id.messageSettings);
		final RelativeLayout showEmailBox = (RelativeLayout)findViewById(R.id.showEmailSettings);
		final RelativeLayout showPhoneBox = (RelativeLayout)findViewById(R.id.showPhoneSettings);
		// The receive-messages row needs both the settings flag and a messaging type other than
		// none; the email and phone rows each depend on a single flag.
		if(Globals.SETTINGS.SETTINGS_RECEIVE_MESSAGES && Globals.SETTINGS.MESSAGING_TYPE_OPTION != Message.MESSAGING_TYPE.none) {
			receiveMessagesBox.setVisibility(View.VISIBLE);
		} else {
			receiveMessagesBox.setVisibility(View.GONE);
		
		}
		if(Globals.SETTINGS.SETTINGS_SHOW_EMAIL) {
			showEmailBox.setVisibility(View.VISIBLE);
		} else {
			showEmailBox.setVisibility(View.GONE);	
		}
		if(Globals.SETTINGS.SETTINGS_SHOW_PHONE) {
			showPhoneBox.setVisibility(View.VISIBLE);
		} else {
			showPhoneBox.setVisibility(View.GONE);
		}
		
	}

	@Override
	protected void styleViews() {
		
		attendeeNameTextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(attendeeNameTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		attendeeNameTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		welcomeTextLine1TextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(welcomeTextLine1TextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		welcomeTextLine1TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		welcomeTextLine2TextView.setTextColor(QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextSize(welcomeTextLine2TextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		welcomeTextLine2TextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		sectionHeaderTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(sectionHeaderTextView, QMDefaultStyleSheet.getDefaultTextSize() + 2);
		sectionHeaderTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		receivingMessagesLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(receivingMessagesLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
		receivingMessagesLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		showEmailLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(showEmailLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
		showEmailLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
		showPhoneLabelTextView.setTextColor(QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextSize(showPhoneLabelTextView, QMDefaultStyleSheet.getDefaultTextSize());
		showPhoneLabelTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		settingsPreferenceLayout = findViewById(R.id.settingsSectionLayout);
		settingsButtonLayout = findViewById(R.id.settingsButtons);
		
		attendeeNameTextView = (TextView)findViewById(R.id.settingsName);
		welcomeTextLine1TextView = (TextView)findViewById(R.id.settingsWelcomeLine1);
		welcomeTextLine2TextView = (TextView)findViewById(R.id.settingsWelcomeLine2);
		receivingMessagesLabelTextView = (TextView)findViewById(R.id.settingsReceiveMessagesLabel);
		showEmailLabelTextView = (TextView)findViewById(R.id.showEmailLabel);
		showPhoneLabelTextView = (TextView)findViewById(R.id.showPhoneLabel);
		receiveMessagesCheckBox = (CheckBox)findViewById(R.id.settingsMessageCheckBox);
		displayEmailCheckBox = (CheckBox)findViewById(R.id.settingsEmailCheckBox);
		displayPhoneCheckBox = (CheckBox)findViewById(R.id.settingsPhoneCheckBox);
		sectionHeaderTextView = (TextView)findViewById(R.id.sectionHeaderTextView);
	}
	
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog: DIALOG_PROGRESS_LOGOUT logs out at
	 * once, while DIALOG_LOGOUT asks for confirmation first.
	 */
	public static final int DIALOG_LOGOUT = 347;
	public static final int DIALOG_PROGRESS_LOGOUT = 348;
	private void handleLogoutAction() {
		showDialog(DIALOG_PROGRESS_LOGOUT);
	}
	
	/**
	 * The right middle bar button goes straight to the progress logout dialog, with no
	 * confirmation step.
	 */
	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		handleLogoutAction();
	}
	@Override
	public void onCenterMiddleBarButtonClick(Context c, String title) {
		NestedEvent.launchNested(this, "");
	}
	
	/**
	 * Managed dialogs are created here once per id and reused on later showDialog calls, so the
	 * listeners set below stay attached each time the dialog is shown again.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialogToReturn = null;
		
		switch(id) {
		case DIALOG_LOGOUT:
			dialogToReturn = ActivityUtility.getAlertDialogBuilder(this)
				.setTitle("Logout")
				.setMessage("")
				.setPositiveButton("Logout", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						User.logout(SettingsActivity.this);
						launchDetailsActivity(new Bundle(), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					// Cancel does nothing beyond the alert's own dismissal.
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.create();
			break;
		case DIALOG_PROGRESS_LOGOUT:
			ProgressDialog progressDialog = ActivityUtility.getProgressDialog(this, true, "", "Logging Out...");
			dialogToReturn = progressDialog;
			progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					User.logout(SettingsActivity.this);
					launchDetailsActivity(new Bundle(), "ApplicationStart", Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			});
			break;
		default:
			dialogToReturn = super.onCreateDialog(id);
			break;
		}
		
		return dialogToReturn;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the attendee loaded in onCreate before the superclass tears the activity down.
		if(mAttendee != null) {
			mAttendee.invalidate();
		}
	    super.onDestroy();
    }
}
