/*
 * Shows one attendee's details, picked by the "ID" long in the launching intent. It also drives
 * the bottom-bar actions: favouriting, notes, adding the attendee to the phone's contacts, and
 * sharing or answering contact shares. onCreate parses the "ActivityType" argument first, then
 * setupActivity builds the matching details fragment and the observer list, and bindContents
 * attaches that fragment. onStart reloads the attendee and recomputes the bar buttons from stored
 * MyLead and MyFavourite records. Contact-share actions show a progress dialog, wait three
 * seconds, then save a ContactShare and call notifyObservers so registered Handlers can refresh.
 */
package com.dralatix.conference.attendee.details;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.contactExchange.ContactShareDetailsDialogFragment;
import com.dralatix.generic.pattern.observer.ObservableSubject;
import com.dralatix.generic.pattern.observer.ObserverableSubjectImpl;
import com.dralatix.qmactivity.QMDialogFragment;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.qmactivity.details.QMDetailsFragmentActivity;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.MyLead;
import com.dralatix.quickstart.model.MyNote;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailsFragmentActivity extends QMDetailsFragmentActivity implements TextUtility.TextUtilsCallback, AttendeeDetailsFragment.AttendeeDetailsActionListener, AttendeeShareContactDialogFragment.AttendeeShareContactActionListener, ObservableSubject, ContactShareDetailsDialogFragment.ContactShareDetailsActionListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog; each must stay distinct,
     * because the activity caches dialogs per id.
     */
    private static final int DIALOG_ADD_ATTENDEE = 1;
    private static final int DIALOG_REMOVE_ATTENDEE = 2;
    private static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;
    /**
     * Chooses which fragment class setupActivity builds; it falls back to NO_PHOTO whenever the
     * argument is absent or unknown.
     */
    private AttendeeDetailsType mAttendeeDetailsType = AttendeeDetailsType.NO_PHOTO;
    private AttendeeDetailsFragment mDetailsFragment;
    private View mDetailsSection;
    /**
     * Holds the Handlers registered through the ObservableSubject methods; it is created in
     * setupActivity, so those methods only work after onCreate has run setupActivity.
     */
    protected ObserverableSubjectImpl mObservable;

    public enum AttendeeDetailsType {
        NO_PHOTO,
        PHOTO
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendee_details_fragment_activity);

        // The intent must carry extras with an "ID" long; without extras this line throws.
        long _id = getIntent().getExtras().getLong("ID");
        mDetailObject = new Attendee(_id);

        String activityType = qComponent.arguments.get("ActivityType");
        // The type must be known before setupActivity, since setupActivity switches on it to pick
        // the fragment.
        if (TextUtility.isEmpty(activityType)) {
            mAttendeeDetailsType = AttendeeDetailsType.NO_PHOTO;
        } else {
            try {
                // valueOf is case-sensitive: "PHOTO" gives PHOTO, but "photo" or "Photo" throws
                // IllegalArgumentException and falls back to NO_PHOTO below.
                mAttendeeDetailsType = AttendeeDetailsType.valueOf(activityType);
            } catch (Exception e) {
                mAttendeeDetailsType = AttendeeDetailsType.NO_PHOTO;
            }
        }

        // Order matters: bindContents adds mDetailsFragment, which setupActivity creates.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public void onStart(){
        super.onStart();

        // A fresh Attendee is built from the same intent ID on every start, so data edited on
        // other screens shows up when the user returns here.
        if(mDetailObject!=null) {
            long attendee_id = getIntent().getExtras().getLong("ID");
            mDetailObject = new Attendee(attendee_id);
        }
        // Both bar buttons depend on stored records (lead and favourite) that may have changed
        // while the activity was stopped, so they are recomputed on each start.
        setLeftButtonAddNotesAboutLead();
        setAddOrRemoveIcon();

    }

    protected void setupActivity(){
        super.setupActivity();
        mObservable = new ObserverableSubjectImpl();
        mDetailsSection = findViewById(R.id.attendeeFragment);

        switch(mAttendeeDetailsType) {
            case NO_PHOTO:
                // Both fragment types receive only the attendee's object id and load the attendee
                // themselves.
                mDetailsFragment = AttendeeDetailsFragment.newInstance(mDetailObject.getObjectId());
                break;

            case PHOTO:
                mDetailsFragment = AttendeeDetailsWithPhotoFragment.newInstance(mDetailObject.getObjectId());
                break;

            default:
                mDetailsFragment = AttendeeDetailsFragment.newInstance(mDetailObject.getObjectId());
                break;
        }
    }

    protected void styleViews(){

    }

    protected void bindContents(){
        FragmentManager fragManager = getSupportFragmentManager();
        // After recreation the fragment manager has already restored a fragment in the container.
        // It is adopted here so that a second copy is not added, and the instance built in
        // setupActivity is dropped.
        if (fragManager.findFragmentById(R.id.attendeeFragment) instanceof AttendeeDetailsFragment) {
            mDetailsFragment = (AttendeeDetailsFragment) fragManager.findFragmentById(R.id.attendeeFragment);
            return;
        }
        FragmentTransaction fragTransaction = fragManager.beginTransaction();
        // The fragment is added on first creation; after recreation the restored one is reused.
        // It is tagged with its class tag.
        fragTransaction.add(R.id.attendeeFragment, mDetailsFragment, ActivityUtility.getObjectTag(mDetailsFragment));
        fragTransaction.commit();
    }

    @Override
    public void refresh(){

    }

    @Override
    public void onRightMiddleBarButtonClick(Context c, String title){
        // The contacts dialog is built lazily in onCreateDialog and reused on later clicks.
        showDialog(DIALOG_ADD_ATTENDEE_TO_CONTACTS);
    }

    @Override
    public void onLeftMiddleBarButtonClick(Context c, String title){
        addNote();
    }


    @Override
    public void emailClicked(String email){
        // The three click callbacks only report analytics keyed by the attendee's object id; the
        // email, phone or link values themselves are not used here.
        reportAnalytics("AttendeeEmailView",mDetailObject.getObjectId());
    }

    @Override
    public void phoneClicked(String phone){
        reportAnalytics("AttendeePhone",mDetailObject.getObjectId());
    }

    @Override
    public void urlClicked(String url){
        reportAnalytics("AttendeeWebSite",mDetailObject.getObjectId());
    }


    private void setLeftButtonAddNotesAboutLead() {
        // The notes button is shown only for attendees the current user has saved as a lead.
        if (attendeeIsInMyLead()) {
            leftMiddleBarButton.setBackgroundResource(R.drawable.button_mynotes);
            leftMiddleBarButton.setVisibility(View.VISIBLE);

        } else {
            leftMiddleBarButton.setVisibility(View.GONE);
        }
    }

    private void addNote() {
        Bundle bundle = new Bundle();
        // "_id" is read as a string and parsed, so a missing or non-numeric value throws
        // NumberFormatException here.
        bundle.putLong("ID", Long.parseLong(((Attendee) mDetailObject).getString("_id")));
        bundle.putString("activity_title", ((Attendee) mDetailObject).getFullName());
        // Tells the notes listing which kind of object the notes belong to, using the enum
        // constant's name.
        bundle.putString("myNotesObjectType", MyNote.FROM_TYPE.ATTENDEE_TYPE.name());
        launchDetailsActivity(bundle, "MyNotesListing");

    }

    protected boolean attendeeIsInMyLead() {
        boolean isAttendeeInMyLead = false;
        try {
            // The lookup key pairs this attendee's "attendeeId" with the logged-in user's attendee
            // id. A non-empty "objectId" on the result means a lead record exists.
            MyLead mMyLead = new MyLead(mDetailObject.getString("attendeeId"), User.getUserAttendeeId());
            String attendeeId = mMyLead.getString("objectId");
            // The looked-up record is invalidated right after reading, so no cached copy is kept
            // between checks.
            mMyLead.invalidate();
            if (!TextUtils.isEmpty(attendeeId)) {
                isAttendeeInMyLead = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAttendeeInMyLead;
    }

    /**
     * Switches the button to its "remove" state before asking for confirmation. Both dialog
     * buttons then call setAddOrRemoveIcon, which rebuilds the state from the stored favourite, so
     * Cancel restores the "add" state.
     */
    private View.OnClickListener onClickAdd = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Logged-out users are sent to the login screen instead, and the button is left
            // unchanged.
            if (User.getUserLoggedIn()) {
                centerMiddleBarButton = (Button) v;
                centerMiddleBarButton.setTag(v.getTag().toString());
                centerMiddleBarButton.setOnClickListener(onClickRemove);
                centerMiddleBarButton.setBackgroundResource(R.drawable.button_remove);

                showDialog(DIALOG_ADD_ATTENDEE);
            } else {
                launchDetailsActivity(new Bundle(), "LoginDetails");
            }

        }
    };

    /**
     * This mirrors onClickAdd: it flips to the "add" state optimistically, and setAddOrRemoveIcon
     * corrects it after the dialog closes.
     */
    private View.OnClickListener onClickRemove = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (User.getUserLoggedIn()) {
                centerMiddleBarButton = (Button) v;
                centerMiddleBarButton.setTag(v.getTag().toString());
                centerMiddleBarButton.setOnClickListener(onClickAdd);
                centerMiddleBarButton.setBackgroundResource(R.drawable.button_add);

                showDialog(DIALOG_REMOVE_ATTENDEE);
            } else {
                launchDetailsActivity(new Bundle(), "LoginDetails");
            }

        }
    };

    private void setAddOrRemoveIcon() {
        // The favourite is keyed by attendee object id, user attendee id and the type name
        // "Attendee". An empty "attendeeId" on the result means no favourite is stored, so the
        // button offers "add".
        MyFavourite myFavourite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(),Attendee.class.getSimpleName());
        if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
            centerMiddleBarButton.setOnClickListener(onClickAdd);
            // Both branches tag the button with the object id, and the click listeners copy that
            // tag back when they swap states.
            centerMiddleBarButton.setTag(mDetailObject.getObjectId());
            centerMiddleBarButton.setBackgroundResource(R.drawable.button_add);
        } else {
            centerMiddleBarButton.setOnClickListener(onClickRemove);
            centerMiddleBarButton.setTag(mDetailObject.getObjectId());
            centerMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
        }
        myFavourite.invalidate();

    }

    @Override
	public String[] getAnalyticsParams() {
		// Analytics receive a single parameter, the attendee's "attendeeId" field.
		String[] params = {mDetailObject.getString("attendeeId")};
		return params;
	}

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ADD_ATTENDEE:
                // The shared favourites message is filled with "Attendees" through its format
                // placeholder.
                String text = String.format(getString(R.string.MyFavourites_addToMyFavouritesMessage), "Attendees");
                String title = "Add this Attendee in  My Attendees";
                dialog = new ActivityUtility().getAlertDialogBuilder(this)
                        .setTitle(title)
                        .setMessage(text)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MyFavourite qMyFavorite = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(),Attendee.class.getSimpleName());
                                String myFavoriteInfoId = qMyFavorite.getString("_id");
                                // The check is repeated at confirm time so that no second
                                // favourite is created if one already exists for this attendee and
                                // user.
                                if (TextUtils.isEmpty(myFavoriteInfoId)) {
                                    qMyFavorite = MyFavourite.create(mDetailObject, User.getUserAttendeeId());
                                    try {
                                        // A failed save is only logged; the icon refresh that
                                        // follows then shows "add" again, because nothing was
                                        // stored.
                                        qMyFavorite.save();
                                        qMyFavorite.invalidate();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                setAddOrRemoveIcon();
                            }
                        })

                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setAddOrRemoveIcon();
                            }
                        }).show();
                break;

            case DIALOG_REMOVE_ATTENDEE:
                text = String.format(getString(R.string.MyFavourites_RemoveFromMyFavouritesMessage), "Attendees");
                title = "Remove this Attendee in My Attendees";

                dialog = new ActivityUtility().getAlertDialogBuilder(this)
                        .setTitle(title)
                        .setMessage(text)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MyFavourite qMyF = new MyFavourite(mDetailObject.getObjectId(), User.getUserAttendeeId(),Attendee.class.getSimpleName());
                                try {
                                    // The favourite is inactivated rather than deleted;
                                    // setAddOrRemoveIcon then reads the stored state to choose the
                                    // icon.
                                    qMyF.inactivate();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                setAddOrRemoveIcon();

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                setAddOrRemoveIcon();
                            }
                        }).show();
                break;


            case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
                // This case uses create() rather than show(), leaving the display to the
                // showDialog call that requested it.
                dialog = new ActivityUtility().getAlertDialogBuilder(this)
                        .setTitle("Contacts")
                        .setMessage("Would you like to add this attendee to your contacts?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                addAttendeeToContact();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        }).create();
                break;


            default:
                // Any other id goes to the parent class's dialogs.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    protected void addAttendeeToContact() {
        String phoneNumber = mDetailObject.getString("phone");
        String email = mDetailObject.getString("email");
        String title = mDetailObject.getString("title");
        String company = mDetailObject.getString("company");

        // ACTION_INSERT with the Contacts content type opens the system's new-contact screen
        // prefilled with these extras; nothing is saved until the user confirms there.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra(Intents.Insert.NAME, ((Attendee) mDetailObject).getFullName());
        // Phone and email are passed only when they are non-empty and the attendee's allowPhone or
        // allowEmail flag is set; title and company need only be non-empty.
        if(!TextUtils.isEmpty(phoneNumber) && mDetailObject.getBoolean("allowPhone"))
            intent.putExtra(Intents.Insert.PHONE, phoneNumber);
        if(!TextUtils.isEmpty(email) && mDetailObject.getBoolean("allowEmail"))
            intent.putExtra(Intents.Insert.EMAIL, email);
        if(!TextUtils.isEmpty(title))
            intent.putExtra(Intents.Insert.JOB_TITLE, title);
        if(!TextUtils.isEmpty(company))
            intent.putExtra(Intents.Insert.COMPANY, company);
        startActivity(intent);


    }


    @Override
    public void onShowShareContact(){
        QMDialogFragment dialog = AttendeeShareContactDialogFragment.newInstance((Attendee) mDetailObject);
        // The share dialog is tagged with the attendee's object id, which is the tag
        // onShareContact later uses to dismiss it.
        launchDialog(dialog, mDetailObject.getObjectId());
    }

    @Override
    public void onShareContact(String comment, boolean shareEmail, boolean sharePhone){
        QMDialogFragment dialog = QMProgressDialogFragment.newInstsance("Sharing Contact");
        final String dialogFragmentTag = ActivityUtility.getObjectTag(dialog);
        launchDialog(dialog, dialogFragmentTag);

        // The Handler is bound to the Looper of the calling thread, so the delayed work runs on
        // that same thread after 3000 ms.
        Handler qHandler = new Handler();
        qHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is dismissed first, then the share dialog, and only then is
                // the record saved.
                dismissDialogFragment(dialogFragmentTag);
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "progress closed");

                dismissDialogFragment(mDetailObject.getObjectId());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "extra window closed");

                // The share is stamped with the current time and records which details the user
                // chose to share.
                ContactShare cs = ContactShare.createContactShareObject(User.getUserAttendeeId(), mDetailObject.getObjectId(), System.currentTimeMillis(), comment, shareEmail, sharePhone);
                try {
                    cs.save();
                } catch (Exception e) {
                    Log.e(ActivityUtility.getObjectTag(AttendeeDetailsFragmentActivity.this), "Unable to insert new ContactShare", e);
                }
                // Observers are notified even when the save fails, so they refresh in either case.
                notifyObservers();
            }
        }, 3000);

    }


    @Override
    public void onViewShareContact(){
        ContactShare qContactShare = ContactShare.getMostRecentContactShare(mDetailObject.getObjectId(), User.getUserAttendeeId());
        // The dialog opens only if a most-recent share exists between this attendee and the user;
        // the query object is invalidated either way.
        if(qContactShare.exists()){
            ContactShareDetailsDialogFragment dialogFrag = ContactShareDetailsDialogFragment.newInstance(qContactShare.getId());
            launchDialog(dialogFrag, ActivityUtility.getObjectTag(dialogFrag));
        }
        qContactShare.invalidate();
    }

    /**
     * The dialog is tagged with its object tag. The accept, decline and spam callbacks dismiss it
     * by QMProgressDialogFragment's simple class name.
     */
    private void showProgressDialog(String message){
        QMDialogFragment dialog = QMProgressDialogFragment.newInstsance(message);
        final String dialogFragmentTag = ActivityUtility.getObjectTag(dialog);
        launchDialog(dialog, dialogFragmentTag);
    }

    @Override
    public void onContactShareAccept(long _id) {
        showProgressDialog("Accepting Contact");
        Handler qHandler = new Handler();
        qHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogFragment(QMProgressDialogFragment.class.getSimpleName());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "progress closed");

                dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "Accept dialog closed");

                ContactShare cs = new ContactShare(_id);
                try {
                    cs.setValue("status", ContactShare.CONTACT_SHARE_STATUS.accepted.name());
                    cs.save();
                } catch (Exception e) {
                    Log.e(ActivityUtility.getObjectTag(AttendeeDetailsFragmentActivity.this), "Unable to insert new ContactShare", e);
                }
                // Here invalidate runs after the try/catch; decline and spam put it in a finally
                // block.
                cs.invalidate();

                notifyObservers();
            }
        }, 3000);

    }

    @Override
    public void onContactShareDecline(long _id) {
        showProgressDialog("Declining Contact");
        Handler qHandler = new Handler();
        qHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogFragment(QMProgressDialogFragment.class.getSimpleName());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "progress closed");

                dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "Decline dialog closed");

                ContactShare cs = new ContactShare(_id);
                try {
                    cs.setValue("status", ContactShare.CONTACT_SHARE_STATUS.declined.name());
                    cs.save();
                } catch (Exception e) {
                    Log.e(ActivityUtility.getObjectTag(AttendeeDetailsFragmentActivity.this), "Unable to insert new ContactShare", e);
                } finally {
                    cs.invalidate();
                }

                notifyObservers();
            }
        }, 3000);
    }

    @Override
    public void onContactShareSpam(long _id) {
        showProgressDialog("Reporting Spam");
        Handler qHandler = new Handler();
        qHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissDialogFragment(QMProgressDialogFragment.class.getSimpleName());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "progress closed");

                dismissDialogFragment(ContactShareDetailsDialogFragment.class.getSimpleName());
                ActivityUtility.showSmartToastMessage(AttendeeDetailsFragmentActivity.this, "Spam dialog closed");

                ContactShare cs = new ContactShare(_id);
                try {
                    cs.setValue("status", ContactShare.CONTACT_SHARE_STATUS.spam.name());
                    cs.save();
                } catch (Exception e) {
                    Log.e(ActivityUtility.getObjectTag(AttendeeDetailsFragmentActivity.this), "Unable to insert new ContactShare", e);
                } finally {
                    cs.invalidate();
                }

                notifyObservers();
            }
        }, 3000);
    }


    @Override
    public void onDestroy(){
        // Observers are dropped before the activity is torn down so that no Handler is notified
        // after destruction.
        if(mObservable!=null)
            mObservable.removeAllObservers();
        super.onDestroy();
    }

    @Override
    public void registerObserver(Object key, Handler handler) {
        // This and the methods below forward to mObservable, which exists only after setupActivity
        // has run.
        mObservable.registerObserver(key, handler);
    }

    @Override
    public void unRegisterObserver(Object key) {
        mObservable.unRegisterObserver(key);
    }

    @Override
    public void notifyObservers() {
        mObservable.notifyObservers();
    }

    @Override
    public void notifyObservers(int message) {
        mObservable.notifyObservers(message);
    }



}
