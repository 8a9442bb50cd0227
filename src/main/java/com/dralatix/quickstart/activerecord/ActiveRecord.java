/*
 * Maps one table row to values read by column name, with case ignored, where values from setValue
 * or JSON win over a snapshot of a cursor row. The snapshot is taken at construction or lazily by
 * getRow once a subclass assigns mCursor. It records which names a join duplicated, so that save
 * skips those columns. save, replace and inactivate find the Database through getDatabase and
 * write only keys that match the table's columns. QueryBuilder collects SELECT parts and runs the
 * text with its ? arguments bound.
 */
package com.dralatix.quickstart.activerecord;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.model.Header;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

/**
 * One row of a table in one of the app's databases (ConferenceDB.db unless another file is named).
 * Its values come from a backing cursor row and from setValue, which wins; save() writes them back
 * to the table, keeping only the keys that are columns of it.
 */
public class ActiveRecord {

	private static final String ID = "_id";

	private static final String QM_ACTIVE = "qmActive";

	/**
	 * Backing query. Subclasses assign it after calling super(...), so it is read when a value is
	 * first asked for, at its current row (the first row when it is not on one).
	 */
	protected Cursor mCursor;

	private final String mTableName;

	private final String mDbName;

	/**
	 * Empty means getDatabase uses the two-argument getInstance.
	 */
	private String mDbContextName = "";

	/** Values set in memory or copied from JSON; they win over the backing row. */
	private final HashMap<String, Object> mValues = new HashMap<String, Object>();

	/** Snapshot of the backing row, or null when there is none. */
	private HashMap<String, Object> mRow;

	/** Columns that the backing row holds more than once (SELECT * over a join). */
	private final HashSet<String> mAmbiguousColumns = new HashSet<String>();

	/** The cursor that mRow was read from. */
	private Cursor mRowCursor;

	public ActiveRecord() {
		this("");
	}

	public ActiveRecord(String tableName) {
		this(tableName, Database.CONFERENCE_DB_NAME);
	}

	public ActiveRecord(String tableName, String dbName) {
		mTableName = tableName;
		mDbName = dbName;
	}

	/**
	 * The record at the cursor's current row. The record takes the cursor as its own, so
	 * invalidate() closes it.
	 */
	public ActiveRecord(String tableName, Cursor cursor) {
		this(tableName, cursor, Database.CONFERENCE_DB_NAME);
	}

	/**
	 * The row is read here only when the cursor sits on one. Setting mRowCursor to the same cursor
	 * keeps getRow from reading or moving it again. Otherwise getRow later moves the cursor to its
	 * first row.
	 */
	public ActiveRecord(String tableName, Cursor cursor, String dbName) {
		this(tableName, dbName);
		mCursor = cursor;
		if (!cursor.isBeforeFirst() && !cursor.isAfterLast()) {
			mRowCursor = cursor;
			readRow(cursor);
		}
	}

	/**
	 * A copy of the row at position; the cursor is left where it was and stays the caller's, so
	 * many records can be built from one cursor and used after it is closed.
	 */
	public ActiveRecord(String tableName, Cursor cursor, int position) {
		this(tableName, cursor, position, Database.CONFERENCE_DB_NAME);
	}

	/**
	 * mCursor stays null here, so invalidate never closes the caller's cursor. The old position is
	 * restored even when the move fails. A position out of range leaves no row, so every getter
	 * returns its empty value.
	 */
	public ActiveRecord(String tableName, Cursor cursor, int position, String dbName) {
		this(tableName, dbName);
		int oldPosition = cursor.getPosition();
		if (cursor.moveToPosition(position)) {
			readRow(cursor);
		}
		cursor.moveToPosition(oldPosition);
	}

	/**
	 * A record holding every key of the JSON object, e.g. a row sent by the server. Keys that are
	 * not columns of the table are dropped when it is saved.
	 */
	public ActiveRecord(JSONObject object, String tableName) {
		this(object, tableName, Database.CONFERENCE_DB_NAME);
	}

	public ActiveRecord(JSONObject object, String tableName, String dbName) {
		this(object, tableName, dbName, "");
	}

