/*
 * Manages SQLCipher database handles, one per context folder and file name, held in a static table
 * and handed out through one shared default instance. getInstance builds the path under the
 * configured root, seeds missing files from the app's assets or starts a forced download, keeps a
 * Default copy on disk as a fallback, and opens the file, first encrypting it in place when
 * encryption is on. Keys are kept in shared preferences per context name. The conference and user
 * databases can be attached to each other under aliases. A downloaded conference database can be
 * staged through preferences and later swapped in after a health check.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.qmactivity.QMCommon;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.AttendeeMeetingLink;
import com.dralatix.quickstart.model.ContactShare;
import com.dralatix.quickstart.model.DatabaseInfo;
import com.dralatix.quickstart.model.Meeting;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;

public class Database {

	public static final String NESTED_APP_DB_NAME = "NestedAppDB.db";

	public static final String USER_DB_NAME = "UserInfoDB.db";

	public static final String USER_DB_ALIAS = "UserInfoDB";

	public static final String SNAP_APP_DB_NAME = "SnapAppDB.db";

	public static final String CONFERENCE_DB_NAME = "ConferenceDB.db";

	public static final String CONFERENCE_DB_ALIAS = "ConferenceDB";
	
	/**
	 * Issued on conference handles, which carry the user database under USER_DB_ALIAS after
	 * getInstanceWithAttachedDB; the conference detach below is its mirror for user handles.
	 */
	public static final String SQL_DETACH_USERINFODB = "detach database " + USER_DB_ALIAS;
	
	public static final String SQL_DETACH_CONFERENCEDB = "detach database "+ CONFERENCE_DB_ALIAS;

	/**
	 * Each constant pairs a table name, which toString returns so the constant can be concatenated
	 * straight into SQL, with the name of the object type its rows map to.
	 */
	public static interface TABLES_INFO {
		public enum TABLES {
			Ads("Ads", "Ad"),
			AdTypes("AdTypes", "AdType"),
			Article("Articles", "Article"),
			Attendees("Attendees", "Attendee"),
			AttendeeEventLinks("AttendeeEventLinks", "AttendeeEventLink"),
			AttendeeMeetingLinks("AttendeeMeetingLinks", AttendeeMeetingLink.class.getSimpleName()),
			BannerAds("BannerAds", "BannerAd"),
			ContactShares("ContactShares", ContactShare.class.getSimpleName()),
			DatabaseInfo("QMDatabases", "QMDatabase"),
			Documents("Documents", "Document"), 
			Events("Events", "Event"),
			EventSpeakerLinks("EventSpeakerLinks", "EventSpeakerLink"),
			EventTrackLinks("EventTrackLinks", "EventTrackLink"), 
			EventVenueLinks("EventVenueLinks", "EventVenueLink"), 
			Exhibitors("Exhibitors", "Exhibitor"), 
			Galleries("Gallerys", "Gallery"),
			InfoBooths("InfoBooths", "InfoBooth"), 
			Landmarks("Landmarks", "Landmark"),
			Literals("Literals", "Literal"), 
			Maps("Maps", "Map"),
			Meetings("Meetings", Meeting.class.getSimpleName()),
			Messages("Messages", "Message"),
			MyFavourites("MyFavourites", "MyFavourite"), 
			MyAttendees("MyAttendees", "MyAttendee"),
			MyNotes("MyNotes", "MyNote"), 
			MySchedules("MySchedules", "MySchedule"),
			Photos("Photos", "Photo"), 
			Sponsors("Sponsors", "Sponsor"),
			Speakers("Speakers", "Speaker"), 
			SpeakerCategorys("SpeakerCategorys","SpeakerCategory"),
			CompletedPolls("CompletedPolls","CompletedPoll"),
			SurveyAnswers("SurveyAnswers","SurveyAnswer"),
			SurveyAnswersQuestions("SurveyAnswersQuestions",
					"SurveyAnswersQuestion"), 
			Surveys("Surveys", "Survey"),
			CompletedSurveys("CompletedSurveys", "CompletedSurvey"),
			SpeakOuts("SpeakOuts", "SpeakOut"),
			SurveySessions("SurveySessions", "SurveySession"),
			SurveyResponses("SurveyResponses", "SurveyResponse"),
			SurveyQuestions("SurveyQuestions", "SurveyQuestion"),
			SurveyQuestionsSurveys("SurveyQuestionsSurveys", "SurveyQuestionsSurvey"),
			Tracks("Tracks", "Track"), 
			Venues("Venues", "Venue"), 
			Videos("Videos", "Video"),
			MyScannedObjects("MyScannedObjects", "MyScannedObject");
			
			private final String table;
			
			
			private final String object;
			
			TABLES(String table, String object) {
				this.table = table;
				this.object = object;
			}

			@Override
			public String toString() {
				return table;
			}

			public String getObjectName() {
				return object;
			}
			
			
	    }
	}

	/**
	 * Singularises by suffix only: a trailing "ies" becomes "y" ("Galleries" gives "Gallery"),
	 * otherwise one trailing 's' is dropped ("Events" gives "Event", "Gallerys" gives "Gallery").
	 * Other names, including the empty string, come back unchanged.
	 */
	public static String getObjectNameFrom(String table) {
		int size = table.length();
		if (size != 0) {
			if (table.endsWith("ies")) {
				table = table.substring(0, size - "ies".length()) + "y";

			} else if (table.charAt(size - 1) == 's') {
				table = table.substring(0, size - 1);
			}
		}

		return table;
	}

	private static final String TAG = Database.class.getSimpleName();

	/**
	 * Shared instance that getInstance returns. Its SQL_DB is reassigned on cache hits and by
	 * closeAllDB, so callers holding this object see its handle change.
	 */
	private static Database defaultDB;

	/**
	 * May or may not end with '/'; the folder helpers below accept both forms.
	 */
	private static String DB_PATH = Globals.CUSTOM.DB_LOCATION;

	/**
	 * Open handles keyed by context name plus file name, e.g. "Event1ConferenceDB.db"; the nested
	 * app database is keyed by its file name alone.
	 */
	private static Hashtable<String, SQLiteDatabase> DATABASES = new Hashtable<String, SQLiteDatabase>();
	/**
	 * Table definitions cached by table name only, so one cache serves whichever database was open
	 * when each entry was filled.
	 */
	private static Hashtable<String, Hashtable<String, String>> TABLES = new Hashtable<String, Hashtable<String, String>>();
	/**
	 * Keys of handles that already carry the partner database, so getInstanceWithAttachedDB
	 * attaches only once per key.
	 */
	private static Hashtable<String, Boolean> ATTACHED_DATABASES = new Hashtable<String, Boolean>();

	/**
	 * Set after the first load so SQLiteDatabase.loadLibs runs once per process.
	 */
	private static boolean SQL_CIPHER_LIBS_LOADED = false;


	private SQLiteDatabase SQL_DB;

	public static Database getInstance(Context context, String dbName, String dbContextName) {
		final String databaseNameKey;

		// The nested app database lives in the root folder for every context, so its context is
		// blanked and its key is just the file name.
		if (dbName.equals(NESTED_APP_DB_NAME)){
			dbContextName = "";
			databaseNameKey = dbName;
		} else {
			databaseNameKey = dbContextName + dbName;
		}

		// Cache hit: the registered handle is reused and only rebuilt through the constructor if
		// it was closed, for instance by closeAllDB. If rebuilding throws, a forced download
		// starts and the old instance is still returned.
		if (DATABASES.containsKey(databaseNameKey)) {
			defaultDB.SQL_DB = DATABASES.get(databaseNameKey);
			if (!defaultDB.SQL_DB.isOpen()){
				try {
					defaultDB = new Database(context, dbName, dbContextName);
				} catch(Exception e) {
					reInitializeDatabase(context);
					e.printStackTrace();
				}
			}
			return defaultDB;
		} else {
			// Cache miss: conference handles are closed and detached before another database is
			// opened.
			closeAllDB(context);
			File currentDb = new File(getDbPath(dbName, dbContextName));


			// Only the Default context, the user database and the nested database ship as assets,
			// so any other context with no file gets a forced download instead, and the
			// constructor below then falls back to the Default copy.
			if (!currentDb.exists()) {
				if (dbContextName.equals("Default")
						|| dbName.equals(USER_DB_NAME) || dbName.equals(NESTED_APP_DB_NAME)) {
					try {
						copyDataBase(context, dbName,
								getDbPath(dbName, dbContextName));
					} catch (IOException e) {
						e.printStackTrace();
						Log.e(TAG, "COPY for dbName=" + dbName
								+ ", dbContextName=" + dbContextName, e);
					}
				} else {
					//remove current stored context and download from server
					reInitializeDatabase(context);
					
				}
			}

			// The Default folder copy is kept on disk because the constructor falls back to the
			// Default copy of the database when the context database cannot be opened.
			File defaultDb = new File(getDefaultDbFolder() + dbName);

			// A failed copy is only printed, and the constructor then fails if neither the context
			// file nor this copy can be opened.
			if (!defaultDb.exists()) {
				try {
					copyDataBase(context, dbName, getDefaultDbFolder() + dbName);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			/** 
			 * Open the database from path depending on context name.
			 * If opening the "contextName" database fails, it falls back to the 
			 * default database.  
			 */
			defaultDB = new Database(context, dbName, dbContextName);
		}
		return defaultDB;
	}

	/**
	 * Check to see if a database is both available and healthy, given a context name
	 * @param dbName
	 * @param contextName
	 * @return
	 */
	public static boolean isDatabaseAvailable(final String dbName, final String contextName){
		// The check uses an empty key, so true means the file exists, opens without a key, and its
		// events table answers a query on eventId.
		final String databasePath = getDbPath(dbName, contextName);
		final File marketDatabaseFile = new File(databasePath);
		final boolean isAvailable;
		if (marketDatabaseFile.exists()){
			isAvailable = checkDatabase(databasePath, "");
		} else {
			isAvailable = false;
		}
		return isAvailable;
	}

	/**
	 * Check to see if a database is both available and healthy, given the current context name.
	 * @param dbName
	 * @return
	 */
	public static boolean isCurrentDatabaseAvailable(final String dbName){
		final String contextName = DatabaseInfo.getCurrentContextName("Default");

		return isDatabaseAvailable(dbName, contextName);
	}

	/**
	 * Grabs the current Context and returns an instance of the database referred
	 * to by dbName.
	 *
	 * @param context
	 * @param dbName
	 * @return
	 */
	public static Database getInstance(final Context context, final String dbName){
		final String contextName = DatabaseInfo.getCurrentContextName("Default");
		return getInstance(context, dbName, contextName);
	}

	/**
	 * Handles are closed but left in DATABASES, which is why getInstance checks isOpen on a hit.
	 * User and nested database handles stay open.
	 */
	private static void closeAllDB(Context context) {
		detachDatabases(context, DatabaseInfo.getCurrentContextName("Default"));
		Enumeration<String> listKeys = DATABASES.keys();
		while (listKeys.hasMoreElements()) {
			String key = listKeys.nextElement();
			if (key.contains(CONFERENCE_DB_NAME)){
				defaultDB.SQL_DB = DATABASES.get(key);
				defaultDB.SQL_DB.close();
			}
		}
	}

	/**
	 * Opens the database and registers it in DATABASES, closing any handle already stored under
	 * the same key. The key is context name plus file name, or "Default" plus file name when the
	 * fallback to the Default copy of the database was used, e.g. "Default" + "ConferenceDB.db"
	 * gives "DefaultConferenceDB.db".
	 */
	private Database(Context context, String dbName, String dbContextName)
			throws SQLiteException {
		// With encryption on, the file is converted in place before opening. If conversion fails,
		// SQL_DB stays null and nothing is registered.
		String dbPath = getDbPath(dbName, dbContextName);

		if (Globals.shouldEncryptDB(context)){
			boolean isDbEncrypted = encryptDatabase(context, new File(dbPath), dbName, dbContextName);
			if (!isDbEncrypted) {
				Log.e(TAG, "Fatal error: Failed to encrypt database.");
			} else {
				String key = KeyUtility.retrieveEncryptionCode(context, dbContextName);

				try {
					// Any failure to open the context file switches to the Default folder copy
					// with the same context key, and the registry key becomes "Default" plus the
					// file name.
					SQL_DB = SQLiteDatabase.openDatabase(dbPath, key, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					dbName = dbContextName + dbName;
				} catch (Exception e) {
					SQL_DB = SQLiteDatabase.openDatabase(getDefaultDbFolder()
							+ dbName, key, null,
							SQLiteDatabase.NO_LOCALIZED_COLLATORS);
					dbName = "Default" + dbName;
				}



				// The handle already registered under this key is closed so that the new handle
				// replaces it.
				if (DATABASES.containsKey(dbName)) {
					SQLiteDatabase old = DATABASES.get(dbName);
					old.close();
				}
				DATABASES.put(dbName, SQL_DB);
			}
		} else {
			String databasePath = getDbPath(dbName, dbContextName);
			// An empty key opens the file as plain SQLite through SQLCipher.
			String key = "";
			try {
				SQL_DB = SQLiteDatabase.openDatabase(databasePath, key, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				dbName = dbContextName + dbName;
			} catch (Exception e) {
				SQL_DB = SQLiteDatabase.openDatabase(getDefaultDbFolder()
						+ dbName, key, null,
						SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				dbName = "Default" + dbName;
			}



			if (DATABASES.containsKey(dbName)) {
				SQLiteDatabase old = DATABASES.get(dbName);
				old.close();
			}
			DATABASES.put(dbName, SQL_DB);
		}
	}

	/**
	 * Returns true if the file already opens with the context key, or after a plaintext file has
	 * been exported into an encrypted copy that replaces it. Returns false for a missing file or a
	 * directory, or when anything in the conversion throws.
	 */
	public static boolean encryptDatabase(Context context, File dbFile, String dbName, String dbContextName) {
		try {
			Log.i(TAG,"Test if DB is encrypt...");
			if (dbFile != null && (!dbFile.exists() || dbFile.isDirectory())) {
				return false;
			}
			
			SQLiteDatabaseHook hook = new SQLiteDatabaseHook()
			   {
			      public void preKey(SQLiteDatabase database)
			      {
			      }

			      public void postKey(SQLiteDatabase database)
			      {
			         // cipher_migrate runs after the key is set and lets SQLCipher upgrade a file
			         // written in an older SQLCipher format.
			         database.rawExecSQL("PRAGMA cipher_migrate;");
			      }
			   };
			   
			   String encryptionKey = KeyUtility.retrieveEncryptionCode(context, dbContextName);
			   try{
				   SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbFile, encryptionKey, null, hook);

				   // Reading sqlite_master forces the first page to be decrypted, so a plaintext
				   // file or a wrong key throws here and takes the conversion path.
				   Cursor cursor = database.rawQuery("select * from sqlite_master", new String[0]);
				   cursor.close();
				   database.close();
				   
				   Log.i(TAG,"DB is allready encrypted...");
				   return true;
			   }
			   catch(net.sqlcipher.database.SQLiteException e){
				   Log.i(TAG,"DB is NOT encrypted...");
				   Log.i(TAG,"Start process to encrypt DB...");
				   // The temporary copy goes in the app's standard database folder, e.g.
				   // "encrypted_ConferenceDB.db".
				   File newDb = context.getDatabasePath("encrypted_"+dbName);
				   SQLiteDatabase unencryptedDatabase = SQLiteDatabase.openOrCreateDatabase(dbFile, "", null);
				   // ATTACH with a KEY creates an empty encrypted database, and sqlcipher_export
				   // then copies every table and its rows into it.
				   unencryptedDatabase.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s'",
				        newDb.getAbsolutePath(),
				        encryptionKey));

				   
				   unencryptedDatabase.rawExecSQL("select sqlcipher_export('encrypted')");
				   unencryptedDatabase.rawExecSQL("DETACH DATABASE encrypted");
				   unencryptedDatabase.close();
				   
				   // The encrypted copy only takes the original's path if the original was deleted
				   // first.
				   if(dbFile.delete()) {
					   newDb.renameTo(dbFile);
				   }
			   }
			      
		}catch(Exception e) {
			e.printStackTrace();
			Log.e(TAG,"!!!! ISSUE : DB encryption !!!!!");
			return false;
		}
		Log.i(TAG,"DB is encrypted with success...");
		return true;
	}
	
	/**
	 * Attach flags are cleared because the handles will be replaced. FLAG_ACTIVITY_SINGLE_TOP
	 * reuses the download screen when it is already on top instead of stacking another.
	 */
	private static void reInitializeDatabase(Context context) {
		//download forced
		ATTACHED_DATABASES.clear();
		QMCommon.launchDetailsActivity(context, new Bundle(), "DownloadDatabaseDetails", Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}




	/**
	 * Opens dbName for the current context, then attaches the partner file once: a conference
	 * handle gets the user database as UserInfoDB, any other handle gets the conference database
	 * as ConferenceDB.
	 */
	public static Database getInstanceWithAttachedDB(Context context,
			String dbName) {
		Database.getInstance(context, dbName);
		String dbContextName = getDBContextName();
		if (!ATTACHED_DATABASES.containsKey(dbContextName+dbName) || !ATTACHED_DATABASES.get(dbContextName+dbName).booleanValue()) {
			defaultDB.SQL_DB.execSQL(getAttachDBSQL(context, dbName));
			
			// The attached handle is registered under context plus name, so detachDatabases can
			// find it by that key.
			DATABASES.put(dbContextName+dbName, defaultDB.SQL_DB);
			ATTACHED_DATABASES.put(dbContextName+dbName, true);
		}

		return defaultDB;

	}

	/**
	 * Each attached handle is sent the detach for its partner's alias, and all flags are then
	 * cleared even for keys whose handle is no longer registered.
	 */
	public static void detachDatabases(Context context, final String dbContextName) {
		String key = KeyUtility.retrieveEncryptionCode(context, dbContextName);
		
		for(String dbName : ATTACHED_DATABASES.keySet()){

			SQLiteDatabase db = DATABASES.get(dbName);
			if(db != null) {
				if(dbName.contains(CONFERENCE_DB_NAME)) {
					if(!db.isOpen()){
						SQLiteDatabase.openDatabase(getDbPath(CONFERENCE_DB_NAME, dbContextName), key,
							null, SQLiteDatabase.OPEN_READWRITE);
						
					}
					db.execSQL(SQL_DETACH_USERINFODB);
				} else if (dbName.contains(USER_DB_NAME)){
					if(!db.isOpen()){
						SQLiteDatabase.openDatabase(getDbPath(USER_DB_NAME, dbContextName), key,
							null, SQLiteDatabase.OPEN_READWRITE);
					}
					db.execSQL(SQL_DETACH_CONFERENCEDB);
				}
			} 
		}
		
		ATTACHED_DATABASES.clear();
		
	}

	/**
	 * getDbPath receives an empty context, which getCurrentDbFolder turns into the current
	 * context, so the partner always comes from the current folder. For context "Event1" and the
	 * conference database this gives "attach database '<root>/Event1/UserInfoDB.db' as UserInfoDB
	 * KEY '<key>';" with the current context's key.
	 */
	private static String getAttachDBSQL(Context context, String dbName) {
		String key = KeyUtility.retrieveEncryptionCode(context, getDBContextName());

		if (dbName.equals(CONFERENCE_DB_NAME)) {

			return "attach database '"
					+ getDbPath(USER_DB_NAME, "") + "' as "
					+ USER_DB_ALIAS+ " KEY '"+ key+"';";
		} else {
			return "attach database '"
					+ getDbPath(CONFERENCE_DB_NAME, "")
					+ "' as " + CONFERENCE_DB_ALIAS+ " KEY '"+ key+"';";
		}

	}

	/**
	 * Must run before any SQLiteDatabase is opened, since SQLCipher's native code is loaded here.
	 */
	public static void loadSQLCipherLibs(Context context) {
		if (!SQL_CIPHER_LIBS_LOADED) {
			SQLiteDatabase.loadLibs(context);
		}
		SQL_CIPHER_LIBS_LOADED = true;
	}

	public void parseTables() {
		// Replaces the whole cache with definitions read from the shared instance's handle.
		TABLES = DatabaseParser.parseTables(defaultDB.SQL_DB);
	}

	/**
	 * Parses a table on first request and caches it. Later requests return the cached definition,
	 * even after another database has been opened.
	 */
	public Hashtable<String, String> getTable(String tableName) {
		Hashtable<String, String> tableDef;
		if (TABLES.containsKey(tableName)) {
			tableDef = TABLES.get(tableName);
		} else {
			tableDef = DatabaseParser.parseTable(defaultDB.SQL_DB, tableName);
			TABLES.put(tableName, tableDef);
		}
		return tableDef;
	}

	/**
	 * The cursor is moved to the first row only when there are rows. An empty result is returned
	 * unpositioned, and the caller must close it. selectionArgs bind the query's ? placeholders.
	 */
	public Cursor runQuery(String query, String... selectionArgs) {
		// Runs on the shared instance's handle, not on this instance's SQL_DB.
		Cursor c = defaultDB.SQL_DB.rawQuery(query, selectionArgs);
		if (c.getCount() > 0) {
			c.moveToFirst();
		}
		return c;
	}

	public long insert(String table, Object object, ContentValues cv) throws Exception {
		// Android's insert returns -1 on failure instead of throwing; that value is logged and
		// handed back to the caller.
		long id = SQL_DB.insert(table, null, cv);

		if (id == -1) {
			Log.d(TAG, "Failed to insert " + table + " " + cv.toString());
		}
		return id;
	}

	public long replace(String table, Object object, ContentValues cv) throws Exception {

		// Unlike insert, a -1 result here becomes an Exception for the caller.
		long id = SQL_DB.replace(table, null, cv);
		if (id == -1) {
			Log.w(TAG, "Failed to replace " + table + " " + cv.toString());
			throw new Exception("Error trying to insert/replace row into "
					+ table);
		}
		return id;
	}


	public long update(String table, ContentValues cv, String whereClause, String[] object) throws Exception {
		long result = -1;
		try {
			// Returns the number of rows changed. A result of 0 means no row matched and is
			// logged; -1 is kept when an SQLException is caught.
			result = SQL_DB.update(table, cv, whereClause, object);
			if (result < 1) {
				Log.d(TAG, "Failed to update " + table + " " + cv.toString());
			}
		} catch (SQLException sqle) {
			Log.d(TAG, sqle.getMessage());
		}
		return result;
	}

	public void delete(String table, String keyColumnName, String key)
			throws Exception {
		try {
			// Only the key value is bound; the table and column names are concatenated, so they
			// must be real identifiers. An SQLException is logged, not rethrown.
			String sql = "DELETE FROM " + table + " WHERE " + keyColumnName
					+ "= ?";
			defaultDB.SQL_DB.execSQL(sql, new Object[] { key });
		} catch (SQLException sqle) {
			Log.d(TAG, sqle.getMessage());
		}
	}

	/**
	 * Use the usual order: beginTransaction, then setTransactionSuccessful if all writes worked,
	 * then endTransaction in a finally block, or the writes are rolled back.
	 */
	public void beginTransaction() {
		SQL_DB.beginTransaction();
	}
	
	public boolean inTransaction(){
		return SQL_DB.inTransaction();
	}

	public void setTransactionSuccessful() {
		SQL_DB.setTransactionSuccessful();
	}	
	
	public void yieldIfContendedSafely() {
		SQL_DB.yieldIfContendedSafely();
	}	
	
	public void yieldIfContendedSafely(long sleepAmount) {
		SQL_DB.yieldIfContendedSafely(sleepAmount);
	}	

	public void endTransaction() {
		try{
		// An IllegalStateException, for example when no transaction is open, is swallowed.
		SQL_DB.endTransaction();
		}catch(IllegalStateException npe){
			//do nothing
		}
	}

	/**
	 * Does nothing and returns false unless the new file opens with the context key and has an
	 * events table. Otherwise it closes conference handles, removes the current conference file
	 * for the context, moves the new file into its place and opens it as the shared instance.
	 */
	public static boolean swapDatabase(String newDbPath, String newContextDbFolder) {
		Log.i(TAG,"Start to swap DB.");
		boolean success = false;
		File newDb = new File(newDbPath);
		if (newDb.exists()
				&& checkDatabase(newDbPath, KeyUtility.retrieveEncryptionCode(Globals.context, newContextDbFolder))) {

			closeAllDB(Globals.context);
			if (!deleteDatabase(CONFERENCE_DB_NAME, newContextDbFolder)) {

			}

			File f = new File(getDbPath(CONFERENCE_DB_NAME,
					newContextDbFolder));
			newDb.renameTo(f);
			defaultDB = new Database(Globals.context, CONFERENCE_DB_NAME,
						newContextDbFolder);

			ATTACHED_DATABASES.clear();
			Log.d(TAG, "Finished Swapping !!!!!!!!!!!!!!!!!!!!");
			success = true;
		}

		return success;
	}

	/**
	 * Returns false only when a swap happened and the follow-up query on events then threw. No
	 * context, no staged file and a failed swap all return true.
	 */
	public static boolean swapDatabase(){
		Log.i(TAG,"Check If it need to swap DB.");
		String contextName = DatabaseInfo.getCurrentContextName("Default");
		if (TextUtils.isEmpty(contextName)){
			Log.d(TAG, "Cannot find current context name.  Abort swapDatabase.");
			return true;
		}

		String newDbPath = getReadyToSwapFilePath(contextName);
		if (TextUtils.isEmpty(newDbPath)){
			Log.d(TAG, "No new database path found.  No swapping performed.");
			return true;
		} else {
			boolean wasSwapSuccessful = Database.swapDatabase(newDbPath, contextName);
			if (wasSwapSuccessful){
				// The marker is removed before verification, so a file that fails verification is
				// not staged again.
				unmarkReadyToSwap(contextName);

				//Make sure it works.
				try {
					Database db = Database.getInstance(Globals.context, Database.CONFERENCE_DB_NAME);
					Cursor cursor = db.runQuery("select eventId from events limit 1");
					cursor.close();
				} catch (Exception e){
					return false;
				}
				return true;
			} else {
				Log.d(TAG, "Failed to swap database.");
				return true;
			}
		}
	}


	private static String getReadyToSwapFilePath(String contextName){
		// The preference key is the context name and the value is the staged file path; an empty
		// string means nothing is staged.
		String newDbFilePath = QMSharedPreferenceUtility.getStringSharedPreferences(Globals.context, contextName, "");
		return newDbFilePath;
	}
	
	public static void markReadyToSwap(String newDbContextName, String newDbFilePath) {
		Log.i(TAG,"Start encryption DB");
		// An empty context name is stored and keyed as "Default".
		if(TextUtils.isEmpty(newDbContextName)) {
			newDbContextName = "Default";
		}
		if (Globals.shouldEncryptDB(Globals.context)){
			Log.i(TAG,"DEVICE IS NOT IN DEBUG, it can start encryption DB");
			//Encrypt new DB
			boolean isDbEncrypted = encryptDatabase(Globals.context, new File(newDbFilePath), newDbFilePath.substring(newDbFilePath.lastIndexOf("/")+1, newDbFilePath.length()),  newDbContextName);
			if (!isDbEncrypted) {
				Log.e(TAG, "Fatal error: Failed to encrypt database.");
			}
		} else {
			Log.i(TAG,"DEVICE IS IN DEBUG, it can NOT start encryption DB");
		}

		// encryption must be done before setting this up.
		QMSharedPreferenceUtility.putStringSharedPreferences(Globals.context, newDbContextName, newDbFilePath);
	}
	
	private static void unmarkReadyToSwap(String contextName){
		QMSharedPreferenceUtility.removeKey(Globals.context, contextName);
	}

	/**
	 * Opens read-only with the given key and queries events. Any exception, including a missing
	 * table, yields false.
	 */
	private static boolean checkDatabase(String dbPath, String key) {
        boolean checkDB = false;
        try {
        	SQLiteDatabase checkDatabase = SQLiteDatabase.openDatabase(dbPath, key,
                    null, SQLiteDatabase.OPEN_READONLY| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        	Cursor c = checkDatabase.rawQuery("select eventId from events limit 1", null);
			c.close();
        	checkDatabase.close();
        	checkDB = true;
        	
        } catch (SQLiteException e) {
        	e.printStackTrace();
        	checkDB = false;
        } catch (Exception e) {
        	e.printStackTrace();
        	checkDB = false;
		}
        return checkDB;
	}

	private static boolean deleteDatabase(String dbName, String dbContextName) {
		try{
			// The handle is closed and dropped from the registry before the file is removed, so no
			// open handle points at a deleted file. Returns true unless something throws.
			if(DATABASES.containsKey(dbContextName + dbName)) {
				SQLiteDatabase sqldb = DATABASES.get(dbContextName + dbName);
				sqldb.close();
				DATABASES.remove(dbContextName + dbName);
			}
			String filePath = getDbPath(dbName, dbContextName);

			File f = new File(filePath);
			if (f.exists()) {
				f.delete();
			}
			return true;
		} catch (Exception e){
			return false;
		}
	}

	private static void copyDataBase(Context context, String dbName,
			String destinationFilePath) throws IOException {
		// The asset must have the same name as the database file. Parent folders are created
		// before the byte copy, which uses a 1024-byte buffer.
		InputStream myInput = context.getAssets().open(dbName);
		// Open the empty db as the output stream
		File f = new File(destinationFilePath);

		File dir = new File(f.getParent());
		if (!dir.exists()) {
			dir.mkdirs();
		}
		OutputStream myOutput = new FileOutputStream(destinationFilePath);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	/**
	 * Works only on a handle already registered for the current context. Returns false when there
	 * is none or the DELETE throws.
	 */
	public static boolean clearTable(String tableName, String dbName) {

		String dbContextName = getDBContextName();

		if(DATABASES.containsKey(dbContextName+dbName)) {

			SQLiteDatabase sqldb = DATABASES.get(dbContextName+dbName);
			String sql = "DELETE FROM " +tableName;
			try{
				sqldb.execSQL(sql);
				return true;
			} catch (SQLException sqle) {

			}
		}

		return false;
	}

	private static String getDBContextName() {
		return DatabaseInfo.getCurrentContextName("Default");
	}

	/**
	 * Returns its argument unchanged whether or not the update worked; failures are only logged.
	 */
	public static long setLastServerUpdate(long now)  {
		ContentValues values = new ContentValues();
		// The table holds a single row (shipped with 0), so the update has no WHERE clause.
		values.put("LastServerUpdate", now);
		Database instanceDb = Database.getInstance(Globals.context, Database.USER_DB_NAME);

		try {
			instanceDb.update("LastServerUpdate", values, null, null );
		} catch(Exception e) {
			Log.d(TAG, "Unable to update LastServerUpdate");
		}
		return now;
	}

	public static long getLastServerUpdate(Context context)  {
		Database db = Database.getInstance(context, Database.USER_DB_NAME);


		String sql = "SELECT max(LastServerUpdate) FROM LastServerUpdate ";



		Cursor cursor = db.runQuery(sql);

		// Stays 0 when reading the single result throws.
		long lastServerUpdate = 0;
		try {
			cursor.moveToPosition(0);
			lastServerUpdate = cursor.getLong(0);
		}catch(Exception e){
			//do nothing,
		}
		cursor.close();

		return lastServerUpdate;
	}





	/**
	 * For context "Event1" and a root of "/data/db", ConferenceDB.db resolves to
	 * "/data/db/Event1/ConferenceDB.db", while the nested app database resolves to
	 * "/data/db/NestedAppDB.db".
	 */
	public static String getDbPath(String dbName, String context) {
		final String path;
		if (dbName.equals(NESTED_APP_DB_NAME)){
			path = getRootDBFolder();
		} else {
			path =  getCurrentDbFolder(context);
		}
		return path + dbName;
	}

	private static String getCurrentDbFolder(String context) {

		// An empty or null context means the current one. DB_PATH must be non-empty, as charAt
		// reads its last character.
		context = TextUtils.isEmpty(context) ? DatabaseInfo.getCurrentContextName("Default") : context;

		if (DB_PATH.charAt(DB_PATH.length() - 1) != '/') {
			return DB_PATH + "/" + context + "/";
		} else {
			return DB_PATH + context + "/";
		}
	}

	/**
	 * Same layout as the context folder, with the folder fixed to "Default".
	 */
	private static String getDefaultDbFolder() {
		if (DB_PATH.charAt(DB_PATH.length() - 1) != '/') {
			return DB_PATH + "/" + "Default" + "/";
		} else {
			return DB_PATH + "Default" + "/";
		}
	}

	private static String getRootDBFolder() {
		if (DB_PATH.endsWith("/")) {
			return DB_PATH;
		} else {
			return DB_PATH + "/";
		}
	}

	/**
	 * Keeps one random key per context in shared preferences under "<package name>.<context
	 * name>", creating it the first time it is needed.
	 */
	private static class KeyUtility {

		/**
		 * Generates a new encryption key and saves it into shared preferences.
		 * @param ctx context
		 * @param prefsKey Shared preferences key.
		 * @return The generated key.
		 */
		private static String generateEncryptionCode(Context ctx, String prefsKey) {
			// The new key is stored before it is returned, so later calls for the same context
			// find it.
			String key = TextUtility.generateRandomString();
			QMSharedPreferenceUtility.putEncryptedStringSharedPreferences(ctx, postProcessKey(ctx, prefsKey), key);
			return key;
		}

		private static String postProcessKey(Context ctx, String key){
			return ctx.getPackageName()+"."+key;
		}

		/**
		 * Retrieves the encryption generated key.
		 * @param ctx context
		 * @param prefsKey Shared preferences key
		 * @return The encryption key.
		 */
		public static String retrieveEncryptionCode(Context ctx, String prefsKey) {
			String key;
			// With encryption off every key is "", which opens files as plain SQLite.
			if (!Globals.shouldEncryptDB(ctx)){
				key = "";
			} else {
				key = QMSharedPreferenceUtility.getStringSharedPreferences(ctx, postProcessKey(ctx, prefsKey), "");
				if (TextUtils.isEmpty(key)){
					key = generateEncryptionCode(ctx, prefsKey);
				}
			}

			return key;
		}

	}

}
