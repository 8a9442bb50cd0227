package com.dralatix.conference.start;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.twitter.TwitterHelper;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import twitterserver.TwitterServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

/**
 * Runs the app as the launcher would, with the stand-in server on loopback serving the content
 * file of -Dcontent (default src/test/resources/sample-content.json): prints the dashboard's titles
 * and, for each table of the content, how many of its rows the app holds after its update at start,
 * and draws the dashboard into target/dashboard.png. Not a test: run it with
 * mvn -B -q test -Dtest=RunApp -Dcontent=FILE.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

	@Test
	public void run() throws Exception {
		File content = new File(System.getProperty("content", "src/test/resources/sample-content.json"));
		JSONObject rows = new JSONObject(new String(Files.readAllBytes(content.toPath()), StandardCharsets.UTF_8));
		// The whole content object is passed as the server's rows, so each top-level array becomes
		// a table the update at start can fetch.
		TestApp.server(rows.toString());
		if (rows.has("Twitter")) {
			TwitterServer twitter = new TwitterServer(rows.getJSONObject("Twitter"));
			twitter.start();
			// Set as a system property before the start, so the app started below gets the
			// loopback address of this Twitter server.
			System.setProperty(TwitterHelper.BASE_URL_PROPERTY, twitter.getBaseUrl());
		}
		ApplicationStart home = TestApp.start();

		System.out.println("Dashboard (" + content + "):");
		for (View icon : home.mainIconViews) {
			// Each dashboard icon view is expected to hold a TextView with id main_icon_name; the
			// cast fails otherwise.
			System.out.println("  " + ((TextView) icon.findViewById(R.id.main_icon_name)).getText());
		}
		System.out.println("Rows the app holds after its update at start:");
		for (Iterator<String> tables = rows.keys(); tables.hasNext();) {
			String table = tables.next();
			// Only keys whose value is an array count as tables; optJSONArray returns null for
			// others, such as the Twitter object, and they are skipped.
			if (rows.optJSONArray(table) != null) {
				// sqlite_master lists the database's tables, so this count is 0 when the app keeps
				// no table named like the key.
				Cursor known = new ActiveRecord.QueryBuilder().setSelect("count(*)").setFrom("sqlite_master").setWhereClause("name", table).execute();
				boolean conferenceTable = known.getInt(0) > 0;
				known.close();
				if (!conferenceTable) {
					// e.g. Messages: kept per attendee, fetched after the sign-in
					System.out.println("  " + table + ": per attendee, not in the conference database");
					continue;
				}
				Cursor count = new ActiveRecord.QueryBuilder().setSelect("count(*)").setFrom(table).execute();
				// Prints the rows held against the rows served; for example, "Events: 2 of 3"
				// means one served row was not kept.
				System.out.println("  " + table + ": " + count.getInt(0) + " of " + rows.getJSONArray(table).length());
				count.close();
			}
		}

		View decor = home.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. The qualifiers fix the screen at
		// 360x640dp at xhdpi, which is twice the base density.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/dashboard.png");
		OutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
