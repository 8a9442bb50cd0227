/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (the native library exists only for
 * Android devices). It extends Android's SQLiteException, so catches of either type see it.
 */
package net.sqlcipher.database;

/**
 * Thrown by the stand-in SQLiteDatabase when a database cannot be opened or queried.
 */
public class SQLiteException extends android.database.sqlite.SQLiteException {

	public SQLiteException(String error, Throwable cause) {
		super(error, cause);
	}
}
