/*
 * Shows one document's details and lets a logged-in user add it to or remove it from the
 * "Document" favourites shown as My Briefcase. The id extra is loaded into a Document, which is
 * handed to a DocumentDetailsFragment together with any downloader kept from an earlier instance
 * of this screen. Download progress reaches this activity through the listener callbacks and is
 * rebroadcast to registered observers as mode codes through the shared ObserverableSubjectImpl.
 * The add and remove buttons open confirmation dialogs. Every dialog button, confirm or cancel,
 * ends by rebuilding the button from the stored favourite state.
 */
package com.dralatix.conference.document.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMFragmentActivity;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.FileDownloadAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentDetailsFragmentActivity extends QMFragmentActivity implements FileDownloadAsyncTask.DownloadNotificationListener, ObservableSubject {
    /**
     * Static, so it outlives any one instance of this activity. The key is "DocumentDetails" plus
     * the document id. onDestroy writes to it and onCreate reads from it, so a download running
     * for that document can be handed to the next instance.
     */
    private static HashMap<String, FileDownloadAsyncTask> dataMap = new HashMap<String, FileDownloadAsyncTask>();
    /**
     * Mode codes passed to notifyObservers(int) by the three download callbacks, so that observers
     * can switch their buttons.
     */
    public static final int FINISH_DOWNLOAD = 10;
    public static final int START_DOWNLOAD = 11;
    public static final int CANCEL_DOWNLOAD = 12;
    /**
     * Ids passed to showDialog and matched in onCreateDialog.
     */
    public static final int DIALOG_ADD_DOCUMENT = 1;
    public static final int DIALOG_REMOVE_DOCUMENT = 2;
    public static final int DIALOG_DELETE_DOCUMENT = 3;
    /**
     * Holds the registered observer handlers. Every ObservableSubject method of this activity
     * delegates to it.
     */
    protected ObserverableSubjectImpl mObservable;
    private DocumentDetailsFragment documentDetailsFragment;
    private Document mDocument;
    /**
     * Document id copied from the clicked button's tag. The dialog callbacks read it when they are
     * clicked. showDialog builds each dialog only once per id, so the callbacks cannot capture the
     * id and must read the current one from this field.
     */
    private String DOCUMENT_TAG = "";

    @Override
    public void onCreate(Bundle icicle) {
        // Created first, as a fragment the system restores registers with it in super.onCreate.
        mObservable = new ObserverableSubjectImpl();
        super.onCreate(icicle);
        setContentView(R.layout.generic_fragment);
        // Needs a long under "ID" in the launching intent's extras. If there are no extras at all,
        // getExtras() returns null and this line throws.
        long _id = getIntent().getExtras().getLong("ID");
        mDocument = new Document(_id);
        setupActivity();
        styleViews();
        bindContents();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        String displayMode = qComponent.getArgument("TypeListing");
        if (qComponent.getArgument("ShowDialog").equals("true")) {
        }
        // Looks up a downloader kept from an earlier instance for this id; null when none was
        // kept. The new fragment replaces one the system restored.
        documentDetailsFragment = DocumentDetailsFragment.newInstance(this, loadingProgressBar, mDocument, dataMap.get("DocumentDetails" + mDocument.getId()));
        fragmentTransaction.replace(R.id.genericListFragment, documentDetailsFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the document from the same "ID" extra if it is not set, before
        // setAddOrRemoveIcon dereferences it.
        if (mDocument == null) {
            long _id = getIntent().getExtras().getLong("ID");
            mDocument = new Document(_id);
        }
        // Runs each time the screen becomes visible, so a favourite added or removed on another
        // screen shows the right icon here.
        setAddOrRemoveIcon();
    }

    @Override
    public String[] getAnalyticsParams() {
        // The only analytics parameter is the document's "documentId" field.
        String[] params = {mDocument.getString("documentId")};
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes the favourite button visible only when a MyFavouritesActivity component is
        // configured with FavouriteType "Document". Nothing here hides it again.
        if (Globals.componentsContain(MyFavouritesActivity.class)) {
            final ArrayList<QMComponent> comps = Globals.getComponentsWithClass(MyFavouritesActivity.class);
            if (comps != null) {
                for (QMComponent cmp : comps) {
                    if (cmp != null) {
                        final String type = cmp.getArgument("FavouriteType");
                        if (!TextUtils.isEmpty(type) && type.equals("Document")) {
                            rightMiddleBarButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Looks up the favourite for this document, the current attendee and type "Document". It then
     * points the button's listener, tag and icon at add or remove to match.
     */
    private void setAddOrRemoveIcon() {
        MyFavourite myFavourite = new MyFavourite(mDocument.getString("documentId"), User.getUserAttendeeId(), Document.class.getSimpleName());
        // An empty attendeeId means no favourite row was found, so the button offers to add the
        // document.
        if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
            rightMiddleBarButton.setOnClickListener(onClickAdd);
            rightMiddleBarButton.setTag(mDocument.getString("documentId"));
            rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
        } else {
            rightMiddleBarButton.setOnClickListener(onClickRemove);
            rightMiddleBarButton.setTag(mDocument.getString("documentId"));
            rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
        }
        myFavourite.invalidate();
    }

    private View.OnClickListener onClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (User.getUserLoggedIn()) {

                // The listener is swapped to remove before the dialog opens. Either dialog button
                // then calls setAddOrRemoveIcon, which resets the listener and icon from stored
                // state, so a cancel restores add.
                rightMiddleBarButton = (Button) v;
                rightMiddleBarButton.setTag(v.getTag().toString());
                rightMiddleBarButton.setOnClickListener(onClickRemove);
                DOCUMENT_TAG = v.getTag().toString();
                showDialog(DIALOG_ADD_DOCUMENT);
            } else {
                // A user who is not logged in is sent to the login screen, and no dialog opens.
                launchDetailsActivity(new Bundle(), "LoginDetails");
            }
        }
    };

    private View.OnClickListener onClickRemove = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (User.getUserLoggedIn()) {

                // Mirror of onClickAdd: the listener is swapped back to add, and the dialog
                // buttons resolve the final state.
                rightMiddleBarButton = (Button) v;
                rightMiddleBarButton.setTag(v.getTag().toString());
                rightMiddleBarButton.setOnClickListener(onClickAdd);
                DOCUMENT_TAG = v.getTag().toString();
                showDialog(DIALOG_REMOVE_DOCUMENT);
            } else {
                launchDetailsActivity(new Bundle(), "LoginDetails");
            }
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog calls this only the first time an id is used. Later calls reuse the same
        // dialog, which is why the callbacks read DOCUMENT_TAG.
        switch (id) {
            case DIALOG_ADD_DOCUMENT:
                return new AlertDialog.Builder(this).setTitle("Add to My Briefcase").setMessage(String.format(getString(R.string.MyFavourites_addToMyFavouritesMessage), "Briefcase")).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MyFavourite favourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
                        // An empty "_id" means the document is not yet a favourite. The check
                        // prevents a second row for the same document and attendee.
                        if (TextUtils.isEmpty(favourite.getString("_id"))) {
                            Document document = new Document(DOCUMENT_TAG);
                            MyFavourite myFavourite = MyFavourite.create(document, User.getUserAttendeeId());
                            try {
                                myFavourite.save();
                                myFavourite.invalidate();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        setAddOrRemoveIcon();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAddOrRemoveIcon();
                    }
                }).show();
            case DIALOG_REMOVE_DOCUMENT:
                return new AlertDialog.Builder(this).setTitle("Remove from My Briefcase").setMessage(String.format(getString(R.string.MyFavourites_RemoveFromMyFavouritesMessage), "Briefcase")).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MyFavourite myFavourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
                        try {
                            // Marks the existing favourite row inactive rather than creating
                            // anything. A failure is only logged, and the refresh below shows
                            // whatever state was stored.
                            myFavourite.inactivate();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        setAddOrRemoveIcon();
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setAddOrRemoveIcon();
                    }
                }).show();
        }
        // Any id other than add or remove goes to the superclass. DIALOG_DELETE_DOCUMENT is not
        // handled here.
        return super.onCreateDialog(id);
    }

    @Override
    public void setDownloadFinishButtons() {
        // The three download callbacks translate the downloader's events into FINISH_DOWNLOAD,
        // START_DOWNLOAD or CANCEL_DOWNLOAD for every registered observer.
        mObservable.notifyObservers(FINISH_DOWNLOAD);
    }

    @Override
    public void setDownloadStartButtons() {
        mObservable.notifyObservers(START_DOWNLOAD);
    }

    @Override
    public void setDownloadCancelButtons() {
        mObservable.notifyObservers(CANCEL_DOWNLOAD);
    }

    @Override
    public void onDestroy() {
        // The fragment decides whether its downloader should be kept. If so, it is stored under
        // the same key that onCreate looks up, so the next instance for this document gets it
        // back.
        if (documentDetailsFragment.shouldSaveDownloader()) {
            dataMap.put("DocumentDetails" + mDocument.getId(), documentDetailsFragment.getDownloader());
        }
        mDocument.invalidate();
        if (mObservable != null) {
            // Drops all observer handlers so that later download events from a kept downloader are
            // not delivered to this finished screen's observers.
            mObservable.removeAllObservers();
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * @see com.dralatix.generic.pattern.observer.ObservableSubject#registerObserver(java.lang.Object, android.os.Handler)
     */
    @Override
    public void registerObserver(Object tag, Handler handler) {
        // Observers register a Handler under a tag, and later remove it with that same tag.
        mObservable.registerObserver(tag, handler);
    }

    /*
     * (non-Javadoc)
     * @see com.dralatix.generic.pattern.observer.ObservableSubject#unRegisterObserver(java.lang.Object)
     */
    @Override
    public void unRegisterObserver(Object tag) {
        mObservable.unRegisterObserver(tag);
    }

    /*
     * (non-Javadoc)
     * @see com.dralatix.generic.pattern.observer.ObservableSubject#notifyObservers()
     */
    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }

    /*
     * (non-Javadoc)
     * @see com.dralatix.generic.pattern.observer.ObservableSubject#notifyObservers(int)
     */
    @Override
    public void notifyObservers(int mode) {
        mObservable.notifyObservers(mode);
    }

}
