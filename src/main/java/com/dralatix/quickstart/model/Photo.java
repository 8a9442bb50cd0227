/*
 * Builds Photo records from the Photos table and runs the photo queries the gallery screens read.
 * Unlike the other models here, it uses the database-less ActiveRecord constructors and the
 * no-argument QueryBuilder, so these rows come from the builder's default database. The lookup
 * constructors store their result in mCursor, the list queries return a raw Cursor, and getPhotos
 * turns such a cursor into one Photo per row.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

/**
 * Photo object derived from {@link ActiveRecord}
 * 
 * This represents Photo object in JSON, inserting one row to database will be column
 * 
 */
public class Photo extends ActiveRecord{


    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Photos.toString();
    public static final String GalleryId = "galleryId";
    public static final String PhotoId = "photoId";
    public static final String SmallImageURl = "smallImageUrl";
    public static final String MediumImageUrl = "mediumImageUrl";
    public static final String LargeImageUrl = "largeImageUrl";
    public static final String Description = "description";
    public static final String Status = "status";
    public static final String Comment = "comment";


    /**
     * Default constructor 
     */
    public Photo(){
        super(TABLE_NAME);
    }


    public Photo(Cursor cursor){
        super(TABLE_NAME, cursor);
    }


    public Photo(Cursor cursor, int rowIndex){
        super(TABLE_NAME, cursor, rowIndex);
    }


    /**
     * Matches photoId alone and does not filter on status or qmActive, so an unapproved or
     * inactive photo is still found. The cursor holds no row when the id is unknown.
     */
    public Photo(String uniqueId){
        super(TABLE_NAME);

        this.mCursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(PhotoId, uniqueId)
        .execute();
    }


    public Photo(long _id){
        super(TABLE_NAME);

        this.mCursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("_id="+_id)
        .execute();
    }


    /**
     * @return Cursor
     */
    public static Cursor getPhotosByGalleryId(String galleryId) {
        // A photo is listed only if it is approved, active and has a non-empty large or medium
        // URL. A photo with only smallImageUrl is left out. Rows are ordered by the
        // table-qualified sortOrder column.
        Cursor cursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause("status", "Approved")
        .setWhereClause("qmActive", "1")
        .setWhereClause(GalleryId, galleryId)
        .setWhere("(LENGTH(largeImageUrl) > 0 OR LENGTH(mediumImageUrl) > 0)")
        .setOrderBy("Photos.sortOrder")
        .execute();
        return cursor;
    }


    /**
     * @return Cursor
     */
    public static Cursor getAllPhoto() {
        // Uses the same filters and ordering as getPhotosByGalleryId but without the gallery
        // condition, so it covers every gallery.
        Cursor cursor = new QueryBuilder()
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause("qmActive", "1")
        .setWhereClause("status", "Approved")
        .setWhere("(LENGTH(largeImageUrl) > 0 OR LENGTH(mediumImageUrl) > 0)")
        .setOrderBy("Photos.sortOrder")
        .execute();
        return cursor;
    }


    /**
     * @param cursor
     * @return ArrayList<Photo>
     */
    public static ArrayList<Photo> getPhotos(Cursor cursor){
        ArrayList<Photo> photos = new ArrayList<Photo>();
        // An empty cursor gives an empty list. Each pass builds a Photo for row i and then
        // advances the cursor, which ends past the last row.
        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            for(int i = 0; i < cursor.getCount(); i++){
                Photo p = new Photo(cursor, i);
                photos.add(p);
                cursor.moveToNext();
            }
        }
        return photos;
    }


}
