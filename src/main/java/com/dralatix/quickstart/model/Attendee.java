/*
 * Models attendee rows and gathers the queries that list, search and group them. Most listings
 * return a raw Cursor restricted to active rows (qmActive = 1), usually also published, and sorted
 * by lowercased last name then first name. getAttendees turns such a cursor into records. Search
 * text passes through escapeQuotes before it is put into a LIKE or equality literal. Contacts and
 * leads read the current user's scanned rows from an attached user database, so those queries
 * first attach it through Database.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

import org.json.JSONObject;

public class Attendee extends ActiveRecord {
    public static final String Title = "title";
	public static final String FirstName = "firstName";
	public static final String LastName = "lastName";
	public static final String Company = "company";
	public static final String Email = "email";
	public static final String Phone = "phone";
	public static final String Address = "address";
	public static final String City = "city";
	public static final String State = "state";
	public static final String ZipCode = "zipCode";
	public static final String Country = "country";
	public static final String Category = "category";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String LargeImageUrl = "largeImageUrl";
	public static final String AllowEmail = "allowEmail";
	public static final String AllowMessage = "allowMessage";
	public static final String AllowPhone = "allowPhone";
	public static final String Publish = "publish";
	public static final String Description = "description";

	public static final String SortOrder = "sortOrder";
	public static final String Salutation = "salutation";

	public static final String AttendeeId = "attendeeId";

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Attendees.toString();


    public enum TYPE_LISTING_ATTENDEE {
        NONE, EMAIL, IMAGE
    }

    /**
     * Category labels as stored in the category column; toString returns the label, not the
     * constant name, so EXHIBITOR prints as Exhibitor and DEFAULT as an empty string.
     */
    public enum CATEGORY_TYPE {
        BLUEPLAN("Blue Plan Only"), EXHIBITOR("Exhibitor"), EXHIBIT("Exhibit"), ATTENDEE(
                "Attendee"), SPONSOR("Sponsor"), DEFAULT("");

        private String category;

        CATEGORY_TYPE(String category) {
            this.category = category;
        }

        public String toString() {
            return category;
        }

        /**
         * Matches by exact, case-sensitive label: "Sponsor" gives SPONSOR, while "sponsor", null
         * or any unknown text gives DEFAULT, as does an empty string since DEFAULT's label is
         * empty.
         */
        public static CATEGORY_TYPE getAttendeeCategoryType(String category) {
            for (CATEGORY_TYPE t : CATEGORY_TYPE.values()) {
                if (t.toString().equals(category))
                    return t;
            }
            return DEFAULT;
        }
    }

	/**
	 * Joins the two names with one space, e.g. Ada and Lovelace give "Ada Lovelace";
	 * getDisplayName returns the same value.
	 */
	public String getFullName()	{
		return getString(FirstName) + " " + getString(LastName);
	}

	@Override
	public String getDisplayName() {
		return getFullName();
	}
	
	/**
	 * State and zip code are handed to the formatter already prefixed with a comma and space, e.g.
	 * CA becomes ", CA"; the prefix is added even when the field is empty.
	 */
	public String getFullAddress() {
        String address = getString(Address);
        String city = getString(City);
        String state = getString(State);
        String country = getString(Country);
        String zipCode = getString(ZipCode);
        return TextUtility.formatAddress(address, city ,", " + state, ", " + zipCode, country);
	}

    public Attendee() {
        super(TABLE_NAME);
    }

    public Attendee(Cursor c) {
        super(TABLE_NAME, c);
    }
    
    public Attendee(Cursor c, int pos) {
    	super(TABLE_NAME, c, pos);
    }

    /**
     * Looks up by attendeeId with quotes doubled; the result stays in the inherited mCursor.
     */
    public Attendee(String objectId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder().setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(AttendeeId + "='" + escapeQuotes(objectId) + "'").execute();
    }

    /**
     * Looks up by the numeric _id column; being a long, the value needs no quoting.
     */
    public Attendee(long qmId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere("_id=" + qmId).execute();
    }

    public Attendee(JSONObject jsonObject) {
        super(jsonObject, TABLE_NAME);
    }

    /**
     * Looks up by the pinId column instead of attendeeId; the boolean is not read in the body and
     * gives this overload a signature separate from the String one.
     */
    public Attendee(String pinCode, boolean exchange) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME)
                .setWhere("pinId='" + escapeQuotes(pinCode) + "'").execute();
    }

    
    /**
     * Treats its argument as a sort key, not search text: it returns the full published list in
     * the order getAttendeesListSortBy chooses.
     */
    public static Cursor getSearchFragment(String l) {
        return Attendee.getAttendeesListSortBy(l);
    }
    

    /**
     * Starts from the attendee-event link table and inner-joins attendees and events, so only
     * links with a matching attendee and event remain. It keeps those for the given eventId and
     * sorts by sortOrder, then lowercased last and first names. No qmActive or publish filter is
     * applied.
     */
    public static Cursor getAttendeesBy(String objectId) {
        Cursor eventAttendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(Database.TABLES_INFO.TABLES.AttendeeEventLinks.toString())
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN,
                        TABLE_NAME, AttendeeId)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Database.TABLES_INFO.TABLES.Events.toString(), "eventId")
                .setWhere(String.format("attendeeeventlinks.eventId = '%s'",
                        escapeQuotes(objectId)))
                .setOrderBy("sortOrder", lowerFunction(LastName),
                        lowerFunction(FirstName)).execute();
            return eventAttendees;
    }

    /**
     * Always filters to active, published rows sorted by sortOrder, then by case-insensitive name:
     * first name first when sortkey starts with "first" (e.g. "First", "firstname, lastname"),
     * otherwise last name first.
     */
    public static Cursor getAttendeesListSortBy(String sortkey) {
        QueryBuilder qb = new QueryBuilder()
                .setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereClause(Publish, "1")
                .setOrderBy("sortOrder");

        // Trimming and lowercasing first means " FirstName" still picks first-name order; null
        // falls to the else branch.
        if (sortkey != null && sortkey.trim().toLowerCase().startsWith("first")) {
            qb.setOrderBy(lowerFunction(FirstName),
                    lowerFunction(LastName));
        } else {
            qb.setOrderBy(lowerFunction(LastName),
                    lowerFunction(FirstName));
        }

        Cursor attendees = qb.execute();
        return attendees;

    }

    /**
     * get Attendee List for Messages - filter by allowMessage setting
     */
    public static Cursor getAttendeesListByMessageSetting() {
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", Publish + " = 1",
                        AllowMessage + "=1")
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName)).execute();
        return c;
    }

    /**
     * Matches names that start with the text, or full names "first last" that contain it anywhere:
     * "an" finds Anna and Andrews by prefix and John Hanson through the full name. Only attendees
     * allowing messages are kept; rows with equal names are ordered by company.
     */
    public static Cursor getAttendeesListFilterByMessageSettingAndName(
            String bytext) {
        String text = escapeQuotes(bytext);
        Cursor attendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(
                        "qmActive = 1",
                        Publish + " = '1'",
                        AllowMessage + " = 1",
                        String.format(
                                "(firstName like '%s%%' or lastName like '%s%%' or (firstName||' '||lastName like '%%%s%%'))",
                                text, text, text))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return attendees;
    }

    /**
     * Same name match as the message-setting search, but without the allowMessage condition.
     */
    public static Cursor getAttendeesListFilterByName(String bytext) {
        String text = escapeQuotes(bytext);
        Cursor attendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(
                        "qmActive = 1",
                        Publish + " = '1'",
                        String.format(
                                "(firstName like '%s%%' or lastName like '%s%%' or (firstName||' '||lastName like '%%%s%%'))",
                                text, text, text))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return attendees;
    }

    /**
     * Matches the text anywhere in the state column, e.g. "ali" finds California.
     */
    public static Cursor getAttendeesListFilterByState(String bytext) {
        Cursor attendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1", Publish + " = 1",
                        String.format("state like '%%%s%%'", escapeQuotes(bytext)))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return attendees;
    }

    /**
     * Matches the text anywhere in the company name; results sort by person name, then company.
     */
    public static Cursor getAttendeesListFilterByCompany(String bytext) {
        Cursor attendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(
                        "qmActive = 1",
                        Publish + " = 1",
                        String.format("company like '%%%s%%'",
                                escapeQuotes(bytext)))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return attendees;
    }

    /**
     * Every field is a substring match here, unlike the name searches that match first and last
     * names by prefix; a row qualifies when any one of the four columns contains the text.
     */
    public static Cursor getAttendeesListFilterByNameCompanyState(String bytext) {
        String text = escapeQuotes(bytext);
        Cursor attendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(
                        "qmActive = 1",
                        Publish + " = 1",
                        String.format(
                                "(firstName like '%%%s%%' or lastName like '%%%s%%' or company like '%%%s%%' or state like '%%%s%%')",
                                text, text, text, text))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return attendees;
    }

    /**
     * Returns one row per distinct non-empty category among active attendees, sorted by category.
     * With SELECT * and GROUP BY, SQLite fills the other columns from one row of each group, so
     * they should not be relied on.
     */
    public static Cursor getAttendeeCategory() {
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive",
                        "1").setWhere(Category + " != ''")
                .setOrderBy(Category).setGroupBy(Category)
                .execute();

        return c;
    }

    /**
     * Exact match on category, e.g. "Exhibitor" as produced by CATEGORY_TYPE. Unlike most listings
     * it has no publish filter, and sortOrder only ranks rows whose names are equal.
     */
    public static Cursor getAttendeesByCategory(String category) {
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive",
                        "1")
                .setWhere(
                        String.format("%s = '%s'",
                                Attendee.Category, escapeQuotes(category)))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), Attendee.SortOrder,
                        lowerFunction(Attendee.Company)).execute();
        return c;
    }

    /**
     * Substring match on first name, last name or company, with no full-name match.
     */
    public static Cursor getAttendeesListFilterByNameCompany(String bytext) {
        String text = escapeQuotes(bytext);
        Cursor attendees = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(
                        "qmActive = 1",
                        Publish + " = 1",
                        String.format("(firstName like '%%%s%%' or lastName like '%%%s%%' or company like '%%%s%%')",
                                text, text, text))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return attendees;
    }

    /**
     * Drops the signed-in user's own row by excluding their attendeeId, and matches names as
     * substrings, including across the joined "first last" string.
     */
    public static Cursor getAttendeesListFilterByNameWithoutCurrentUser(String bytext) {
        String currentUser = User.getUserAttendeeId();
        String text = escapeQuotes(bytext);
        Cursor c = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(
                        "qmActive = 1",
                        String.format("attendeeId != '%s'",
                                escapeQuotes(currentUser)),
                        Publish + " = '1'",
                        String.format("(firstName like '%%%s%%' or lastName like '%%%s%%' or (firstName||' '||lastName like '%%%s%%'))",
                                text, text, text))
                .setOrderBy(lowerFunction(LastName),
                        lowerFunction(FirstName), lowerFunction(Company))
                .execute();
        return c;
    }
    
    /**
     * Attaches the user database before querying so that "UserInfoDB." resolves. Returns the
     * attendees (their columns only) of the current user's active scanned rows of type "contact".
     */
    public static Cursor getMyContacts(){
    	// Called for its side effect of attaching the user database; the returned instance is not
    	// used.
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
    	// The left outer join acts as an inner join here, because the where conditions on
    	// myscannedobjects columns reject attendees with no scanned match.
    	Cursor c = new QueryBuilder(Globals.context, "ConferenceDB.db")
		.setSelect(TABLE_NAME + ".*") 
		.setFrom(TABLE_NAME)
		.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MyContact.TABLE_NAME, "objectId", "attendeeId")
		.setWhere("myscannedobjects.attendeeId='" + escapeQuotes(User.getUserAttendeeId()) + "'")
		.setWhereClause("myscannedobjects.qmActive", "1")
		.setWhereClause("objectType", "contact")
		.setOrderBy("attendees."+Attendee.LastName, "attendees."+Attendee.FirstName)
		.execute();
    	return c;
    }
    
    /**
     * Same as getMyContacts, except it keeps scanned rows whose objectType is "lead".
     */
    public static Cursor getMyLeads(){
    	Database.getInstanceWithAttachedDB(Globals.context, "ConferenceDB.db");
    	Cursor c = new QueryBuilder(Globals.context, "ConferenceDB.db")
    	.setSelect(TABLE_NAME + ".*") 
    	.setFrom(TABLE_NAME)
    	.setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, "UserInfoDB." + MyContact.TABLE_NAME, "objectId", "attendeeId")
    	.setWhere("myscannedobjects.attendeeId='" + escapeQuotes(User.getUserAttendeeId()) + "'")
    	.setWhereClause("myscannedobjects.qmActive", "1")
    	.setWhereClause("objectType", "lead")
    	.setOrderBy("attendees."+Attendee.LastName, "attendees."+Attendee.FirstName)
    	.execute();
    	return c;
    }
    
    /**
     * Builds one record per row, passing the row index with the cursor; the cursor is left open
     * for the caller to close.
     */
    public static ArrayList<Attendee> getAttendees(Cursor c) {
    	ArrayList<Attendee> attendees = new ArrayList<Attendee>();
    	if(c.getCount() > 0){
    		c.moveToFirst();
    		for(int i = 0; i < c.getCount(); i++){
    			Attendee attendee = new Attendee(c, i);
    			attendees.add(attendee);
    			c.moveToNext();
    		}
    	}
    	return attendees;    	
    }
    
    /**
     * Reads each row's objectId column and constructs an Attendee by attendeeId from it, so every
     * row costs a separate query.
     */
    public static ArrayList<Attendee> getAttendees(Cursor c, String objectId) {
    	ArrayList<Attendee> attendees = new ArrayList<Attendee>();
    	if(c.getCount() > 0){
    		c.moveToFirst();
    		for(int i = 0; i < c.getCount(); i++){
    			Attendee attendee = new Attendee(c.getString(c.getColumnIndex("objectId")));
    			attendees.add(attendee);
    			c.moveToNext();
    		}
    	}
    	return attendees;    	
    }

    /**
     * Returns the uppercased first letter of the last name, e.g. "smith" gives "S"; null or empty
     * last names give an empty string.
     */
    @Override
    public String getHeaderText() {
    	String result = "";
    	String headerText = this.getString(Attendee.LastName);
    	if(!TextUtils.isEmpty(headerText)){
    		result = headerText.substring(0, 1).toUpperCase();
    	}
    	
        return result;
    }

    // Doubles single quotes so the value can sit inside a quoted SQL literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
