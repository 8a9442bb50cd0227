/*
 * Map wraps rows of the Maps table through the ActiveRecord base. Each lookup constructor stores a
 * query cursor in mCursor. getActiveMap picks which map to show: it first reads the map id held in
 * the interactive-map literal. If that literal is blank, it falls back to the first active map in
 * sortOrder. The two path helpers build per-map file names under the app's files directory from
 * getObjectId().
 */
package com.dralatix.quickstart.model;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.Html;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

public class Map extends ActiveRecord {
	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Maps.toString();
	
	public static final String MapId = "mapId";
	public static final String ResourcesId = "resourcesId";
	public static final String Name = "name";
	public static final String Description = "description";
	public static final String MimeType = "mimeType";
	public static final String ImageURL = "imageURL";

	/**
	 * Both patterns begin with "/" and the helpers also put "/" before them. For object id 7 the
	 * HTML path is therefore filesDir + "//map7.html".
	 */
	public static final String FILE_MAP_HTML_NAME = "/map%s.html";
	public static final String FILE_MAP_IMAGE_NAME = "/imageMap%s.png";

	public Map(){
		super(TABLE_NAME);
	}

	public Map(Cursor cursor) {
		super(TABLE_NAME, cursor);
	}

	public Map(Cursor cursor, int position) {
		super(TABLE_NAME, cursor, position);
	}

	public Map(String mapId){
		super(TABLE_NAME);
		// sqlEscapeString wraps mapId in single quotes and escapes it, so any id string becomes
		// one SQL literal.
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(MapId + "= " + DatabaseUtils.sqlEscapeString(mapId))
		.execute();
	}

	public Map(long _id) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhere("_id=" + _id)
			.execute();
	}
	
	/**
	 * Only rows with qmActive = 1 are returned, in sortOrder. getActiveMap relies on row 0 of this
	 * cursor being the first map in display order.
	 */
	public static Cursor getAllMap(){
		Cursor mapCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("qmActive = 1")
		.setOrderBy("sortOrder")
		.execute();
		return mapCursor;
	}

	public static Map getActiveMap(){
		String mapId = Literal.getLiteralStringByKey(Literal.LITERAL_KEY_INTERACTIVE_MAP);
        // trim leading tags html
        mapId = Html.fromHtml(mapId).toString().trim();
        Map qMap = null;
        // if the interactive Map is not empty then try to retrieve that particular map
        if (!TextUtils.isEmpty(mapId)) {
            // The constructor only runs the query, so a Map is returned here even when mapId
            // matches no row.
            qMap = new Map(mapId);
        } else {
            // if not available then pick the first map available (first by sorted order)
            Cursor mapCursor = getAllMap();
            // An empty active-map cursor yields null, so callers must handle a null Map.
            qMap =  (mapCursor.getCount() == 0) ? null : new Map(mapCursor,0);
        }
		return qMap;
	}

	public String getMapHTMLFilePathName(Context ctx) {
		return ctx.getApplicationContext().getFilesDir() + "/" + String.format(FILE_MAP_HTML_NAME, getObjectId());
	}

	public String getMapImageFilePathName(Context ctx) {
		return ctx.getApplicationContext().getFilesDir() + "/" + String.format(FILE_MAP_IMAGE_NAME, getObjectId());
	}
}
