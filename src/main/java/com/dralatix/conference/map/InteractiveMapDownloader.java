/*
 * Builds a local HTML image-map page for one map record: a background task downloads the map
 * image, reads its pixel size, scales it to the screen width, adds a rectangular clickable area
 * for each landmark that references a table, and writes the page to a file. Results go back as
 * message codes through the Handler given to the constructor. downloadInteractiveMap must run
 * first, because it sets the paths and File fields that shouldDownloadMap and the task read. The
 * image and scaled size fields are shared by the outer object and the task, and each run
 * overwrites them.
 */
package com.dralatix.conference.map;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.jsonrpc.MyDefaultHttpClient;
import com.dralatix.quickstart.model.Landmark;
import com.dralatix.quickstart.model.Map;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * HTML version of Interactive Map on Hybrid Web View
 */
public class InteractiveMapDownloader {
	
	/**
	 * Values placed in Message.what for the result handler; success and failure come from
	 * onPostExecute, progress from onProgressUpdate.
	 */
	public static final int HANLDER_DOWNLOAD_SUCCESS = 3;
	public static final int HANLDER_DOWNLOAD_FAILED = 4;
	public static final int HANLDER_DOWNLOAD_PROGRESS_UPDATE = 5;
	private Context ctx;
	/**
	 * Default image size, kept until a downloaded image's real bounds replace it.
	 */
	private int mapImageSizeX = 819;
	private int mapImageSizeY = 662;
	private int mapScaledSizeWidth = mapImageSizeX;
	private int mapScaledSizeHeight = mapImageSizeY;
	private String pathFile = "";
	private String pathImage = "";
	private String mapFileName = "map%s.html";
	private String mapImageName = "imageMap%s.png";
	private Handler resultHandler;
	private File myFile = null;
	private File myImage = null;

	public InteractiveMapDownloader(Context ctx, Handler resultHandler) {
		this.ctx = ctx;
		this.resultHandler = resultHandler;
	}

	/**
	 * Handles the getting of the html file
	 * 
	 * @param map
	 */
	public void downloadInteractiveMap(Map map) {
		// The File objects built here are the ones the task later deletes and recreates, so they
		// must point at the paths for this map before the task starts.
		this.pathFile = map.getMapHTMLFilePathName(ctx);
		pathImage = map.getMapImageFilePathName(ctx);
		myFile = new File(pathFile);
		myImage = new File(pathImage);

		DownloadMapToFile downloadMapAsyncTask = new DownloadMapToFile();
		downloadMapAsyncTask.execute(map);
	}
	
	public boolean shouldDownloadMap() {
		// True only when online and either the image file is missing or the global flag asks for a
		// fresh download; while myImage is still null, only the flag can make this true.
		if (((myImage != null && !myImage.exists()) || Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND) && Globals.isOnline(ctx)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The background step returns whether a usable map is available; onPostExecute turns that into
	 * a handler message and updates the global re-download flag.
	 */
	private class DownloadMapToFile extends AsyncTask<Map, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Map... params) {
			String htmlContent = "";
			Map qMap = params[0];
			mapScaledSizeWidth = mapImageSizeX;
			mapScaledSizeHeight = mapImageSizeY;
			mapScaledSizeWidth = mapImageSizeX;
			mapScaledSizeHeight = mapImageSizeY;
			Cursor cursor = null;
			boolean success = true;
			boolean isSuccessful = true;
			// Returning false here also makes onPostExecute set the flag, so the next run while
			// online downloads again.
			if (!Globals.isOnline(ctx)) {
				return false;
			}

			if(shouldDownloadMap()) {
				htmlContent = readMapHTMLTemplate(ctx);
				// A failed or non-200 download ends the run before any HTML is written.
				success = saveImage(qMap.getString("imageURL"));
				if(!success){
					return success;
				}
				
				// Only the image bounds are decoded
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(pathImage, options);

				mapImageSizeX = options.outWidth;
				mapImageSizeY = options.outHeight;

				// A zero size would make the divisions by mapImageSizeX and mapImageSizeY below
				// throw.
				if(mapImageSizeX == 0 || mapImageSizeY == 0){
					return false;
				}

				// Integer division: with a screen width of 720, a 1600-pixel image gives 2 and is
				// shown 1080 wide, while a 1000-pixel image gives 1 and is shown 720 wide.
				int ratio = (mapImageSizeX/Globals.CUSTOM.SCREEN_WIDTH);
				
				if(ratio > 1){
					mapScaledSizeWidth = ((int)(Globals.CUSTOM.SCREEN_WIDTH*1.5));
				}else{
					mapScaledSizeWidth = Globals.CUSTOM.SCREEN_WIDTH;
				}
				
				// The height keeps the aspect ratio, when scaling down and up alike. For example,
				// 1600x1200 scaled to 720 gives 540, and 400x300 scaled to 720 gives 540.
				mapScaledSizeHeight = (mapImageSizeY * mapScaledSizeWidth) / mapImageSizeX;

				// Add img to HTML body
				htmlContent += "\n<img src=\"" + pathImage
						+ "\" border=\"0\" width=\"" + mapScaledSizeWidth
						+ "\" height=\"" + mapScaledSizeHeight
						+ "\" usemap=\"#Map\" /> \n <map name=\"Map\" id=\"Map\"> \n";

				// Write to cursor all of the landmarks for this map
				cursor = Landmark.getLandmarkByMapId(qMap.getString("mapId"));
				// The cursor stays open until the page is written and is closed after that.
				ArrayList<Landmark> landmarks = Landmark.getLandmarks(cursor);
				
				// Add landmarks to the map
				for (Landmark landmark : landmarks) {

					// Find tableName and tableId
					String table = landmark.getString("tableReference");
					String tableId = landmark.getString("tableId");

					// Does table referenced from landmark reference
					// anything?
					if (!TextUtils.isEmpty(table)
							&& !TextUtils.isEmpty(tableId)) {
						String name = landmark.getLandmarkMapReferenceId();

						// Calculate x1,x2,y1,y2
						int x1 = (((landmark.getInt("x") - landmark
								.getInt("radius")) * mapScaledSizeWidth) / mapImageSizeX);
						int y1 = (((landmark.getInt("y") - landmark
								.getInt("radius")) * mapScaledSizeHeight) / mapImageSizeY);
						int x2 = (((landmark.getInt("x") + landmark
								.getInt("radius")) * mapScaledSizeWidth) / mapImageSizeX);
						int y2 = (((landmark.getInt("y") + landmark
								.getInt("radius")) * mapScaledSizeHeight) / mapImageSizeY);

						// Build the html to make the hot spot
						htmlContent += "<area id=\""
								+ name
								+ "\" shape=\"rect\" coords=\"" + x1
								+ "," + y1 + "," + x2 + "," + y2
								+ "\"" + " href=\"http://"
								+ name + "\" alt=\""
								+ landmark.getInt("radius") + "\" />\n";
					}
				}

				htmlContent += "</map> \n </body> \n </html> \n";

				writeMapHTMLToFile(htmlContent);
				cursor.close();
			} else {
				// Without a map image there is nothing to show; the handler gets the failure (a
				// toast cannot be shown from this worker thread).
				if(!myImage.exists()){
					isSuccessful = false;
				}
			}

			return isSuccessful;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Failure sets the flag so that shouldDownloadMap forces a new download next time, and
			// success clears it.
			Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = !result;
			Message msg = new Message();
			if (result) {
				msg.what = HANLDER_DOWNLOAD_SUCCESS;
			} else {
				msg.what = HANLDER_DOWNLOAD_FAILED;
			}
			resultHandler.sendMessage(msg);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Message progressUpdateMsg = new Message();
			progressUpdateMsg.what = HANLDER_DOWNLOAD_PROGRESS_UPDATE;
			// The first progress value is forwarded as the message object.
			progressUpdateMsg.obj = values[0];
			resultHandler.sendMessage(progressUpdateMsg);
		}

		// Read in data from the template
		private String readMapHTMLTemplate(Context context) {
			// The raw template is read line by line, with a newline added after each line; on an
			// IOException, the text read so far is returned.
			InputStream inputStream = ctx.getResources().openRawResource(
					R.raw.map);

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					inputStream));
			String myContext = "";

