/*
 * Tests the dashboard ApplicationStart. It checks one icon per component named in application.xml,
 * icons and banners opening their targets, login gating a component and refusing a wrong PIN,
 * detail types resolving through application.xml, and component ordering and paging. Most tests
 * serve one attendee and start the app through TestApp, while parse feeds XML snippets straight to
 * QMComponentsXMLParser. Globals.components and Globals.detailComponents are the shared state the
 * dashboard is built from. indexOf finds an icon by the class name its component names.
 */
package com.dralatix.conference.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.SettingsActivity;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.configuration.QMComponentsXMLParser;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

	/**
	 * The single attendee a1; its email and pinId serve as login name and password.
	 */
	private static final String CONTENT = "{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\"}]}";

	@Test
	public void launcherShowsEveryComponentOnTheDashboard() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		// the start sequence ran past the splash screen
		Dialog splash = ShadowDialog.getLatestDialog();
		// The latest dialog must be the splash: it holds the splash button and is no longer
		// showing.
		assertNotNull(splash.findViewById(R.id.splashscreenButton));
		assertFalse(splash.isShowing());
		// Counts the component elements in the shipped asset independently of the app's parser, so
		// a dropped or duplicated icon fails.
		NodeList shipped = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(home.getAssets().open("application.xml")).getElementsByTagName("component");
		assertEquals(shipped.getLength(), home.mainIconViews.size());
		for (int i = 0; i < home.mainIconViews.size(); i++) {
			// Icons follow the order of Globals.components; each icon's label and background entry
			// name must equal its component's title and icon.
			QMComponent component = Globals.components.get(i);
			ViewGroup icon = home.mainIconViews.get(i);
			assertEquals(component.title, ((TextView) icon.findViewById(R.id.main_icon_name)).getText().toString());
			int drawable = Shadows.shadowOf(icon.findViewById(R.id.main_icon_image).getBackground()).getCreatedFromResId();
			assertEquals(component.icon, home.getResources().getResourceEntryName(drawable));
		}
	}

	@Test
	public void webPageIconOpensItsContent() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		int index = indexOf(QMWebActivity.class);
		home.mainIconViews.get(index).performClick();
		Activity page = TestApp.run(Shadows.shadowOf(home).getNextStartedActivity());
		assertEquals(QMWebActivity.class, page.getClass());
		WebView webView = (WebView) page.findViewById(R.id.qmWebViewWebView);
		// A web page component carries its page in extra, which is loaded as data rather than
		// fetched as a URL.
		assertEquals(Globals.components.get(index).extra, Shadows.shadowOf(webView).getLastLoadDataWithBaseURL().data);
		assertEquals(Globals.components.get(index).title, ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
	}

	/** A banner's link opens in the web page detail, which loads it from the web. */
	@Test
	public void webPageDetailLoadsItsUrl() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		String url = server.getBaseUrl() + "/page.html";
		// A banner click passes an id, a title and a URL, and must start the WebView detail type.
		home.onBannerAdClick("b1", "Programme", url);
		Intent started = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals("WebView", started.getStringExtra(QMCommon.DETAIL_KEY));
		Activity page = TestApp.run(started);
		// Unlike a component's extra, the banner's page is loaded by URL.
		assertEquals(url, Shadows.shadowOf((WebView) page.findViewById(R.id.qmWebViewWebView)).getLastLoadedUrl());
		assertEquals("Programme", ((TextView) page.findViewById(R.id.titleTextView)).getText().toString());
	}

	@Test
	public void loginOpensTheComponentThatRequiresIt() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		// Settings requires a login, so its icon starts LoginActivity instead.
		home.mainIconViews.get(indexOf(SettingsActivity.class)).performClick();
		Intent login = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity screen = TestApp.run(login);
		// The user name differs in case from the stored email, so the match must ignore case.
		TestApp.login(screen, "ANN@example.org", "1234");
		// Hands the login screen's result back to home, after which home must go on to open
		// Settings and the user must be set.
		Shadows.shadowOf(home).receiveResult(login, Shadows.shadowOf(screen).getResultCode(), null);
		assertEquals("a1", User.getUserAttendeeId());
		assertEquals("Ann Lee", User.getUserName());
		assertEquals(SettingsActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void refusedLoginStaysOnTheLoginScreen() throws Exception {
		ConferenceServer server = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		home.mainIconViews.get(indexOf(SettingsActivity.class)).performClick();
		// The PIN does not match a1's pinId.
		Activity screen = logIn(Shadows.shadowOf(home).getNextStartedActivity(), "ann@example.org", "4321");
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		// The refused attempt still made exactly one login call.
		assertEquals(1, server.getCalls("login").size());
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		// After a refusal the login screen stays open and no user is logged in.
		assertFalse(screen.isFinishing());
		assertFalse(User.getUserLoggedIn());
	}

	/** The menu's Settings asks for a login: the detail type LoginDetails, resolved by application.xml. */
	@Test
	public void detailTypesOpenTheClassesApplicationXmlNames() throws Exception {
		TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		home.onOptionsItemSelected(new RoboMenuItem(R.id.main_settings));
		Intent login = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity screen = TestApp.run(login);
		// The login screen's title is the one given for LoginDetails in application.xml.
		assertEquals(Globals.detailComponents.get("LoginDetails").title,
				((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
		// a type application.xml does not name opens nothing
		home.launchDetailsActivity(new Bundle(), "NoSuchDetails");
		assertNull(Shadows.shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void componentsAreParsedInTheirOrder() throws Exception {
		// B and C share order 2 and keep their input order in the output, so ties keep document
		// order.
		ArrayList<QMComponent> components = parse("<component title='B' order='2'/><component title='A' order='1'/>"
				+ "<component title='C' order='2'/>");
		assertEquals("A", components.get(0).title);
		assertEquals("B", components.get(1).title);
		assertEquals("C", components.get(2).title);
	}

	@Test
	public void componentsBeyondAPageArePaged() throws Exception {
		TestApp.server(CONTENT);
		TestApp.start();
		StringBuilder xml = new StringBuilder();
		// Adds ten web page components with orders 100 to 109, which sort after the shipped ones.
		for (int i = 0; i < 10; i++) {
			xml.append("<component className='com.dralatix.qmactivity.QMWebActivity' icon='icon_main_web_view' title='P" + i
					+ "' order='" + (100 + i) + "' extra='x'/>");
		}
		Globals.components.addAll(parse(xml.toString()));
		// A fresh dashboard is built because the one from TestApp.start was made before these
		// components were added.
		ApplicationStart home = Robolectric.buildActivity(ApplicationStart.class).setup().get();
		int perPage = ActivityUtility.getTotalNumberOfIconsPerPage();
		int count = Globals.components.size();
		// Page count is the ceiling of count over perPage; for example, 25 icons at 12 per page
		// give (25 + 11) / 12 = 3.
		assertEquals((count + perPage - 1) / perPage, home.mAdapter.getCount());
		assertEquals(View.VISIBLE, home.mIndicator.getVisibility());
		ViewGroup secondPage = (ViewGroup) home.mAdapter.instantiateItem(new FrameLayout(home), 1);
		// Page 1's first row begins with the icon at index perPage, so pages fill in order and
		// each holds perPage icons.
		assertSame(home.mainIconViews.get(perPage), ((ViewGroup) secondPage.getChildAt(0)).getChildAt(0));
	}

	private static ArrayList<QMComponent> parse(String components) throws Exception {
		// The snippets are wrapped in a components root so they parse as one well-formed document.
		NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader("<components>" + components + "</components>")))
				.getElementsByTagName("component");
		return QMComponentsXMLParser.parse(RuntimeEnvironment.getApplication(), elements);
	}

	private static Activity logIn(Intent login, String userName, String password) throws Exception {
		Activity screen = TestApp.run(login);
		((TextView) screen.findViewById(R.id.loginUsername)).setText(userName);
		((TextView) screen.findViewById(R.id.loginPassword)).setText(password);
		screen.findViewById(R.id.loginLoginButton).performClick();
		return screen;
	}

	/**
	 * Throws AssertionError when no component names the class, so the test fails at once instead
	 * of using a bad index.
	 */
	private static int indexOf(Class<?> type) {
		for (int i = 0; i < Globals.components.size(); i++) {
			if (type.getName().equals(Globals.components.get(i).className)) {
				return i;
			}
		}
		throw new AssertionError("no component " + type.getName());
	}
}
