/*
 * Runs one database download per queued intent on the IntentService worker thread. onHandleIntent
 * checks the short name; download streams the HTTP response into a temporary file while counting
 * raw bytes for progress broadcasts, then moves the file into place and optionally encrypts it.
 * The completion broadcast is sent afterwards in every case. Failures are only logged or end
 * silently, so listeners learn the outcome by checking for the file.
 */
package com.dralatix.snap;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.webservice.MyDefaultHttpPost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Downloads the conference database of one event of a nested app (extra "databaseInfoShowName" =
 * the event's short name) into that event's database folder, where Database opens it when the
 * event is launched. The download is a POST to the database download address
 * (Globals.CUSTOM.DB_DOWNLOAD_URL) naming the event in the query parameter "context"; a gzip'd
 * answer is unpacked. While it runs, the broadcast com.dralatix.snap.contentDownloadProgress
 * carries "NestedAppDownloadProgress" (0-100) and "databaseInfoShowName"; at the end, successful or
 * not, com.dralatix.snap.contentDownloadCompleted carries "databaseInfoShowName" (the screen then
 * looks whether the database is there). Downloads run one after the other.
 */
public class ContentDownloadService extends IntentService {

	private static final String TAG = ContentDownloadService.class.getSimpleName();

	public static final String ACTION_DOWNLOAD_PROGRESS = "com.dralatix.snap.contentDownloadProgress";
	public static final String ACTION_DOWNLOAD_COMPLETED = "com.dralatix.snap.contentDownloadCompleted";
	public static final String EXTRA_SHORT_NAME = "databaseInfoShowName";
	public static final String EXTRA_PROGRESS = "NestedAppDownloadProgress";

	public ContentDownloadService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent, or a missing or empty name, ends here without any broadcast, not even the
		// completion.
		String shortName = (intent != null) ? intent.getStringExtra(EXTRA_SHORT_NAME) : null;
		if (TextUtils.isEmpty(shortName)) {
			return;
		}
		// download returns normally on every failure, so the completion broadcast below is sent
		// whether or not the database arrived.
		download(shortName);
		Intent done = new Intent(ACTION_DOWNLOAD_COMPLETED);
		done.putExtra(EXTRA_SHORT_NAME, shortName);
		sendBroadcast(done);
	}

	/**
	 * Writes the database next to its place first and moves it there only when it arrived whole;
	 * in a release build it is encrypted with the event's key, as Database expects.
	 */
	private void download(String shortName) {
		File target = new File(Database.getDbPath(Database.CONFERENCE_DB_NAME, shortName));
		// The temporary file is in the same folder as the target, so the later renameTo moves it
		// within one directory.
		File partial = new File(target.getParentFile(), "_" + target.getName());
		target.getParentFile().mkdirs();
		HttpURLConnection connection = null;
		try {
			// Uses & when the configured address already has a query string: ".../db?app=1"
			// becomes ".../db?app=1&context=Short".
			String url = Globals.CUSTOM.DB_DOWNLOAD_URL + (Globals.CUSTOM.DB_DOWNLOAD_URL.contains("?") ? "&" : "?")
					+ "context=" + Uri.encode(shortName);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(Globals.CUSTOM.CONNECTION_REQUEST_TIMEOUT);
			connection.setReadTimeout(Globals.CUSTOM.CONNECTION_RESPONSE_TIMEOUT);
			connection.setRequestProperty("Accept-Encoding", "gzip");
			connection.setRequestProperty("User-Agent", MyDefaultHttpPost.getAuthenticationHeader());
			// The POST has an empty body; closing the output stream sends the request before the
			// response code is read.
			connection.getOutputStream().close();
			// A non-200 answer leaves any existing database untouched.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}

			// Content-Length counts the bytes as sent (gzip'd or not), so those are counted; without
			// it there is no percentage until the end.
			int length = connection.getContentLength();
			// A one-element array lets the anonymous stream update a counter that the loop reads.
			// It counts compressed bytes, which matches Content-Length, while the loop writes
			// unpacked bytes.
			final long[] received = new long[1];
			InputStream in = new FilterInputStream(connection.getInputStream()) {
				@Override
				public int read(byte[] b, int off, int len) throws IOException {
					int count = super.read(b, off, len);
					if (count > 0) {
						received[0] += count;
					}
					return count;
				}
			};
			if ("gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			OutputStream out = new FileOutputStream(partial);
			byte[] buffer = new byte[8192];
			int lastProgress = -1;
			int read;
			reportProgress(shortName, 0);
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
				if (length > 0) {
					// Capped at 99 so that 100 is sent only after the file is in place. For
					// example, 3000 of 12000 bytes gives 25. A value is broadcast only when it
					// changes.
					int progress = (int) Math.min(99, received[0] * 100 / length);
					if (progress != lastProgress) {
						lastProgress = progress;
						reportProgress(shortName, progress);
					}
				}
			}
			out.close();
			in.close();

			// The old database is removed before the rename; if it cannot be deleted, the new
			// download is discarded.
			if (target.exists() && !target.delete()) {
				return;
			}
			if (!partial.renameTo(target)) {
				return;
			}
			// Encryption runs on the file in its final place.
			if (Globals.shouldEncryptDB(this)) {
				Database.encryptDatabase(this, target, Database.CONFERENCE_DB_NAME, shortName);
			}
			reportProgress(shortName, 100);
		} catch (IOException e) {
			Log.e(TAG, "Download of the database of " + shortName + " failed: " + e.getMessage());
			return;
		} finally {
			// Removes the temporary file on every exit path; after a successful rename it no
			// longer exists.
			partial.delete();
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private void reportProgress(String shortName, int progress) {
		Intent intent = new Intent(ACTION_DOWNLOAD_PROGRESS);
		intent.putExtra(EXTRA_SHORT_NAME, shortName);
		intent.putExtra(EXTRA_PROGRESS, progress);
		sendBroadcast(intent);
	}
}