			try {
				String line;

				while ((line = reader.readLine()) != null) {
					myContext += line + '\n';
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			return myContext;
		}

		// Write Map HTML to the File on the filesystem
		public void writeMapHTMLToFile(String data) {
			// The old page is deleted and the File recreated so the page is rebuilt from scratch.
			if (myFile.exists()) {
				myFile.delete();
				myFile = new File(pathFile);
			}
			Globals.CUSTOM.INTERACTIVE_MAP_DOWNLOAD_NEW_IND = false;
			try {
				myFile.createNewFile();
				FileWriter fileWriter = new FileWriter(myFile);
				BufferedWriter out = new BufferedWriter(fileWriter);

				out.write(data);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		private boolean saveImage(String myUrl) {
			boolean success = false;
			OutputStream out = null;
			try {
				
				// The old image is removed before the request, so a failed download leaves the
				// image missing and the next check triggers another download.
				if (myImage.exists()) {
					myImage.delete();
					myImage = new File(pathImage);
				}
				String requestUrl = myUrl;
				if(Build.VERSION.SDK_INT < 9){
					requestUrl = (myUrl.startsWith("https")) ? myUrl.replace("https", "http") : myUrl;
				}
				HttpClient httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
				HttpUriRequest httpGet = new HttpGet(requestUrl);

				HttpResponse response = httpClient.execute(httpGet);
				// An error page must not be saved as the map image.
				if (response.getStatusLine().getStatusCode() != 200) {
					return false;
				}
				
				// The response body is streamed straight into the image file at pathImage.
				out = new FileOutputStream(pathImage);
				response.getEntity().writeTo(out);
				
				out.close();
				out = null;
				success = true;  
			} catch (MalformedURLException e) {
				e.printStackTrace();
				try {
					if(out != null) out.close();
				} catch (Exception ex) {
				}
				new File(pathImage).delete();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return success;
		}

	}

	/**
	 * Make a trusted connection to DralaTix for https connections only
	 * 
	 */
	private void trustDralaTixSecureHTTPSConnections() {

		try {
			// The previous default verifier is captured so the replacement can still delegate to
			// it.
			final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
				// A hostname is accepted only if it contains "dralatix" and also passes the
				// platform's default verifier.
				public boolean verify(String hostname, SSLSession session) {
					return hostname.toLowerCase().contains("dralatix")
							&& defaultVerifier.verify(hostname, session);
				}
			});

			SSLContext sc = SSLContext.getInstance("TLS");
			// Platform trust managers validate the certificate chains
			sc.init(null, null, new java.security.SecureRandom());
			// This factory becomes the process-wide default for every later HttpsURLConnection.
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
