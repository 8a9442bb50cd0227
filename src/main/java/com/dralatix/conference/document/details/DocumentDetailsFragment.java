/*
 * Shows one document's title and HTML description and lets the user download, open, cancel or
 * delete its file. Files live in a DralaTix folder under the external storage root, named from the
 * document URL by getFileName. isDocumentExists looks a file up and records the match in
 * documentFile, which openExistingDocument and deleteDocument then use. setButtonNames turns that
 * check and the downloading flag into one of three button states. It runs again after the download
 * and view clicks and from the four public setDownload methods, which a Handler registered with
 * the host activity's observer, or the delete dialog, calls.
 */
package com.dralatix.conference.document.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Document;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.FileDownloadAsyncTask;
import com.dralatix.utility.NotificationUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.SearchFile;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.io.FilenameFilter;

public class DocumentDetailsFragment extends QMFragment {
    /**
     * Key under which the Handler is registered with the observable activity, and also the log
     * tag.
     */
    private static final String TAG = DocumentDetailsFragment.class.getSimpleName(); 
    
    /**
     * Folder under the external storage root for every downloaded file; getFilePath and
     * isDocumentExists both build paths with it, so they agree on where to look.
     */
    private static final String FOLDER_NAME = "/DralaTix/";
    
    private ObservableSubject mObserverable;
    private Document mDocument = null;
    private TextView mTitleTextView = null;
    private TextView mDescriptionTextView = null;
    private WebView mSummaryBodyWebView = null;
    private TextView mSizeTextView;
    private TextView mSizeLabelTextView;
    private TextView mModifiedTextView;
    private TextView mModifiedLabelTextView;
    private View mSizeLayout;
    private View mModifiedLayout;
    private Button mGoToDetailsButton = null;
    private Button mCancelDetailsButton = null;
    private ProgressBar mDownloadProgress = null;
    /**
     * Last file isDocumentExists matched; the open path and deleteDocument both read it, so a
     * lookup must come first.
     */
    private File documentFile = null;
    /**
     * Read by setButtonNames after the existence check; setButtonNames only ever sets it to true,
     * and the setDownload methods clear it.
     */
    private boolean downloading = false;
    /**
     * Task for the current or last download; it may be passed in through newInstance, and then
     * updateStatus rebinds it instead of starting another.
     */
    private FileDownloadAsyncTask downloader;
    private Activity mContext;
    /**
     * Built in onCreate from the document id; it is handed to the download task and used to
     * dismiss notification id 1 after a delete.
     */
    private String DOCUMENT_TAG = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
        try {
            // onCreate registers with this object, so the host activity must implement
            // ObservableSubject.
            mObserverable = (ObservableSubject) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private Handler getFragmentObserverHandler() {
        // Created with no Looper, so it runs on the thread that calls this, the main thread in
        // onCreate, and may touch views. Message 10 gives the finished state, 11 the downloading
        // state and 12 the cancel handling; any other code goes to the default Handler.
        Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 10:
                    setDownloadFinishButtons();
                    break;
                case 11:
                    setDownloadStartButtons();
                    break;
                case 12:
                    setDownloadCancelButtons();
                    break;
                    
                default:
                    super.handleMessage(msg);
                    break;
                }
            }

        };
        return mHandler;
    }
    
    /**
     * The document's id is kept in the arguments, so a fragment the system recreates loads the
     * document again; the other fields are set directly. The progress bar passed here is
     * replaced in setupFragment.
     */
    public static DocumentDetailsFragment newInstance(Activity context, ProgressBar loadingProgressBar, Document mDocument, FileDownloadAsyncTask backgroundDownload) {
        DocumentDetailsFragment f = new DocumentDetailsFragment();
        f.mContext = context;
        f.mDownloadProgress = loadingProgressBar;
        f.mDocument = mDocument;
        f.downloader = backgroundDownload;
        Bundle arguments = new Bundle();
        arguments.putLong("ID", mDocument.getId());
        f.setArguments(arguments);
        return f;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One registration per created fragment, under the shared TAG. When the fragment is
        // recreated, only the id from the arguments remains, so a Document is built from it alone.
        mObserverable.registerObserver(TAG, getFragmentObserverHandler()); 
        if (mDocument == null) {
            mDocument = new Document(getArguments().getLong("ID"));
        }
        DOCUMENT_TAG = "DocumentDetails" + mDocument.getId();
    }


    @Override
    protected int getFragmentLayout() {
        return R.layout.document_summary_details;
    }
    
    private void updateStatus() {
        // A task that is still running is rebound to the progress bar found in setupFragment and
        // to the current activity rather than restarted. With no running task, the downloadNow
        // option starts a download as soon as the view is built.
        if (downloader != null && downloader.isRunning()){
            downloader.updateVariables(mDownloadProgress, mContext);
        } else {
            if (Globals.CUSTOM.DOCUMENT_VIEW_TYPE_OPTION.equals(Document.DOCUMENT_VIEW_TYPE.downloadNow)) {
                downloadDocument();          
            }
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: setupFragment finds the views that styleViews and bindContents use, and
        // updateStatus runs last so a running task gets the new progress bar.
        super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(mView);
        styleViews();
        bindContents();
        updateStatus();
        return mView;
    }

    @Override
    protected void setupFragment(View view) {
        super.setupFragment(view);
        mTitleTextView = (TextView) mView.findViewById(R.id.summaryTitle);
        mDescriptionTextView = (TextView) mView.findViewById(R.id.summaryBody);
        mSizeLabelTextView = (TextView) mView.findViewById(R.id.summarySizeLabel);
        mSizeTextView = (TextView) mView.findViewById(R.id.summarySize);
        mModifiedLabelTextView = (TextView) mView.findViewById(R.id.summaryLastModifiedLabel);
        mModifiedTextView = (TextView) mView.findViewById(R.id.summaryLastModified);
        mSizeLayout = (View) mView.findViewById(R.id.summarySizeLayout);
        mModifiedLayout = (View) mView.findViewById(R.id.summaryLastModfiedLayout);
        mSummaryBodyWebView = (WebView) mView.findViewById(R.id.summaryWebView);
        mGoToDetailsButton = (Button) mView.findViewById(R.id.summaryDetailsButton);
        mCancelDetailsButton = (Button) mView.findViewById(R.id.summaryCancelButton);
        // Replaces any progress bar given to newInstance with the one in this layout.
        mDownloadProgress = (ProgressBar) mView.findViewById(R.id.downloadProgressBar);
    }

    @Override
    protected void styleViews() {
        TextUtility.setTextStyle(mTitleTextView,
                QMDefaultStyleSheet.getDefaultTextSize()+2f,
                QMDefaultStyleSheet.getPrimaryColor(),
                Typeface.BOLD);
        TextUtility.setTextStyle(mSizeTextView,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getSecondaryColor(),
                Typeface.NORMAL);
        TextUtility.setTextStyle(mSizeLabelTextView,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getSecondaryColor(),
                Typeface.NORMAL);
        TextUtility.setTextStyle(mModifiedTextView,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getSecondaryColor(),
                Typeface.NORMAL);
        TextUtility.setTextStyle(mModifiedLabelTextView,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getSecondaryColor(),
                Typeface.NORMAL);

        TextUtility.setTextStyle(mGoToDetailsButton,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getButtonTextColor(),
                Typeface.BOLD);
        TextUtility.setTextStyle(mCancelDetailsButton,
                QMDefaultStyleSheet.getDefaultTextSize(),
                QMDefaultStyleSheet.getButtonTextColor(),
                Typeface.BOLD);
    }

    @Override
    protected void bindContents() {
        // The description is shown in the WebView instead of this TextView.
        TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);
        TextUtility.setText(mTitleTextView, mDocument.getString("title"));
        String contents = mDocument.getString("description");
        // Each Unicode replacement character becomes the HTML apostrophe entity before the text is
        // wrapped as HTML.
        contents = (contents.replace("\uFFFD", "&#39;"));
        String htmlContent = TextUtility.getHTMLStringContentForWebView(contents,
                Globals.STYLE.SECONDARY_RGB_COLOR);
        mSummaryBodyWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        // Colour 0 is fully transparent, so the fragment background shows through the page.
        mSummaryBodyWebView.setBackgroundColor(0);

        String documentSize = ""; 
        if (!TextUtils.isEmpty(documentSize)) {
            mSizeLayout.setVisibility(View.VISIBLE);
            TextUtility.setText(mSizeTextView, documentSize);
        }

        String documentLastModifiedDate = "";
        if (!TextUtils.isEmpty(documentLastModifiedDate)) {
            mModifiedLayout.setVisibility(View.VISIBLE);
            TextUtility.setText(mModifiedTextView, documentLastModifiedDate);
        }
        
        setButtonNames();
    }

    private void downloadDocument() {
        // Nothing happens unless ActivityUtility reports the device online.
        if (ActivityUtility.isOnlineForAction(mContext)) {
            
            String docUrl = mDocument.getString("documentUrl");
            if (!(TextUtils.isEmpty(docUrl))) {
                ((DocumentDetailsFragmentActivity)mContext).reportAnalytics("DocumentDownload", mDocument.getObjectId());
                // Besides answering, this sets documentFile, which the next line opens.
                if (isDocumentExists(docUrl)) {
                    openExistingDocument(documentFile.getAbsolutePath());
                } else {
                    String title = mDocument.getString("title");
                    // The task writes to getFilePath(docUrl), the same name isDocumentExists
                    // searches for, and receives DOCUMENT_TAG and the current progress bar.
                    downloader = new FileDownloadAsyncTask(mContext, false,
                        "Downloading " + title, title,
                        docUrl, getFilePath(docUrl),
                        DOCUMENT_TAG, "DocumentDetails",
                        mDownloadProgress);
                    downloader.execute();
                    Toast.makeText(mContext, "Start Downloading", Toast.LENGTH_SHORT).show();
                }
            } else {
                ActivityUtility.showShortToastMessage(mContext, "No document url found");
            }
        }
    }

    private void setButtonNames() {
        // A task's URL takes precedence over the document's, so the buttons follow the file
        // actually being fetched. url must not be null, since isDocumentExists calls startsWith on
        // it.
        String url = "";
        if (downloader != null) {
            url = downloader.getUrl();
            if (downloader.isRunning()) {
                downloading = true;
            }
        } else if (mDocument != null) {
            url = mDocument.getString("documentUrl");
        }

        // Checked before the downloading flag; a file still being written (.temp) does not count.
        if (isDocumentExists(url)) {
            TextUtility.setText(mGoToDetailsButton, "View Document");
            TextUtility.setText(mCancelDetailsButton, "Delete Document");
            mCancelDetailsButton.setVisibility(View.VISIBLE);
            mGoToDetailsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The file exists in this branch, so downloadDocument opens it instead of
                    // downloading again.
                    downloadDocument();
                    setButtonNames();
                }
            });
            mCancelDetailsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only OK deletes; the cancel listener is empty, so that button just closes
                    // the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(
                            "Delete this Document").setMessage(
                            String.format(getString(R.string.Documents_DeleteDocumentMessage),
                                    "Document")) .setPositiveButton(
                            getString(R.string.alert_dialog_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setDownloadDeleteButtons();
                                }
                            }).setNegativeButton(
                            getString(R.string.alert_dialog_cancel),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.show();
                }
            });
        } else if (downloading) {
            // The text and the earlier click listener are cleared, so tapping the blank button
            // does nothing.
            TextUtility.setText(mGoToDetailsButton, "");
            mGoToDetailsButton.setOnClickListener(null);
            TextUtility.setText(mCancelDetailsButton, "Cancel Download");
            mCancelDetailsButton.setVisibility(View.VISIBLE);
            mCancelDetailsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // cancel(true) also interrupts the running task. The button stays unclickable
                    // until a later setButtonNames call attaches a listener, which makes a view
                    // clickable again.
                    downloader.cancel(true);
                    TextUtility.setText(mCancelDetailsButton, "Cancelling Download...Please Wait");
                    mCancelDetailsButton.setClickable(false);
                }
            });
        } else {
            TextUtility.setText(mGoToDetailsButton, "Download");
            mGoToDetailsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    
                    // The call that follows reads the new task's URL and running state.
                    downloadDocument();
                    setButtonNames();
                }
            });
            // Nothing to delete or cancel yet; the branches above show the button again.
            mCancelDetailsButton.setVisibility(View.GONE);
        }
    }
    
    private void deleteDocument(){
        // Works on whatever file isDocumentExists last matched; with none, or once it is gone,
        // nothing changes, not even the flag. The notification is dismissed only when the delete
        // succeeds.
        if (documentFile != null && documentFile.exists()) {
            if (documentFile.delete()){
                NotificationUtility.dismissNotification(mContext, DOCUMENT_TAG, 1);
            }
            downloading = false;
        }
    }
    
    //Get a cleaned version of the file name
    private String getFileName(String docUrl) { 
        // Keeps only the text after the last "/" and then before the first "?" in that piece, so
        // "a/report.pdf?v=2" gives "report.pdf".
        int indexOfLastSlash = docUrl.lastIndexOf("/");
        String docFileName = docUrl.substring(indexOfLastSlash + 1);
        int indexOfQuestionMark = docFileName.indexOf("?");
        if (indexOfQuestionMark > -1) {
            docFileName = docFileName.substring(0, indexOfQuestionMark);
        }
        
        // Appends the app name, the current context name and the install time, then turns spaces
        // and dots into underscores. The same URL maps to the same name only while the stored
        // "dateApplicationInstall" value stays the same; without that preference the part is empty.
        docFileName = (docFileName + " " + getString(R.string.AppName) + " " + DatabaseInfo.getCurrentContextName("Default") + " " + QMSharedPreferenceUtility.getStringSharedPreferences(mContext, "dateApplicationInstall",  "")).replace(" ", "_").replace(".", "_");
        return docFileName;
    }

    /**
     * Example: a URL ending in "report.pdf" maps to the storage root, then "/DralaTix/", then
     * "report_pdf_" followed by the cleaned app, context and install-time parts.
     */
    private String getFilePath(String docUrl) {
        File dir = Environment.getExternalStorageDirectory();
        String docFileName = getFileName(docUrl);
        return dir.getPath() + FOLDER_NAME + docFileName;
    }

    /**
     * Creates the folder if missing, even for a plain check, then lists the files the SearchFile
     * filter accepts for the cleaned name.
     */
    private boolean isDocumentExists(String docUrl) {
        if (!docUrl.startsWith("http")){
            docUrl = "http://" + docUrl;
        }
        File dir = Environment.getExternalStorageDirectory();
        String docFileName = getFileName(docUrl);

        File files = new File(dir.getPath() + FOLDER_NAME);
        if (!files.exists()) {
            files.mkdirs();
        }
        FilenameFilter filenameFilter = new SearchFile(docFileName);
        File[] fileList = files.listFiles(filenameFilter);
        if (fileList != null && fileList.length != 0) {
            // The first match is kept; any further matches are only logged.
            documentFile = fileList[0];
            if (fileList.length > 1) {
                Log.e(TAG,
                        "There are more than one file named : " + docFileName
                                + " in the folder " + dir.getPath() + FOLDER_NAME);
            }
        }
        // A match that is a directory is deleted, and after a successful delete the check below
        // reports false.
        if (documentFile != null && documentFile.isDirectory()) {
            documentFile.delete();
        }
        return !(documentFile == null || !documentFile.exists());
    }
    
    private void openExistingDocument(String path) {
        try {
            // If no installed app handles the intent, a toast is shown instead of a crash.
            startActivity(ActivityUtility.getOpenDocumentIntent(path));
        } catch (ActivityNotFoundException e) {
            ActivityUtility.showShortToastMessage(mContext, "No Application Available to View Document");
        }
    }
    
    /**
     * Message 10. Each of the four setDownload methods sets the flag before setButtonNames, which
     * reads it; setButtonNames sets it back to true if the task still reports running.
     */
    public void setDownloadFinishButtons(){
        downloading = false;
        setButtonNames();
    }
    
    /**
     * Message 11; forces the downloading state when no file is found.
     */
    public void setDownloadStartButtons(){
        downloading = true;
        setButtonNames();
    }
    
    /**
     * Message 12; whatever file documentFile points at is deleted before the buttons are rebuilt.
     */
    public void setDownloadCancelButtons(){
        downloading = false;
        ActivityUtility.showShortToastMessage(mContext, "Download Cancelled");
        deleteDocument();
        setButtonNames();
    }
    
    /**
     * Called from the delete dialog's OK button; the document's title is used in the toast.
     */
    public void setDownloadDeleteButtons(){
        downloading = false;
        ActivityUtility.showShortToastMessage(mContext, mDocument.getString("title")+" is Deleted");
        deleteDocument();
        setButtonNames();
    }
    
    /**
     * True only for a task that is still running; with getDownloader it lets the host pick up a
     * running task, which newInstance accepts.
     */
    public boolean shouldSaveDownloader(){
        return downloader != null && downloader.isRunning();
    }
    
    public FileDownloadAsyncTask getDownloader(){
        return downloader;
    }
}
