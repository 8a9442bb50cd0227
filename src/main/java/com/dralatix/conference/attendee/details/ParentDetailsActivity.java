/*
 * Shows the details of one attendee, built from the "ID" extra. It finds the views, fills in name,
 * title and company, and shows email and phone according to the attendee's privacy flags. It also
 * sets up the message, meeting invite, notes and add/remove favourite buttons. Dialogs go through
 * the id-based showDialog/onCreateDialog mechanism. The favourite icon is recomputed from the
 * stored MyFavourite record after every add, remove or cancel. A meeting invite made while logged
 * out opens a login dialog, which starts the login screen with request code 10914.
 * onActivityResult replays the invite click when that login succeeds.
 */
package com.dralatix.conference.attendee.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class ParentDetailsActivity extends QMDetailsActivity implements TextUtility.TextUtilsCallback {
	/**
	 * Kept apart from the ids 1 to 3 below, and all four pass through the same onCreateDialog
	 * switch.
	 */
	protected static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;

	protected Button mSendMessageButton;
	protected Button mInviteToMeetingButton;
	protected TextView mNameTextView;
	protected TextView mTitleTextView;
	protected TextView mCompanyTextView;
	protected TextView mAddressTextView;
	protected TextView mEmailLabelTextView;
	protected TextView mEmailTextView;
	protected TextView mPhoneLabelTextView;
	protected TextView mPhoneTextView;

	public static final int DIALOG_ADD_ATTENDEE = 1;
	public static final int DIALOG_REMOVE_ATTENDEE = 2;
	public static final int DIALOG_LOGIN_ALERT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		long attendee_id = extras.getLong("ID");
		mDetailObject = new Attendee(attendee_id);
	}

	@Override
	protected void setupActivity(){
		super.setupActivity();
		mNameTextView = (TextView)findViewById(R.id.attendeeDetailsName);
		mTitleTextView = (TextView)findViewById(R.id.attendeeDetailsTitle);
		mCompanyTextView = (TextView)findViewById(R.id.attendeeDetailsCompany);
		mAddressTextView = (TextView)findViewById(R.id.attendeeDetailsAddress);
		mEmailLabelTextView = (TextView)findViewById(R.id.attendeeDetailsEmailLabel);
		mEmailTextView = (TextView)findViewById(R.id.attendeeDetailsEmail);
		mPhoneLabelTextView = (TextView)findViewById(R.id.attendeeDetailsPhoneLabel);
		mPhoneTextView = (TextView)findViewById(R.id.attendeeDetailsPhone);
		mSendMessageButton = (Button)findViewById(R.id.attendeeDetailsButtonSendMessage);
		mInviteToMeetingButton = (Button)findViewById(R.id.attendeeDetailsButtonInviteToMeeting);

		// With messaging turned off for the app, the message button is hidden entirely.
		if(Globals.SETTINGS.MESSAGING_TYPE_OPTION == Message.MESSAGING_TYPE.none) {
			mSendMessageButton.setVisibility(View.GONE);
		}
		// The invite button appears only when the schedule/meeting component is configured and the
		// attendee is not the current user. TextUtils.equals treats two nulls as equal, so a null
		// user id with a null attendeeId also hides it.
		if(Globals.componentsContain(MyScheduleAndMeetingPagerActivity.class) && !TextUtils.equals(User.getUserAttendeeId(), mDetailObject.getString("attendeeId"))){
			mInviteToMeetingButton.setVisibility(View.VISIBLE);
			mInviteToMeetingButton.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// A logged-out user gets the login dialog. Its Yes button starts login for a
					// result, which reopens this click in onActivityResult.
					if(!User.getUserLoggedIn()){
						showDialog(DIALOG_LOGIN_ALERT);
					}else{
						Bundle b = new Bundle();
						b.putLong("ID", mDetailObject.getId());
						launchDetailsActivity(b, "QuickMeetingNew");
					}
				}					
			});
		} else {
			mInviteToMeetingButton.setVisibility(View.GONE);
		}
		// The notes button and its listener are set up only for attendees that are one of the
		// user's leads.
		if(attendeeIsInMyLead()){
			leftMiddleBarButton.setBackgroundResource(R.drawable.button_mynotes);
			leftMiddleBarButton.setVisibility(View.VISIBLE);
			leftMiddleBarButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addNote();				
				}
			});
		}
	}

	@Override
	public void onStart(){
		super.onStart();
		// On each start after onCreate, the attendee is rebuilt from the same "ID" extra, so the
		// bound object reflects the current stored data. The favourite icon is then refreshed.
		if(mDetailObject != null){
			Bundle extras = getIntent().getExtras();
			long attendee_id = extras.getLong("ID");
			mDetailObject = new Attendee(attendee_id);
		}
		setAddOrRemoveIcon();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Uses the same rule as setupActivity to recompute the invite button's visibility on each
		// resume.
		if(Globals.componentsContain(MyScheduleAndMeetingPagerActivity.class) && !TextUtils.equals(User.getUserAttendeeId(), mDetailObject.getString("attendeeId"))){
			mInviteToMeetingButton.setVisibility(View.VISIBLE);
		} else {
			mInviteToMeetingButton.setVisibility(View.GONE);
		}
		// This only ever makes the notes button visible and never hides it. Its click listener
		// exists only if setupActivity already found the attendee to be a lead.
		if(attendeeIsInMyLead()){
			leftMiddleBarButton.setVisibility(View.VISIBLE);
		}
	}


	@Override
	protected void bindContents(){
		TextUtility.setText(mNameTextView, ((Attendee)mDetailObject).getFullName());
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
		TextUtility.setText(mCompanyTextView, mDetailObject.getString("company"));
		TextUtility.setText(mAddressTextView, ((Attendee)mDetailObject).getFullAddress());
		// The address text is filled in but then always hidden.
		mAddressTextView.setVisibility(View.GONE);

		String email = mDetailObject.getString("email");
		String phone = mDetailObject.getString("phone");

		// The privacy flag wins over the data. With allowEmail false, "Privacy settings on" is
		// shown even when an email exists. When allowed but empty, the unavailable string is
		// shown. Otherwise the email becomes a clickable link whose callback, emailClicked,
		// reports analytics.
		if(mDetailObject.getBoolean("allowEmail")) {
			if(TextUtils.isEmpty(email)) {
				TextUtility.setText(mEmailTextView, getResources().getString(R.string.attendeeEmailUnavailable));
			} else {
				TextUtility.setClickableEmailTextView(mEmailTextView, email, email, QMDefaultStyleSheet.getSecondaryColor(), this, true, this);
			}
		} else {
			mEmailTextView.setText("Privacy settings on");
		}

		if(mDetailObject.getBoolean("allowPhone")) {
			if(TextUtils.isEmpty(phone)) {
				TextUtility.setText(mPhoneTextView, getResources().getString(R.string.attendeePhoneNumberUnavailable));
			} else {
				TextUtility.setClickablePhoneNumberTextView(mPhoneTextView, phone, phone, QMDefaultStyleSheet.getSecondaryColor(), this, true, false, this);
			}
		} else {
			mPhoneTextView.setText("Privacy settings on");
		}

		// When messaging is not allowed, the button is disabled rather than hidden, so it stays in
		// the layout.
		if(mDetailObject.getBoolean("allowMessage")) {
			ActivityUtility.setMessageButtonOnClickListener(this, mSendMessageButton, ((Attendee)mDetailObject));
		} else {
			mSendMessageButton.setEnabled(false);
		}
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextColor(mNameTextView, QMDefaultStyleSheet.getPrimaryColor());
		TextUtility.setTextColor(mTitleTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mCompanyTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mEmailLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mEmailTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mPhoneLabelTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mPhoneTextView, QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mAddressTextView, QMDefaultStyleSheet.getSecondaryColor());

	}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String componentName) {
		// The right bar button only asks for confirmation. addAttendeeToContact runs from the
		// dialog's Yes button.
		showDialog(DIALOG_ADD_ATTENDEE_TO_CONTACTS);
	}

	@Override
	public void onLeftMiddleBarButtonClick(Context c, String componentName) {

	}

	/**
	 * Opens the system contact-insert screen pre-filled with the attendee's full name. Job title
	 * and company are added only when they are non-empty.
	 */
	protected void addAttendeeToContact() {
		String phone = mDetailObject.getString("phone");
		String email = mDetailObject.getString("email");
		String title = mDetailObject.getString("title");
		String company = mDetailObject.getString("company");

		//TODO: Split up full name into first and last.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		intent.putExtra(Intents.Insert.NAME, ((Attendee)mDetailObject).getFullName());

		if(!TextUtils.isEmpty(title)) {
			intent.putExtra(Intents.Insert.JOB_TITLE, title);
		}

		if(!TextUtils.isEmpty(company)) {
			intent.putExtra(Intents.Insert.COMPANY, company);
		}

		startActivity(intent);
	}

	@Override
	public String[] getAnalyticsParams() {
		// Analytics for this screen are keyed by the attendee's attendeeId.
		String[] analyticsParams = {mDetailObject.getString("attendeeId")};
		return analyticsParams;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch(id) {
		case DIALOG_ADD_ATTENDEE:
			// The Ok button first looks up an existing favourite and creates and saves one only
			// when that lookup has no "_id", so pressing Ok twice does not make a second record.
			// Save errors are printed and ignored. Ok and Cancel both call setAddOrRemoveIcon,
			// which undoes the early icon swap in onClickAdd if nothing was stored.
			dialog = new ActivityUtility().getAlertDialogBuilder(this)
			.setTitle("Add this Attendee in  My Attendees")
			.setMessage(String.format(getString(R.string.MyFavourites_addToMyFavouritesMessage), "Attendees"))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
					if(TextUtils.isEmpty(myFavourite.getString("_id"))) {
						myFavourite = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
						try {
							myFavourite.save();
							myFavourite.invalidate();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					setAddOrRemoveIcon();

				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setAddOrRemoveIcon();
				}
			})
			.show();
			break;

		case DIALOG_REMOVE_ATTENDEE:
			// Ok marks the stored favourite as inactive. Errors are printed and ignored. Both
			// buttons then refresh the icon from the stored state.
			dialog = new ActivityUtility().getAlertDialogBuilder(this)
			.setTitle("Remove this Attendee in My Attendees")
			.setMessage(String.format(getString(R.string.MyFavourites_RemoveFromMyFavouritesMessage), "Attendees"))
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
					try {
						myFavourite.inactivate();						
					} catch (Exception e) {
						e.printStackTrace();
					}
					setAddOrRemoveIcon();
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setAddOrRemoveIcon();
				}
			})
			.show();
			break;

		case DIALOG_LOGIN_ALERT:
			// The login dialog cannot be cancelled, so the user must press Yes or Later. Yes
			// starts login with request code 10914, which onActivityResult checks.
			AlertDialog.Builder loginBuilder = new AlertDialog.Builder(this);
			loginBuilder.setMessage("You must be logged in to send a meeting invite. Would you like to login now?")
			.setCancelable(false)
			.setTitle("Login Required")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener()  {
				public void onClick(DialogInterface _dialog, int id) {
					Bundle bundle = new Bundle();
					bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
					launchDetailsActivityForResult(ParentDetailsActivity.this,bundle, "LoginDetails", 10914);
				}
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener()  {
				public void onClick(DialogInterface dialog, int id) {}
			});
			dialog = loginBuilder.create();
			break;

		case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
			// Only Yes does anything: it calls addAttendeeToContact. No just closes the dialog.
			dialog = new ActivityUtility().getAlertDialogBuilder(this)
			.setTitle("Contacts")
			.setMessage("Would you like to add this attendee to your contacts?")
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					addAttendeeToContact();
				}
			})
			.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.create();
			break;

		default:
			// Ids this class does not handle go to the parent's dialogs.
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resume the meeting invite once the login started from the login dialog succeeds
		if (requestCode == 10914 && resultCode == Activity.RESULT_OK){
			mInviteToMeetingButton.performClick();
		}
	}

	/**
	 * An empty "attendeeId" on the favourite lookup means the attendee is not a favourite, so the
	 * button shows add and gets onClickAdd. Otherwise it shows remove and gets onClickRemove. The
	 * tag is set to the attendee's object id in both cases, and both listeners read it back with
	 * getTag().toString().
	 */
	private void setAddOrRemoveIcon(){
		MyFavourite myFovourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(), Attendee.class.getSimpleName());
		if(TextUtils.isEmpty(myFovourite.getString("attendeeId"))){
			centerMiddleBarButton.setOnClickListener(onClickAdd);
			centerMiddleBarButton.setTag(mDetailObject.getObjectId());
			centerMiddleBarButton.setBackgroundResource(R.drawable.button_add);
		} else {
			centerMiddleBarButton.setOnClickListener(onClickRemove);
			centerMiddleBarButton.setTag(mDetailObject.getObjectId());
			centerMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
		}
		myFovourite.invalidate();

	}

	/**
	 * When logged in, the button switches at once to the remove icon and listener, and then the
	 * confirm dialog is shown. The dialog's buttons call setAddOrRemoveIcon to match what was
	 * actually stored. When logged out, the login screen is opened without a result code, so
	 * nothing resumes afterwards.
	 */
	private View.OnClickListener onClickAdd = new View.OnClickListener(){
		public void onClick(View v) {
			if(User.getUserLoggedIn()){
				ParentDetailsActivity.this.centerMiddleBarButton = ((Button) v);
				ParentDetailsActivity.this.centerMiddleBarButton.setTag(v.getTag().toString());
				ParentDetailsActivity.this.centerMiddleBarButton.setOnClickListener(onClickRemove);
				ParentDetailsActivity.this.centerMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
				ParentDetailsActivity.this.showDialog(DIALOG_ADD_ATTENDEE);
			}else{
				launchDetailsActivity(new Bundle(),"LoginDetails");
			}
		}
	};

	/**
	 * Mirrors onClickAdd. It switches at once to the add icon and then asks for confirmation with
	 * DIALOG_REMOVE_ATTENDEE.
	 */
	private View.OnClickListener onClickRemove = new View.OnClickListener(){
		public void onClick(View v) {
			if(User.getUserLoggedIn()){
				ParentDetailsActivity.this.centerMiddleBarButton = ((Button) v);
				ParentDetailsActivity.this.centerMiddleBarButton.setTag(v.getTag().toString());
				ParentDetailsActivity.this.centerMiddleBarButton.setOnClickListener(onClickAdd);
				ParentDetailsActivity.this.centerMiddleBarButton.setBackgroundResource(R.drawable.button_add);
				ParentDetailsActivity.this.showDialog(DIALOG_REMOVE_ATTENDEE);
			}else{
				launchDetailsActivity(new Bundle(),"LoginDetails");
			}
		}
	};

	/**
	 * Long.parseLong throws NumberFormatException if "_id" is not numeric. The note type tells the
	 * notes screen that the notes belong to an attendee.
	 */
	private void addNote(){
		Bundle bundle = new Bundle();
		bundle.putLong("ID", Long.parseLong(((Attendee)mDetailObject).getString("_id")));
		bundle.putString("activity_title", ((Attendee)mDetailObject).getFullName());
		bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.ATTENDEE_TYPE.name());
		launchDetailsActivity(bundle, "MyNotesListing");
	}

	/**
	 * Called by the clickable email view bound in bindContents, with this activity passed as its
	 * callback.
	 */
	@Override
	public void emailClicked(String email) {
		reportAnalytics("AttendeeComposeEmailView", mDetailObject.getObjectId());

	}

	@Override
	public void phoneClicked(String phone) {
		reportAnalytics("AttendeePhone", mDetailObject.getObjectId());
	}

	@Override
	public void urlClicked(String url) {

	}

	/**
	 * Looks up a lead by this attendee's attendeeId and the user's attendee id. A non-empty
	 * "objectId" means the lead exists. The record is invalidated right after reading. Any
	 * exception is printed and treated as "not a lead".
	 */
	protected boolean attendeeIsInMyLead(){
		boolean isInMyLead = false;
		try {
			MyLead mMyLead = new MyLead(mDetailObject.getString("attendeeId"), User.getUserAttendeeId());
			String attendeeId = mMyLead.getString("objectId");
			mMyLead.invalidate();

			if(!TextUtils.isEmpty(attendeeId)){
				return true;
			}						
			return isInMyLead;
		}catch (Exception e){
			e.printStackTrace();
			return isInMyLead;
		}

	}



}
