/*
 * Tests writing messages in the composer and in conversation threads, using the fixture and
 * helpers from MessagesTest. Each test starts its own server and app, opens screens through open,
 * and checks the sendMessage calls the server recorded. sendMessageButton reaches the composer the
 * way an attendee's Send Message button does, and type fills a text field.
 */
package com.dralatix.conference.message;

import static com.dralatix.conference.message.MessagesTest.CONTENT;
import static com.dralatix.conference.message.MessagesTest.list;
import static com.dralatix.conference.message.MessagesTest.open;
import static com.dralatix.conference.message.MessagesTest.row;
import static com.dralatix.conference.message.MessagesTest.rowText;
import static com.dralatix.conference.message.MessagesTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.search.AttendeeEmailLookupSearchActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Writing messages (composer) and conversations, as attendee a1.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageWritingTest {

	/**
	 * Runs before every test so each starts as a fresh process would, without the message updater
	 * left from the previous test.
	 */
	@Before
	public void newProcess() throws Exception {
		TestApp.dropMessageUpdater();
	}

	@Test
	public void sentMessageIsInMySentAndInTheRecipientsInboxOnTheirNextFetch() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		open(home, "Messages").finish();
		final Activity composer = sendMessageButton(home, "a3");
		// The composer opened for a3 has the To field already filled with that attendee's name.
		assertEquals("Cy Diaz", TestApp.text(composer, R.id.messageComposeToAutoComplete));
		type(composer, R.id.messageComposeSubject, "Agenda");
		type(composer, R.id.messageComposeBody, "Here they are");
		// A successful send finishes the composer; the sendMessage parameters hold the recipient
		// id at index 2 and the body at index 4.
		composer.findViewById(R.id.messageComposeSendButton).performClick();
		TestApp.waitFor(TestApp.finishing(composer));
		JSONArray params = server.getCalls("sendMessage").get(0).getJSONArray("params");
		assertEquals("a3", params.getString(2));
		assertEquals("Here they are", params.getString(4));

		Activity center = open(home, "Messages");
		// The Sent folder lists the new message by its subject.
		center.findViewById(R.id.sent).performClick();
		Activity sent = TestApp.run(Shadows.shadowOf(center).getNextStartedActivity());
		assertEquals("Agenda", rowText(sent, 0, R.id.messageRowSubject));

		// Cy logs in and fetches: the message waits in Cy's Inbox
		User.logout(home);
		// Opens Messages logged in with the recipient's email.
		final Activity cysCenter = open(home, "Messages", "cy@example.org");
		// The center button fetches messages; inbox_num becomes visible once new ones arrive.
		cysCenter.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.waitFor(visible(cysCenter.findViewById(R.id.inbox_num)));
		cysCenter.findViewById(R.id.inbox).performClick();
		Activity inbox = TestApp.run(Shadows.shadowOf(cysCenter).getNextStartedActivity());
		// The recipient's inbox row shows the subject and the sender's name.
		assertEquals("Agenda", rowText(inbox, 0, R.id.messageRowSubject));
		assertEquals("Ann Lee", rowText(inbox, 0, R.id.messageRowSender));
	}

	@Test
	public void composerNeedsOneRecipientASubjectAndTheServersConsent() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Activity center = open(home, "Messages");
		center.findViewById(R.id.rightMiddleBarButton).performClick();
		Activity composer = TestApp.run(Shadows.shadowOf(center).getNextStartedActivity());
		// With no recipient the send is refused on the device with the finding-attendee error.
		type(composer, R.id.messageComposeBody, "Hello");
		composer.findViewById(R.id.messageComposeSendButton).performClick();
		assertEquals(composer.getString(R.string.Messages_findingAttendeeError), ShadowToast.getTextOfLatestToast());

		// typed: the one attendee accepting messages by that name
		type(composer, R.id.messageComposeToAutoComplete, "Cy");
		composer.findViewById(R.id.messageComposeSendButton).performClick();
		assertEquals(composer.getString(R.string.Messages_subjectAndBodyRequiredMessage), ShadowToast.getTextOfLatestToast());

		// picked: the lookup lists those who accept messages and returns the chosen one
		composer.findViewById(R.id.leftMiddleBarButton).performClick();
		Intent lookupIntent = Shadows.shadowOf(composer).getNextStartedActivity();
		assertEquals(AttendeeEmailLookupSearchActivity.class.getName(), lookupIntent.getComponent().getClassName());
		Activity lookup = TestApp.run(lookupIntent);
		ListView attendees = (ListView) lookup.findViewById(R.id.listView);
		// The lookup lists two attendees.
		assertEquals(2, attendees.getAdapter().getCount());
		// Clears the typed name first, so the To text checked below can only come from the
		// lookup's pick.
		type(composer, R.id.messageComposeToAutoComplete, "");
		attendees.performItemClick(attendees.getAdapter().getView(0, null, attendees), 0, attendees.getAdapter().getItemId(0));
		// Delivers the lookup's result back to the composer as onActivityResult would.
		Shadows.shadowOf(composer).receiveResult(lookupIntent, Shadows.shadowOf(lookup).getResultCode(), Shadows.shadowOf(lookup).getResultIntent());
		assertEquals("Cy Diaz", TestApp.text(composer, R.id.messageComposeToAutoComplete));
		// Every refusal so far happened on the device, so the server has seen no send.
		assertEquals(0, server.getCalls("sendMessage").size());

		// Bo does not accept messages: the server refuses and the text stays
		Activity toBo = sendMessageButton(home, "a2");
		type(toBo, R.id.messageComposeSubject, "Hi");
		type(toBo, R.id.messageComposeBody, "Meet?");
		toBo.findViewById(R.id.messageComposeSendButton).performClick();
		// The refusal comes after exactly one server call; the composer stays open and keeps the
		// body for another try.
		TestApp.waitForToast(toBo.getString(R.string.Messages_FailedToDeliverMessage));
		assertEquals(1, server.getCalls("sendMessage").size());
		assertFalse(toBo.isFinishing());
		assertEquals("Meet?", TestApp.text(toBo, R.id.messageComposeBody));
	}

	@Test
	public void conversationsListOnePerCorrespondentAndSendTheNext() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		final Activity conversations = open(home, "Conversations");
		// The conversation list fills asynchronously; it must reach two rows, one per
		// correspondent.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(conversations).getAdapter() != null && list(conversations).getAdapter().getCount() == 2;
			}
		});
		// Row order is not fixed, so the a3 correspondent's index is found by sender text, and the
		// other row must be Admin.
		int cy = "Cy Diaz".equals(rowText(conversations, 0, R.id.messageRowSender)) ? 0 : 1;
		assertEquals("Admin", rowText(conversations, 1 - cy, R.id.messageRowSender));
		list(conversations).performItemClick(row(conversations, cy), cy, cy);

		final Activity thread = TestApp.run(Shadows.shadowOf(conversations).getNextStartedActivity());
		// An existing thread hides the recipient fields.
		assertEquals(View.GONE, thread.findViewById(R.id.messageConversationInfoLayout).getVisibility());
		assertEquals(2, list(thread).getAdapter().getCount());
		// Each row shows the subject and body on separate lines.
		assertEquals("Lunch?\nAfter the keynote?", rowText(thread, 0, R.id.messageContentTextView));
		assertEquals("Slides\nSent them", rowText(thread, 1, R.id.messageContentTextView));

		type(thread, R.id.messageInputEditText, "See you there");
		thread.findViewById(R.id.messageSendButton).performClick();
		// The sent text is appended as a third row, the input is cleared, and the call goes to a3
		// at index 2.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(thread).getAdapter().getCount() == 3;
			}
		});
		assertEquals("See you there", rowText(thread, 2, R.id.messageContentTextView));
		assertEquals("", TestApp.text(thread, R.id.messageInputEditText));
		assertEquals("a3", server.getCalls("sendMessage").get(0).getJSONArray("params").getString(2));

		// a new conversation: the recipient is typed
		conversations.findViewById(R.id.rightMiddleBarButton).performClick();
		// A new conversation shows the recipient fields; the recipient is typed by name.
		final Activity fresh = TestApp.run(Shadows.shadowOf(conversations).getNextStartedActivity());
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.messageConversationInfoLayout).getVisibility());
		type(fresh, R.id.messageComposeToMultiAutoComplete, "Cy");
		type(fresh, R.id.messageInputEditText, "Coffee?");
		fresh.findViewById(R.id.messageSendButton).performClick();
		// Four rows after sending means the new message joined the existing thread with that
		// correspondent, which already held three.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(fresh).getAdapter() != null && list(fresh).getAdapter().getCount() == 4;
			}
		});
		assertEquals(View.GONE, fresh.findViewById(R.id.messageConversationInfoLayout).getVisibility());

		// a restarted server no longer knows the login's token: the text stays for another try
		TestApp.restart(server, CONTENT);
		type(thread, R.id.messageInputEditText, "Late by 5");
		thread.findViewById(R.id.messageSendButton).performClick();
		TestApp.waitForToast(thread.getString(R.string.Messages_FailedToDeliverMessage));
		// The refused message is not added: the thread keeps three rows and the input keeps the
		// text.
		assertEquals(3, list(thread).getAdapter().getCount());
		assertEquals("Late by 5", TestApp.text(thread, R.id.messageInputEditText));
	}

	/** The composer as attendee details' Send Message button opens it for that attendee. */
	private static Activity sendMessageButton(ApplicationStart home, String attendeeId) throws Exception {
		// A throwaway view gets the click listener ActivityUtility attaches for an attendee.
		// Clicking it starts the composer from home, which TestApp.run then creates.
		View button = new View(home);
		ActivityUtility.setMessageButtonOnClickListener(home, button, new Attendee(attendeeId));
		button.performClick();
		return TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Sets the text directly, so no key events or typing callbacks are simulated.
	 */
	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}
}
