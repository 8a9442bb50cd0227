/*
 * Builds a map from each table name in an SQLCipher database to that table's columns, each column
 * name mapped to its declared type in upper case. parseTables lists the tables in sqlite_master
 * and calls parseTable once per name. parseTable reads the stored CREATE TABLE text and splits it
 * into column definitions. Exceptions are printed and not rethrown, so callers get an empty or
 * partly filled map instead.
 */
package com.dralatix.quickstart.activerecord;

import android.database.Cursor;

import java.util.Hashtable;

import net.sqlcipher.database.SQLiteDatabase;

public class DatabaseParser {


	static final Hashtable<String, Hashtable<String, String>> parseTables( SQLiteDatabase db ) {
		Hashtable<String, Hashtable<String, String>> tables = new Hashtable<String, Hashtable<String, String>>();
		String query = "SELECT name FROM sqlite_master WHERE type='table'";
		try {
			Cursor cursor = db.rawQuery(query, null);
			// throw an exception if no tables are found
			if (cursor.getCount() == 0) {
				throw new ActiveRecordException( "No tables found in database" );
			}
			cursor.moveToFirst();
			int size = cursor.getCount();
			for ( int i=0; i<size; i++ ) {
				String tableName = cursor.getString(0);
				Hashtable<String, String> _table = parseTable( db, tableName );
				tables.put( tableName, _table );
				cursor.moveToNext();
			}

			cursor.close();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return tables;
	}

	static final Hashtable<String, String> parseTable( SQLiteDatabase db, String tableName ) {
		Hashtable<String, String> cols = new Hashtable<String, String>();
		String query = "SELECT sql FROM sqlite_master WHERE tbl_name=? AND type='table'";
		String stmt;
		try {
			Cursor cursor = db.rawQuery(query, new String[] { tableName });
			// throw an exception if the table is not found
			if (cursor.getCount() == 0) {
				throw new ActiveRecordException( "Unknown Object:'"+tableName+"'" );
			}
			cursor.moveToFirst();
			stmt = cursor.getString(0);
			cursor.close();
		} catch ( Exception e ) {
			e.printStackTrace();
			// On any failure, including an unknown table name, the result is an empty map and
			// parsing is skipped.
			return cols;
		}

		// parse create statement
		stmt = stmt.substring(stmt.indexOf("(")+1);
		stmt = stmt.substring(0, stmt.length()-1);
		String[] defs = stmt.split(",");
		for ( String def : defs ) {
			// get column name and type
			String [] info = def.trim().split(" ");
			if ( info.length >= 2 ) {
				String colName = info[0].replace("\"", "");
				String colType = info[1];
				cols.put(colName.trim(), colType.toUpperCase());
			}
		}
		return cols;
	}



}
