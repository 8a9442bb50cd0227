/*
 * Models rows of the DatabaseInfo table in NestedAppDB.db, each describing a selectable database
 * by short name, full name, category, time zone and display colours. Static queries list these
 * rows, while the name of the current one is kept in shared preferences under "nameDatabase".
 * getCurrentDBAppName ties the two together: it reads the stored name, finds the row with that
 * short name and returns its full name, or returns the app's short name when the app is not
 * nested.
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.ActiveRecordException;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.utility.QMSharedPreferenceUtility;

import org.json.JSONObject;

public class DatabaseInfo extends ActiveRecord {
    public final static String DATABASEINFO_DEFAULT_CONTEXT_NAME = "Default";

    public final static String TABLE_NAME = Database.TABLES_INFO.TABLES.DatabaseInfo.toString();

    public final static String DatabaseId = "qmDatabaseId";
    public final static String Category = "category";
    public final static String Description = "description";
    public final static String FullName = "fullName";
    public final static String ShortName = "shortName";
    public final static String TimeZone = "timeZone";
    public final static String BackgroundColor = "backgroundColour";
    public final static String Foreground1Color = "foreground1Colour";
    public final static String Foreground2Color = "foreground2Colour";
    public final static String Header1Color = "header1Colour";
    public final static String Header2Color = "header2Colour";

    public DatabaseInfo(){
        super(TABLE_NAME, "NestedAppDB.db");
    }

    public DatabaseInfo(final Cursor cursor) {
        super(TABLE_NAME, cursor, "NestedAppDB.db");
    }

    public DatabaseInfo(final Cursor cursor, final int position) {
        super(TABLE_NAME, cursor, position, "NestedAppDB.db");
    }

    /**
     * Single quotes are doubled so the id sits inside an SQL string literal, so a'b becomes
     * 'a''b'. A null id is queried as the text "null".
     */
    public DatabaseInfo(final String databaseId) {
        super(TABLE_NAME, "NestedAppDB.db");
        mCursor = new QueryBuilder(Globals.context, "NestedAppDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere(DatabaseId + "='" + String.valueOf(databaseId).replace("'", "''") + "'")
        .execute();
    }
    
    public DatabaseInfo(final long _id) {
        super(TABLE_NAME, "NestedAppDB.db");
        mCursor = new QueryBuilder(Globals.context, "NestedAppDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("_id=" + _id)
        .execute();
    }

    public DatabaseInfo(JSONObject obj) {
        super(obj, TABLE_NAME, "NestedAppDB.db", "");
    }
    
    /**
     * Returns every row ordered by short name; the caller closes the cursor.
     */
    public static Cursor getDatabaseInfoGetAllDatabase(){
        Cursor cursor = new QueryBuilder(Globals.context, "NestedAppDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setOrderBy(ShortName)
                .execute();
        return cursor;
    }
    public static Cursor getDatabaseInfoByDBShortName(final String dbShortName){
        Cursor cursor = new QueryBuilder(Globals.context, "NestedAppDB.db")
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(ShortName, dbShortName)
                .execute();
        return cursor;
    }
    /**
     * Uses the same quote doubling as the id constructor and returns the category's rows ordered
     * by short name.
     */
    public static Cursor getDatabaseInfoGetDatabaseByCategory(final String category){
        Cursor cursor = new QueryBuilder(Globals.context, "NestedAppDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setOrderBy(ShortName)
        .setWhere(Category + " = '" + String.valueOf(category).replace("'", "''") + "'")
        .execute();
        return cursor;
    }
    
    /**
     * Falls back in this order: the stored preference, then defaultName, then "Default". Only the
     * last case writes back to preferences, so a non-empty defaultName is returned without being
     * stored.
     */
    public static String getCurrentContextName(String defaultName){
        String name = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, "nameDatabase");
        if(TextUtils.isEmpty(name)){
            name = defaultName;
            if(TextUtils.isEmpty(name)){
                name = DATABASEINFO_DEFAULT_CONTEXT_NAME;
                setCurrentContextName(name);
            }
        }
        return name;
    }
    
    public static void setCurrentContextName(String name){
        QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, "nameDatabase", name);
    }
    
    /**
     * Passing "" forces the "Default" fallback when nothing is stored. The test is a substring
     * match, so any name containing "Default" counts.
     */
    public static boolean isCurrentContextDefault(){
        return getCurrentContextName("").contains(DATABASEINFO_DEFAULT_CONTEXT_NAME);
    }
    
    /**
     * The row is found by matching the context name against shortName, but its fullName is what
     * gets returned.
     */
    public static String getCurrentDBAppName(){
        String appName;
        if(Globals.SETTINGS.NESTED_IS_NESTED_APP){
            String dbInfoName = DatabaseInfo.getCurrentContextName(null);
            Cursor cursor = DatabaseInfo.getDatabaseInfoByDBShortName(dbInfoName);
            DatabaseInfo dbInfo = new DatabaseInfo(cursor);
            appName = dbInfo.getString(DatabaseInfo.FullName);
            dbInfo.invalidate();
        } else {
            appName = Globals.APPLICATION.APP_SHORT_NAME;
        }
        return appName;
    }

    public String getIntendedDatabasePath() {
        return "";
    }
    
    /**
     * Deletes every row but leaves the table in place. The cursor from runQuery is closed at once,
     * and any failure is rethrown as ActiveRecordException carrying the original message.
     */
    public static void DropTable(Context context) throws ActiveRecordException{
        String stmt = "DELETE FROM "+TABLE_NAME;
        try {
            Database db = Database.getInstance(context, "NestedAppDB.db");
            db.runQuery(stmt).close();
        } catch(Exception e) {
            throw new ActiveRecordException("Failed to delete: " + e.getMessage());
        }
    }

}
