/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (the native library exists only for
 * Android devices); the stand-in SQLiteDatabase calls preKey then postKey right after opening.
 */
package net.sqlcipher.database;

/**
 * Callbacks around the keying of a database that is being opened.
 */
public interface SQLiteDatabaseHook {

	void preKey(SQLiteDatabase database);

	void postKey(SQLiteDatabase database);
}
