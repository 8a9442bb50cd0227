/*
 * Robolectric tests that drive the Contact Exchange screen against a ConferenceServer loaded with
 * CONTENT. They cover the server refusing the list while logged out, scanning and PIN entry for
 * contacts and leads, the e-mail export, and removal. Every test begins with openLoggedOut or
 * openLoggedIn, which set mServer and mHome for the helpers that follow. Server work finishes off
 * the main thread, so the tests wait with TestApp.waitFor and called(...) predicates that count
 * mServer.getCalls before reading results. The public static helpers take only an Activity or a
 * server, so other test classes can reuse them.
 */
package com.dralatix.conference.contactExchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.details.AttendeeDetailsFragmentActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.quickstart.model.Attendee;

import conferenceserver.ConferenceServer;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ContactExchangeActivityTest {

	/**
	 * Toast text for every refused scan: an attendee already added, an unpublished attendee and an
	 * id missing from CONTENT all produce this same message.
	 */
	private static final String NO_INFORMATION = "There is no information found on record. Please try again";

	/** Ann (a1) logs in; Dee (a4) is unpublished. */
	public static final String CONTENT = "{\"Attendees\": ["
			+ "{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\", \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"publish\": 1},"
			+ "{\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"email\": \"bo@example.org\", \"pinId\": \"5678\", \"publish\": 1},"
			+ "{\"attendeeId\": \"a3\", \"firstName\": \"Cy\", \"lastName\": \"Diaz\", \"email\": \"cy@example.org\", \"pinId\": \"9012\", \"publish\": 1},"
			+ "{\"attendeeId\": \"a4\", \"firstName\": \"Dee\", \"lastName\": \"Ray\", \"pinId\": \"3456\", \"publish\": 0}]}";

	/**
	 * Set by openLoggedOut. The one- and two-argument called overloads read it, so they work only
	 * after a screen has been opened.
	 */
	private ConferenceServer mServer;
	private ApplicationStart mHome;

	@Test
	public void loginThenMyContactsComeFromTheServer() throws Exception {
		// openLoggedOut has already waited for the first getMyContacts call, so the refusal toast
		// exists before it is read.
		Activity screen = openLoggedOut();
		// logged out, the server refuses the list
		assertEquals("Your contacts cannot be downloaded at the moment", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(screen).getAdapter().getCount());
		// This contact is added only after the screen has loaded, so it can reach the list only
		// through the fetch that follows login.
		mServer.putScanned("a1", "contact", "a3", true);
		logIn(screen);
		// Two rows means a3, put on the server just above, plus a2, which server() stores. The
		// test expects a3 in row 0.
		waitForRows(screen, 2);
		assertEquals("Cy Diaz", rowName(screen, 0));
		assertEquals("Bo Park", rowName(screen, 1));
		// a tap opens the contact's details
		ListView list = list(screen);
		// The row view comes from the adapter rather than from laid-out children, and the row id
		// comes from the adapter too, so the click matches what the screen's item listener
		// receives.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		Intent details = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(AttendeeDetailsFragmentActivity.class.getName(), details.getComponent().getClassName());
		// The ID extra is a long, so the expected value is built through Attendee rather than
		// written as a literal.
		assertEquals(new Attendee("a2").getId(), details.getLongExtra("ID", -1));
	}

	@Test
	public void scanAddsAContactOnceAndOnlyAPublishedAttendee() throws Exception {
		Activity screen = openLoggedIn();
		// With the camera feature present, the left button starts the scanner intent that scan()
		// expects. Without it, the button opens the PIN screen.
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		scan(screen, "a3");
		// A successful scan starts the scanned attendee's details at once. The server call and its
		// toast follow later.
		Intent details = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(new Attendee("a3").getId(), details.getLongExtra("ID", -1));
		TestApp.waitForToast("Contact Added");
		// The add call's parameters carry the scanned id at index 2 and "Add" at index 5.
		JSONArray sent = mServer.getCalls("addMyContact").get(0).getJSONArray("params");
		assertEquals("a3", sent.getString(2));
		assertEquals("Add", sent.getString(5));
		// already added, unpublished and unknown attendees are refused
		for (String refused : new String[] { "a3", "a4", "zz" }) {
			scan(screen, refused);
			assertEquals(NO_INFORMATION, ShadowToast.getTextOfLatestToast());
		}
		// Only the first scan reached the server.
		assertEquals(1, mServer.getCalls("addMyContact").size());
		// The pause-to-resume cycle reloads the list: a2 from server() plus the newly added a3.
		comeBack(screen);
		assertEquals(2, list(screen).getAdapter().getCount());
	}

	@Test
	public void pinAddsAContactOrALead() throws Exception {
		Activity screen = openLoggedIn();
		// without a camera the scan button opens the PIN screen
		screen.findViewById(R.id.leftMiddleBarButton).performClick();
		Intent pinIntent = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals("Add Contact", pinIntent.getStringExtra("componentArgument"));
		Activity pin = enterPin(pinIntent, "9012");
		// An accepted PIN finishes the PIN screen and opens the details of the attendee who owns
		// that PIN.
		assertTrue(pin.isFinishing());
		assertEquals(new Attendee("a3").getId(), Shadows.shadowOf(pin).getNextStartedActivity().getLongExtra("ID", -1));
		TestApp.waitForToast("Contact Added");
		// For a PIN add, the PIN itself is sent at index 3.
		assertEquals("9012", mServer.getCalls("addMyContact").get(0).getJSONArray("params").getString(3));
		// The same intent is reused; only componentArgument changes, which switches the screen to
		// adding a lead.
		pinIntent.putExtra("componentArgument", "Add Lead");
		// PIN 5678 belongs to a2, who is a contact but not a lead (server() holds a3 as the lead),
		// so the lead add succeeds.
		enterPin(pinIntent, "5678");
		TestApp.waitForToast("Lead Added");
		assertEquals("a2", mServer.getCalls("addMyLead").get(0).getJSONArray("params").getString(2));
		// empty, unknown and unpublished PINs, and an attendee already added, are refused
		pinIntent.putExtra("componentArgument", "Add Contact");
		// Each pair is a PIN and its expected toast. 3456 is a4's PIN, and a4 is unpublished, so
		// it gets the same message as an unknown PIN. 9012 is a3, added earlier in this test.
		String[][] refusals = { { "", "Please enter a PIN." }, { "0000", "No attendee has this PIN. Please try again" },
				{ "3456", "No attendee has this PIN. Please try again" }, { "9012", "This attendee is already one of your contacts" } };
		for (String[] refusal : refusals) {
			// A refused PIN leaves the PIN screen open for another try.
			assertTrue(!enterPin(pinIntent, refusal[0]).isFinishing());
			assertEquals(refusal[1], ShadowToast.getTextOfLatestToast());
		}
		// No refused PIN sent anything; the only add call is the first one.
		assertEquals(1, mServer.getCalls("addMyContact").size());
	}

	@Test
	public void exportAndRemoveAContact() throws Exception {
		Activity screen = openLoggedIn();
		// The right button starts a chooser-style intent; the e-mail itself is wrapped inside it
		// as EXTRA_INTENT.
		screen.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent email = Shadows.shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("My Contacts"));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Bo Park"));
		// Row 0 is a2, the single row openLoggedIn waited for. The row leaves the list at once,
		// while the server call follows asynchronously.
		remove(screen, 0);
		assertEquals(0, list(screen).getAdapter().getCount());
		TestApp.waitFor(called("removeMyContact"));
		assertEquals("a2", mServer.getCalls("removeMyContact").get(0).getJSONArray("params").getString(2));
		// the server no longer gives it back
		Activity again = TestApp.tap(mHome, "Contact Exchange");
		TestApp.waitFor(called("getMyContacts", 3));
		// The sleep gives the response time to arrive, and idling the main looper then delivers it
		// to the new screen.
		Thread.sleep(500);
		ShadowLooper.idleMainLooper();
		assertEquals(0, list(again).getAdapter().getCount());
		// Exporting an empty list shows a toast instead of starting an intent.
		screen.findViewById(R.id.rightMiddleBarButton).performClick();
		assertEquals("No Contacts", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the app on server() and opens Contact Exchange logged out. */
	private Activity openLoggedOut() throws Exception {
		// The server must exist before TestApp.start so the app talks to it from its first
		// request.
		mServer = server();
		mHome = TestApp.start();
		Activity screen = TestApp.tap(mHome, "Contact Exchange");
		TestApp.waitFor(called("getMyContacts"));
		return screen;
	}

	private Activity openLoggedIn() throws Exception {
		Activity screen = openLoggedOut();
		// One row is a2, the contact server() stores for a1.
		logIn(screen);
		waitForRows(screen, 1);
		return screen;
	}

	/** The stand-in server on CONTENT; it holds Bo (a2) as Ann's contact and Cy (a3) as her lead. */
	public static ConferenceServer server() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		// a2 is stored as a contact and a3 as a lead, both for a1.
		server.putScanned("a1", "contact", "a2", true);
		server.putScanned("a1", "lead", "a3", true);
		return server;
	}

	/** Logs in as Ann through the screen's login dialog and returns to the screen. */
	public static void logIn(Activity screen) throws Exception {
		// While logged out, the left button brings up the login dialog instead of scanning.
		screen.findViewById(R.id.leftMiddleBarButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login Required", Shadows.shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued by the positive button, which starts the login activity
		// checked next.
		ShadowLooper.idleMainLooper();
		Intent login = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity loginScreen = TestApp.run(login);
		TestApp.login(loginScreen, "ann@example.org", "1234");
		// The login screen's result code is delivered to the screen as if the login activity had
		// returned, with no data intent.
		Shadows.shadowOf(screen).receiveResult(login, Shadows.shadowOf(loginScreen).getResultCode(), null);
		// The resume that follows lets the screen fetch the list again now that a user is logged
		// in.
		comeBack(screen);
	}

	/** The screen goes to the background and comes back, as when a screen it opened closes. */
	public static void comeBack(Activity screen) {
		// The lifecycle calls run in the order Android uses when a covered activity returns to the
		// front.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(screen);
		instrumentation.callActivityOnStop(screen);
		instrumentation.callActivityOnRestart(screen);
		instrumentation.callActivityOnStart(screen);
		instrumentation.callActivityOnResume(screen);
	}

	/** Plays the scanner: taps scan and hands back the scanned text. */
	public static void scan(Activity screen, String text) {
		screen.findViewById(R.id.leftMiddleBarButton).performClick();
		Intent scanner = Shadows.shadowOf(screen).getNextStartedActivity();
		assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
		// The result carries the text under SCAN_RESULT, as the scanner intent's result does.
		Shadows.shadowOf(screen).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
	}

	private static Activity enterPin(Intent pinIntent, String pin) throws Exception {
		Activity screen = TestApp.run(pinIntent);
		((TextView) screen.findViewById(R.id.pinCodeEditText)).setText(pin);
		// Clicking runs the screen's check at once, so the caller can inspect isFinishing and the
		// latest toast right after.
		screen.findViewById(R.id.addContactButton).performClick();
		return screen;
	}

	/** Chooses the context menu's remove item on the row at position. */
	public static void remove(final Activity screen, final int position) {
		final ListView list = list(screen);
		// The screen reads the row from getMenuInfo, so this menu item returns
		// AdapterContextMenuInfo built from the list's position and adapter id.
		screen.onContextItemSelected(new RoboMenuItem() {

			@Override
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, list.getAdapter().getItemId(position));
			}
		});
	}

	public static ListView list(Activity screen) {
		return (ListView) screen.findViewById(R.id.listView);
	}

	public static String rowName(Activity screen, int position) {
		ListView list = list(screen);
		// The row view is built fresh from the adapter, so this works even when the list has not
		// been laid out.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.attendeeRowName)).getText().toString();
	}

	public static void waitForRows(final Activity screen, final int count) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The comparison is exact: the wait keeps going if the count overshoots as well as
				// undershoots.
				return list(screen).getAdapter().getCount() == count;
			}
		});
	}

	private Callable<Boolean> called(String method) {
		// The count is 1, so this is true after the first call of the method.
		return called(mServer, method, 1);
	}

	private Callable<Boolean> called(String method, int count) {
		return called(mServer, method, count);
	}

	/** True once the server has had count calls of the method. */
	public static Callable<Boolean> called(final ConferenceServer server, final String method, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The comparison uses >=, so calls made after the target count still satisfy the
				// wait.
				return server.getCalls(method).size() >= count;
			}
		};
	}
}
