/*
 * Maps rows of the landmark table, which are points on a map with x, y and a radius that refer to
 * a record in another table through tableReference and tableId. Finders look up landmarks by
 * referenced record, by map, by shared event location, or inside a square around another landmark.
 * A location search is merged with the nearby search through a UNION subquery. A composite
 * "objectId-tableReference-tableId" string identifies a landmark on a map, and the static helpers
 * split it back into its three parts.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Landmark extends ActiveRecord {

    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Landmarks.toString();

    /**
     * Values compared with the tableReference column. The exhibitor, sponsor and info booth
     * constants use getObjectName, while the event constant uses toString.
     */
    public static final String TABLE_EXHIBITOR = Database.TABLES_INFO.TABLES.Exhibitors.getObjectName();
    public static final String TABLE_SPONSOR = Database.TABLES_INFO.TABLES.Sponsors.getObjectName();
    public static final String TABLE_INFOBOOTH = Database.TABLES_INFO.TABLES.InfoBooths.getObjectName();
    public static final String TABLE_EVENT = Database.TABLES_INFO.TABLES.Events.toString();
    public static final String MapId = "mapId";
    public static final String LandmarkId = "landmarkId";
    public static final String Name = "name";
    public static final String Type = "type";
    public static final String TableReference = "tableReference";
    public static final String TableId = "tableId";
    public static final String Description = "description";
    public static final String X = "x";
    public static final String Y = "y";
    public static final String Radius = "radius";

    public Landmark() {
        super(TABLE_NAME);
    }

    public Landmark(Cursor cursor) {
        super(TABLE_NAME, cursor);
    }

    public Landmark(Cursor cursor, int position) {
        super(TABLE_NAME, cursor, position);
    }

    public Landmark(String landmarkId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause(LandmarkId, landmarkId)
                .execute();
    }

    public Landmark(long recordId) {
        super(TABLE_NAME);
        mCursor = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhere("_id=" + recordId)
                .execute();
    }

    public static Cursor getLandmarkByTableAndId(String type, String id) {
        return getLandmarkByTableAndId(type, id, null);
    }

    /**
     * With a null map, the landmark of the record (type, id) is matched on every map; with a map,
     * it is also matched on that map's mapId.
     */
    public static Cursor getLandmarkByTableAndId(String type, String id,
                                                 Map map) {
        Cursor cursor = null;
        if (map == null) {
            cursor = new QueryBuilder()
                    .setSelect("*")
                    .setFrom(TABLE_NAME)
                    .setWhereClause("qmActive", "1")
                    .setWhereClause(TableReference, type)
                    .setWhereClause(TableId, id).execute();
        } else {
            cursor = new QueryBuilder()
                    .setSelect("*")
                    .setFrom(TABLE_NAME)
                    .setWhereClause("qmActive", "1")
                    .setWhereClause(MapId,
                            map.getString("mapId")).setWhereClause(TableReference, type)
                    .setWhereClause(TableId, id).execute();
        }
        return cursor;
    }

    /**
     * @param location event's location
     * @return events landmark rows with similar location
     */
    public static Cursor getLandmarksOfEventsWithSimilarLocations(
            String location) {
        // Inner join of events on eventId = landmark tableId. The location must equal the argument
        // exactly, and both the landmark and the event must be active. Since the select is "*",
        // the rows carry both landmark and event columns.
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(Landmark.TABLE_NAME)
                .setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, Event.TABLE_NAME,
                        "eventId", Landmark.TableId)
                .setWhereClause("location", location)
                .setWhereClause(Landmark.TABLE_NAME, "qmActive", "1")
                .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
                .execute();
        return list;
    }

    /**
     * @return landmarks that are within the landmark's radius (aka "close by"
     * landmarks)
     */
    public static Cursor getLandmarksCloseBy(Landmark landmark) {
        Cursor list = null;
        // Builds a square, not a circle: for x=100, y=50, radius=20 it keeps 80<=x<=120 and
        // 30<=y<=70. The landmark itself always falls inside its own box.
        long x1 = landmark.getLong(Landmark.X) - landmark.getLong(Radius);
        long y1 = landmark.getLong(Landmark.Y) - landmark.getLong(Radius);
        long x2 = landmark.getLong(Landmark.X) + landmark.getLong(Radius);
        long y2 = landmark.getLong(Landmark.Y) + landmark.getLong(Radius);
        list = new QueryBuilder()
                .setSelect("*").addDistinct()
                .setFrom(Landmark.TABLE_NAME)
                .setWhereClause(Landmark.TABLE_NAME, "qmActive", "1")
                .setWhere(X + " >= " + x1,
                        Y + " >= " + y1,
                        X + " <= " + x2,
                        Y + " <= " + y2)
                .setOrderBy(TableReference, TableId)
                .execute();
        return list;
    }

    public static Cursor getLandmarkdCloseByAndSimilarLocations(
            Landmark landmark, String location) {

        Cursor results = null;

        // A null or empty location means only the square search is run, and it returns the same
        // cursor as getLandmarksCloseBy.
        if (TextUtils.isEmpty(location)) {
            results = getLandmarksCloseBy(landmark);
        } else { // if we have a location, we union two subqueries
            long x1 = landmark.getLong(Landmark.X)
                    - landmark.getLong(Radius);
            long y1 = landmark.getLong(Landmark.Y)
                    - landmark.getLong(Radius);
            long x2 = landmark.getLong(Landmark.X)
                    + landmark.getLong(Radius);
            long y2 = landmark.getLong(Landmark.Y)
                    + landmark.getLong(Radius);

            // The built SQL text is used as the first arm of the UNION below. Both arms select only
            // landmark columns, so the column counts match for the UNION to run.
            String locations = new QueryBuilder()
                    .setSelect("*").addDistinct()
                    .setFrom(Landmark.TABLE_NAME)
                    .setWhereClause(Landmark.TABLE_NAME, "qmActive", "1")
                    .setWhere(X + " >= " + x1,
                            Y + " >= " + y1,
                            X + " <= " + x2,
                            Y + " <= " + y2)
                    .buildQueryString();

            // select all landmarks where the tableId equals the corresponding
            // landmark in the events table and the location matches provided
            // location
            String events = new QueryBuilder()
                    .setSelect(Landmark.TABLE_NAME + ".*")
                    .setFrom(TABLE_NAME)
                    .setJoinClause(QueryBuilder.JOIN_TYPE.LEFT_OUTER_JOIN, Event.TABLE_NAME,
                            "eventId", Landmark.TableId)
                    .setWhereClause("location", location)
                    .setWhereClause(Landmark.TABLE_NAME, "qmActive", "1")
                    .setWhereClause(Event.TABLE_NAME, "qmActive", "1")
                    .buildQueryString();

            // Both built SQL strings are wrapped as a derived table named unionTable, so that the
            // merged rows can be ordered by tableReference and tableId of the unified result.
            results = new QueryBuilder()
                    .setSelect("unionTable.*")
                    .setFromUnion(locations, events, "unionTable")
                    .setOrderBy("unionTable." + TableReference, "unionTable." + TableId)
                    .execute();
        }

        return results;
    }

    public static Cursor getLandmarkByMapId(String mapId) {
        Cursor list = new QueryBuilder()
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1")
                .setWhereClause(MapId, mapId).execute();
        return list;
    }

    /**
     * @return all active landmarks
     */
    public static Cursor getAllLandmark() {
        // String.format with no arguments just returns the condition text as it is.
        Cursor list = new QueryBuilder().setSelect("*").setFrom(TABLE_NAME).setWhere(String.format("qmActive = 1")).execute();
        return list;
    }

    public static ArrayList<Landmark> getLandmarks(Cursor cursor) {
        ArrayList<Landmark> items = new ArrayList<Landmark>();

        // An empty cursor gives an empty list; otherwise there is one Landmark per row, by
        // position.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                Landmark item = new Landmark(cursor, i);
                items.add(item);
                cursor.moveToNext();
            }
        }
        return items;
    }

	// Builds "objectId-tableReference-tableId"
	public String getLandmarkMapReferenceId() {
		return getObjectId() + "-" + getString(Landmark.TableReference) + "-" + getString(Landmark.TableId);
	}

	public static String getLandmarkIdFromLandmarkMapReferenceId(String landmarkMapReferenceId) {
		// Index 0 of the composite id, the landmark's objectId.
		return getLandmarkReferenceIdParts(landmarkMapReferenceId, 0);
	}

	public static String getLandmarkTableReferenceFromLandmarkMapReferenceId(String landmarkMapReferenceId) {
		return getLandmarkReferenceIdParts(landmarkMapReferenceId, 1);
	}

	public static String getLandmarkTableIdFromLandmarkMapReferenceId(String landmarkMapReferenceId) {
		return getLandmarkReferenceIdParts(landmarkMapReferenceId, 2);
	}
	
	/**
	 * Splits on every hyphen, so each part must be free of "-". For "L7-Exhibitors-E42", position
	 * 2 gives "E42". Since split drops trailing empty strings, "L7-Exhibitors-" has only two
	 * parts, and position 2 then throws ArrayIndexOutOfBoundsException.
	 */
	public static String getLandmarkReferenceIdParts(String landmarkMapRefenceId, int position) {
		String[] landmarkMapReferenceIdSplit = landmarkMapRefenceId.split("-");
		return landmarkMapReferenceIdSplit[position];
	}
}
