/*
 * Drives the contact-share flow end to end under Robolectric against a server loaded with three
 * attendees. A signed-in attendee sends a share from another attendee's details, and the recipient
 * accepts, declines or marks it as spam, either from the pending shares screen or from the icon on
 * the attendee row. Each test runs start first and then switches user through logIn, which opens
 * the login screen from the home screen kept in mHome. The details, attendees and shares helpers
 * each open a new screen, so what they show follows whoever is logged in at that moment. Stored
 * shares are read through ContactShare.getMostRecentContactShare with the sender first and the
 * recipient second.
 */
package com.dralatix.conference.contactExchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.message.MessageCenterActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.ContactShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactSharesTest {

	/**
	 * Three attendees whose attendeeId, pinId and sortOrder line up: a1/1111/1, a2/2222/2,
	 * a3/3333/3. The helpers rely on this, since the attendee at list position p is taken to have
	 * id "a" + (p + 1). The pins are the passwords the server's login compares, and it matches the
	 * email in any case.
	 */
	private static final String CONTENT = "{\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1111\","
			+ " \"allowEmail\": 1, \"allowPhone\": 1, \"allowMessage\": 1, \"publish\": 1, \"sortOrder\": 1},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"email\": \"bo@example.org\", \"pinId\": \"2222\","
			+ " \"allowEmail\": 1, \"allowPhone\": 1, \"allowMessage\": 1, \"publish\": 1, \"sortOrder\": 2},"
			+ "{\"attendeeId\": \"a3\", \"firstName\": \"Cy\", \"lastName\": \"Diaz\", \"email\": \"cy@example.org\", \"pinId\": \"3333\","
			+ " \"allowEmail\": 1, \"allowPhone\": 1, \"allowMessage\": 1, \"publish\": 1, \"sortOrder\": 3}]}";

	/**
	 * Home screen of the current run, set by start; logIn and attendees open their screens from
	 * it, so start must run before either of them in each test.
	 */
	private ApplicationStart mHome;

	@Test
	public void shareMyContactNeedsOneItemAndLeavesAPendingShare() throws Exception {
		start();
		logIn("ann@example.org", "1111");
		Activity details = details(1);
		details.findViewById(R.id.attendeeDetailsButtonShareContact).performClick();
		// Runs pending main-looper work so the dialog fragment is attached before it is looked up.
		ShadowLooper.idleMainLooper();
		// The share dialog is found by the recipient's id as its fragment tag; position 1 is Bo,
		// a2.
		View dialog = fragment(details, "a2").getView();
		((CheckBox) dialog.findViewById(R.id.shareContactShareEmail)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.shareContactSharePhone)).setChecked(false);
		dialog.findViewById(R.id.shareContactButton).performClick();
		// Runs main-looper tasks due within the next four seconds, so work the click posted with a
		// delay has run before the checks.
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// With both boxes cleared the send is refused with a toast, and nothing is stored for Ann
		// to Bo.
		assertEquals("You must share at least one contact info.", ShadowToast.getTextOfLatestToast());
		assertFalse(ContactShare.getMostRecentContactShare("a1", "a2").exists());

		((CheckBox) dialog.findViewById(R.id.shareContactSharePhone)).setChecked(true);
		((TextView) dialog.findViewById(R.id.shareContactCommentEditText)).setText("Met at the keynote");
		// The same dialog is used again, so email is still unchecked from the first attempt; that
		// is why ShareEmail is expected false while only phone was turned back on.
		dialog.findViewById(R.id.shareContactButton).performClick();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		ContactShare share = ContactShare.getMostRecentContactShare("a1", "a2");
		assertEquals(ContactShare.CONTACT_SHARE_STATUS.pending, share.getStatus());
		assertEquals("Met at the keynote", share.getString(ContactShare.Comment));
		assertFalse(share.getBoolean(ContactShare.ShareEmail));
		assertTrue(share.getBoolean(ContactShare.SharePhone));
		// The details screen that was already open shows the pending state without being reopened:
		// the share button is relabelled and disabled.
		TextView button = (TextView) details.findViewById(R.id.attendeeDetailsButtonShareContact);
		assertEquals("Share Pending", button.getText().toString());
		assertFalse(button.isEnabled());
	}

	@Test
	public void acceptedShareLeavesTheListAndShowsItsComment() throws Exception {
		start();
		// Ann (a1) shares with the attendee at position 1, Bo (a2), before Bo logs in, so Bo's
		// list has exactly one pending share.
		share("ann@example.org", "1111", 1, "Call me");
		logIn("bo@example.org", "2222");
		Activity attendees = attendees();

		Activity shares = shares(attendees);
		ListView list = (ListView) shares.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// The row shows the sender's full name and puts the share's comment in the title field.
		assertEquals("Ann Lee", ((TextView) row.findViewById(R.id.attendeeRowName)).getText().toString());
		assertEquals("Call me", ((TextView) row.findViewById(R.id.attendeeRowTitle)).getText().toString());
		answer(shares, list, R.id.shareContactAcceptButton);
		// Answering empties the same adapter the open screen already shows, with no reopen.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(ContactShare.CONTACT_SHARE_STATUS.accepted, ContactShare.getMostRecentContactShare("a1", "a2").getStatus());

		// details opens a new attendee list, so position 0 is Ann's details as seen by Bo after
		// accepting.
		Activity annDetails = details(0);
		assertEquals("Call me", ((TextView) annDetails.findViewById(R.id.attendeeDetailsContactShareCommentTextView)).getText().toString());
		assertEquals(View.VISIBLE, annDetails.findViewById(R.id.attendeeDetailsButtonShareContact).getVisibility());
	}

	@Test
	public void declinedAndSpamSharesLeaveTheListAndSpamHidesSharing() throws Exception {
		start();
		// Ann and Cy both share with Bo, so Bo starts with two pending shares.
		share("ann@example.org", "1111", 1, "Hello");
		share("cy@example.org", "3333", 1, "Buy now");
		logIn("bo@example.org", "2222");
		// declined from the pending icon of Ann's attendee row, shown with messaging off too
		Globals.components.remove(Globals.getComponentWithClass(MessageCenterActivity.class));
		Activity attendees = attendees();
		ListView rows = (ListView) attendees.findViewById(R.id.listView);
		// Row 0 is Ann's; its contact-exchange indicator opens the answer dialog on the attendee
		// screen itself, tagged by the dialog class's simple name.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.attendeeRowContactExchangeInd).performClick();
		ShadowLooper.idleMainLooper();
		fragment(attendees, ContactShareDetailsDialogFragment.class.getSimpleName()).getView()
				.findViewById(R.id.shareContactDeclineButton).performClick();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		// A new row view is made to read the indicator again; after declining, it is hidden.
		assertEquals(View.GONE, rows.getAdapter().getView(0, null, rows).findViewById(R.id.attendeeRowContactExchangeInd).getVisibility());
		assertEquals(ContactShare.CONTACT_SHARE_STATUS.declined, ContactShare.getMostRecentContactShare("a1", "a2").getStatus());

		// Only Cy's share is still pending, so the shares list has one row.
		Activity shares = shares(attendees);
		ListView list = (ListView) shares.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		answer(shares, list, R.id.shareContactSpamButton);
		assertEquals(0, list.getAdapter().getCount());
		// With the list empty the screen title switches to the empty-state text.
		assertEquals("No Contact Shares", ((TextView) shares.findViewById(R.id.title_textView)).getText().toString());
		// The spam status is stored on the share Cy (a3) sent to Bo (a2).
		assertEquals(ContactShare.CONTACT_SHARE_STATUS.spam, ContactShare.getMostRecentContactShare("a3", "a2").getStatus());

		// a declined sender's details show no comment; a spammer's details offer no sharing
		Activity ann = details(0);
		assertEquals(View.GONE, ann.findViewById(R.id.attendeeDetailsContactShareCommentTextView).getVisibility());
		Activity cy = details(2);
		assertEquals(View.GONE, cy.findViewById(R.id.attendeeDetailsButtonShareContact).getVisibility());
		assertEquals(View.GONE, cy.findViewById(R.id.attendeeDetailsButtonViewShareContact).getVisibility());
	}

	/**
	 * Hands CONTENT to TestApp.server before TestApp.start, then keeps the home screen for the
	 * other helpers.
	 */
	private void start() throws Exception {
		TestApp.server(CONTENT);
		mHome = TestApp.start();
	}

	/** Logs in as the given attendee, shares with the attendee at position and sends the share. */
	private void share(String email, String pin, int position, String comment) throws Exception {
		// The sender stays logged in afterwards; callers log in as the recipient next.
		logIn(email, pin);
		Activity details = details(position);
		details.findViewById(R.id.attendeeDetailsButtonShareContact).performClick();
		ShadowLooper.idleMainLooper();
		// The tag is the recipient's id derived from position, for example position 1 gives "a2".
		View dialog = fragment(details, "a" + (position + 1)).getView();
		((TextView) dialog.findViewById(R.id.shareContactCommentEditText)).setText(comment);
		dialog.findViewById(R.id.shareContactButton).performClick();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
	}

	/** Taps the first pending share and answers it with the dialog's button. */
	private static void answer(Activity shares, ListView list, int button) throws Exception {
		// Clicks position 0 with no row view; the item id comes from the adapter.
		list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		ShadowLooper.idleMainLooper();
		// The answer dialog is looked up by its class's simple name on the shares screen.
		fragment(shares, ContactShareDetailsDialogFragment.class.getSimpleName()).getView().findViewById(button).performClick();
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
	}

	private void logIn(String email, String pin) throws Exception {
		// Login runs as a details activity started from the home screen; the started intent is
		// run, and TestApp.login is given the email and pin.
		mHome.launchDetailsActivity(new Bundle(), "LoginDetails");
		TestApp.login(TestApp.run(Shadows.shadowOf(mHome).getNextStartedActivity()), email, pin);
	}

	private Activity attendees() throws Exception {
		Activity attendees = TestApp.tap(mHome, "Attendees");
		final ListView list = (ListView) attendees.findViewById(R.id.listView);
		// Waits until the list has at least one row; the adapter can still be null when the screen
		// first opens, and a position click before rows exist would fail.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 0;
			}
		});
		return attendees;
	}

	/** The details of the attendee at position, opened from the attendee list. */
	private Activity details(int position) throws Exception {
		// Each call opens a new attendee screen, so the list reflects who is logged in now.
		Activity attendees = attendees();
		ListView list = (ListView) attendees.findViewById(R.id.listView);
		// The details screen is the next activity the attendee screen started after the click, and
		// it is run from that intent.
		list.performItemClick(null, position, list.getAdapter().getItemId(position));
		Activity details = TestApp.run(Shadows.shadowOf(attendees).getNextStartedActivity());
		ShadowLooper.idleMainLooper();
		return details;
	}

	/** The pending shares screen, opened by the attendee screen's centre button. */
	private static Activity shares(Activity attendees) throws Exception {
		attendees.findViewById(R.id.centerMiddleBarButton).performClick();
		Intent intent = Shadows.shadowOf(attendees).getNextStartedActivity();
		// Checks that the centre button targets the shares activity before running it, so a wrong
		// screen fails here rather than at a later view lookup.
		assertEquals(ContactSharesFragmentActivity.class.getName(), intent.getComponent().getClassName());
		Activity shares = TestApp.run(intent);
		ShadowLooper.idleMainLooper();
		return shares;
	}

	/**
	 * Returns null when no fragment has the tag, and callers then fail at getView; the cast
	 * requires a FragmentActivity.
	 */
	private static Fragment fragment(Activity activity, String tag) {
		return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	}
}
