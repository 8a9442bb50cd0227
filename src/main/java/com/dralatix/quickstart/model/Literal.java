package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

/**
 * Active record over the Literals table; each row maps a literalKey to per-platform strings.
 */
public class Literal extends ActiveRecord {
	public static final String TAG = Literal.class.getSimpleName();

	public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Literals.toString();

	public static final String LiteralId = "literalId";
	public static final String AndroidStr = "AndroidStr";
	public static final String iPhoneStr = "iPhoneStr";
	public static final String WP7Str = "WP7Str";
	public static final String BlackBerryStr = "BlackBerryStr";
	public static final String WebSiteStr = "WebSiteStr";
	public static final String LiteralKey = "literalKey";

    public static final String LITERAL_GAME_LEADERBOARD = "gameLeaderboard";
	public static final String LITERAL_GAME_INSTRUCTION = "gameInstruction";
	public static final String LITERAL_KEY_INTERACTIVE_MAP = "interactiveMapId";

	public Literal(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Literal(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Literal(String literalId) {
		super(TABLE_NAME);
		// The id is passed through sqlEscapeString, so a quote inside it cannot end the WHERE
		// literal early.
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere(LiteralId + "=" + DatabaseUtils.sqlEscapeString(literalId))
			.execute();
	}

	public Literal(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere("_id=" + _id)
			.execute();
	}

    /**
     * Returns a Literal with the given LiteralKey
     * Logs error if multiple Literals are found with the given LiteralKey
     * @param key
     * @return First {@link Literal} corresponding to the given LiteralKey.  <i>null</i> if LiteralKey is not found.
     */
    public static Literal getLiteralByKey(String key){
        Literal qLiteral = null;
        Cursor literalCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(LiteralKey, key)
                .execute();
        // A missing key yields null rather than an empty Literal, so callers must check for null.
        if(literalCursor.getCount() > 0){
            if(literalCursor.getCount() > 1){
                Log.e(TAG, "Duplicate key found in table: " + key);
            }
            // When the key is duplicated, only the first row the query returns is used; no ORDER
            // BY is set, so which row that is depends on the database.
            literalCursor.moveToFirst();
            qLiteral = new Literal(literalCursor);
        }
        return qLiteral;
    }

    /**
     * Returns a String of the Literal with the given LiteralKey. Will check for non empty AndroidStr first, then iPhoneStr if empty
     * Logs error if multiple Literals are found with the given LiteralKey
     * @param key
     * @return Literal string corresponding to the given LiteralKey.  If Literal not found will return empty string.
     */
    public static String getLiteralStringByKey(String key){
        // Starts as "" so that a missing key gives an empty string, not null.
        String literal = "";
        Literal qLiteral = Literal.getLiteralByKey(key);
        if(qLiteral!=null){
            literal = qLiteral.getString(Literal.AndroidStr);
            // AndroidStr wins when it is non-empty; an empty or null AndroidStr falls back to
            // iPhoneStr, which may itself be empty.
            if(TextUtils.isEmpty(literal)){
                literal = qLiteral.getString(Literal.iPhoneStr);
            }
            // The record is released here, so only the copied string leaves this method.
            qLiteral.invalidate();
        }
        return literal;
    }
}
