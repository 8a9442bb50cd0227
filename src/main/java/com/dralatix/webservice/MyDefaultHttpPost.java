/*
 * An Apache HttpPost that sets User-Agent when it is built, using the application key, the version
 * and the Android release. The static builder can be called without creating a request.
 */
package com.dralatix.webservice;

import android.os.Build;

import com.dralatix.quickstart.configuration.Globals;

import org.apache.http.client.methods.HttpPost;

/**
 * A POST carrying the app's identification header, which the server reads from User-Agent.
 */
public class MyDefaultHttpPost extends HttpPost {

	public MyDefaultHttpPost(String url) {
		super(url);
		// setHeader overwrites any earlier User-Agent instead of adding a second one.
		setHeader("User-Agent", getAuthenticationHeader());
	}

	/**
	 * Application key, version and platform, e.g. "ABC123/1.0 (Android 15)".
	 */
	public static String getAuthenticationHeader() {
		return Globals.APPLICATION.APP_KEY + "/" + Globals.APPLICATION.VERSION
				+ " (Android " + Build.VERSION.RELEASE + ")";
	}
}
