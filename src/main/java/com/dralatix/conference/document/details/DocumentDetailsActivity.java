/*
 * Shows one document's title and HTML description with a Download button, or skips the screen and
 * goes straight to the document viewer when the global view-type option is downloadNow. The
 * document is loaded from the long "ID" intent extra. A top-bar button toggles the document in the
 * user's favourites. setAddOrRemoveIcon reads the stored favourite and picks the add or remove
 * icon and listener, and the listeners store the document id in the static DOCUMENT_TAG and open a
 * confirmation dialog. Every dialog answer ends by calling setAddOrRemoveIcon again, so the button
 * follows the saved state.
 */
package com.dralatix.conference.document.details;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.myFavourites.MyFavouritesActivity;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.qmstylesheet.QMDefaultStyleSheet;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.NestedEvent;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class DocumentDetailsActivity extends QMDetailsActivity {

	/**
	 * Dialog ids passed to showDialog and dispatched in onCreateDialog.
	 */
	public static final int DIALOG_ADD_DOCUMENT = 1;
	public static final int DIALOG_REMOVE_DOCUMENT = 2;
	/**
	 * Id of the document the open dialog acts on, read by the dialog callbacks when a button is
	 * pressed.
	 */
	public static String DOCUMENT_TAG = "";
    
	private TextView mTitleTextView = null;
	
	private TextView mDescriptionTextView = null;
	private WebView mSummaryBodyWebView = null;
	
	private TextView mSizeLabelTextView = null;
	private TextView mSizeTextView = null;
	
	private TextView mModifiedLabelTextView = null;
	private TextView mModifiedTextView = null;
	
	private View mSizeLayout = null;
	private View mModifiedLayout = null;
	
	private Button mGoToDetailsButton = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.summary_details);
        
		Bundle extras = getIntent().getExtras();
		// A missing "ID" extra makes getLong return 0.
		long id = extras.getLong("ID");
		mDetailObject = new Document(Long.valueOf(id));
      
        if(Globals.CUSTOM.DOCUMENT_VIEW_TYPE_OPTION.equals(Document.DOCUMENT_VIEW_TYPE.downloadNow)){
            // finish() only schedules the close, so downloadDocument still runs and launches the
            // viewer; the details views are never set up in this mode.
            finish();
            downloadDocument();
        }else{
            setupActivity();
            styleViews();
            bindContents();	
        }
	}
	
    @Override
	public void onStart(){    	
		super.onStart();
    	// Normally set in onCreate; rebuilt from the same extra if null because setAddOrRemoveIcon
    	// below dereferences it.
    	if (mDetailObject == null) {
	    	Bundle extras = getIntent().getExtras();
			long id = extras.getLong("ID");
			mDetailObject = new Document(Long.valueOf(id));
    	}
    	
    	// Recomputed on each start so the icon matches the stored favourite whenever the screen
    	// becomes visible.
    	setAddOrRemoveIcon();
	}
    
	@Override
	protected void setupActivity() {
		super.setupActivity();
		mTitleTextView = (TextView) findViewById(R.id.summaryTitle);
		mDescriptionTextView = (TextView) findViewById(R.id.summaryBody);
		mSizeLabelTextView = (TextView) findViewById(R.id.summarySizeLabel);
		mSizeTextView = (TextView) findViewById(R.id.summarySize);
		
		mModifiedLabelTextView = (TextView) findViewById(R.id.summaryLastModifiedLabel);
		mModifiedTextView = (TextView) findViewById(R.id.summaryLastModified);
		
		mSizeLayout = findViewById(R.id.summarySizeLayout);
		mModifiedLayout = findViewById(R.id.summaryLastModfiedLayout);
		mSummaryBodyWebView = (WebView) findViewById(R.id.summaryWebView);
		mGoToDetailsButton = (Button) findViewById(R.id.summaryDetailsButton);
	}

	@Override
	protected void bindContents() {
		
		// The description is rendered in the WebView instead, so the plain TextView is hidden.
		TextUtility.setTextVisibility(mDescriptionTextView, View.GONE);
		TextUtility.setText(mTitleTextView, mDetailObject.getString("title"));
        
        // Each U+FFFD replacement character becomes the HTML apostrophe entity before the text is
        // wrapped in HTML coloured with the secondary colour.
        String contents = mDetailObject.getString("description").replace("\ufffd", "&#39;");				
        String htmlContent = TextUtility.getHTMLStringContentForWebView(contents, Globals.STYLE.SECONDARY_RGB_COLOR);
        mSummaryBodyWebView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        // A transparent background lets the activity background show behind the description.
        mSummaryBodyWebView.setBackgroundColor(Color.TRANSPARENT);
        
        String documentSize = "";
        if(!TextUtils.isEmpty(documentSize)){
        	mSizeLayout.setVisibility(View.VISIBLE);
        	TextUtility.setText(mSizeTextView, documentSize);
        }
        
        String documentLastModifiedDate = "";
        if(!TextUtils.isEmpty(documentLastModifiedDate)){
        	mModifiedLayout.setVisibility(View.VISIBLE);
        	TextUtility.setText(mModifiedTextView, documentLastModifiedDate);
        }
		TextUtility.setText(mGoToDetailsButton, "Download");
		mGoToDetailsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Same path that onCreate takes directly in downloadNow mode.
				downloadDocument();	
			}
		});
	}
	
	@Override
	protected void styleViews() {
		// Title is bold and primary-coloured at two units above the default size; size and
		// modified fields use the secondary colour at default size; the button uses the button
		// text colour in bold.
		TextUtility.setTextStyle(mTitleTextView,
				QMDefaultStyleSheet.getDefaultTextSize() + 2.0F, 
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
	}
	
	@Override
	public String[] getAnalyticsParams() {
		// Analytics for this screen are keyed by the document's object id.
		return new String[] {mDetailObject.getObjectId()};
	}
	
	private void downloadDocument(){
        String url = mDetailObject.getString("documentUrl");
        // A null or empty URL shows a toast instead of opening the viewer.
        if(!TextUtils.isEmpty(url)){
            Bundle extras = new Bundle();
            extras.putString(QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, url);
            // Launches the "DocumentViewer" details activity with the URL under
            // QMBundleKeys.DOCUMENT_VIEWER_DOC_URL, then logs a DocumentDownload event for this
            // document.
            launchDetailsActivity(extras, "DocumentViewer");
            
            reportAnalytics("DocumentDownload",
    				mDetailObject.getObjectId());
            
        }else{
            ActivityUtility.showShortToastMessage(this, "No document url found");
        }
    }
    

	
	@Override
	protected void onResume() {
		super.onResume();
		// The favourites button is made visible only if some MyFavourites component has
		// FavouriteType "Document"; otherwise its visibility is not touched here.
		if (Globals.componentsContain(MyFavouritesActivity.class)) {
			ArrayList<QMComponent> cmps = Globals.getComponentsWithClass(MyFavouritesActivity.class);
			if (cmps != null) {
				for (QMComponent cmp : cmps) {
					if (cmp != null) {
						String mFavouriteType = cmp.getArgument("FavouriteType");
						if (!TextUtils.isEmpty(mFavouriteType) && mFavouriteType.equals("Document")) {
							rightMiddleBarButton.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}	
	}
	
	private void setAddOrRemoveIcon() {
        // With no logged-in user and login type none, the favourite is looked up with an empty
        // attendee id and tested by objectId; otherwise it is looked up for the current attendee
        // and tested by attendeeId. An empty field means no favourite exists, so the add icon and
        // listener are installed; a value installs the remove pair.
        if ((!User.getUserLoggedIn())&&(Globals.APPLICATION.LOGIN_TYPE_2.equals(NestedEvent.LOGIN_TYPE.none))) {
            MyFavourite myFavourite = new MyFavourite(mDetailObject.getString("documentId"), "",
                    Document.class.getSimpleName());
            if (TextUtils.isEmpty(myFavourite.getString("objectId"))) {
				rightMiddleBarButton.setOnClickListener(onClickAdd);
				rightMiddleBarButton.setTag(mDetailObject
						.getString("documentId"));
				rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
			} else {
				rightMiddleBarButton.setOnClickListener(onClickRemove);
				rightMiddleBarButton.setTag(mDetailObject
						.getString("documentId"));
				rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
			}
            myFavourite.invalidate();
		}else{
            MyFavourite myFavourite = new MyFavourite(mDetailObject.getString("documentId"), User.getUserAttendeeId(),
                    Document.class.getSimpleName());
			if (TextUtils.isEmpty(myFavourite.getString("attendeeId"))) {
				rightMiddleBarButton.setOnClickListener(onClickAdd);
				rightMiddleBarButton.setTag(mDetailObject
						.getString("documentId"));
				rightMiddleBarButton.setBackgroundResource(R.drawable.button_add);
			} else {
				rightMiddleBarButton.setOnClickListener(onClickRemove);
				rightMiddleBarButton.setTag(mDetailObject
						.getString("documentId"));
				rightMiddleBarButton.setBackgroundResource(R.drawable.button_remove);
			}
            myFavourite.invalidate();
		}
	}

	private View.OnClickListener onClickAdd = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Swaps to the remove listener before the dialog opens; both dialog answers then call
			// setAddOrRemoveIcon, which reassigns the listener from stored state.
			rightMiddleBarButton = (Button) v;
			rightMiddleBarButton.setTag(v.getTag().toString());
			rightMiddleBarButton.setOnClickListener(onClickRemove);
			// The dialog callbacks take the document id from this static field, not from the
			// button tag.
			DOCUMENT_TAG = mDetailObject.getString("documentId");
			showDialog(DIALOG_ADD_DOCUMENT);
		}
	};

	private View.OnClickListener onClickRemove = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			rightMiddleBarButton = (Button) v;
			rightMiddleBarButton.setTag(v.getTag().toString());
			rightMiddleBarButton.setOnClickListener(onClickAdd);
			DOCUMENT_TAG = mDetailObject.getString("documentId");
			showDialog(DIALOG_REMOVE_DOCUMENT);
		}
	};

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
		case DIALOG_ADD_DOCUMENT:
			return ActivityUtility
					.getAlertDialogBuilder(this)
					.setTitle("My Presentations")
					.setMessage("Would you like to add this document to My Presentations?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									MyFavourite myFavourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
									// A favourite is created only when no stored row with an _id
									// exists for this document and attendee, so pressing Yes again
									// does not add a duplicate.
									boolean addNew = false;
									if (TextUtils.isEmpty(myFavourite
											.getString("_id"))) {
										addNew = true;
									}
									if (addNew) {
										Document mDocument = new Document(DOCUMENT_TAG);
										MyFavourite myFavourite2 = MyFavourite
												.create(mDocument, User.getUserAttendeeId());
										// Save errors are only printed; setAddOrRemoveIcon still
										// runs and shows the icon for whatever was actually
										// stored.
										try {
											myFavourite2.save();
											myFavourite2.invalidate();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									setAddOrRemoveIcon();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									// Declining restores the icon and the listener that onClickAdd
									// swapped before the dialog opened.
									setAddOrRemoveIcon();
								}
							}).show();
		case DIALOG_REMOVE_DOCUMENT:
			return ActivityUtility
					.getAlertDialogBuilder(this)
					.setTitle("My Presentations")
					.setMessage("Would you like to remove this document from My Presentations?")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									MyFavourite myFavourite = new MyFavourite(DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
									try {
										// Errors here are printed, and the icon is still
										// recomputed from stored state afterwards.
										myFavourite.inactivate();
									} catch (Exception e) {
										e.printStackTrace();
									}
									setAddOrRemoveIcon();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int which) {
									setAddOrRemoveIcon();
								}
							}).show();
		}
		// Ids other than the two document dialogs go to the base class.
		return super.onCreateDialog(id);
	}

}
