/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: its native library exists only for
 * Android devices, so this thin wrapper runs on android.database.sqlite instead. Keys are accepted and
 * NOT applied: every database file stays plain SQLite.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The members of SQLCipher's database class that the app calls, delegated to a plain SQLite database.
 */
public class SQLiteDatabase {

	public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
	public static final int OPEN_READONLY = android.database.sqlite.SQLiteDatabase.OPEN_READONLY;
	public static final int NO_LOCALIZED_COLLATORS = android.database.sqlite.SQLiteDatabase.NO_LOCALIZED_COLLATORS;

	/** The KEY clause of an ATTACH statement, e.g. " KEY 'secret'". */
	private static final Pattern ATTACH_KEY = Pattern.compile("\\s+KEY\\s+'(?:[^']|'')*'", Pattern.CASE_INSENSITIVE);
	private static final Pattern EXPORT = Pattern.compile("^\\s*SELECT\\s+sqlcipher_export\\s*\\(\\s*'([^']+)'\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CREATE = Pattern.compile("^(CREATE\\s+(?:UNIQUE\\s+)?(?:TABLE|INDEX)\\s+)", Pattern.CASE_INSENSITIVE);

	private final android.database.sqlite.SQLiteDatabase mDb;

	private SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		mDb = db;
	}

	/** No native library to load. */
	public static void loadLibs(Context context) {
	}

	public static SQLiteDatabase openDatabase(String path, String password,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, int flags) {
		try {
			// The password is ignored and the file is opened as plain SQLite, where SQLCipher
			// would key it and fail to read an encrypted or mis-keyed file.
			return new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags));
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory, SQLiteDatabaseHook hook) {
		try {
			SQLiteDatabase db = new SQLiteDatabase(android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, factory));
			if (hook != null) {
				// Both hooks run back to back with no keying between them, where SQLCipher applies
				// the password after preKey and before postKey.
				hook.preKey(db);
				hook.postKey(db);
			}
			return db;
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public static SQLiteDatabase openOrCreateDatabase(File file, String password,
			android.database.sqlite.SQLiteDatabase.CursorFactory factory) {
		return openOrCreateDatabase(file, password, factory, null);
	}

	/**
	 * Runs SQLCipher's own statements with plain SQLite: an ATTACH loses its KEY clause,
	 * "select sqlcipher_export('x')" copies every table of main into the attached database x, and the
	 * cipher pragmas have nothing to do.
	 */
	public void rawExecSQL(String sql) {
		try {
			Matcher export = EXPORT.matcher(sql);
			if (export.find()) {
				exportTo(export.group(1));
			} else if (!sql.trim().toUpperCase().startsWith("PRAGMA CIPHER")) {
				mDb.execSQL(stripKey(sql));
			}
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	/** Creates the tables and indexes of main in the attached database, then copies their rows. */
	private void exportTo(String alias) {
		ArrayList<String> tables = new ArrayList<String>();
		ArrayList<String> statements = new ArrayList<String>();
		// Only tables and indexes are copied, not views or triggers, where sqlcipher_export
		// duplicates the whole schema of main.
		Cursor c = mDb.rawQuery("SELECT type, name, sql FROM main.sqlite_master WHERE sql NOT NULL"
				+ " AND name NOT LIKE 'sqlite_%' AND type IN ('table', 'index') ORDER BY type DESC", null);
		while (c.moveToNext()) {
			Matcher create = CREATE.matcher(c.getString(2));
			if (create.find()) {
				statements.add(create.replaceFirst("$1" + alias + "."));
				if ("table".equals(c.getString(0))) {
					tables.add(c.getString(1));
				}
			}
		}
		c.close();
		for (String statement : statements) {
			mDb.execSQL(statement);
		}
		for (String table : tables) {
			String name = "\"" + table.replace("\"", "\"\"") + "\"";
			mDb.execSQL("INSERT INTO " + alias + "." + name + " SELECT * FROM main." + name);
		}
		if (DatabaseUtils.longForQuery(mDb, "SELECT count(*) FROM main.sqlite_master WHERE name = 'sqlite_sequence'", null) > 0) {
			mDb.execSQL("DELETE FROM " + alias + ".sqlite_sequence");
			mDb.execSQL("INSERT INTO " + alias + ".sqlite_sequence SELECT * FROM main.sqlite_sequence");
		}
	}

	private static String stripKey(String sql) {
		if (sql.trim().toUpperCase().startsWith("ATTACH")) {
			return ATTACH_KEY.matcher(sql).replaceFirst("");
		}
		return sql;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return mDb.rawQuery(sql, selectionArgs);
		} catch (android.database.sqlite.SQLiteException e) {
			throw new SQLiteException(e.getMessage(), e);
		}
	}

	public void execSQL(String sql) {
		mDb.execSQL(stripKey(sql));
	}

	public void execSQL(String sql, Object[] bindArgs) {
		mDb.execSQL(sql, bindArgs);
	}

	public long insert(String table, String nullColumnHack, ContentValues values) {
		return mDb.insert(table, nullColumnHack, values);
	}

	public long replace(String table, String nullColumnHack, ContentValues values) {
		return mDb.replace(table, nullColumnHack, values);
	}

	public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs);
	}

	public void beginTransaction() {
		mDb.beginTransaction();
	}

	public boolean inTransaction() {
		return mDb.inTransaction();
	}

	public void setTransactionSuccessful() {
		mDb.setTransactionSuccessful();
	}

	public boolean yieldIfContendedSafely() {
		return mDb.yieldIfContendedSafely();
	}

	public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) {
		return mDb.yieldIfContendedSafely(sleepAfterYieldDelay);
	}

	public void endTransaction() {
		mDb.endTransaction();
	}

	public boolean isOpen() {
		return mDb.isOpen();
	}

	public void close() {
		mDb.close();
	}
}
