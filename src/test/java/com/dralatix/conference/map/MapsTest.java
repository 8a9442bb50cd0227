/*
 * These Robolectric tests drive the app's map, venue and info booth screens against a local
 * ConferenceServer seeded with CONTENT. Each test creates a server, launches ApplicationStart and
 * taps a home entry. It then follows each started Intent with TestApp.run and checks extras, view
 * text and what the WebViews loaded. The map tests also serve a generated PNG and wait for the map
 * screen to write mapm1.html and imageMapm1.png into its files directory. start assigns mServer,
 * the empty-content test assigns it directly, and the first test stops it to show the saved image
 * is reused.
 */
package com.dralatix.conference.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.DocumentViewer;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitor.details.ExhibitorDetailsActivity;
import com.dralatix.conference.map.details.InteractiveMapsDetailsActivity;
import com.dralatix.conference.search.ExhibitorLandmarkSearchActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.venue.details.VenueDetailsMapActivity;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.Landmark;

import conferenceserver.ConferenceServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Robolectric shadows the Activities, WebViews and toasts, so the tests can read started intents,
 * loaded URLs and the latest toast without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {

	/** Acme's row id (2) is not its landmark's (1). */
	private static final String CONTENT = "{\"Exhibitors\": ["
			+ "{\"exhibitorId\": \"x2\", \"company\": \"Blue Pharmacy\", \"boothNumber\": \"204\"},"
			+ "{\"exhibitorId\": \"x1\", \"company\": \"Acme Health\", \"boothNumber\": \"101\"}],"
			+ " \"Landmarks\": [{\"landmarkId\": \"l1\", \"mapId\": \"m1\", \"name\": \"Acme\", \"tableReference\": \"Exhibitor\","
			+ " \"tableId\": \"x1\", \"x\": 100, \"y\": 50, \"radius\": 10}],"
			+ " \"Venues\": [{\"venueId\": \"v1\", \"name\": \"Lakeside Center\", \"address\": \"2301 S Lake Shore Dr\", \"city\": \"Chicago\","
			+ " \"state\": \"IL\", \"zip\": \"60616\", \"phone\": \"312-555-0100\", \"website\": \"http://venue.example.org\","
			+ " \"description\": \"On the lake.\", \"map\": \"http://venue.example.org/floor.pdf\", \"latitude\": 41.8, \"longitude\": -87.6,"
			+ " \"publish\": 1, \"sortOrder\": 1}, {\"venueId\": \"v2\", \"name\": \"Annex\", \"publish\": 1, \"sortOrder\": 2}],"
			+ " \"InfoBooths\": [{\"infoBoothId\": \"i1\", \"title\": \"Registration\", \"content\": \"<p>Badges. <a href='http://help.example.org'>Help</a></p>\", \"publish\": 1, \"sortOrder\": 1},"
			+ " {\"infoBoothId\": \"i2\", \"title\": \"Website\", \"AndroidUrl\": \"http://summit.example.org\", \"publish\": 1, \"sortOrder\": 2}]}";

	/**
	 * The tests read this server's base URL when they build rows. Tests that run the app against
	 * it also store it here, so the first test can stop it partway through.
	 */
	private ConferenceServer mServer;

	/**
	 * The area id and href in the generated page join landmarkId, tableReference and tableId with
	 * dashes, so l1 pointing at Exhibitor x1 becomes "l1-Exhibitor-x1".
	 */
	@Test
	public void mapsOpenTheInteractiveMapWhoseLandmarksOpenTheirDetails() throws Exception {
		ApplicationStart home = start("/files/hall.png", true);
		Activity maps = TestApp.tap(home, "Maps");
		ListView list = TestApp.list(maps);
		assertEquals(1, list.getCount());
		assertEquals("Exhibit hall", TestApp.text(list.getChildAt(0), R.id.listSubtitleRowTitle));
		assertEquals("Level 1", TestApp.text(list.getChildAt(0), R.id.listSubtitleRowSubtitle));
		// Clicking the only row should start the map screen with the row's mapId, m1, under the
		// key activeRecordObjectID.
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		Intent started = Shadows.shadowOf(maps).getNextStartedActivity();
		assertEquals("m1", started.getStringExtra("activeRecordObjectID"));
		Activity map = TestApp.run(started);
		WebView web = waitForMap(map);
		// Page and image are expected under names built from the map id: "map" + m1 + ".html" and
		// "imageMap" + m1 + ".png".
		String page = new String(Files.readAllBytes(new File(map.getFilesDir(), "mapm1.html").toPath()), "UTF-8");
		assertTrue(page.contains("<area id=\"l1-Exhibitor-x1\" shape=\"rect\""));
		assertTrue(page.contains("href=\"http://l1-Exhibitor-x1\""));
		assertTrue(new File(map.getFilesDir(), "imageMapm1.png").length() > 0);

		// The link arrives in lower case ("exhibitor") while the page holds "Exhibitor". The test
		// still expects the client to start ExhibitorDetailsActivity for x1.
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://l1-exhibitor-x1");
		Intent details = Shadows.shadowOf(map).getNextStartedActivity();
		assertEquals(ExhibitorDetailsActivity.class.getName(), details.getComponent().getClassName());
		// The "ID" extra is a long derived from the string id, so the expected value comes from
		// the same Exhibitor constructor. A missing extra would read as 0 and fail the check.
		assertEquals(new Exhibitor("x1").getId(), details.getLongExtra("ID", 0));

		// the image came once: with the server gone the map still shows
		mServer.stop();
		waitForMap(TestApp.run(started));
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		// start stores the PNG only at /files/hall.png, so an imageURL ending in
		// /files/missing.png points at nothing and the download fails.
		ApplicationStart home = start("/files/missing.png", true);
		Activity maps = TestApp.tap(home, "Maps");
		final Activity map = TestApp.click(maps, 0);
		// The progress view going GONE marks the end of the download attempt. Only after that are
		// the toast and the empty WebView checked.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return map.findViewById(R.id.progressDownload).getVisibility() == View.GONE;
			}
		});
		assertEquals("An internet connection is required to download the Map", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf((WebView) map.findViewById(R.id.qmWebViewWebView)).getLastLoadedUrl());
	}

	/**
	 * x2 has no landmark, so its map button is GONE. x1's button should open map m1 with its
	 * landmark marked.
	 */
	@Test
	public void exhibitorDetailsShowTheirLandmarkOnTheMapAndTheSearchReturnsIt() throws Exception {
		ApplicationStart home = start("/files/hall.png", true);
		Activity acme = details(home, "ExhibitorDetails", new Exhibitor("x1").getId());
		assertEquals(View.GONE, details(home, "ExhibitorDetails", new Exhibitor("x2").getId()).findViewById(R.id.rightMiddleBarButton).getVisibility());
		acme.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent started = Shadows.shadowOf(acme).getNextStartedActivity();
		assertEquals("m1", started.getStringExtra("activeRecordObjectID"));
		Activity map = TestApp.run(started);
		WebView web = waitForMap(map);
		// onPageFinished is called by hand because the shadowed WebView renders nothing. The map
		// screen should then load a javascript: URL naming the area id to mark.
		Shadows.shadowOf(web).getWebViewClient().onPageFinished(web, "file://");
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().startsWith("javascript:"));
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("\"l1-Exhibitor-x1\""));

		map.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent search = Shadows.shadowOf(map).getNextStartedActivity();
		assertEquals(ExhibitorLandmarkSearchActivity.class.getName(), search.getComponent().getClassName());
		final Activity searchScreen = TestApp.run(search);
		((EditText) searchScreen.findViewById(R.id.searchEditText)).setText("acme");
		// The search list's adapter is filled asynchronously, so the test polls until the query
		// "acme" yields exactly one row before clicking it.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return TestApp.list(searchScreen).getAdapter() != null && TestApp.list(searchScreen).getAdapter().getCount() == 1;
			}
		});
		ListView rows = TestApp.list(searchScreen);
		rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
		// The search returns the landmark's long ID, not the exhibitor's. receiveResult hands it
		// back to the map, which should again run JavaScript for "l1-Exhibitor-x1".
		assertEquals(new Landmark("l1").getId(), Shadows.shadowOf(searchScreen).getResultIntent().getLongExtra("ID", 0));
		Shadows.shadowOf(map).receiveResult(search, Shadows.shadowOf(searchScreen).getResultCode(), Shadows.shadowOf(searchScreen).getResultIntent());
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().contains("\"l1-Exhibitor-x1\""));
	}

	@Test
	public void venuesOpenDetailsWithTheVenuesLinksMapAndDocument() throws Exception {
		// No Maps row or image is needed here, so withMap is false.
		ApplicationStart home = start("/files/hall.png", false);
		Activity venues = TestApp.tap(home, "Venues");
		ListView list = TestApp.list(venues);
		assertEquals(2, list.getCount());
		assertEquals("Chicago", TestApp.text(list.getChildAt(0), R.id.listSubtitleRowSubtitle));
		Activity venue = TestApp.click(venues, 0);
		assertEquals("Lakeside Center", TestApp.text(venue, R.id.venueDetailsName));
		assertEquals("2301 S Lake Shore Dr", TestApp.text(venue, R.id.venueDetailsAddress));
		assertEquals("Chicago, IL 60616", TestApp.text(venue, R.id.venueDetailsCityState));
		// a phone link in the description opens the dialler
		WebView description = (WebView) venue.findViewById(R.id.venueDescriptionFragment).findViewById(R.id.qmWebViewWebView);
		// A tel: URL handed to the description WebView's client should start an activity whose
		// data is that same URL.
		Shadows.shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "tel:312-555-0100");
		assertEquals("tel:312-555-0100", Shadows.shadowOf(venue).getNextStartedActivity().getDataString());
		venue.findViewById(R.id.venueDetailsWebsite).performClick();
		assertEquals("http://venue.example.org", Shadows.shadowOf(venue).getNextStartedActivity().getDataString());
		venue.findViewById(R.id.venueMapIB).performClick();
		Intent venueMap = Shadows.shadowOf(venue).getNextStartedActivity();
		assertEquals(VenueDetailsMapActivity.class.getName(), venueMap.getComponent().getClassName());
		TestApp.run(venueMap);
		// The venue's "map" field becomes the DocumentViewer's URL extra. The Annex row lacks it,
		// and its button is GONE.
		venue.findViewById(R.id.rightMiddleBarButton).performClick();
		Intent document = Shadows.shadowOf(venue).getNextStartedActivity();
		assertEquals(DocumentViewer.class.getName(), document.getComponent().getClassName());
		assertEquals("http://venue.example.org/floor.pdf", document.getStringExtra(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL));
		Activity annex = TestApp.click(venues, 1);
		assertEquals("Annex", TestApp.text(annex, R.id.venueDetailsName));
		assertEquals(View.GONE, annex.findViewById(R.id.rightMiddleBarButton).getVisibility());
	}

	@Test
	public void infoBoothsShowTheirPageOrTheirContent() throws Exception {
		ApplicationStart home = start("/files/hall.png", false);
		Activity booths = TestApp.tap(home, "Info Booths");
		ListView list = TestApp.list(booths);
		assertEquals(2, list.getCount());
		assertEquals("Registration", TestApp.text(list.getChildAt(0), R.id.infoBoothRowTitle));
		Activity content = TestApp.click(booths, 0);
		WebView web = (WebView) content.findViewById(R.id.qmWebViewWebView);
		assertTrue(Shadows.shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Badges."));
		// The hit test is set to an anchor with the same URL before the click is simulated, so the
		// client sees a tapped link just as it would on a device.
		Shadows.shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://help.example.org"));
		Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://help.example.org");
		assertEquals("http://help.example.org", Shadows.shadowOf(content).getNextStartedActivity().getDataString());

		Activity page = TestApp.click(booths, 1);
		web = (WebView) page.findViewById(R.id.qmWebViewWebView);
		// A booth with AndroidUrl loads that URL directly instead of HTML data, and shows a left
		// button that reloads the page once per tap.
		assertEquals("http://summit.example.org", Shadows.shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, page.findViewById(R.id.leftMiddleBarButton).getVisibility());
		page.findViewById(R.id.leftMiddleBarButton).performClick();
		assertEquals(1, Shadows.shadowOf(web).getReloadInvocations());
	}

	@Test
	public void emptyMapsVenuesAndInfoBoothsSaySo() throws Exception {
		// "{}" holds no tables at all, so the Maps list is hidden and each screen shows its own
		// empty message.
		mServer = TestApp.server("{}");
		ApplicationStart home = TestApp.start();
		Activity maps = TestApp.tap(home, "Maps");
		assertEquals(View.GONE, maps.findViewById(R.id.listView).getVisibility());
		assertEquals("There are currently no maps available. Please check back again later.", TestApp.text(maps, R.id.subtitle_textView));
		assertEquals("There are no venues yet. Please check back later.", TestApp.text(TestApp.tap(home, "Venues"), R.id.subtitle_textView));
		assertEquals("There are no Info Booths yet. Please check back later.", TestApp.text(TestApp.tap(home, "Info Booths"), R.id.subtitle_textView));
	}

	/** The server with a map whose image is at that path (a 200x100 PNG when served). */
	private ApplicationStart start(String imagePath, boolean withMap) throws Exception {
		mServer = TestApp.server(CONTENT);
		// The imageURL joins the server base URL with imagePath. The 200x100 RGB image is encoded
		// with ImageIO and always stored at /files/hall.png, so only that path downloads.
		if (withMap) {
			mServer.putRow("Maps", new JSONObject().put("mapId", "m1").put("name", "Exhibit hall").put("description", "Level 1")
					.put("imageURL", mServer.getBaseUrl() + imagePath));
			BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			mServer.putFile("/files/hall.png", png.toByteArray());
		}
		return TestApp.start();
	}

	/** Opens the detail type as its callers do, from a screen of the app. */
	private static Activity details(ApplicationStart home, String type, long id) throws Exception {
		// The Bundle holds the long id under "ID", the key the detail screens read. The screen
		// that launchDetailsActivity starts is then run to produce the Activity.
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		home.launchDetailsActivity(bundle, type);
		return TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
	}

	/**
	 * Polls until the map WebView has loaded a URL, then asserts it is the generated mapm1.html
	 * file. The map id is fixed at m1 by start.
	 */
	private static WebView waitForMap(Activity map) throws Exception {
		final WebView web = (WebView) map.findViewById(R.id.qmWebViewWebView);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shadows.shadowOf(web).getLastLoadedUrl() != null;
			}
		});
		assertTrue(Shadows.shadowOf(web).getLastLoadedUrl().endsWith("/mapm1.html"));
		return web;
	}
}