	/**
	 * dbContextName selects the event folder of the database file; "" means the current one.
	 */
	public ActiveRecord(JSONObject object, String tableName, String dbName, String dbContextName) {
		this(tableName, dbName);
		mDbContextName = dbContextName;
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			Object value = object.opt(key);
			// JSONObject.NULL is mapped to null, so getString returns "" and save writes SQL NULL
			// for that key.
			mValues.put(key, value == JSONObject.NULL ? null : value);
		}
	}

	/**
	 * Builds one record per row of the cursor through cls's (Cursor, int) constructor, with a
	 * Header before each group of rows that share the first numberOfCharacters characters of
	 * headerColumn (the whole value when numberOfCharacters is not positive). An empty value always
	 * starts a new group. cls must have a public boolean field isHeader; it is set false.
	 */
	public static <T extends ActiveRecord> ArrayList<Object> getActiveRecordsAndHeaders(Class<T> cls, Cursor cursor,
			String headerColumn, int numberOfCharacters) throws NoSuchFieldException {
		ArrayList<Object> list = new ArrayList<Object>();
		// A missing field throws NoSuchFieldException before any row is read. Every later failure
		// is wrapped in IllegalStateException.
		Field isHeader = cls.getField("isHeader");
		String currentHeader = "";
		try {
			Constructor<T> constructor = cls.getConstructor(Cursor.class, int.class);
			for (int i = 0; i < cursor.getCount(); i++) {
				T record = constructor.newInstance(cursor, i);
				isHeader.setBoolean(record, false);
				String header = record.getString(headerColumn);
				// Example with 1 character: Apple, Avocado, Banana gives Header "A", Apple,
				// Avocado, Header "B", Banana.
				if (numberOfCharacters > 0 && header.length() > numberOfCharacters) {
					header = header.substring(0, numberOfCharacters);
				}
				// Records with an empty value each get their own "" header, even when they are
				// next to each other.
				if (header.length() == 0 || !header.equals(currentHeader)) {
					currentHeader = header;
					Header h = new Header();
					h.setTitle(header);
					list.add(h);
				}
				list.add(record);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Could not build " + cls.getSimpleName() + " records", e);
		}
		return list;
	}

	/**
	 * For ORDER BY: the column compared without regard to case. Being a suffix, it may still be
	 * prefixed with a table name (setOrderByWithOverride).
	 */
	public static String lowerFunction(String column) {
		// Example: lowerFunction("title") gives "title COLLATE NOCASE". With
		// setOrderByWithOverride(…, "Events") it becomes "Events.title COLLATE NOCASE".
		return column + " COLLATE NOCASE";
	}

	public String getTableName() {
		return mTableName;
	}

	/**
	 * The object-id column: the object name of the table with a lower-case first letter plus "Id",
	 * e.g. eventId for Events, galleryId for Gallerys.
	 */
	private String getObjectIdColumn() {
		String objectName = null;
		// There is no break, so the last enum constant whose name equals the table name wins. When
		// none matches, the name is derived through Database.getObjectNameFrom.
		for (Database.TABLES_INFO.TABLES table : Database.TABLES_INFO.TABLES.values()) {
			if (table.toString().equals(mTableName)) {
				objectName = table.getObjectName();
			}
		}
		if (objectName == null) {
			objectName = Database.getObjectNameFrom(mTableName);
		}
		// An empty object name yields the column "Id".
		if (objectName.length() > 0) {
			objectName = Character.toLowerCase(objectName.charAt(0)) + objectName.substring(1);
		}
		return objectName + "Id";
	}

	public String getObjectId() {
		return getString(getObjectIdColumn());
	}

	public long getId() {
		return getLong(ID);
	}

	/**
	 * "" when the column is NULL or absent.
	 */
	public String getString(String column) {
		Object value = getValue(column);
		if (value == null) {
			return "";
		} else if (value instanceof Boolean) {
			// This mirrors getBoolean, so a Boolean reads back as true.
			return ((Boolean) value).booleanValue() ? "1" : "0";
		} else if (value instanceof byte[]) {
			// Bytes are decoded with the platform default charset.
			return new String((byte[]) value);
		}
		return value.toString();
	}

	/**
	 * 0 when the column is NULL, absent or not a number; a decimal value is truncated.
	 */
	public long getLong(String column) {
		Object value = getValue(column);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		// Example: "12.9" fails parseLong, parses as a double and becomes 12. "abc" becomes 0. A
		// stored Double 12.9 becomes 12 through the branch above.
		String text = getString(column).trim();
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return (long) parseDouble(text);
		}
	}

	public int getInt(String column) {
		// Values outside int range keep only their low 32 bits.
		return (int) getLong(column);
	}

	public double getDouble(String column) {
		Object value = getValue(column);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		return parseDouble(getString(column).trim());
	}

	/**
	 * True for "1" and "true" (any case).
	 */
	public boolean getBoolean(String column) {
		String text = getString(column);
		// "TRUE" counts as true; "2" and "yes" count as false.
		return "1".equals(text) || "true".equalsIgnoreCase(text);
	}

	private static double parseDouble(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setValue(String column, String value) {
		mValues.put(column, value);
	}

	public void setValue(String column, int value) {
		mValues.put(column, Integer.valueOf(value));
	}

	/**
	 * A null Integer still creates the key. It hides the backing row's value and is saved as NULL.
	 */
	public void setValue(String column, Integer value) {
		mValues.put(column, value);
	}

	/** Text for section headers; subclasses name their grouping column. */
	public String getHeaderText() {
		return "";
	}

	/** Name shown for the record, e.g. in note titles; "" unless a subclass says otherwise. */
	public String getDisplayName() {
		return "";
	}

	/** Rows linked to the event with the given id, for the event detail tabs; null when none. */
	public Cursor getFragmentContent(String id) {
		return null;
	}

	/**
	 * True when the record has a row in its table: a backing row, or one written by save().
	 */
	public boolean exists() {
		// The check on _id is case-exact. A JSON object carrying an "_id" key also counts as
		// existing.
		return getRow() != null || mValues.containsKey(ID);
	}

	/**
	 * Writes the record to its table. A record whose row id is known updates that row; otherwise
	 * the row with the same object id is updated (server rows come without _id), and failing that
	 * a new row is inserted.
	 */
	public void save() throws Exception {
		Database db = getDatabase();
		Hashtable<String, String> columns = db.getTable(mTableName);
		if (columns.isEmpty()) {
			// DatabaseUpdateModule takes this exception to mean "no such table" and skips the rest
			// of the table's rows.
			throw new NullPointerException("No table " + mTableName + " in " + mDbName);
		}
		ContentValues values = getContentValues(columns);
		// _id is never written. The row is chosen only through the WHERE clauses below.
		values.remove(ID);
		long id = getRowId();
		// When the id matches no row, the method falls through to the object-id lookup.
		if (id > 0 && update(db, values, ID + " = ?", String.valueOf(id))) {
			return;
		}
		// The match against the table's columns ignores case. A table without an object-id column
		// skips straight to insert.
		String objectIdColumn = findKey(columns.keySet(), getObjectIdColumn());
		if (objectIdColumn != null && !TextUtils.isEmpty(values.getAsString(objectIdColumn))
				&& update(db, values, objectIdColumn + " = ?", values.getAsString(objectIdColumn))) {
			// The _id is read back so the next save takes the id path. If several rows share the
			// object id, all are updated and the first one's _id is kept.
			Cursor cursor = db.runQuery("SELECT " + ID + " FROM " + mTableName + " WHERE " + objectIdColumn + " = ?",
					new String[] { values.getAsString(objectIdColumn) });
			if (cursor.moveToFirst()) {
				mValues.put(ID, Long.valueOf(cursor.getLong(0)));
			}
			cursor.close();
			return;
		}
		long newId = db.insert(mTableName, this, values);
		if (newId == -1) {
			throw new ActiveRecordException("Could not insert into " + mTableName);
		}
		// Storing the new id makes the next save update this row instead of inserting again.
		mValues.put(ID, Long.valueOf(newId));
	}

	/**
	 * INSERT OR REPLACE of the record: a row that has its _id or one of its unique values is
	 * replaced.
	 */
	public void replace() throws Exception {
		Database db = getDatabase();
		// Unlike save, _id is kept here, so a row with the same id is the one replaced.
		ContentValues values = getContentValues(db.getTable(mTableName));
		mValues.put(ID, Long.valueOf(db.replace(mTableName, this, values)));
	}

	/**
	 * Marks the record inactive (qmActive = 0) and saves it; lists leave inactive rows out.
	 */
	public void inactivate() throws Exception {
		setValue(QM_ACTIVE, 0);
		save();
	}

	/**
	 * Closes the backing cursor; values already read stay readable.
	 */
	public void invalidate() {
		// The row is snapshotted before the cursor closes, so the getters keep working afterwards.
		// The isClosed check makes repeated calls harmless.
		getRow();
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
	}

	private Database getDatabase() {
		if (TextUtils.isEmpty(mDbContextName)) {
			return Database.getInstance(Globals.context, mDbName);
		}
		return Database.getInstance(Globals.context, mDbName, mDbContextName);
	}

	/** True when a row matched; a failed statement throws. */
	private boolean update(Database db, ContentValues values, String whereClause, String arg) throws Exception {
		// A negative count means the statement failed. Zero means no row matched, and save then
		// tries the next way.
		long count = db.update(mTableName, values, whereClause, new String[] { arg });
		if (count < 0) {
			throw new ActiveRecordException("Could not update " + mTableName);
		}
		return count > 0;
	}

	/** The row id, or 0 when unknown (also when a join gave the row several _id columns). */
	private long getRowId() {
		// Example: SELECT * over Events joined with Tracks gives two _id columns. With no
		// in-memory _id the id is 0, so save uses the object id instead.
		if (mValues.containsKey(ID) || !mAmbiguousColumns.contains(ID)) {
			return getId();
		}
		return 0;
	}

	/**
	 * The record's values for the given table columns: in-memory values first, then the backing
	 * row, leaving out row columns that a join made ambiguous.
	 */
	private ContentValues getContentValues(Hashtable<String, String> columns) {
		ContentValues values = new ContentValues();
		HashMap<String, Object> row = getRow();
		// Only table columns are visited, so extra JSON keys are dropped. mValues is matched
		// ignoring case, but the row is matched by exact name.
		for (String column : columns.keySet()) {
			String key = findKey(mValues.keySet(), column);
			if (key != null) {
				putValue(values, column, mValues.get(key));
			} else if (row != null && row.containsKey(column) && !mAmbiguousColumns.contains(column)) {
				putValue(values, column, row.get(column));
			}
		}
		return values;
	}

	/**
	 * Integer and Long become Long, Float and Double become Double, and any other object is saved
	 * as its toString text.
	 */
	private static void putValue(ContentValues values, String column, Object value) {
		if (value == null) {
			values.putNull(column);
		} else if (value instanceof Double || value instanceof Float) {
			values.put(column, Double.valueOf(((Number) value).doubleValue()));
		} else if (value instanceof Number) {
			values.put(column, Long.valueOf(((Number) value).longValue()));
		} else if (value instanceof Boolean) {
			values.put(column, (Boolean) value);
		} else if (value instanceof byte[]) {
			values.put(column, (byte[]) value);
		} else {
			values.put(column, value.toString());
		}
	}

	/** The key equal to name, else one equal to it ignoring case, else null. */
	private static String findKey(Set<String> keys, String name) {
		// The exact match is tried first. Otherwise the first key that differs only in case, in
		// the set's iteration order, is returned.
		if (keys.contains(name)) {
			return name;
		}
		for (String key : keys) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return null;
	}

	private Object getValue(String column) {
		String key = findKey(mValues.keySet(), column);
		// A key that is present wins even when its value is null.
		if (key != null) {
			return mValues.get(key);
		}
		HashMap<String, Object> row = getRow();
		if (row != null) {
			key = findKey(row.keySet(), column);
			if (key != null) {
				return row.get(key);
			}
		}
		return null;
	}

	/**
	 * The backing row, read from mCursor the first time it is needed (and again if a subclass
	 * assigns another cursor).
	 */
	private HashMap<String, Object> getRow() {
		// The row is reread only when mCursor is a different object from the last one read. Moving
		// a cursor that is already read does not refresh the snapshot.
		if (mCursor != null && mCursor != mRowCursor) {
			mRowCursor = mCursor;
			// A closed or empty cursor leaves no row, rather than a stale one from the earlier
			// cursor.
			mRow = null;
			if (!mCursor.isClosed()) {
				if (mCursor.isBeforeFirst() || mCursor.isAfterLast()) {
					// A cursor that is not on a row is moved to its first row. This changes the
					// position of the subclass's cursor.
					mCursor.moveToFirst();
				}
				if (!mCursor.isBeforeFirst() && !mCursor.isAfterLast()) {
					readRow(mCursor);
				}
			}
		}
		return mRow;
	}

	/**
	 * Copies the cursor's current row. Of columns with the same name the last one wins, as with
	 * SQLiteCursor.getColumnIndex.
	 */
	private void readRow(Cursor cursor) {
		mRow = new HashMap<String, Object>();
		mAmbiguousColumns.clear();
		String[] names = cursor.getColumnNames();
		for (int i = 0; i < names.length; i++) {
			// A name seen earlier is marked ambiguous. Its value is then overwritten by this later
			// column.
			if (mRow.containsKey(names[i])) {
				mAmbiguousColumns.add(names[i]);
			}
			Object value;
			switch (cursor.getType(i)) {
			case Cursor.FIELD_TYPE_NULL:
				value = null;
				break;
			case Cursor.FIELD_TYPE_INTEGER:
				value = Long.valueOf(cursor.getLong(i));
				break;
			case Cursor.FIELD_TYPE_FLOAT:
				value = Double.valueOf(cursor.getDouble(i));
				break;
			case Cursor.FIELD_TYPE_BLOB:
				value = cursor.getBlob(i);
				break;
			// The default case covers FIELD_TYPE_STRING.
			default:
				value = cursor.getString(i);
			}
			mRow.put(names[i], value);
		}
	}

	/**
	 * Builds the text of a SELECT from its parts and runs it on a database file (ConferenceDB.db
	 * unless named). Every setter returns the builder; conditions are ANDed, and repeated calls add
	 * to what earlier calls set.
	 */
	public static class QueryBuilder {

		public enum JOIN_TYPE {
			INNER_JOIN("INNER JOIN"), LEFT_OUTER_JOIN("LEFT OUTER JOIN");

			private final String sql;

			JOIN_TYPE(String sql) {
				this.sql = sql;
			}

			@Override
			public String toString() {
				return sql;
			}
		}

		private final Context mContext;
		private final String mDbName;
		/**
		 * Each list only grows. The builder has no way to remove parts.
		 */
		private final ArrayList<String> mSelect = new ArrayList<String>();
		private final ArrayList<String> mJoins = new ArrayList<String>();
		private final ArrayList<String> mWhere = new ArrayList<String>();
		private final ArrayList<String> mGroupBy = new ArrayList<String>();
		private final ArrayList<String> mOrderBy = new ArrayList<String>();
		/** Values of the ? placeholders, in the order they stand in the query. */
		private final ArrayList<String> mArgs = new ArrayList<String>();
		private boolean mDistinct = false;
		/** What follows FROM, and the name that qualifies its columns in joins. */
		private String mFrom = "";
		/**
		 * Joins read this when they are added, so setFrom or setFromUnion must come first.
		 */
		private String mFromName = "";
		private String mLimit = "";

		public QueryBuilder() {
			this(Globals.context, Database.CONFERENCE_DB_NAME);
		}

		public QueryBuilder(Context context, String dbName) {
			mContext = context;
			mDbName = dbName;
		}

		/** Result columns or expressions, e.g. ("*", "1 as isInvite"); none means "*". */
		public QueryBuilder setSelect(String... columns) {
			for (String column : columns) {
				mSelect.add(column);
			}
			return this;
		}

		public QueryBuilder addDistinct() {
			mDistinct = true;
			return this;
		}

		public QueryBuilder setFrom(String table) {
			mFrom = table;
			mFromName = table;
			return this;
		}

		/** FROM (firstQuery UNION secondQuery) AS alias. */
		public QueryBuilder setFromUnion(String firstQuery, String secondQuery, String alias) {
			// Example: ("SELECT … FROM A", "SELECT … FROM B", "u") gives FROM (SELECT … FROM A
			// UNION SELECT … FROM B) AS u. Bound values must already be inlined through
			// buildQueryString.
			mFrom = "(" + firstQuery + " UNION " + secondQuery + ") AS " + alias;
			mFromName = alias;
			return this;
		}

		/**
		 * Joins table on the column of the same name in the FROM table:
		 * "... JOIN table ON from.column = table.column".
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String column) {
			// Example: after setFrom("Events"), (INNER_JOIN, "Tracks", "trackId") gives INNER JOIN
			// Tracks ON Events.trackId = Tracks.trackId.
			mJoins.add(type + " " + table + " ON " + mFromName + "." + column + " = " + table + "." + column);
			return this;
		}

		/**
		 * "... JOIN table ON table.tableColumn = from.fromColumn"; a fromColumn that already names
		 * its table (contains a dot) is used as given.
		 */
		public QueryBuilder setJoinClause(JOIN_TYPE type, String table, String tableColumn, String fromColumn) {
			String from = fromColumn.contains(".") ? fromColumn : mFromName + "." + fromColumn;
			mJoins.add(type + " " + table + " ON " + table + "." + tableColumn + " = " + from);
			return this;
		}

		/** Each condition is SQL text, ANDed with the others. */
		public QueryBuilder setWhere(String... conditions) {
			for (String condition : conditions) {
				mWhere.add(condition);
			}
			return this;
		}

		/** column = value, the value bound as a parameter (null gives ''). */
		public QueryBuilder setWhereClause(String column, String value) {
			// The argument is appended at once, so placeholders and values stay in step only if
			// every ? is added in query order.
			mWhere.add(column + " = ?");
			mArgs.add(value == null ? "" : value);
			return this;
		}

		/**
		 * Values of the ? placeholders the caller wrote into setSelect or setWhere, given right
		 * after them, so that they stand in the order of the query.
		 */
		public QueryBuilder addSelectionArgs(String... args) {
			for (String arg : args) {
				mArgs.add(arg);
			}
			return this;
		}

		/** table.column = value. */
		public QueryBuilder setWhereClause(String table, String column, String value) {
			return setWhereClause(table + "." + column, value);
		}

		/** One condition that holds when any of the given ones does. */
		public QueryBuilder setWhereOr(String... conditions) {
			// The conditions are inserted as raw text and bind no arguments.
			mWhere.add("(" + TextUtils.join(" OR ", conditions) + ")");
			return this;
		}

		/** Terms such as "sortOrder", "sentTime DESC" or lowerFunction("title"). */
		public QueryBuilder setOrderBy(String... terms) {
			for (String term : terms) {
				mOrderBy.add(term);
			}
			return this;
		}

		/** Orders by table.term, or by term alone when table is empty. */
		public QueryBuilder setOrderByWithOverride(String term, String table) {
			mOrderBy.add(TextUtils.isEmpty(table) ? term : table + "." + term);
			return this;
		}

		public QueryBuilder setGroupBy(String... columns) {
			for (String column : columns) {
				mGroupBy.add(column);
			}
			return this;
		}

		/**
		 * The text after LIMIT, e.g. "20"; empty means no limit.
		 */
		public QueryBuilder setLimit(String limit) {
			mLimit = limit;
			return this;
		}

		/**
		 * The SQL text with each bound value in place, quoted, for callers that put it into
		 * another query (setFromUnion).
		 */
		public String buildQueryString() {
			String sql = buildParameterizedQuery();
			StringBuilder text = new StringBuilder();
			int arg = 0;
			for (int i = 0; i < sql.length(); i++) {
				char c = sql.charAt(i);
				// Placeholders beyond the bound values stay as "?". sqlEscapeString doubles inner
				// quotes, so O'Hara becomes 'O''Hara'.
				if (c == '?' && arg < mArgs.size()) {
					text.append(DatabaseUtils.sqlEscapeString(mArgs.get(arg++)));
				} else {
					text.append(c);
				}
			}
			return text.toString();
		}

		private String buildParameterizedQuery() {
			StringBuilder sql = new StringBuilder("SELECT ");
			if (mDistinct) {
				sql.append("DISTINCT ");
			}
			sql.append(mSelect.isEmpty() ? "*" : TextUtils.join(", ", mSelect));
			sql.append(" FROM ").append(mFrom);
			for (String join : mJoins) {
				sql.append(' ').append(join);
			}
			if (!mWhere.isEmpty()) {
				// Each condition is wrapped so that an OR inside it cannot spread across the ANDs.
				// Example: setWhere("a = 1 OR b = 2") plus setWhereClause("c", "3") gives WHERE (a
				// = 1 OR b = 2) AND (c = ?).
				sql.append(" WHERE (").append(TextUtils.join(") AND (", mWhere)).append(')');
			}
			if (!mGroupBy.isEmpty()) {
				sql.append(" GROUP BY ").append(TextUtils.join(", ", mGroupBy));
			}
			if (!mOrderBy.isEmpty()) {
				sql.append(" ORDER BY ").append(TextUtils.join(", ", mOrderBy));
			}
			if (!TextUtils.isEmpty(mLimit)) {
				sql.append(" LIMIT ").append(mLimit);
			}
			return sql.toString();
		}

		/**
		 * Runs the query; the cursor is on its first row when there is one, and the caller closes
		 * it.
		 */
		public Cursor execute() {
			// The text is rebuilt from the current parts on every call, and always on the database
			// file's default folder.
			return Database.getInstance(mContext, mDbName).runQuery(buildParameterizedQuery(),
					mArgs.toArray(new String[mArgs.size()]));
		}
	}
}
