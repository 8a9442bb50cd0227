/*
 * Models published documents in the Documents table, using ActiveRecord's default database because
 * no database name is passed. Static queries return cursors filtered by event, publish flag,
 * attendee category or title text, mostly ordered by sortOrder and then title, and the two
 * getDocuments helpers turn a cursor into a list. The ActiveRecord overrides supply a fragment's
 * content for an event and a section header taken from the category type.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Document extends ActiveRecord {

    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Documents.toString();

    public static final String DocumentId = "documentId";
    public static final String Description = "description";
    public static final String DocumentUrl = "documentUrl";
    public static final String Publish = "publish";
    public static final String CategoryType = "categoryType";
    public static final String Title = "title";
    public static final String EventId = "eventId";
    public static final String CategoryTypeOrder = "categoryTypeOrder";
    public static final String SmallImageUrl = "smallImageUrl";
    public static final String SortOrder = "sortOrder";

    /**
     * Category excluded from listings for exhibitor, sponsor and exhibit attendees.
     */
    public static final String filterCategoryType = "Blue Plan only";

    public enum TYPE_LISTING {
        NONE, ICON_ADD_TO_MY_BRIEFCASE
    }

    public enum DOCUMENT_VIEW_TYPE {
        showSummary, downloadNow
    }

    public Document() {
        super(TABLE_NAME);
    }

    public Document(final Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Document(final Cursor cursor, final int position) {
        super(TABLE_NAME, cursor, position);
    }

    /**
     * Matches documentId after doubling single quotes for the SQL literal.
     */
    public Document(final String objectId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("documentId='" + String.valueOf(objectId).replace("'", "''") + "'")
                .execute();
    }

    public Document(Long _id) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + _id)
                .execute();
    }

    /**
     * Builds one Document per row in cursor order; an empty cursor gives an empty list.
     */
    public static ArrayList<Document> getDocuments(final Cursor cursor) {
        final ArrayList<Document> documents = new ArrayList<Document>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int position = 0; position < cursor.getCount(); position++) {
                final Document document = new Document(cursor, position);
                documents.add(document);
                cursor.moveToNext();
            }
        }
        return documents;
    }

    /**
     * Returns only active, published documents of the event; quotes in the event id are doubled
     * before it is formatted into the where text.
     */
    public static Cursor getDocumentsByEventId(final String eventId) {
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(String.format("eventId = '%s' and qmActive=1 and publish='1'",
                        String.valueOf(eventId).replace("'", "''")))
                .setOrderBy(SortOrder, lowerFunction(Title))
                .execute();
        return cursor;
    }

    /**
     * Filters on publish only, not qmActive. Ordering by category type first keeps each category's
     * documents together, which fits the category headers from getHeaderText.
     */
    public static Cursor getDocumentsList() {
        Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(Publish, "1")
                .setOrderBy(CategoryType, SortOrder, lowerFunction(Title))
                .execute();
        return cursor;
    }

    /**
     * The category comes from the current user's attendee type, and the extra where condition is
     * passed only for exhibitor, sponsor and exhibit types.
     */
    public static Cursor getDocumentsListByAttendeeCategory() {
        Attendee.CATEGORY_TYPE category = User.getUserCategoryType();
        final QueryBuilder qb = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive=1 and publish='1'")
                .setOrderBy(SortOrder, lowerFunction(Title));

        if (Attendee.CATEGORY_TYPE.EXHIBITOR == category
                || Attendee.CATEGORY_TYPE.SPONSOR == category || Attendee.CATEGORY_TYPE.EXHIBIT == category) {
            qb.setWhere(String.format("%s != '%s'", CategoryType, filterCategoryType));
        }

        final Cursor cursor = qb.execute();
        return cursor;
    }

    /**
     * The two LIKE patterns match a title that starts with the text, or that has a word after a
     * space starting with it: "an" matches "Annual report" and "Plan and budget". Each %% in the
     * format strings becomes a literal % wildcard, and SQLite's LIKE ignores case for ASCII
     * letters by default.
     */
    public static Cursor getDocumentsFilterByName(final String constraint) {
        final String escapedConstraint = String.valueOf(constraint).replace("'", "''");
        final Cursor cursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereClause(Publish, "1")
                .setWhereOr(String.format("title like '%s%%'", escapedConstraint),
                        String.format("title like '%% %s%%'", escapedConstraint))
                .setOrderBy(SortOrder, lowerFunction(Title))
                .execute();
        return cursor;
    }

    @Override
    public Cursor getFragmentContent(final String eventId) {
        return getDocumentsByEventId(eventId);
    }

    /**
     * Each row's objectId value is looked up again as a documentId, so this runs one query per
     * row.
     */
    public static ArrayList<Document> getDocuments(final Cursor cursor, final String header) {
        final ArrayList<Document> documents = new ArrayList<Document>();
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int position = 0; position < cursor.getCount(); position++) {
                final Document document = new Document(cursor.getString(cursor.getColumnIndex
                        ("objectId")));
                documents.add(document);
                cursor.moveToNext();
            }
        }
        return documents;
    }

    /**
     * Documents with an empty or missing category are grouped under "General".
     */
    @Override
    public String getHeaderText() {
        final String category = getString(CategoryType);
        return TextUtils.isEmpty(category) ? "General" : category;
    }
}
