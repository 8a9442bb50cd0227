/*
 * Downloads one URL to a file on a background thread while showing progress in an ongoing
 * status-bar notification and, optionally, an on-screen progress bar. onPreExecute builds the
 * notification and tells the hosting activity, which must implement DownloadNotificationListener,
 * to show its downloading buttons; with an empty URL it posts a "No Url Found" notice instead and
 * leaves the task not running. doInBackground calls download, which requests the URL, appends an
 * extension from the content type, streams into a ".temp" file and renames it when complete.
 * onPostExecute or onCancelled then swaps the progress notification for a final notice and informs
 * the listener. updateVariables lets a recreated activity reattach its bar and listener
 * mid-download.
 */
package com.dralatix.utility;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.qmactivity.QMActivity;
import com.dralatix.quickstart.configuration.QMDetailComponent;
import com.dralatix.quickstart.jsonrpc.MyDefaultHttpClient;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class FileDownloadAsyncTask extends AsyncTask<String, Integer, Boolean> {

	/**
	 * One ID serves the connection notice, the progress notification and the final notice, so each
	 * replaces the previous one for the same tag.
	 */
	public static final int NOTIFICATION_ID = 1;
	public static final int NOTIFICATION_ID_CONNECTION = 2;
	private static int SENDER_REQUEST_CODE = 0;
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Data goes to path plus this suffix and gets the final name only after a complete download,
	 * so a partial file never carries the final name.
	 */
	public static final String TEMP_EXTENSION = ".temp";
	private static final String DOWNLOAD_FAILED="Download Failed";
	private static final String DOWNLOAD_CANCEL="Download Cancelled";
	private static final String DOWNLOAD_FINISHED="Download Finished";
	
    /**
     * Paired with the notification IDs so downloads with different tags keep separate
     * notifications; getIntent also parses a record ID from the part after the type prefix.
     */
    private String tag = "";
    
    private String mUrl;
    private String mPath;
    private String mTitle;
    private String mComments;
    
    private Activity mContext;
    
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    private Intent mResponderIntent;

    /**
     * Last percentage pushed to the notification; it throttles updates, restores a reattached bar,
     * and is reset to 0 when a download finishes or stops.
     */
    private int mCurrentPercentage = 0;
    private boolean mLaunchDocument;
    /**
     * True only between an onPreExecute with a non-empty URL and completion, failure or
     * cancellation.
     */
    private boolean running = false;
    private String type = null;

    private ProgressBar mProgressBar = null;
    private DownloadNotificationListener mDownloadNotificationListener = null;
    
    /**
     * The activity is cast to DownloadNotificationListener, so one that does not implement it
     * makes this constructor throw ClassCastException.
     */
    public FileDownloadAsyncTask(Activity applicationContext, boolean launchDocument, String comment, String title, String url, String path, String tag, String type) {
    	this.mContext = applicationContext;
        this.mLaunchDocument=launchDocument;
        this.mComments = comment;
        this.mTitle = title;
        this.mUrl = url;        
        this.mPath = path;
        this.mDownloadNotificationListener = (DownloadNotificationListener) applicationContext;
        this.tag=tag;
        this.type = type;
    }

    
    /**
     * Same as the other constructor, but the bar must be non-null; it is shown at 0 right away,
     * before the task runs.
     */
    public FileDownloadAsyncTask(Activity applicationContext, boolean launchDocument, String comment,String title, String url, String path, String tag, String type, ProgressBar progressBar) {
    	this.mContext = applicationContext;
        this.mLaunchDocument=launchDocument;
        this.mComments = comment;
        this.mTitle = title;
        this.mUrl = url;        
        this.mPath = path;
        this.mDownloadNotificationListener = (DownloadNotificationListener) applicationContext;
        this.tag=tag;
        this.type = type;
        this.mProgressBar = progressBar;
        this.mProgressBar.setVisibility(View.VISIBLE);
        this.mProgressBar.setProgress(0);
        
    }

	/**
	 * Called when a new activity replaces the old one; only a running task makes the new bar
	 * visible at the last stored percentage.
	 */
	public void updateVariables(ProgressBar progressBar,Activity activity){
		if(progressBar != null){
			// This locks the task itself, because mProgressBar is null when the first constructor
			// was used.
			synchronized (this) {
				this.mProgressBar= progressBar;
				if(this.running){
					this.mProgressBar.setVisibility(View.VISIBLE);
					this.mProgressBar.setProgress(this.mCurrentPercentage);
				}
			}
		}
		
		
		synchronized (this.mContext) {
			this.mContext = activity;
		}
		synchronized (this.mDownloadNotificationListener) {
			this.mDownloadNotificationListener = (DownloadNotificationListener) activity;
		}
	}
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so mNotification and mNotificationManager
		// exist for every later callback.
		this.mNotificationManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		
		this.mNotification = new Notification(R.drawable.icon, this.mTitle, System.currentTimeMillis());
		// The ongoing flag keeps the progress notification from being dismissed while the download
		// runs.
		this.mNotification.flags |= Notification.FLAG_ONGOING_EVENT;
        this.mNotification.contentView = new RemoteViews(this.mContext.getPackageName(), R.layout.notification_progress);
        this.mNotification.contentView.setImageViewResource(R.id.status_icon, R.drawable.icon);
        this.mNotification.contentView.setTextViewText(R.id.status_text, this.mComments);
        // The bar starts indeterminate until onProgressUpdate sends the first real percentage.
        this.mNotification.contentView.setProgressBar(R.id.status_progress, 100, 0, true);
        
        if(TextUtils.isEmpty(this.mUrl)){
    		cancelDownloadForNotification("No Url Found");
    	}else{
    		if(this.mDownloadNotificationListener!=null){
    			this.mDownloadNotificationListener.setDownloadStartButtons();
    		}
    		this.running=true;
    	}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		
		// The varargs are ignored; URL and path come from the constructor.
		return	download(this.mUrl,this.mPath);
	}

	@Override
	protected void onProgressUpdate(Integer... downloaded) {
		int count = downloaded[0];
		// Repeated values are dropped early, so neither the notification nor the bar is touched
		// for them.
		if (count == this.mCurrentPercentage) {
            return;
        }
		// The notification is refreshed only on multiples of 5, or on the first value after 0, to
		// limit notify calls. Starting at 0, count 1 is posted and stored; 2 to 4 only move the
		// in-app bar; 5 is posted next.
		if (count % 5 == 0 || this.mCurrentPercentage == 0) {
			
			this.mNotification.contentView.setProgressBar(R.id.status_progress, 100, count, false);
			
			this.mNotificationManager.notify(tag, NOTIFICATION_ID, this.mNotification);
			this.mCurrentPercentage = count;
        }
        if(this.mProgressBar!=null){
        	this.mProgressBar.setProgress(count); 
        }
	}

	@Override
	protected void onPostExecute(Boolean result) {
		this.running=false;
		if(this.mProgressBar!=null){
			this.mProgressBar.setVisibility(View.GONE);
		}
		
		// The result is true only when download renamed the finished ".temp" file.
		if(result){
			finishDownloadNotification();
			try {
				Log.e("DOWNLOAD", this.mPath);
				
				if(this.mDownloadNotificationListener!=null){
		   			this.mDownloadNotificationListener.setDownloadFinishButtons();
		   		}
				
			}catch (ActivityNotFoundException e) {
				ActivityUtility.showShortToastMessage(this.mContext, "No Application Available to View Document");
			}
		}else{
			// When download threw, downloadFailed already posted this notice; posting again under
			// the same tag and ID replaces it.
			cancelDownloadForNotification(DOWNLOAD_FAILED);
			if(this.mDownloadNotificationListener!=null){
	   			this.mDownloadNotificationListener.setDownloadCancelButtons();
	   		}
		}
	}

	@Override
	protected void onCancelled(Boolean result) {
		this.running=false;
		if(this.mProgressBar!=null){
			this.mProgressBar.setVisibility(View.GONE);
		}
		cancelDownloadForNotification(DOWNLOAD_CANCEL);
		if(this.mDownloadNotificationListener!=null){
   			this.mDownloadNotificationListener.setDownloadCancelButtons();
   		}
	}
	
	/**
	 * Clears the progress notification, then posts "Download Finished" with the responder intent
	 * that setupPendingIntentForNotification prepared earlier in download.
	 */
	private void finishDownloadNotification() {
		this.mCurrentPercentage = 0;
		
		this.mNotificationManager.cancel(tag, NOTIFICATION_ID);
		
		if(this.mResponderIntent!=null){
			this.mResponderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		NotificationUtility.showNotification(this.mContext,tag,NOTIFICATION_ID,this.mTitle, DOWNLOAD_FINISHED, this.mResponderIntent);
	}

	/**
	 * Picks the tap action: open the document if requested, else the detail screen for type, else
	 * the app's start activity. It also reposts the progress notification under the same tag and
	 * ID, replacing the connection notice.
	 */
	private void setupPendingIntentForNotification(String path) {
		if(this.mLaunchDocument){
			this.mResponderIntent = ActivityUtility.getOpenDocumentIntent(path);
		}else if(!TextUtils.isEmpty(this.type)){
			this.mResponderIntent = getIntent(this.type);
		}else{
			this.mResponderIntent = new Intent(this.mContext, ApplicationStart.class);
		}
        PendingIntent pendingIntent = PendingIntent.getActivity(this.mContext, SENDER_REQUEST_CODE, this.mResponderIntent, PendingIntent.FLAG_ONE_SHOT);
        this.mNotification.contentIntent = pendingIntent;
        this.mNotificationManager.notify(tag, NOTIFICATION_ID, this.mNotification);
	}
	
	/**
	 * Clears both notification IDs for this tag, then posts msg unless the task was cancelled; the
	 * tap target is the detail screen for type, or the start activity when type is empty.
	 */
	private void cancelDownloadForNotification(String msg){
		this.mCurrentPercentage = 0;

		if(this.mNotificationManager!=null){
			this.mNotificationManager.cancel(tag,NOTIFICATION_ID);
			this.mNotificationManager.cancel(tag,NOTIFICATION_ID_CONNECTION);
		}
		
		if(!isCancelled()){
			Intent notificationIntent;
			if(!TextUtils.isEmpty(this.type)){
				notificationIntent = getIntent(this.type);
			}else{
				notificationIntent = new Intent(this.mContext, ApplicationStart.class);
			}
			NotificationUtility.showNotification(this.mContext, tag, NOTIFICATION_ID, this.mTitle, msg, notificationIntent);
		}
	}
	
	/**
	 * Returns true only when the whole body was saved under the final name. Every exception is
	 * caught and turned into a failure notice and false.
	 */
	private boolean download(String myUrl, String path) {
		HttpURLConnection urlConnection = null;
		try {
			HttpResponse execute = null;
			URL url;
			InputStream in = null;
			BufferedInputStream buf =null;
			FileOutputStream out = null;
			long size = 0;
			String contentType = null;
			HttpEntity httpEntity = null;
			
			// This wait notice uses NOTIFICATION_ID with the tag, so the progress notification
			// posted later replaces it.
			Intent connectionNotificationIntent = NotificationUtility.getNotificationIntent(this.mContext, 4);
			NotificationUtility.showNotification(this.mContext, tag, NOTIFICATION_ID,"File Download", "Please wait as we attempt to establish a connection with the file server.", connectionNotificationIntent);
			
			HttpPost request = new HttpPost(myUrl);
			int timeoutConnection = 5000;
			HttpParams httpParameters = new BasicHttpParams();
			
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 5000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			DefaultHttpClient httpClient = MyDefaultHttpClient.getMyDefaultHttpClient();
			
			// The first attempt is always a POST through the shared client.
			execute = httpClient.execute(request);
			// Only hosts without "dralatix" in their name that answer the POST with 405 are
			// fetched again by GET through HttpURLConnection. Every other response is used as it
			// is.
			if(!request.getURI().getHost().toLowerCase().contains("dralatix") && execute.getStatusLine().getStatusCode()==HttpStatus.SC_METHOD_NOT_ALLOWED){
				//Use Java Library ! 
				url = new URL(myUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setInstanceFollowRedirects(true);
				
				// reopen the connection until it answers 200, at most 10 times
				int status = urlConnection.getResponseCode();
				int count = 0;
				// Reopens the connection up to 10 more times while it does not answer 200.
				while (status != HttpURLConnection.HTTP_OK && count < 10) {
					urlConnection = (HttpURLConnection) urlConnection.getURL().openConnection();
					urlConnection.setInstanceFollowRedirects(true);
					count++;
					
					status = urlConnection.getResponseCode();
				}
				// Integer division keeps only the status class, for example 404 / 100 = 4.
				status = status / 100;
				
				// in the range of 400, it's an error
				if (status == 4) {
					if (urlConnection != null)
						urlConnection.disconnect();
					throw new java.io.IOException();
				}
				
				in = urlConnection.getInputStream();
				// getContentLength returns -1 when the length is unknown; the size check at the
				// end then accepts whatever arrived.
				size = urlConnection.getContentLength();
				contentType = urlConnection.getContentType();
				if(!TextUtils.isEmpty(contentType)){
					contentType = ActivityUtility.getFileExtensionFromHeaderType(contentType);
				}else{
					contentType = null;
				}
			}else{
				//Manually check for 4xx and 5xx
				if(execute.getStatusLine().getStatusCode()/100 >= 4){
					throw new java.io.IOException();
				}
				Header[] headers = execute.getHeaders("Content-Type");
				// Only the first Content-Type header is used.
				if(headers.length > 0){
					contentType = headers[0].getValue();
				}
				if(contentType!=null){
					contentType = ActivityUtility.getFileExtensionFromHeaderType(contentType);
				}else{
					contentType = null;
				}
				httpEntity = execute.getEntity();
				in = httpEntity.getContent();
				size = httpEntity.getContentLength();
			}
			// The extension taken from the content type is appended once. For example,
			// "/sdcard/DralaTix/App_123" with "application/pdf" becomes "App_123.pdf".
			if (contentType != null && !path.contains(contentType)){
				path += contentType;
			}
			
			((NotificationManager)this.mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_CONNECTION);
			
			// mPath is updated to the final name before ".temp" is added, so downloadFailed,
			// onPostExecute and the notification's document intent refer to the real target.
			this.mPath = path;
			path += TEMP_EXTENSION;
			
			// Called with the final name, without ".temp", so an "open document" tap action points
			// at the renamed file.
			setupPendingIntentForNotification(this.mPath);
			
			buf = new BufferedInputStream(in, BUFFER_SIZE);
			File file = new File(path);
			
			out = new FileOutputStream(file);
			
			int bytesRead = 0;
			int totalBytesRead = 0;
			// The write comes before the read, so the first pass writes 0 bytes and publishes 0%,
			// and each chunk is written on the pass after it is read. The loop ends when read
			// returns -1 or the task is cancelled. With size 2048, after the first 1024 bytes the
			// percentage is (int)(1024f / 2048 * 100) = 50.
			if (!isCancelled()) {
                byte[] buffer = new byte[BUFFER_SIZE];
                while (bytesRead != -1 && !isCancelled()) {
                    out.write(buffer,0,bytesRead);
                    totalBytesRead += bytesRead;
                    int percentage = (int) ((float) totalBytesRead / size * 100);
                    publishProgress(percentage);
                    bytesRead = buf.read(buffer, 0, BUFFER_SIZE);
                }
            }

            out.close();
            if (urlConnection != null)
                urlConnection.disconnect();
            
            // The .temp file is renamed only when the byte count matches the announced length
            // exactly, or no length was announced (-1). Otherwise it is deleted and the task
            // reports failure.
            if (!isCancelled() && (totalBytesRead == size || size < 0)) {
                // rename the .temp file to the file name
                File f = new File(path.substring(0, path.length() - TEMP_EXTENSION.length()));
                file.renameTo(f);
                return true;
            } else {
				file.delete();
				return false;
			}
			
		} catch (Exception e) {
			// Covers the IOException thrown for error statuses as well as network and file errors;
			// the method then falls through to return false.
			e.printStackTrace();
			downloadFailed();
			((NotificationManager)this.mContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID_CONNECTION);
			
		}
		return false;
		
	}
	
	private void downloadFailed() {
		this.running=false;
		File file = new File(this.mPath+TEMP_EXTENSION);
		if (file.exists()) {
			file.delete();
		}
		cancelDownloadForNotification(DOWNLOAD_FAILED);
	}
	
	public String getUrl() {
		return this.mUrl;
	}
	
	/**
	 * False before onPreExecute, when the URL was empty, and after completion, failure or
	 * cancellation.
	 */
	public boolean isRunning(){
		return this.running;
	}
	
	/**
	 * Builds an intent for the component class registered for componentType, with extras
	 * "detail_key" and "ID". The ID is the tag after the first type.length() characters: type
	 * "speaker" and tag "speaker42" give ID 42. A missing class or a non-numeric remainder is
	 * logged, and null is returned.
	 */
	private Intent getIntent(String componentType){
		QMDetailComponent detailComponent = QMActivity.getDetailComponent(componentType);
		Intent intent = null;
		if(detailComponent!=null){
			try {
				intent = new Intent(this.mContext, Class.forName(detailComponent.className));
				Bundle bundle = new Bundle();
				bundle.putString("detail_key", componentType);
				bundle.putLong("ID", Long.parseLong(this.tag.substring(this.type.length(),this.tag.length())));
				intent.putExtras(bundle);
				return intent;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Log.d("QMActivity", "Unable to find component details in xml");
		}
		return null;
	}
	
	public String getDownloadTag(){
		return this.tag;
	}
	
	/**
	 * Every method is called from UI-thread callbacks: start from onPreExecute, finish after
	 * success, cancel after failure or cancellation.
	 */
	public interface DownloadNotificationListener{
		public void setDownloadStartButtons();
		public void setDownloadFinishButtons();
		public void setDownloadCancelButtons();
	}
}
