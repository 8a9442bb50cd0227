/*
 * Shows the current user's saved favourites of one kind (exhibitors, documents or attendees) as a
 * list and lets them be exported by email. The launch arguments choose the kind. Each time the
 * screen resumes, determineObjectType maps that kind to a row layout, a details screen name and a
 * type code. bindListViewContents uses the type code to load the favourites, build the matching
 * adapter and set the empty-list text. Tapping a row opens the details screen for that record. The
 * header button turns the loaded records into a plain-text email body, and two dialogs add or
 * remove a tagged document as a favourite and then refresh the list.
 */
package com.dralatix.conference.myFavourites;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.bcbs.nationalSummit2014.R;
import com.dralatix.conference.attendee.adapter.AttendeeRowHeaderAdapter;
import com.dralatix.conference.document.adapter.DocumentRowHeaderAdapter;
import com.dralatix.conference.document.adapter.ParentRowCursorAdapter;
import com.dralatix.conference.exhibitor.adapter.ExhibitorRowHeaderAdapterWithLogo;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.localization.LocalizedString;
import com.dralatix.quickstart.model.Attendee;
import com.dralatix.quickstart.model.Document;
import com.dralatix.quickstart.model.Exhibitor;
import com.dralatix.quickstart.model.MyFavourite;
import com.dralatix.quickstart.model.User;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * List screen for the user's favourites. Which of the three record kinds it shows is fixed by the
 * "FavouriteType" argument.
 */
public class MyFavouritesActivity extends QMListActivity {

