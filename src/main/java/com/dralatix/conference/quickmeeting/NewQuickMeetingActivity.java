/*
 * Lets the user build a quick meeting by choosing invitees from attendee name suggestions and
 * entering a title, a location and start and end date and time, then sends it through a JSON-RPC
 * meeting call. On creation the slot defaults to 30 to 45 minutes from now. The date and time
 * pickers keep the start and end as separate date and time strings, and these are concatenated for
 * validation and sending. Invitee ids come from a name-to-id map filled by the launching intent
 * and by suggestion picks; at send time it is matched against the text field. A successful reply
 * saves each returned meeting and a schedule entry, then shows a confirmation whose OK closes the
 * screen.
 */
package com.dralatix.conference.quickmeeting;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DateTimeExtensions;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.quickstart.model.MySchedule;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.JSONRPCWebService;
import com.dralatix.webservice.WebService;
import com.dralatix.webservice.WebServiceCallback;
import com.dralatix.webservice.module.MeetingsModule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NewQuickMeetingActivity extends QMActivity
{
    private static final String TAG = NewQuickMeetingActivity.class.getSimpleName();

	// Date constants
	private static final int FROM_DATE_DIALOG = 1;
	private static final int FROM_TIME_DIALOG = 2;
	private static final int TO_DATE_DIALOG = 3;
	private static final int TO_TIME_DIALOG = 4;

	// Dialog constants
	private static final int DIALOG_INVITE_PROGRESS = 897;
	/**
	 * Dialog ids handled in onCreateDialog next to the four picker ids.
	 */
	private static final int DIALOG_INVITE_SENT = 898;

	// UI elements
	private MultiAutoCompleteTextView mWhoMultiAutoCompleteTextView;
	private EditText mTitleEditText;
	private EditText mLocationEditText;
	private TextView mFromLabelTextView;
	private TextView mToLabelTextView;
	private Button mFromDateButton;
	private Button mFromTimeButton;
	private Button mToDateButton;
	private Button mToTimeButton;
	private Button mSendMeetingInviteButton;

	// DateTimeElements
	private String mStartDate;
	/**
	 * The date strings always end with a space, for example year + "-5-7 ", so that date + time
	 * gives a string like year + "-5-7 3:20 PM". isSelectedTimeValid parses that form, and the web
	 * service receives it.
	 */
	private String mEndDate;
	private String mStartTime;
	private String mEndTime;

	/**
	 * Maps display name to attendeeId and is the only source of ids sent. Names are the keys, so
	 * two attendees with the same full name keep only the last id put.
	 */
	private Map<String, String> mNamesToAttendeeIdsMap = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_quickmeeting);

		// Must run first, because styleViews and bindContents use the views it looks up.
		setupActivity();

		styleViews();

		bindContents();

		// The top bar button is the send control in practice, since setupActivity hides the
		// in-layout send button.
		rightMiddleBarButton
				.setBackgroundResource(R.drawable.button_mail_send_selector);
		rightMiddleBarButton.setVisibility(View.VISIBLE);

		rightMiddleBarButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				createMeeting();
			}
		});
	}

	@Override
	protected void setupActivity()
	{
		super.setupActivity();

		mFromLabelTextView = (TextView) findViewById(R.id.fromLabel);
		mToLabelTextView = (TextView) findViewById(R.id.toLabel);
		mFromDateButton = (Button) findViewById(R.id.fromDateButton);
		mFromTimeButton = (Button) findViewById(R.id.fromTimeButton);
		mToDateButton = (Button) findViewById(R.id.toDateButton);
		mToTimeButton = (Button) findViewById(R.id.toTimeButton);
		mSendMeetingInviteButton = (Button) findViewById(R.id.meetingSendButton);
		// Hidden, although bindContents still wires it to createMeeting.
		mSendMeetingInviteButton.setVisibility(View.GONE);

		mTitleEditText = (EditText) findViewById(R.id.titleEditText);
		mLocationEditText = (EditText) findViewById(R.id.locationEditText);

		mWhoMultiAutoCompleteTextView = (MultiAutoCompleteTextView) findViewById(R.id.whoMultiAutoCompleteTextView);

		// Starts idle: spinner hidden, send button shown.
		setLoadingProgressBarVisible(false);
	}

	@Override
	protected void bindContents()
	{
		// Who
		Cursor cursor = Attendee.getSearchFragment("");
		// This cursor is only the initial suggestion set; as the user types,
		// runQueryOnBackgroundThread supplies a name-filtered cursor.
		AutoCompleteAdapter adapter = new AutoCompleteAdapter(this, cursor,
				R.layout.auto_complete_text, true);
		mWhoMultiAutoCompleteTextView.setAdapter(adapter);
		// With the comma tokenizer, several names can be entered, each completed token separated
		// by a comma.
		mWhoMultiAutoCompleteTextView
				.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

		// Bundle that might come with the intent
		Bundle initialBundle = getIntent().getExtras();


		// Without a bundle, the invitee list starts empty
		if (initialBundle != null)
		{			
			// When launched with an "ID" extra, that attendee is pre-filled as the first invitee
			// and put in the map, so their id is sent even though no suggestion was picked. A
			// missing key reads as 0, and the exists check then skips pre-filling.
			long attendeeRecordId = initialBundle.getLong("ID");
			Attendee qAttendee = new Attendee(attendeeRecordId);
			if(qAttendee.exists()) {
                String attendeeFullName = qAttendee.getFullName();
                mWhoMultiAutoCompleteTextView.setText(attendeeFullName + ", ");
                mNamesToAttendeeIdsMap.put(attendeeFullName,
                        qAttendee.getString("attendeeId"));
            }
		}

		// Data section
		// Time
		Calendar startCal = Calendar.getInstance();
		// Default slot: opened at 2:50 PM, start is 3:20 PM and end 3:35 PM. Near midnight either
		// can roll to the next day, which the separate calendars carry into the date buttons.
		startCal.add(Calendar.MINUTE, 30);
		Date setStartDate = startCal.getTime();

		Calendar endCal = Calendar.getInstance();
		endCal.add(Calendar.MINUTE, 45);
		Date setEndDate = endCal.getTime();

		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		mStartTime = sdf.format(setStartDate);
		mEndTime = sdf.format(setEndDate);

		// The boolean selects whether the start or the end strings are stored; each call also sets
		// the button text.
		setDate(mFromDateButton, startCal.get(Calendar.YEAR),
				startCal.get(Calendar.MONTH),
				startCal.get(Calendar.DAY_OF_MONTH), true);
		setTime(mFromTimeButton, startCal.get(Calendar.HOUR_OF_DAY),
				startCal.get(Calendar.MINUTE), true);
		setDate(mToDateButton, endCal.get(Calendar.YEAR),
				endCal.get(Calendar.MONTH), endCal.get(Calendar.DAY_OF_MONTH),
				false);
		setTime(mToTimeButton, endCal.get(Calendar.HOUR_OF_DAY),
				endCal.get(Calendar.MINUTE), false);

		setTimeClickListener();

		mSendMeetingInviteButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				createMeeting();
			}
		});
	}

	private void setTimeClickListener()
	{
		// Date buttons
		mFromDateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(FROM_DATE_DIALOG);
			}
		});
		mFromTimeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(FROM_TIME_DIALOG);
			}
		});

		mToDateButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(TO_DATE_DIALOG);
			}
		});
		mToTimeButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(TO_TIME_DIALOG);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Date & time
		int YEAR = Calendar.getInstance().get(Calendar.YEAR);
		int MONTH = Calendar.getInstance().get(Calendar.MONTH);
		int DAY = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int HOUR = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int MINUTE = Calendar.getInstance().get(Calendar.MINUTE);
		SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");

		switch (id)
		{
			case FROM_DATE_DIALOG:
				return new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
							{
								setDate(mFromDateButton, year, monthOfYear, dayOfMonth, true);
							}
						}, YEAR, MONTH, DAY);
			// If parsing fails, no dialog is shown.
			case FROM_TIME_DIALOG:
				try
				{
					// The stored time must be in "h:mm a" form to parse here; getHours gives the
					// 24-hour hour, so "3:20 PM" opens the picker at 15 and 20. The final false
					// puts the picker in 12-hour mode.
					Date fromTime = sdf.parse(mStartTime);
					TimePickerDialog fromTimeDlg = new TimePickerDialog(this,
							new TimePickerDialog.OnTimeSetListener()
							{
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute)
								{
									setTime(mFromTimeButton, hourOfDay, minute, true);
								}
							}, fromTime.getHours(), fromTime.getMinutes(), false);
					return fromTimeDlg;
				}
				catch (Exception e)
				{
					Log.e(TAG, "NewMeeting-StartTime", e);
				}
				break;

			// Mirrors the from-date picker but stores the end date.
			case TO_DATE_DIALOG:
				final DatePickerDialog toDateDlg = new DatePickerDialog(this,
						new DatePickerDialog.OnDateSetListener()
						{
							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
							{
								setDate(mToDateButton, year, monthOfYear, dayOfMonth, false);
							}
						}, YEAR, MONTH, DAY);
				return toDateDlg;

			// A parse failure here shows no dialog.
			case TO_TIME_DIALOG:
				try
				{
					Date toTime = sdf.parse(mEndTime);
					final TimePickerDialog toTimeDlg = new TimePickerDialog(this,
							new TimePickerDialog.OnTimeSetListener()
							{
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute)
								{
									setTime(mToTimeButton, hourOfDay, minute, false);
								}
							}, toTime.getHours(), toTime.getMinutes(), false);
					return toTimeDlg;
				}
				catch (Exception e)
				{
					Log.e(TAG, "NewMeeting-EndTime", e);
				}
				break;
			case DIALOG_INVITE_PROGRESS: {
				ProgressDialog progressDialog = ActivityUtility
						.getProgressDialog(this, true, "", "Inviting attendee(s)...");
				return progressDialog;
			}
			case DIALOG_INVITE_SENT: {
				AlertDialog.Builder builder = ActivityUtility.getAlertDialogBuilder(this);
				// Not cancelable, so the user must confirm; OK restores the send button and closes
				// the screen.
				builder.setMessage("Invitation Sent").setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int id) {
						setLoadingProgressBarVisible(false);
						finish();
					}
				});
				AlertDialog alertDialog = builder.create();
				return alertDialog;
			}
		}
		// Unknown ids and failed time parses end here and show nothing.
		return null;
	}

	private void setDate(Button dateButton, int year, int monthOfYear, int dayOfMonth, boolean isStartDate)
	{
		
		// Pickers and Calendar use zero-based months, hence the +1; nothing is zero-padded, so
		// monthOfYear 4 and dayOfMonth 7 give year + "-5-7 ". The trailing space separates the
		// date from the time after concatenation.
		String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " ;

		// display the date for user
		String dateForDisplay = getFormattedDateString(date, "yyyy-MM-dd","EEE, MMM d");
		
		// If the display reformat fails, the button shows an empty string, but the raw date is
		// still stored.
		if (isStartDate)
		{
			mStartDate = date;
			dateButton.setText(dateForDisplay);
		}
		else
		{
			mEndDate = date;
			dateButton.setText(dateForDisplay);
		}
	}

	/**
	 * The 24-hour values are built unpadded, for example 15 and 5 become "15:5", then converted.
	 * The stored result must be in "h:mm a" form because onCreateDialog and isSelectedTimeValid
	 * parse it with that pattern.
	 */
	private void setTime(Button timeButton, int hourOfDay, int minute, boolean isStartTime)
	{
		// Build the original time passed as parameter
		String time = hourOfDay + ":" + minute ;

		// Convert the 24-hour time into the 12-hour display format
		String fortmattedTime = DateTimeExtensions.convertDateStringFormat(time, "k:mm", "h:mm a");

		if (isStartTime)
		{
			mStartTime = fortmattedTime;
			
		} else
		{
			mEndTime = fortmattedTime;
		}
		// Required to set the text visible to the user in the button
		timeButton.setText(fortmattedTime);
	}

	/**
	 * Override for Right Bar Button.
	 */
	@Override
	public void onRightMiddleBarButtonClick(Context c, String title)
	{
		createMeeting();
	}

	/**
	 * This method will be the responsible of creating the meeting and sending
	 * it via WS.
	 */
	private void createMeeting()
	{
		// Its methods are invoked off the UI thread, so every view change inside goes through
		// runOnUiThread or setLoadingProgressBarVisible.
		WebServiceCallback cb = new WebServiceCallback()
		{

			@Override
			public void webServiceFail(String errorMessage, Bundle bundle)
			{
				setLoadingProgressBarVisible(false);
				// Called from the web-service callback off the UI thread, so the dialog is dismissed
				// on the UI thread, after the send has shown it.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						dismissDialog(DIALOG_INVITE_PROGRESS);
						TextUtility.showToast(NewQuickMeetingActivity.this,
								TextUtility.getTextFromResource(
										NewQuickMeetingActivity.this,
										R.string.QuickMeeting_unableToInvite));
					}
				});
			}

			@Override
			public void webServiceCallback(ArrayList<? extends ActiveRecord> lists, Bundle bundle)
			{
				// Each meeting is saved and added to the owner's My Schedule. A save failure for one
				// meeting is only logged; the remaining meetings are still saved and the success
				// dialog still shows.
				for (int i = 0; i < lists.size(); i++)
				{
					Meeting meeting = (Meeting) lists.get(i);
					try {
						meeting.save();
						// Each saved meeting also becomes a schedule entry for the current user's
						// attendee id.
						new MySchedule().create(meeting, User.getUserAttendeeId()).save();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Dismissing before showing keeps the progress dialog from staying under
						// the confirmation.
						dismissDialog(DIALOG_INVITE_PROGRESS);
						showDialog(DIALOG_INVITE_SENT);
						setLoadingProgressBarVisible(false);
					}
				});
			}
		};

		// Checks run in order: required fields and at least one mapped invitee, then the time
		// range, then connectivity. Each failure shows a toast and sends nothing.
		if (!TextUtils.isEmpty(mTitleEditText.getText().toString())
				&& !TextUtils.isEmpty(mLocationEditText.getText().toString())
				&& prepareAttendeeIdsForSend().size() != 0)
		{
			if (isSelectedTimeValid())
			{
				if (Globals.isOnline(NewQuickMeetingActivity.this))
				{
					WebService ws = new JSONRPCWebService(cb);
					// Start and end go out as date string plus time string, the same concatenation
					// that isSelectedTimeValid has just parsed.
					MeetingsModule.createMeeting(ws, mTitleEditText.getText()
							.toString(), mStartDate + mStartTime, mEndDate + mEndTime, "",
							mLocationEditText.getText().toString(),
							"Activated", prepareAttendeeIdsForSend(),
							User.getUserAttendeeId(), Meeting.MEETING_TYPE.Attendee.name());
					// The spinner and progress dialog appear after the request is issued; both
					// callbacks dismiss the dialog.
					setLoadingProgressBarVisible(true);
					showDialog(DIALOG_INVITE_PROGRESS);
				} else
				{
					ActivityUtility
							.showShortToastMessage(
									NewQuickMeetingActivity.this,
									getResources()
											.getString(
													R.string.missing_required_internet_prefix)
											+ " create meetings");
				}
			} else
			{
				ActivityUtility
						.showShortToastMessage(this,
								"The proposed start and end time are not possible.");
			}
		} else
		{
			ActivityUtility
					.showShortToastMessage(this,
							"Title, Location and Attendees are required to create a meeting");
		}
	}

	@Override
	protected void styleViews()
	{
		TextUtility.setTextColor(mFromLabelTextView,
				QMDefaultStyleSheet.getSecondaryColor());
		TextUtility.setTextColor(mToLabelTextView,
				QMDefaultStyleSheet.getSecondaryColor());
	}

	private boolean isSelectedTimeValid()
	{
		boolean validTimeToPost = false;
		// The pattern matches concatenations such as year + "-5-7 3:20 PM"; parsing tolerates the
		// unpadded month and day.
		String dateFormat = "yyyy-MM-dd hh:mm aa";
		String startDateTime = mStartDate + mStartTime;
		String endDateTime = mEndDate + mEndTime;
		SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date currentDateTime = new Date();
		// The lower bound is midnight today, so a start earlier today still passes and only starts
		// on past days are rejected.
		currentDateTime.setHours(0);
		currentDateTime.setMinutes(0);
		currentDateTime.setSeconds(0);
		try
		{
			Date startTimeDate = formatter.parse(startDateTime);
			Date endTimeDate = formatter.parse(endDateTime);
			// Start equal to end is accepted; 3:35 PM to 3:20 PM on the same day fails, and so
			// does any parse error, leaving the result false.
			if (startTimeDate.compareTo(endTimeDate) <= 0
					&& currentDateTime.compareTo(startTimeDate) <= 0)
			{
				validTimeToPost = true;
			}
		} catch (Exception e)
		{
			// Leave posting disabled
		}
		return validTimeToPost;
	}

	/**
	 * Method in charge of preparing the ids of the attendees in who to send the
	 * invitations.
	 * 
	 * @return list with the ids.
	 */
	private ArrayList<String> prepareAttendeeIdsForSend()
	{
		// An id is sent for every mapped name that still appears anywhere in the text. Names typed
		// without picking a suggestion have no map entry and are dropped. Erasing a name drops its
		// id even though the map keeps the entry.
		String listOfNamesInTextView = mWhoMultiAutoCompleteTextView.getText()
				.toString();

		ArrayList<String> attendeeIdsForSend = new ArrayList<String>();

		for (Iterator<String> iter = mNamesToAttendeeIdsMap.keySet().iterator(); iter
				.hasNext();)
		{
			String fullName = iter.next();
			if (listOfNamesInTextView.contains(fullName))
			{
				attendeeIdsForSend.add(mNamesToAttendeeIdsMap.get(fullName));
			}
		}
		return attendeeIdsForSend;
	}
	
	/**
	 * Posts to the UI thread, so the web-service callbacks can call it. Passing true shows the
	 * spinner and false hides it.
	 */
	private void setLoadingProgressBarVisible(final boolean flag) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (flag == true) {
					loadingProgressBar.setVisibility(View.VISIBLE);
					// The send button is hidden while a request runs and comes back afterwards.
					rightMiddleBarButton.setVisibility(View.GONE);
				} else {
					loadingProgressBar.setVisibility(View.INVISIBLE);
					rightMiddleBarButton.setVisibility(View.VISIBLE);
				}
			}
		});

	}
	
	/**
	 * Parses with one pattern and formats with another; any parse failure returns an empty string
	 * rather than throwing.
	 */
	private String getFormattedDateString(String date, String before, String toFormat) {		
		SimpleDateFormat beforeFormat = new SimpleDateFormat(before);
		SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);
		String s = "";
		try {
			Date d1 = beforeFormat.parse(date);
			s = toDateFormat.format(d1);
		} catch (Exception e) {}
		return s;
	}

	/**
	 * Shows attendee full names as suggestions, and each pick is recorded in
	 * mNamesToAttendeeIdsMap through convertToString.
	 */
	private class AutoCompleteAdapter extends QMCursorAdapter
	{

		public AutoCompleteAdapter(Context context, Cursor c,
				int rowResourceId, boolean allowListItemClick)
		{
			super(context, c, rowResourceId, allowListItemClick);
		}

		@Override
		protected void bindContents(View view, Context context, Cursor cursor)
		{
			Attendee attendee = new Attendee(cursor);
			TextView autoTextSuggestion = (TextView) view
					.findViewById(R.id.autoCompleteTextView);
			TextUtility.setText(autoTextSuggestion, attendee.getFullName());
		}

		@Override
		protected void styleContents()
		{
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint)
		{
			// A filter query provider, when set, takes precedence; otherwise attendees are
			// filtered by the typed text, excluding the current user.
			if (getFilterQueryProvider() != null)
			{
				return getFilterQueryProvider().runQuery(constraint);
			}

			return Attendee
					.getAttendeesListFilterByNameWithoutCurrentUser(constraint
							.toString());
		}

		@Override
		public CharSequence convertToString(Cursor cursor)
		{
			Attendee attendee = new Attendee(cursor);
			String attendeeFullName = attendee.getFullName();
			// Whenever an attendee name is selected to complete the text, a
			// record is added to the map that relates its name with its
			// attendee key id, this is important because when the meeting is
			// sent, this ids will be matched against the display names
			mNamesToAttendeeIdsMap.put(attendeeFullName,
					attendee.getString("attendeeId"));
			return attendeeFullName;
		}
	}
}
