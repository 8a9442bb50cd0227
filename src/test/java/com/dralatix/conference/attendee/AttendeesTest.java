/*
 * Tests the attendee list and details screens against a server holding three attendees. a1 shares
 * email but not phone and accepts messages. a2 is in the Guest category, has an empty email and
 * phone, and refuses messages. a3 is unpublished, so it is never listed. Most tests open the list
 * through the dashboard icon, wait until its adapter has rows, then open a row's details with
 * performItemClick and run the started activity. Some tests change Globals after the app has
 * started, switching the messaging type, the photo mode or adding a meetings component, before the
 * details screen is opened.
 */
package com.dralatix.conference.attendee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.event.myschedule.MyScheduleAndMeetingPagerActivity2;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Message;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

	/**
	 * The tests rely on Ann at position 0 and Bo at position 1, and the sortOrder values match
	 * that order.
	 */
	private static final String CONTENT = "{\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"title\": \"Nurse\", \"company\": \"Northwind\","
			+ " \"email\": \"ann@example.org\", \"phone\": \"555-0101\", \"pinId\": \"1111\","
			+ " \"allowEmail\": 1, \"allowPhone\": 0, \"allowMessage\": 1, \"publish\": 1, \"sortOrder\": 1},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"title\": \"Buyer\", \"company\": \"Contoso\","
			+ " \"email\": \"\", \"phone\": \"\", \"pinId\": \"2222\", \"category\": \"Guest\","
			+ " \"allowEmail\": 1, \"allowPhone\": 1, \"allowMessage\": 0, \"publish\": 1, \"sortOrder\": 2},"
			+ "{\"attendeeId\": \"a3\", \"firstName\": \"Cy\", \"publish\": 0}]}";

	@Test
	public void attendeesIconListsPublishedAttendeesAndOpensTheirScreens() throws Exception {
		Activity attendees = openAttendees();
		ListView list = (ListView) attendees.findViewById(R.id.listView);
		// Only two rows, because a3 has publish 0.
		assertEquals(2, list.getAdapter().getCount());
		// getView with a null convertView inflates a fresh row to read.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann Lee", TestApp.text(row, R.id.attendeeRowName));
		assertEquals("Nurse", TestApp.text(row, R.id.attendeeRowTitle));
		assertEquals("Northwind", TestApp.text(row, R.id.attendeeRowCompany));
		// messaging is on (application.xml has the message center): the message button shows
		assertEquals(View.VISIBLE, row.findViewById(R.id.attendeeRowImage).getVisibility());

		list.performItemClick(row, 0, list.getAdapter().getItemId(0));
		Intent details = Shadows.shadowOf(attendees).getNextStartedActivity();
		assertEquals(AttendeeDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
		// The details screen receives the row's adapter id as its ID extra.
		assertEquals(list.getAdapter().getItemId(0), details.getLongExtra("ID", -1));

		attendees.findViewById(R.id.centerMiddleBarButton).performClick();
		// Each bar button's intent names its target screen in the DETAIL_KEY extra.
		assertEquals("ContactSharesListing", Shadows.shadowOf(attendees).getNextStartedActivity().getStringExtra(QMCommon.DETAIL_KEY));
		attendees.findViewById(R.id.rightMiddleBarButton).performClick();
		assertEquals("AttendeeSearch", Shadows.shadowOf(attendees).getNextStartedActivity().getStringExtra(QMCommon.DETAIL_KEY));
	}

	@Test
	public void messageButtonFollowsMessagingAndTheAttendeesChoice() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Activity attendees = TestApp.tap(home, "Attendees");
		ListView list = (ListView) attendees.findViewById(R.id.listView);
		// Waits until the adapter is set and has rows before reading them.
		TestApp.waitFor(rows(list));
		View ann = list.getAdapter().getView(0, null, list);
		View bo = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, ann.findViewById(R.id.attendeeRowImage).getVisibility());
		assertTrue(ann.findViewById(R.id.attendeeRowImage).isEnabled());
		// Bo has allowMessage 0, so his button is disabled.
		assertFalse(bo.findViewById(R.id.attendeeRowImage).isEnabled());
		// logged out, the message button asks for a login first
		ann.findViewById(R.id.attendeeRowImage).performClick();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(attendees).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void attendeesListingOfACategory() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Bundle extras = new Bundle();
		// category limits the listing to Guest, so only Bo is listed, and activity_title becomes
		// the screen's title.
		extras.putString("category", "Guest");
		extras.putString("activity_title", "Guest");
		// Opens the listing by its detail name instead of through a dashboard icon.
		home.launchDetailsActivity(extras, "AttendeesListing");
		Activity listing = TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
		ListView list = (ListView) listing.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bo Park", TestApp.text(list.getAdapter().getView(0, null, list), R.id.attendeeRowName));
		assertEquals("Guest", ((TextView) listing.findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void detailsShowWhatTheAttendeeAllowsAndAddToContacts() throws Exception {
		Activity details = openDetails(openAttendees(), 0);
		assertEquals("Ann Lee", TestApp.text(details, R.id.attendeeDetailsName));
		assertEquals("Nurse", TestApp.text(details, R.id.attendeeDetailsTitle));
		assertEquals("ann@example.org", TestApp.text(details, R.id.attendeeDetailsEmail));
		// Ann's allowPhone is 0, so the phone field shows the privacy text instead of her number.
		assertEquals("Privacy settings on", TestApp.text(details, R.id.attendeeDetailsPhone));
		// messaging is on in application.xml and Ann accepts messages
		assertEquals(View.VISIBLE, details.findViewById(R.id.attendeeDetailsButtonSendMessage).getVisibility());

		// The right bar button asks for confirmation before the contact insert is started.
		details.findViewById(R.id.rightMiddleBarButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's click handler run before the started intent is read.
		ShadowLooper.idleMainLooper();
		Intent insert = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals("Ann Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
		assertEquals("ann@example.org", insert.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
		// The hidden phone number is left out of the contact.
		assertNull(insert.getStringExtra(ContactsContract.Intents.Insert.PHONE));
		assertEquals("Northwind", insert.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
	}

	@Test
	public void detailsWithPhotoOfAnAttendeeWhoSharesNothing() throws Exception {
		Activity attendees = openAttendees();
		// Changed after the app started, so only screens opened from here on see inApp messaging
		// and PHOTO mode.
		Globals.SETTINGS.MESSAGING_TYPE_OPTION = Message.MESSAGING_TYPE.inApp;
		Globals.detailComponents.get("AttendeeDetails").arguments.put("ActivityType", "PHOTO");
		Activity details = openDetails(attendees, 1);
		assertEquals(View.VISIBLE, details.findViewById(R.id.attendeeDetailsPhoto).getVisibility());
		// Bo's email and phone are empty, so both fields show the unavailable text.
		assertEquals(details.getString(R.string.attendeeEmailUnavailable), TestApp.text(details, R.id.attendeeDetailsEmail));
		assertEquals(details.getString(R.string.attendeePhoneNumberUnavailable), TestApp.text(details, R.id.attendeeDetailsPhone));
		View send = details.findViewById(R.id.attendeeDetailsButtonSendMessage);
		assertEquals(View.VISIBLE, send.getVisibility());
		// Bo refuses messages: with inApp messaging the button stays visible but is disabled.
		assertFalse(send.isEnabled());
		// the meetings screen is on the dashboard: an invitation to a meeting; a non-lead has no notes
		// button
		assertEquals(View.VISIBLE, details.findViewById(R.id.attendeeDetailsButtonInviteToMeeting).getVisibility());
		assertEquals(View.GONE, details.findViewById(R.id.leftMiddleBarButton).getVisibility());
	}

	@Test
	public void favouritesNeedALoginThenAddAndRemove() throws Exception {
		Activity details = openDetails(openAttendees(), 1);
		View favourite = details.findViewById(R.id.centerMiddleBarButton);
		// While logged out, the favourite tap opens the login screen instead of acting.
		favourite.performClick();
		Intent login = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestApp.login(TestApp.run(login), "ann@example.org", "1111");
		assertTrue(User.getUserLoggedIn());

		// Now logged in, the tap shows a confirmation dialog, and its positive button adds the
		// favourite.
		favourite.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Loads the favourite keyed by a2, a1 and Attendee; an objectId of a2 shows the row
		// exists.
		MyFavourite added = new MyFavourite("a2", "a1", "Attendee");
		assertEquals("a2", added.getString("objectId"));
		added.invalidate();

		favourite.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		MyFavourite removed = new MyFavourite("a2", "a1", "Attendee");
		// An empty objectId means no row matched after the second tap removed the favourite.
		assertEquals("", removed.getString("objectId"));
		removed.invalidate();
	}

	@Test
	public void inviteToAMeetingWhenMeetingsAreOnTheDashboard() throws Exception {
		Activity attendees = openAttendees();
		QMComponent meetings = new QMComponent();
		meetings.className = MyScheduleAndMeetingPagerActivity2.class.getName();
		// A component with the meetings class is what makes the details screen offer an
		// invitation.
		Globals.components.add(meetings);
		Activity details = openDetails(attendees, 1);
		details.findViewById(R.id.attendeeDetailsButtonInviteToMeeting).performClick();
		Intent invite = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals("QuickMeetingNew", invite.getStringExtra(QMCommon.DETAIL_KEY));
		// The defaults -1 and -2 differ, so a missing extra on either side can't make the two
		// values equal.
		assertEquals(details.getIntent().getLongExtra("ID", -1), invite.getLongExtra("ID", -2));

		// no invitation to myself
		details.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.login(TestApp.run(Shadows.shadowOf(details).getNextStartedActivity()), "ann@example.org", "1111");
		// Ann's own details, opened after she has logged in.
		Activity me = openDetails(attendees, 0);
		assertEquals(View.GONE, me.findViewById(R.id.attendeeDetailsButtonInviteToMeeting).getVisibility());
	}

	private Activity openAttendees() throws Exception {
		TestApp.server(CONTENT);
		Activity attendees = TestApp.tap(TestApp.start(), "Attendees");
		TestApp.waitFor(rows((ListView) attendees.findViewById(R.id.listView)));
		return attendees;
	}

	/** Opens the details of the row at position, as a tap on the attendee list does. */
	private Activity openDetails(Activity attendees, int position) throws Exception {
		ListView list = (ListView) attendees.findViewById(R.id.listView);
		// Clicks by position and id alone, with no row view.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Activity details = TestApp.run(Shadows.shadowOf(attendees).getNextStartedActivity());
		// Runs the work the details screen posted while starting, so its views are filled before
		// the assertions.
		ShadowLooper.idleMainLooper();
		return details;
	}

	private static Callable<Boolean> rows(final ListView list) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListAdapter adapter = list.getAdapter();
				// The adapter stays null until the screen sets it.
				return adapter != null && adapter.getCount() > 0;
			}
		};
	}
}
