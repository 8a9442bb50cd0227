/*
 * Drives the message screens end to end under Robolectric for attendee a1, against a
 * ConferenceServer fake seeded with CONTENT. Each test starts the server, then the app with
 * TestApp.start, then reaches the Messages component through open, which takes the login detour
 * when needed. Server fetches finish asynchronously, so any assertion that depends on fetched data
 * first polls a Callable through TestApp.waitFor. The list, row, rowText and visible helpers read
 * rows straight from the ListView adapter and test view visibility for those polls. The @Before
 * hook clears the dashboard's static updater before each test starts its app.
 */
package com.dralatix.conference.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.MessageSearchActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.quickstart.model.Message;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Message Center, folders, reading a message and the dashboard badge, as attendee a1.
 */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

	/**
	 * Attendees a1 and a3 can log in with the shared pin, and a2 has no e-mail. Of the four
	 * messages, m1 is an Admin mass message, m2 goes from a3 to a1, m3 from a1 to a3, and m4 from
	 * a3 to a2. So a1 receives two messages (m1, m2), has sent one (m3), and should never see m4.
	 */
	static final String CONTENT = "{\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"allowMessage\": 1, \"publish\": 1},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"allowMessage\": 0, \"publish\": 1},"
			+ "{\"attendeeId\": \"a3\", \"firstName\": \"Cy\", \"lastName\": \"Diaz\", \"email\": \"cy@example.org\", \"pinId\": \"1234\", \"allowMessage\": 1, \"publish\": 1}],"
			+ " \"Messages\": ["
			+ "{\"messageId\": \"m1\", \"senderId\": \"Admin\", \"isMassMessage\": 1, \"subject\": \"Welcome\", \"body\": \"Badges at the desk\", \"sentTime\": 1399276800},"
			+ "{\"messageId\": \"m2\", \"senderId\": \"a3\", \"senderName\": \"Cy Diaz\", \"recipientId\": \"a1\", \"recipientName\": \"Ann Lee\", \"subject\": \"Lunch?\", \"body\": \"After the keynote?\", \"sentTime\": 1399285000},"
			+ "{\"messageId\": \"m3\", \"senderId\": \"a1\", \"senderName\": \"Ann Lee\", \"recipientId\": \"a3\", \"recipientName\": \"Cy Diaz\", \"subject\": \"Slides\", \"body\": \"Sent them\", \"sentTime\": 1399285600},"
			+ "{\"messageId\": \"m4\", \"senderId\": \"a3\", \"senderName\": \"Cy Diaz\", \"recipientId\": \"a2\", \"recipientName\": \"Bo Park\", \"subject\": \"Not for Ann\", \"body\": \"-\", \"sentTime\": 1399285700}]}";

	/** The dashboard keeps its message updater in a static: a test's app is a new process. */
	@Before
	public void newProcess() throws Exception {
		TestApp.dropMessageUpdater();
	}

	@Test
	public void centerFetchesAndCountsAndOpensTheFolders() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		final Activity center = open(home, "Messages");
		// The inbox count stays hidden until a fetch has answered, which is why the wait below
		// polls its visibility.
		assertEquals(View.GONE, center.findViewById(R.id.inbox_num).getVisibility());
		center.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.waitFor(visible(center.findViewById(R.id.inbox_num)));
		// The count is 2 because it holds m1 and m2: m3 was sent by a1, and m4 is addressed to a2.
		assertEquals("2", TestApp.text(center, R.id.inbox_num));
		assertFalse(TestApp.text(center, R.id.lastUpdateTimeText).contains("Never"));
		// The second param of getMessages is the logged-in attendee's id, so the server selects
		// a1's messages.
		assertEquals("a1", server.getCalls("getMessages").get(0).getJSONArray("params").getString(1));

		center.findViewById(R.id.sent).performClick();
		// getNextStartedActivity pops the launched intent, and TestApp.run starts that activity,
		// so each launch must be read exactly once.
		Activity sent = TestApp.run(Shadows.shadowOf(center).getNextStartedActivity());
		assertEquals(1, list(sent).getAdapter().getCount());
		// In Sent, the sender column shows the other party: m3's row reads its recipient's name,
		// not a1's.
		assertEquals("Cy Diaz", rowText(sent, 0, R.id.messageRowSender));
		// Sent hides the left bar button, which the Inbox uses for search.
		assertEquals(View.GONE, sent.findViewById(R.id.leftMiddleBarButton).getVisibility());
	}

	@Test
	public void inboxListsNewestFirstFetchesRemovesAndSearches() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Activity center = open(home, "Messages");
		center.findViewById(R.id.inbox).performClick();
		final MessagesActivity inbox = (MessagesActivity) TestApp.run(Shadows.shadowOf(center).getNextStartedActivity());
		// No fetch has run in this test yet, so the Inbox opens with no rows.
		assertEquals(0, list(inbox).getAdapter().getCount());

		inbox.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(inbox).getAdapter().getCount() == 2;
			}
		});
		// Rows are sorted newest first: m2's sentTime is greater than m1's, so m2 is row 0 and
		// Admin's m1 is row 1.
		assertEquals("Cy Diaz", rowText(inbox, 0, R.id.messageRowSender));
		assertEquals("Admin", rowText(inbox, 1, R.id.messageRowSender));
		// Nothing has been opened yet, so the newest row still shows its unread marker.
		assertEquals(View.VISIBLE, row(inbox, 0).findViewById(R.id.messageUnreadIndImageView).getVisibility());

		// a message that arrives later comes with the next fetch, asked from the last vintage on
		server.putRow("Messages", new JSONObject("{\"messageId\": \"m5\", \"senderId\": \"a3\", \"senderName\": \"Cy Diaz\","
				+ " \"recipientId\": \"a1\", \"subject\": \"Dinner\", \"body\": \"7pm\", \"sentTime\": 1399290000}"));
		inbox.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list(inbox).getAdapter().getCount() == 3;
			}
		});
		// m5 has the largest sentTime, so after the second fetch it heads the list.
		assertEquals("Dinner", rowText(inbox, 0, R.id.messageRowSubject));
		List<JSONObject> calls = server.getCalls("getMessages");
		// The third param is the lower bound of the fetch. It must be above zero, which shows the
		// refresh asked only for messages newer than the last one stored.
		assertTrue(calls.get(calls.size() - 1).getJSONArray("params").getLong(2) > 0);

		// long press: remove from the folder
		inbox.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Position 0 is m5 after the refresh, so removing it leaves two rows with m2 on
				// top.
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(2, list(inbox).getAdapter().getCount());
		assertEquals("Lunch?", rowText(inbox, 0, R.id.messageRowSubject));

		// back on the Inbox from a screen it opened, the search button still searches the folder
		ReflectionHelpers.callInstanceMethod(inbox, "onRestart");
		// The search intent must carry the Inbox folder type so the search stays within that
		// folder.
		inbox.findViewById(R.id.leftMiddleBarButton).performClick();
		Intent search = Shadows.shadowOf(inbox).getNextStartedActivity();
		assertEquals(MessageSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(Message.FOLDER_TYPE_INBOX, search.getStringExtra(QMBundleKeys.SEARCH_MESSAGE_FOLDER));
	}

	@Test
	public void openingAMessageShowsItMarksItReadAndReplies() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		final Activity center = open(home, "Messages");
		// Refreshing from the center first means the Inbox has rows when it opens.
		center.findViewById(R.id.centerMiddleBarButton).performClick();
		TestApp.waitFor(visible(center.findViewById(R.id.inbox_num)));
		center.findViewById(R.id.inbox).performClick();
		Activity inbox = TestApp.run(Shadows.shadowOf(center).getNextStartedActivity());
		ListView list = list(inbox);
		// Row 0 is m2, the newest message received.
		list.performItemClick(row(inbox, 0), 0, list.getAdapter().getItemId(0));

		Activity details = TestApp.run(Shadows.shadowOf(inbox).getNextStartedActivity());
		assertEquals("Cy Diaz", TestApp.text(details, R.id.messageDetailsFrom));
		assertEquals("Ann Lee", TestApp.text(details, R.id.messageDetailsTo));
		assertEquals("Lunch?", TestApp.text(details, R.id.messageDetailsSubject));
		assertTrue(Shadows.shadowOf((android.webkit.WebView) details.findViewById(R.id.messageDetailsBodyWebView))
				.getLastLoadDataWithBaseURL().data.contains("After the keynote?"));
		// Opening m2 marked it read, so one unread message is left: 2 − 1 = 1.
		assertEquals(1, Message.getNumberOfUnreadMessages("a1"));

		details.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent reply = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(MessageComposeView.class.getName(), reply.getComponent().getClassName());
		// The reply is addressed to m2's sender, a3, through the toAttendeeId extra.
		assertEquals("a3", reply.getStringExtra("toAttendeeId"));

		// the Admin's mass message takes no reply
		list.performItemClick(row(inbox, 1), 1, list.getAdapter().getItemId(1));
		Activity admin = TestApp.run(Shadows.shadowOf(inbox).getNextStartedActivity());
		assertEquals("Admin", TestApp.text(admin, R.id.messageDetailsFrom));
		// A mass message has no single recipient, so the To row is hidden.
		assertEquals(View.GONE, admin.findViewById(R.id.messageDetailsToLayout).getVisibility());
		assertEquals(View.GONE, admin.findViewById(R.id.rightMiddleBarButton).getVisibility());
		// Opening m1 clears the last unread message: 1 − 1 = 0.
		assertEquals(0, Message.getNumberOfUnreadMessages("a1"));
	}

	@Test
	public void badgeFollowsTheBackgroundUpdatesAndARefusedFetchChangesNothing() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		// Opening Messages once logs a1 in. Closing it right away leaves the dashboard in front
		// for the badge checks.
		open(home, "Messages").finish();
		View icon = TestApp.icon(home, "Messages");
		final TextView badge = (TextView) icon.findViewById(R.id.mainMsgBadgeNumber);
		// Advancing the main looper two minutes lets the dashboard's scheduled update run. The
		// test relies on two minutes covering at least one update period.
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		TestApp.waitFor(visible(icon.findViewById(R.id.mainMsgBadgeView)));
		assertEquals("2", badge.getText().toString());

		server.putRow("Messages", new JSONObject("{\"messageId\": \"m5\", \"senderId\": \"Admin\", \"isMassMessage\": 1,"
				+ " \"subject\": \"Room change\", \"body\": \"Room 3\", \"sentTime\": 1399290000}"));
		ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// m5 is a mass message, so it reaches a1 too: 2 + 1 = 3.
				return "3".equals(badge.getText().toString());
			}
		});

		// a restarted server no longer knows the login's token: the fetch is refused
		server = TestApp.restart(server, CONTENT);
		final Activity center = open(home, "Messages");
		center.findViewById(R.id.centerMiddleBarButton).performClick();
		// The refresh button showing again marks the end of the refused fetch.
		TestApp.waitFor(visible(center.findViewById(R.id.centerMiddleBarButton)));
		// The restarted server has recorded only the refused call.
		assertEquals(1, server.getCalls("getMessages").size());
		// The refused fetch leaves the count at the 3 stored earlier.
		assertEquals("3", TestApp.text(center, R.id.inbox_num));
	}

	/** Taps the dashboard icon of the component with that title; a logged-out user logs in as a1 first. */
	static Activity open(ApplicationStart home, String title) throws Exception {
		return open(home, title, "ann@example.org");
	}

	/** Taps the dashboard icon of the component with that title; a logged-out user logs in with that e-mail first. */
	static Activity open(ApplicationStart home, String title, String email) throws Exception {
		Activity screen = TestApp.tap(home, title);
		// TestApp.tap returns the login screen when nobody is logged in. In that case the login
		// runs, its result goes back to the dashboard, and the component the dashboard then starts
		// is run and returned.
		if (screen instanceof LoginActivity) {
			TestApp.login(screen, email, "1234");
			// The login intent is passed as the request, together with the login's result code, to
			// the dashboard's result handler, as if the login screen had returned.
			Shadows.shadowOf(home).receiveResult(screen.getIntent(), Shadows.shadowOf(screen).getResultCode(), null);
			screen = TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
		}
		return screen;
	}

	static ListView list(Activity activity) {
		return (ListView) activity.findViewById(R.id.listView);
	}

	static View row(Activity activity, int position) {
		ListView list = list(activity);
		// A null convertView makes the adapter build a fresh row, so each call reads the data for
		// that position independently of the rows on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static String rowText(Activity activity, int position, int id) {
		return ((TextView) row(activity, position).findViewById(id)).getText().toString();
	}

	static Callable<Boolean> visible(final View view) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return view.getVisibility() == View.VISIBLE;
			}
		};
	}
}
