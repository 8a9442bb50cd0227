/*
 * Maps rows of the exhibitor table onto ActiveRecord and runs the queries the exhibitor lists and
 * searches need. Constructors either wrap a row of an existing cursor or run their own query into
 * mCursor, by exhibitorId or by _id. The static finders return raw cursors, and the getExhibitors
 * helpers turn those into lists. Most finders keep only rows with qmActive = 1 and order by
 * sortOrder, then lower-cased company. Text filters go through escapeSql before they are formatted
 * into LIKE patterns, and the landmark variants join the landmark table on its tableId so that
 * only exhibitors placed on a map come back.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Exhibitor extends ActiveRecord {

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Exhibitors.toString();

    /**
     * Column names of the exhibitor table, used both as getString keys and in SQL text; where a
     * constant's name differs from its string, as with Promotion, License, Sponsorship or Partner,
     * the string is what reaches the database.
     */
    public static final String Address = "address";
    public static final String Category = "category";
    public static final String City = "city";
    public static final String Email = "email";
    public static final String Country = "country";
    public static final String Company = "company";
    public static final String Location = "location";
    public static final String BoothNumber = "boothNumber";
    public static final String ImageUrl = "imageUrl";
    public static final String ExhibitorId = "exhibitorId";
    public static final String MainContactLastName = "mainContactLastName";
    public static final String MainContactFirstName = "mainContactFirstName";
    public static final String MainContactTitle = "mainContactTitle";
    public static final String MainContactPhone = "mainContactPhone";
    public static final String MainContactEmail = "mainContactEmail";
    public static final String Promotion = "BoothPromotionTopic";
    public static final String Url = "url";
    public static final String Phone = "phone";
    public static final String Description = "description";
    public static final String SortOrder = "sortOrder";
    public static final String License = "LiscenseeOwned";
    public static final String Sponsorship = "BusinessArea";
    public static final String Partner = "NationalPartner";
    public static final String ZipCode = "zipCode";
    public static final String State = "state";

    public Exhibitor() {
        super(TABLE_NAME);
    }

    public Exhibitor(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Exhibitor(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    /**
     * Looks up by exhibitorId and stores the result in mCursor. The id is quote-doubled before it
     * goes into the literal, so O'Neil is sent as 'O''Neil'.
     */
    public Exhibitor(String exhibitorId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere(ExhibitorId + "='" + escapeSql(exhibitorId) + "'")
                .execute();
    }

    /**
     * The id is a long, so it is appended without quoting.
     */
    public Exhibitor(long recordId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + recordId)
                .execute();
    }

    // Doubles single quotes so user text can be embedded in a SQL string literal
    private static String escapeSql(String value) {
        // Null passes through unchanged; "Joe's" becomes "Joe''s", which SQL reads back as Joe's
        // inside a quoted literal.
        return value == null ? null : value.replace("'", "''");
    }

    public static Cursor getExhibitorsListSortedByCompany() {
        // An empty category makes the category test below skip, so this returns every active
        // exhibitor in sortOrder and then company order.
        return getExhibitorsListSortedByCategory("");
    }

    public static Cursor getExhibitorsListSortedByCategory(String category) {
        QueryBuilder qb = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("qmActive = 1")
                .setOrderBy(SortOrder, lowerFunction(Company));

        // Null or empty means no category condition. Any other value is handed to setWhereClause
        // as an equality on the category column, without escapeSql here.
        if (!TextUtils.isEmpty(category)) {
            qb.setWhereClause(Category, category);
        }

        Cursor list = qb.execute();
        return list;
    }

    public static Cursor getExhibitorsFilterByCategory(String filter) {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereOr(
                        String.format(TABLE_NAME + "." + Category + " like '%s%%' ", escapeSql(filter)),
                        String.format(TABLE_NAME + "." + Category + " like '%% %s%%' ", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsListSortedByCategoryCompany() {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setOrderBy(SortOrder, lowerFunction(Category), lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsListGroupByCategory() {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhere(Category + "!=''")
                .setGroupBy(Category)
                .setOrderBy(SortOrder, lowerFunction(Category))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsFilterByName(String filter) {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereOr(
                        String.format(TABLE_NAME + "." + Company + " like '%s%%' ", escapeSql(filter)),
                        String.format(TABLE_NAME + "." + Company + " like '%% %s%%' ", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsFilterByNameWithLandmark(String filter) {
        // The inner join on landmark tableId = exhibitorId can yield several rows for one
        // exhibitor, one per landmark, so DISTINCT over the exhibitor columns collapses them back
        // to one.
        Cursor list = new QueryBuilder()
                .setSelect(TABLE_NAME + ".*")
                .addDistinct()
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, TABLE_NAME + "." + ExhibitorId)
                .setWhereClause(Landmark.TABLE_NAME, "qmActive", "1")
                .setWhereClause(TABLE_NAME, "qmActive", "1")
                .setWhereClause(Landmark.TABLE_NAME, Landmark.TableReference, Landmark.TABLE_EXHIBITOR)
                .setWhereOr(String.format(Company + " like '%s%%'", escapeSql(filter)), String.format(Company + " like '%% %s%%'", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsFilterByCountry(String filter) {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereOr(
                        String.format(TABLE_NAME + "." + Country + " like '%s%%' ", escapeSql(filter)),
                        String.format(TABLE_NAME + "." + Country + " like '%% %s%%' ", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsFilterByLocation(String filter) {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereOr(
                        String.format(TABLE_NAME + "." + Location + " like '%s%%' ", escapeSql(filter)),
                        String.format(TABLE_NAME + "." + Location + " like '%% %s%%' ", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsFilterByNumberBooth(String filter) {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereOr(
                        String.format(TABLE_NAME + "." + BoothNumber + " like '%s%%' ", escapeSql(filter)),
                        String.format(TABLE_NAME + "." + BoothNumber + " like '%% %s%%' ", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsWithLandmarkFilterByName(String filter) {
        return getExhibitorsWithLandmarkFilterByName(filter, null);
    }

    public static Cursor getExhibitorsWithLandmarkFilterByName(String filter, Map map) {
        // Without a map there is no landmark join at all, so exhibitors with no landmark are
        // returned too.
        if (map == null) {
            return getExhibitorsFilterByName(filter);
        }
        // Restricts to landmarks on the given map; mapId is read from the map record.
        Cursor list = new QueryBuilder()
                .setSelect(TABLE_NAME + ".*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, ExhibitorId)
                .setWhereClause(TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Landmark.TABLE_NAME + "." + Landmark.MapId, map.getString("mapId"))
                .setWhereClause(Landmark.TABLE_NAME + "." + Landmark.TableReference, Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())
                .setWhereOr(
                        String.format(Company + " like '%s%%'", escapeSql(filter)),
                        String.format(Company + " like '%%%s%%'", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static Cursor getExhibitorsWithLandmarkFilterByBoothNumber(String filter) {

        // Same join as the map variant but across all maps, with a substring match on the booth
        // number. There is no DISTINCT, so an exhibitor with several landmarks appears once per
        // landmark.
        Cursor list = new QueryBuilder()
                .setSelect(TABLE_NAME + ".*")
                .setFrom(TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Landmark.TABLE_NAME, Landmark.TableId, ExhibitorId)
                .setWhereClause(TABLE_NAME + ".qmActive", "1")
                .setWhereClause(Landmark.TABLE_NAME + "." + Landmark.TableReference, Database.TABLES_INFO.TABLES.Exhibitors.getObjectName())
                .setWhereOr(
                        String.format(BoothNumber + " like '%s%%'", escapeSql(filter)),
                        String.format(BoothNumber + " like '%%%s%%'", escapeSql(filter)))
                .setOrderBy(SortOrder, lowerFunction(Company))
                .execute();
        return list;
    }

    public static ArrayList<Exhibitor> getExhibitors(Cursor cursor) {
        ArrayList<Exhibitor> items = new ArrayList<Exhibitor>();

        // An empty cursor returns an empty list and leaves the cursor where it was. Otherwise the
        // cursor is walked from the first row, and each Exhibitor is built from the cursor and the
        // index of its row.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Exhibitor item = new Exhibitor(cursor, i);
                items.add(item);

                cursor.moveToNext();
            }
        }
        return items;
    }

    @Override
    public String getDisplayName() {
        return getString(Company);
    }

    /**
     * The header argument is not read by the method body. Each row's objectId value is used as an
     * exhibitorId, and a new query is run for every row.
     */
    public static ArrayList<Exhibitor> getExhibitors(Cursor cursor, String header) {
        ArrayList<Exhibitor> items = new ArrayList<Exhibitor>();

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Exhibitor item = new Exhibitor(cursor.getString(cursor.getColumnIndex("objectId")));
                items.add(item);
                cursor.moveToNext();
            }
        }
        return items;
    }

    @Override
    public String getHeaderText() {
        String name = getString(Company);
        // Returns the first character of the company name with its case kept, e.g. "Acme" gives
        // "A"; a null or empty name gives "".
        return TextUtils.isEmpty(name) ? "" : name.substring(0, 1);
    }

}
