/*
 * Exercises the documents feature under Robolectric against a ConferenceServer. It covers the list
 * grouped under category headers, the details with their description, download with progress and a
 * notification, viewing and deleting the file, failure when the server has no file, the briefcase
 * with its login step, and a document viewer started from a web page. openDocuments puts three
 * Documents rows and one file on the server, starts the app and opens the list, keeping the server
 * in mServer and the home screen in mHome for later steps. Screens are opened by clicking rows and
 * running the intent they start, and waits go through TestApp.waitFor with a condition on the
 * views or the notification.
 */
package com.dralatix.conference.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.document.details.DocumentDetailsFragmentActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.LoginActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.utility.FileDownloadAsyncTask;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

	/**
	 * Ann is an Attendee and Bo an Exhibitor; their pinIds are the passwords the server's login
	 * compares, and it matches the email in any case.
	 */
	private static final String ATTENDEES = "\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"category\": \"Attendee\"},"
			+ " {\"attendeeId\": \"a2\", \"firstName\": \"Bo\", \"lastName\": \"Park\", \"email\": \"bo@example.org\", \"pinId\": \"5678\","
			+ " \"category\": \"Exhibitor\"}]";

	/**
	 * Body of the one file put on the server, at /files/programme.pdf; the download test compares
	 * the saved file's text against it.
	 */
	private static final String PROGRAMME = "Sessions, rooms and times.";

	/**
	 * Set by openDocuments or noDocumentsShowsTheEmptyState; its getBaseUrl makes the absolute
	 * document and file addresses.
	 */
	private ConferenceServer mServer;
	private ApplicationStart mHome;

	@Test
	public void documentsUnderCategoryHeadersOpenTheirDetails() throws Exception {
		Activity documents = openDocuments();
		ListView list = (ListView) documents.findViewById(R.id.listView);
		// Three published documents, one per category, give three rows.
		assertEquals(3, list.getCount());
		// The rows come in the order of sortOrder 1, 2 and 3 given in openDocuments, and each has
		// its own category header.
		assertRow(list, 0, "General", "Conference programme");
		assertRow(list, 1, "Slides", "Keynote slides");
		assertRow(list, 2, "Blue Plan only", "Plan benefits guide");

		Activity details = openDetails(documents, 0);
		assertEquals("Conference programme", TestApp.text(details, R.id.summaryTitle));
		WebView description = (WebView) details.findViewById(R.id.summaryWebView);
		// The description is loaded as HTML data rather than a URL, so the check looks for its
		// text inside the loaded data.
		assertTrue(Shadows.shadowOf(description).getLastLoadDataWithBaseURL().data.contains("All sessions."));
		// Before any download the main button offers Download and the delete button is hidden.
		assertEquals("Download", TestApp.text(details, R.id.summaryDetailsButton));
		assertEquals(View.GONE, details.findViewById(R.id.summaryCancelButton).getVisibility());
		// turned, the screen is made again and shows the document once
		details = Robolectric.buildActivity(DocumentDetailsFragmentActivity.class, details.getIntent()).setup().recreate().get();
		assertEquals("Conference programme", TestApp.text(details, R.id.summaryTitle));
		assertEquals(1, ((ViewGroup) details.findViewById(R.id.genericListFragment)).getChildCount());
	}

	/** An exhibitor does not see the documents of the plan members' category. */
	@Test
	public void documentsLeftOutForTheUsersType() throws Exception {
		Activity documents = openDocuments();
		Activity details = openDetails(documents, 0);
		// On the details screen of a logged-out user, the briefcase button starts the login
		// screen, which is how Bo gets signed in here.
		details.findViewById(R.id.rightMiddleBarButton).performClick();
		logIn(details, "bo@example.org", "5678");
		// A new list activity is built from the old intent, because the list already open was made
		// before Bo logged in.
		documents = Robolectric.buildActivity(DocumentsActivity.class, documents.getIntent()).setup().get();
		ListView list = (ListView) documents.findViewById(R.id.listView);
		// Three documents less the Blue Plan only one leave two; position 1 is still Slides, so
		// the third row is the one left out.
		assertEquals(2, list.getCount());
		assertRow(list, 1, "Slides", "Keynote slides");
	}

	@Test
	public void noDocumentsShowsTheEmptyState() throws Exception {
		// Only attendees are given, so the server has no Documents table to send.
		mServer = TestApp.server("{" + ATTENDEES + "}");
		mHome = TestApp.start();
		Activity documents = TestApp.tap(mHome, "Documents");
		assertEquals(View.GONE, documents.findViewById(R.id.listView).getVisibility());
		assertEquals(View.VISIBLE, documents.findViewById(R.id.emptyDetailsView).getVisibility());
		assertEquals("No Documents Available Now", TestApp.text(documents, R.id.title_textView));
	}

	/** Download from the server with progress and notification, then view and delete the file. */
	@Test
	public void downloadThenViewAndDeleteTheDocument() throws Exception {
		final Activity details = openDetails(openDocuments(), 0);
		details.findViewById(R.id.summaryDetailsButton).performClick();
		// The progress bar shows as soon as the button is clicked, before any waiting.
		assertEquals(View.VISIBLE, details.findViewById(R.id.downloadProgressBar).getVisibility());
		// Holds until the button reads View Document and the progress bar is gone.
		waitForDownload(details, "View Document");
		assertEquals("Delete Document", TestApp.text(details, R.id.summaryCancelButton));
		// The notification is found by the tag "DocumentDetails" plus the document ID, together
		// with the download task's notification ID.
		Notification finished = notification(details);
		assertEquals("Download Finished", Shadows.shadowOf(finished).getContentText());
		Intent reopen = Shadows.shadowOf(finished.contentIntent).getSavedIntent();
		assertEquals(DocumentDetailsFragmentActivity.class.getName(), reopen.getComponent().getClassName());
		// Different defaults, -1 and 0, so a missing ID on both intents cannot pass as equal.
		assertEquals(details.getIntent().getLongExtra("ID", -1), reopen.getLongExtra("ID", 0));

		// Once the download is done, the same button opens the file: it starts an ACTION_VIEW
		// intent typed as PDF.
		details.findViewById(R.id.summaryDetailsButton).performClick();
		Intent view = Shadows.shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		File file = new File(view.getData().getPath());
		// The saved file holds exactly the bytes the server served for /files/programme.pdf.
		assertEquals(PROGRAMME, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// Delete asks for confirmation; after OK the file is gone and the screen is back to its
		// undownloaded state.
		details.findViewById(R.id.summaryCancelButton).performClick();
		confirm();
		assertFalse(file.exists());
		assertEquals("Download", TestApp.text(details, R.id.summaryDetailsButton));
		assertEquals(View.GONE, details.findViewById(R.id.summaryCancelButton).getVisibility());
	}

	/** A document whose file the server doesn't have: the download fails and says so. */
	@Test
	public void failedDownloadSaysSo() throws Exception {
		// Position 1 is d2, whose /files/keynote.pdf was never put on the server, so
		// ConferenceServer answers that GET with 404.
		final Activity details = openDetails(openDocuments(), 1);
		details.findViewById(R.id.summaryDetailsButton).performClick();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The notification may not be posted yet, hence the null check; the failure text
				// and a hidden progress bar must both hold.
				Notification failed = notification(details);
				return failed != null && "Download Failed".equals(Shadows.shadowOf(failed).getContentText())
						&& details.findViewById(R.id.downloadProgressBar).getVisibility() == View.GONE;
			}
		});
		// After the failure the button offers Download again and no delete button shows.
		assertEquals("Download", TestApp.text(details, R.id.summaryDetailsButton));
		assertEquals(View.GONE, details.findViewById(R.id.summaryCancelButton).getVisibility());
	}

	/** The briefcase button asks for a login, then keeps the document; the briefcase lists and exports it. */
	@Test
	public void briefcaseKeepsTheDocumentOnceLoggedIn() throws Exception {
		Activity documents = openDocuments();
		Intent intent = clickRow(documents, 0);
		// The details screen is built through an ActivityController instead of TestApp.run, so the
		// test can drive its lifecycle after login.
		ActivityController<DocumentDetailsFragmentActivity> controller = Robolectric.buildActivity(DocumentDetailsFragmentActivity.class, intent).setup();
		Button briefcase = (Button) controller.get().findViewById(R.id.rightMiddleBarButton);
		assertEquals(View.VISIBLE, briefcase.getVisibility());
		// Logged out, the briefcase button starts the login screen; logIn checks that and signs in
		// as Ann.
		briefcase.performClick();
		logIn(controller.get(), "ann@example.org", "1234");
		// Puts the same screen through pause, stop, restart, start and resume, the callbacks an
		// activity gets when it goes to the back and returns.
		controller.pause().stop().restart().start().resume();

		// With Ann signed in the click asks for confirmation; after OK the favourite of d1 for a1
		// of type Document is active, which reads as the string "1".
		briefcase.performClick();
		confirm();
		assertEquals("1", new MyFavourite("d1", "a1", "Document").getString("qmActive"));
		// The button's background switches to the remove drawable.
		assertEquals(R.drawable.button_remove, Shadows.shadowOf(briefcase.getBackground()).getCreatedFromResId());

		Activity myBriefcase = TestApp.tap(mHome, "My Briefcase");
		ListView list = (ListView) myBriefcase.findViewById(R.id.listView);
		// My Briefcase lists the one kept document under its title.
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Conference programme", ((TextView) row.findViewById(R.id.documentRowTitle)).getText().toString());
		myBriefcase.findViewById(R.id.rightMiddleBarButton).performClick();
		// The export button starts an intent that carries the mail intent in EXTRA_INTENT, as a
		// chooser does; the mail text includes the document's title line.
		Intent mail = Shadows.shadowOf(myBriefcase).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Title: Conference programme"));
		// Tapping the briefcase row opens the same document, compared by ID with different
		// defaults as above.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		assertEquals(intent.getLongExtra("ID", -1), Shadows.shadowOf(myBriefcase).getNextStartedActivity().getLongExtra("ID", 0));

		// The original details screen's button, still held in briefcase, now removes the document:
		// qmActive reads empty and the add drawable is back.
		briefcase.performClick();
		confirm();
		assertEquals("", new MyFavourite("d1", "a1", "Document").getString("qmActive"));
		assertEquals(R.drawable.button_add, Shadows.shadowOf(briefcase.getBackground()).getCreatedFromResId());
	}

	/** A web page hands a document's address to the document viewer; without one the viewer closes. */
	@Test
	public void viewerOpensTheDocumentAWebPageHandsIt() throws Exception {
		// Called only to start the server and the app, since mServer and mHome are needed below.
		openDocuments();
		String url = mServer.getBaseUrl() + "/files/programme.pdf";
		Bundle bundle = QMWebActivity.setBundleForQMWebActivity(true, true, false, false, "Programme", url, null);
		// Launches the web view detail from home and runs it; the page itself starts the document
		// viewer as its next activity.
		QMCommon.launchDetailsActivity(mHome, QMCommon.getDetailComponent("WebView"), bundle, "WebView");
		Activity page = TestApp.run(Shadows.shadowOf(mHome).getNextStartedActivity());
		Intent started = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(DocumentViewer.class.getName(), started.getComponent().getClassName());
		Activity viewer = TestApp.run(started);
		String loaded = Shadows.shadowOf((WebView) viewer.findViewById(R.id.infoView)).getLastLoadedUrl();
		// The viewer's web view loads an address that ends with the URL-encoded document address,
		// so the document is passed on inside that address.
		assertTrue(loaded.endsWith(Uri.encode(url)));
		assertFalse(viewer.isFinishing());

		// The same intent is run again with only the document address extra removed.
		started.removeExtra(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL);
		viewer = TestApp.run(started);
		// Without an address the viewer finishes at once and shows the reason in a toast.
		assertTrue(viewer.isFinishing());
		assertEquals("No document url found", ShadowToast.getTextOfLatestToast());
	}

	/** Starts the app on three documents (the second one's file missing) and taps Documents. */
	private Activity openDocuments() throws Exception {
		// Only d1's file is put on the server; d2's path stays missing for the failure test.
		mServer = TestApp.server("{" + ATTENDEES + "}");
		document("d1", "Conference programme", "General", 1, "/files/programme.pdf");
		document("d2", "Keynote slides", "Slides", 2, "/files/keynote.pdf");
		document("d3", "Plan benefits guide", "Blue Plan only", 3, "/files/benefits.pdf");
		mServer.putFile("/files/programme.pdf", PROGRAMME.getBytes(StandardCharsets.UTF_8));
		// The rows and the file are on the server before TestApp.start is called.
		mHome = TestApp.start();
		return TestApp.tap(mHome, "Documents");
	}

	private void document(String id, String title, String category, int order, String path) throws Exception {
		// putRow keys Documents rows by documentId (table name less its s, first letter
		// lower-cased, plus Id), so calling this again with the same id replaces the row; every
		// document gets the same HTML description and publish 1.
		mServer.putRow("Documents", new JSONObject().put("documentId", id).put("title", title).put("categoryType", category)
				.put("description", "<p>All sessions.</p>").put("documentUrl", mServer.getBaseUrl() + path)
				.put("publish", 1).put("sortOrder", order));
	}

	private static Intent clickRow(Activity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.listView);
		// Returns the intent the click started, or null when the row started nothing.
		listView.performItemClick(null, position, listView.getItemIdAtPosition(position));
		return Shadows.shadowOf(list).getNextStartedActivity();
	}

	private static Activity openDetails(Activity documents, int position) throws Exception {
		Intent intent = clickRow(documents, position);
		// Fails here when the row opens something other than the details screen.
		assertEquals(DocumentDetailsFragmentActivity.class.getName(), intent.getComponent().getClassName());
		return TestApp.run(intent);
	}

	/** Signs in on the login screen the caller just opened. */
	private static void logIn(Activity caller, String email, String pin) throws Exception {
		// The caller must have just started the login screen; any other next intent fails the
		// class check.
		Intent login = Shadows.shadowOf(caller).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		TestApp.login(TestApp.run(login), email, pin);
	}

	private static void assertRow(ListView list, int position, String header, String title) {
		// getView with no convertView makes a new row; each checked row carries its own header
		// text as well as its title.
		View row = list.getAdapter().getView(position, null, list);
		assertEquals(header, ((TextView) row.findViewById(R.id.headerTextView)).getText().toString());
		assertEquals(title, ((TextView) row.findViewById(R.id.documentRowTitle)).getText().toString());
	}

	/** Waits until the download is over (no progress bar) and the button offers the label. */
	private static void waitForDownload(final Activity details, final String label) throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The label and a hidden progress bar must hold at the same time.
				return label.equals(TestApp.text(details, R.id.summaryDetailsButton))
						&& details.findViewById(R.id.downloadProgressBar).getVisibility() == View.GONE;
			}
		});
	}

	/** The notification of the document's download. */
	private static Notification notification(Activity details) {
		NotificationManager manager = (NotificationManager) details.getSystemService(Context.NOTIFICATION_SERVICE);
		// For example ID 7 gives the tag DocumentDetails7; a missing ID gives DocumentDetails-1.
		String tag = "DocumentDetails" + details.getIntent().getLongExtra("ID", -1);
		// Null when no notification with that tag and ID has been posted.
		return Shadows.shadowOf(manager).getNotification(tag, FileDownloadAsyncTask.NOTIFICATION_ID);
	}

	/** Taps OK on the dialog shown last. */
	private static void confirm() {
		// Acts on the most recent alert dialog, so it must follow the click that showed it; then
		// runs the main looper so the button's work is done before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}
