/*
 * Drives the photo gallery against a ConferenceServer seeded with one attendee, one gallery and
 * two approved photos. One test browses from the gallery list to its photo pager and uses the
 * thumbnail grid to move the pager, passing the grid's result back by hand. Another runs an upload
 * from login and a camera-style bundle through the caption, the dialogs and the progress screen,
 * then on to the server and back into the local Photos table. A third sends an upload to an
 * unknown path. Each asynchronous step is awaited on started intents, the notification manager or
 * a database cursor.
 */
package com.dralatix.conference.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.dralatix.TestApp;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.photo.upload.PhotoUploadProgressActivity;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.model.Photo;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The galleries, a gallery's photos and their thumbnails, and a photo's upload.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

	/**
	 * Gallery g1 holds two photos with sortOrder 1 and 2, which gives the "1 of 2" title and a
	 * two-cell grid. The attendee's email and pinId are the login used for the upload.
	 */
	private static final String CONTENT = "{\"Attendees\": [{\"attendeeId\": \"a1\", \"firstName\": \"Ann\", \"lastName\": \"Lee\","
			+ " \"email\": \"ann@example.org\", \"pinId\": \"1234\", \"publish\": 1}],"
			+ " \"Gallerys\": [{\"galleryId\": \"g1\", \"title\": \"Opening day\", \"publish\": 1, \"sortOrder\": 1}],"
			+ " \"Photos\": [{\"photoId\": \"p1\", \"galleryId\": \"g1\", \"comment\": \"Main hall\", \"status\": \"Approved\", \"largeImageUrl\": \"/p1.jpg\", \"sortOrder\": 1},"
			+ " {\"photoId\": \"p2\", \"galleryId\": \"g1\", \"comment\": \"Room 2\", \"status\": \"Approved\", \"largeImageUrl\": \"/p2.jpg\", \"sortOrder\": 2}]}";

	private ConferenceServer mServer;

	@Test
	public void aGalleryShowsItsPhotosAndAThumbnailMovesThePager() throws Exception {
		mServer = TestApp.server(CONTENT);
		Activity galleries = TestApp.tap(TestApp.start(), "Photos");
		ListView list = (ListView) galleries.findViewById(R.id.listView);
		// The row is built from the adapter with no convertView and read by its title view.
		assertEquals("Opening day", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.listSubtitleRowTitle)).getText().toString());
		Shadows.shadowOf(list).performItemClick(0);
		Activity photos = TestApp.run(Shadows.shadowOf(galleries).getNextStartedActivity());
		// The title gives the current photo's place out of the number of photos in the gallery.
		assertEquals("1 of 2", title(photos));

		photos.findViewById(R.id.centerMiddleBarButton).performClick();
		Intent thumbnailsIntent = Shadows.shadowOf(photos).getNextStartedActivity();
		Activity thumbnails = TestApp.run(thumbnailsIntent);
		GridView grid = (GridView) thumbnails.findViewById(R.id.myGrid);
		assertEquals(2, grid.getAdapter().getCount());
		// Tapping cell 1, the second photo, finishes the grid screen with a result.
		grid.getAdapter().getView(1, null, grid).performClick();
		assertTrue(thumbnails.isFinishing());
		// The grid's result code and intent are handed to the photo screen through receiveResult,
		// matched against the intent that started the grid.
		Shadows.shadowOf(photos).receiveResult(thumbnailsIntent, Shadows.shadowOf(thumbnails).getResultCode(), Shadows.shadowOf(thumbnails).getResultIntent());
		ShadowLooper.idleMainLooper();
		// The pager's index is zero-based, so index 1 is the second photo, the one tapped in the
		// grid.
		assertEquals(1, ((ViewPager) photos.findViewById(R.id.pager)).getCurrentItem());
	}

	/** A logged-in user takes a photo; it reaches the server with its caption and comes back in the next update. */
	@Test
	public void anUploadedPhotoReachesTheServerAndTheGallery() throws Exception {
		mServer = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		Activity galleries = TestApp.tap(home, "Photos");
		galleries.findViewById(R.id.uploadButton).performClick();
		// The upload button first starts a login screen, and the test logs in on it.
		TestApp.login(TestApp.run(Shadows.shadowOf(galleries).getNextStartedActivity()), "ann@example.org", "1234");

		// the camera's part: the picture is written where the gallery asks for it and handed back
		// (the camera's intent can't start on this host, so the upload screen is opened as the
		// gallery opens it for a camera shot)
		File file = new File(Environment.getExternalStorageDirectory(), "myPicture.jpg");
		FileOutputStream out = new FileOutputStream(file);
		// A real 40x30 JPEG at quality 90 is written so the upload has an actual image to read.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Bundle shot = new Bundle();
		// The image path is passed as a file URI string, not as a plain file path.
		shot.putString(QMBundleKeys.PHOTO_IMAGE_PATH, Uri.fromFile(file).toString());
		shot.putBoolean(QMBundleKeys.PHOTO_CAMERA, true);
		((QMActivity) galleries).launchDetailsActivity(shot, "PhotoUploadDetails");

		Activity upload = TestApp.run(Shadows.shadowOf(galleries).getNextStartedActivity());
		((EditText) upload.findViewById(R.id.captionView)).setText("Our table");
		// The caption is set before the right button submits the upload.
		upload.findViewById(R.id.rightMiddleBarButton).performClick();
		ShadowLooper.idleMainLooper();
		// the disclaimer, once, then the confirmation
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity call
		// below still receives it.
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
			}
		});
		Intent progress = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(PhotoUploadProgressActivity.class.getName(), progress.getComponent().getClassName());
		TestApp.run(progress);
		final NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// the upload's progress notification (id 42) goes once the server has the photo
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Shadows.shadowOf(notifications).getNotification(42) == null;
			}
		});

		// The home screen's update menu item fetches the content again, which brings the uploaded
		// photo back.
		Shadows.shadowOf(home).clickMenuItem(R.id.main_update);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				Cursor photos = Photo.getAllPhoto();
				// Three photos means the two seeded photos plus the uploaded one.
				boolean arrived = photos.getCount() == 3;
				photos.close();
				return arrived;
			}
		});
		// The stored comment must equal the caption typed before the upload.
		Cursor photos = new ActiveRecord.QueryBuilder().setSelect("comment").setFrom("Photos").setWhere("galleryId = ''").execute();
		assertEquals("Our table", photos.getString(0));
		photos.close();
	}

	@Test
	public void aFailedUploadShowsTheFailureNotification() throws Exception {
		mServer = TestApp.server(CONTENT);
		ApplicationStart home = TestApp.start();
		// The progress screen is started directly with three dummy bytes and an upload URL whose
		// path ends in "unknown".
		Intent progress = new Intent(home, PhotoUploadProgressActivity.class)
				.putExtra(QMBundleKeys.PHOTO_COMMENTS, "Lost")
				.putExtra(QMBundleKeys.PHOTO_BYTE_ARRAY, new byte[] { 1, 2, 3 })
				.putExtra(QMBundleKeys.PHOTO_CONTRIBUTE_URL, mServer.getBaseUrl() + "/upload/photo/unknown")
				.putExtra(QMBundleKeys.PHOTO_ROTATION, "0");
		TestApp.run(progress);
		final NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		TestApp.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Notification upload = Shadows.shadowOf(notifications).getNotification(42);
				// The failure counts as reached only when notification 42 shows the failure status
				// text, not merely when it exists.
				return upload != null && "FAILED TO UPLOAD PHOTO".equals(statusText(upload));
			}
		});
	}

	private static String statusText(Notification notification) {
		// The notification's RemoteViews are inflated into a throwaway FrameLayout so its status
		// text can be read.
		View view = notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) view.findViewById(R.id.status_text)).getText().toString();
	}

	private static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString();
	}
}
