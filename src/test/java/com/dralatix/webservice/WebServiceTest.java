/*
 * Calls module methods through a JSONRPCWebService whose callback records only webServiceFail's
 * message, and waitForFailure polls until one arrives. One test checks that an error result
 * reaches that callback. The other checks that a request made while the server was down is sent
 * again once the server is back and the dashboard starts again.
 */
package com.dralatix.webservice;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.dralatix.TestApp;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.webservice.module.MyContactsModule;
import com.dralatix.webservice.module.SettingsModule;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The JSON-RPC web service the modules send through: failures reach the caller, and requests
 * that could not be delivered are sent again.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/**
	 * Null until webServiceFail runs; any later failure overwrites it.
	 */
	private final AtomicReference<String> mFailure = new AtomicReference<String>();

	private final WebServiceCallback mCallback = new WebServiceCallback() {
		@Override
		public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle extras) {
		}

		@Override
		public void webServiceFail(String errorMessage, Bundle extras) {
			mFailure.set(errorMessage);
		}
	};

	@Test
	public void anIsErrorResultReachesWebServiceFail() throws Exception {
		TestApp.server("{}");
		TestApp.start();
		// nobody is signed in, so the server refuses the token
		SettingsModule.saveSettings(new JSONRPCWebService(mCallback), 1, 0, 1);
		waitForFailure();
		assertEquals("Invalid authentication token", mFailure.get());
	}

	@Test
	public void aRequestTheServerMissedIsSentAgainOnceItAnswers() throws Exception {
		final ConferenceServer server = TestApp.server("{}");
		TestApp.start();
		// The port is noted before stopping, so the server can come back at the address the app
		// already uses.
		int port = TestApp.port(server);
		server.stop();
		// Sent while the server is down; the failure it reports is what waitForFailure waits for
		// before the restart.
		MyContactsModule.addToMyContacts(new JSONRPCWebService(mCallback), "a7", "", "1400000000");
		waitForFailure();
		server.start(port);

		// the dashboard starts the cache service when it comes to the front
		TestApp.start();
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.getCalls("addMyContact").size() > 0;
			}
		});
		// The resent call carries the same params as the missed one: a7 third, the time fifth and
		// Add last.
		assertEquals("[\"\",\"\",\"a7\",\"\",\"1400000000\",\"Add\"]",
				server.getCalls("addMyContact").get(0).getJSONArray("params").toString());
	}

	private void waitForFailure() throws Exception {
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return mFailure.get() != null;
			}
		});
	}
}