	/**
	 * Adapter for whichever record kind is shown. It is replaced on every bind, and onResume reads
	 * its row count to decide whether export is offered.
	 */
	private QMHeaderRowArrayAdapter<ActiveRecord> arrayAdapter;
	private String objectType;
	private String objectTypeDetails;
	private String imageRow;
	private String showDialog;
	private Cursor mCursor;
	/**
	 * Records built from the favourites cursor. Export reads this list, so it reflects the most
	 * recent bind.
	 */
	private ArrayList mListOfActiveRecord;
	public final static int DIALOG_ADD_DOCUMENT = 1;
	public final static int DIALOG_REMOVE_DOCUMENT = 2;
	/**
	 * Static, so the value is shared by every instance of this activity. The most recent
	 * determineObjectType call sets it.
	 */
	private static int type;

	
	/**
	 * The three codes below only serve as switch keys for type; their numeric values carry no
	 * meaning beyond being distinct.
	 */
	private static final int EXHIBITOR_OBJECT_TYPE = 123;
	private static final int DOCUMENT_OBJECT_TYPE = 124;
	private static final int ATTENDEE_OBJECT_TYPE = 125;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view_sticky);
		// The three arguments are read once here; the binding code later consumes them.
		objectType = qComponent.getArgument("FavouriteType");
		imageRow=qComponent.getArgument("TypeListing");
		showDialog= qComponent.getArgument("ShowDialog");
		setupActivity();
		
		rightMiddleBarButton.setBackgroundResource(R.drawable.button_export_mynotes);
		rightMiddleBarButton.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				exportMyFavourites();
			}
		});
		// The row id arrives as the list item id and is passed under "ID" to the details screen
		// chosen by objectTypeDetails.
		onListClick = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putLong("ID", id);
				launchDetailsActivity(bundle, objectTypeDetails);
			}
		};
		
	}

	@Override
	protected void bindContents() {
	}
	
	@Override
	protected void styleViews() {
	}
	
	@Override
	public void onResume() {
		super.onResume();	
		
		// The kind must be resolved before the switch, because both type and objectTypeDetails are
		// set there.
		determineObjectType();
		// Each kind gets its own row layout; an unmatched type falls back to the exhibitor row
		// layout.
		switch (type) {
		
		case EXHIBITOR_OBJECT_TYPE:
			setRowContentView(R.layout.exhibitor_row_with_logo);
			
			break;
			
		case DOCUMENT_OBJECT_TYPE :
			setRowContentView(R.layout.documents_row);
			break;
			
		case ATTENDEE_OBJECT_TYPE :
			setRowContentView(R.layout.attendees_row_1);
			break;
			
		default :
			setRowContentView(R.layout.exhibitor_row_with_logo);
			
			break;
		}
		// The export button is shown only when at least one favourite row exists, so an empty list
		// offers nothing to export.
		if(arrayAdapter.getCount() > 0){
			TextUtility.setTextVisibility(rightMiddleBarButton, View.VISIBLE);
		}else{
			TextUtility.setTextVisibility(rightMiddleBarButton, View.INVISIBLE);
		}
	}

	/**
	 * Builds the adapter and empty-state text for the current type, using the given row layout.
	 * Any type other than the three codes leaves the adapter and list untouched.
	 */
	protected void bindListViewContents(int layout) {
		String title;
		String subtext;
		String compTitle = qComponent.title;
		switch (type) {
		case EXHIBITOR_OBJECT_TYPE: {
			
			// Favourites of this kind are fetched as a cursor and then turned into Exhibitor
			// records keyed by "objectId". The document and attendee cases repeat this with their
			// own columns.
			mCursor = MyFavourite.getFavourites(objectType, "company");
			mListOfActiveRecord = Exhibitor.getExhibitors(mCursor, "objectId");
			arrayAdapter = new ExhibitorRowHeaderAdapterWithLogo(this,
					layout, R.layout.header_row,
					mListOfActiveRecord, false, Exhibitor.class, mListView);
			LocalizedString.getString(this,"",R.string.MyComponent_emptyMessage);
			LocalizedString.getString(this,"",R.string.MyComponent_emptySubText);
			// The empty-state title reads "Create a list of favorite " followed by the exhibitor
			// component title stored in shared preferences.
			title =  "Create a list of favorite " + QMSharedPreferenceUtility.getStringSharedPreferences(this, "exhibitorComponentTitle", "Exhibitors");
			subtext = String.format("You can add %s to %s from an exhibitor details page.",QMSharedPreferenceUtility.getStringSharedPreferences(this, "exhibitorComponentTitle", "Exhibitors"),qComponent.title );
			setListAdapter(arrayAdapter,R.drawable.bg_my_exhibitors,title, subtext);
			mListView.setVisibility(View.VISIBLE);			
			mListView.setOnItemClickListener(onListClick);

			break;
		}
		case DOCUMENT_OBJECT_TYPE : {

			mCursor = MyFavourite.getFavourites(objectType, "title");
			mListOfActiveRecord = Document.getDocuments(mCursor, "objectId");
			arrayAdapter = new DocumentRowHeaderAdapter(this, layout,
					R.layout.header_row, mListOfActiveRecord, false, Document.class, mListView);
			((DocumentRowHeaderAdapter)arrayAdapter).mTypeListing= imageRow;
			((DocumentRowHeaderAdapter)arrayAdapter).mShowDialog= showDialog;
			LocalizedString.getString(this,"",R.string.MyComponent_emptyMessage);
			LocalizedString.getString(this,"",R.string.MyComponent_emptySubText);
			title =  "Create a list of favorite " + QMSharedPreferenceUtility.getStringSharedPreferences(this, "documentComponentTitle");
			subtext = String.format("You can add %s to %s when viewing a specific document.",QMSharedPreferenceUtility.getStringSharedPreferences(this, "documentComponentTitle", "Documents"),qComponent.title );
			setListAdapter(arrayAdapter,R.drawable.icon,title, subtext);
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(onListClick);
			break;
		}
		case ATTENDEE_OBJECT_TYPE : {

			mCursor = MyFavourite.getFavourites(objectType, "lastName","firstName");
			mListOfActiveRecord = Attendee.getAttendees(mCursor, "objectId");
			arrayAdapter = new AttendeeRowHeaderAdapter(this, layout,
					R.layout.header_row, mListOfActiveRecord, false, Attendee.class, mListView);
			((AttendeeRowHeaderAdapter)arrayAdapter).mTypeListing= imageRow;
			// For attendees the localized empty message is the format string, and it is filled
			// with the component title on the next lines.
			title = LocalizedString.getString(this,"",R.string.MyComponent_emptyMessage);
			LocalizedString.getString(this,"",R.string.MyComponent_emptySubText);
			title =  String.format(title, compTitle);
			subtext = String.format("Select an Attendee in Attendees and tap + to add it to %s",compTitle);
			setListAdapter(arrayAdapter,R.drawable.icon,title, subtext);
			mListView.setVisibility(View.VISIBLE);
			mListView.setOnItemClickListener(onListClick);
			break;
		}
		}
		
	}

	
	/**
	 * Matches objectType without regard to case against the object names of the Exhibitors,
	 * Documents and Attendees tables. If none match, type and objectTypeDetails keep their earlier
	 * values.
	 */
	protected void determineObjectType(){
		
		if (objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Exhibitors.toString()).getObjectName())){
			
			objectTypeDetails = "ExhibitorDetails";
			type = EXHIBITOR_OBJECT_TYPE; 
		}else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Documents.toString()).getObjectName())){
			
			objectTypeDetails ="DocumentDetails";
			type = DOCUMENT_OBJECT_TYPE;
		}else if(objectType.equalsIgnoreCase(Database.TABLES_INFO.TABLES.valueOf(Database.TABLES_INFO.TABLES.Attendees.toString()).getObjectName())){
			
			objectTypeDetails ="AttendeeDetails";
			type = ATTENDEE_OBJECT_TYPE;
		}
		
	}	
	
	/**
	 * Builds the add or remove confirmation dialog for the document marked by
	 * ParentRowCursorAdapter.DOCUMENT_TAG. Any other id goes to the superclass.
	 */
	protected Dialog onCreateDialog(int id){
        final Dialog dialog;
		switch (id) {
		
        case DIALOG_ADD_DOCUMENT: {
        	 dialog = ActivityUtility
			.getAlertDialogBuilder(MyFavouritesActivity.this)
			.setTitle("Add the document in your Briefcase")
			.setMessage(String.format(getString(R.string.MyFavourites_addToMyFavouritesMessage),"Documents"))
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Looks up this user's favourite for the tagged document.
							MyFavourite myFavourite = new MyFavourite(ParentRowCursorAdapter.DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
							
							// An empty "_id" means no stored favourite was found, so a new one is
							// created from a Document built with the same tag and saved first.
							if(TextUtils.isEmpty(myFavourite.getString("_id"))){
								Document mDocument =new Document(ParentRowCursorAdapter.DOCUMENT_TAG);
								myFavourite = MyFavourite.create(mDocument, User.getUserAttendeeId());
								
								try {
									myFavourite.save();
								} catch (Exception e) {
									e.printStackTrace();
								}
								
							}
							// The favourite is saved and invalidated on both paths. Failures are
							// only printed, and the list is refreshed either way.
							try {
								myFavourite.save();
							
								myFavourite.invalidate();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							MyFavouritesActivity.this.refresh();
						}
					})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Cancelling changes no data; the adapter is only told to redraw its
							// rows.
							arrayAdapter.notifyDataSetChanged();
						}
					}).show();
            return dialog;
        }
        case DIALOG_REMOVE_DOCUMENT: {
       	 dialog = ActivityUtility
			.getAlertDialogBuilder(MyFavouritesActivity.this)
			.setTitle("Remove the document in your Briefcase")
			.setMessage(String.format(getString(R.string.MyFavourites_addToMyFavouritesMessage),"Documents"))
			.setPositiveButton("Ok",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The favourite for the tagged document is looked up in the same way
							// as in the add dialog, then inactivated. Any failure is printed, and
							// the list is still refreshed.
							MyFavourite myFavourite = new MyFavourite(ParentRowCursorAdapter.DOCUMENT_TAG, User.getUserAttendeeId(), Document.class.getSimpleName());
							
							try {
								myFavourite.inactivate();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							MyFavouritesActivity.this.refresh();
						}
					})
			.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							arrayAdapter.notifyDataSetChanged();
						}
					}).show();
           return dialog;
       }
	}
	return super.onCreateDialog(id);

}

	@Override
	public void onRightMiddleBarButtonClick(Context c, String title) {
		exportMyFavourites();
	}
	
	/**
	 * Does nothing when the list is null or empty. Otherwise it builds a subject of "<app short
	 * name>: <component title>" and a body that starts with the component title and a blank line.
	 */
	private void exportMyFavourites() {
		if(mListOfActiveRecord!=null && !mListOfActiveRecord.isEmpty()){
			String subject = Globals.APPLICATION.APP_SHORT_NAME + ": " + qComponent.title;
			String exportMyFavouritesString = "";
			exportMyFavouritesString += qComponent.title + "\n\n";
			String doc;
			String share;
			String title;
			
			// Each record adds a block of labelled lines followed by a blank line, and records of
			// any other class are skipped. For example, a document titled "Agenda" adds "Title:
			// Agenda", then its URL and description lines.
			for (Object qObj : mListOfActiveRecord){
				ActiveRecord qAR = (ActiveRecord) qObj;
				if (qObj instanceof Document){
					title = 	"Title: " + qAR.getString("title") + "\n";
					doc = 		"URL: " + qAR.getString("documentUrl") + "\n";
					share = 	"Description: " + qAR.getString("description") + "\n";
					exportMyFavouritesString += title + doc + share + "\n\n";
				}else if (qObj instanceof Exhibitor){
					title = 	"Company: " + qAR.getString("company") + "\n";
					doc = 		"Website: " + qAR.getString("url") + "\n";
					// The contact line joins the main contact's first and last names with one
					// space.
					share = 	"Contact: " + qAR.getString("mainContactFirstName") +" "+qAR.getString("mainContactLastName") + "\n";
					String phone = 	"Phone: " + qAR.getString("phone") + "\n";
					String email = 	"Email: " + qAR.getString("email") + "\n";
					String description = 	"Description: " + qAR.getString("description") + "\n";
					exportMyFavouritesString += title + doc + share + phone + email + description + "\n\n";
				}else if (qObj instanceof Attendee){
					Attendee qAttendee = (Attendee) qAR;
					title = 	"Name: " + qAttendee.getDisplayName() + "\n";
					share = 	"Title: " + qAttendee.getString("title") + "\n";
					exportMyFavouritesString += title + share + "\n\n";
				}
			}
			// The recipient is passed as an empty string, so the user fills it in within the
			// composer.
			ActivityUtility.showEmailComposer(this, "", subject, exportMyFavouritesString);
		}
	}
	
}
