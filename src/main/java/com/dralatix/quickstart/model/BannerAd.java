/*
 * Maps banner ad rows to BannerAd records. It lists active banners by sort order, optionally
 * narrowed to one bannerType, and picks an image URL for display. getBannerAds converts a listing
 * cursor into records and leaves the cursor open.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class BannerAd extends ActiveRecord{
	public static final String BANNER_TYPE_SPLASH = "Splash";
	public static final String BANNER_TYPE_HOME = "Home";
	public static final String BANNER_TYPE_TRACKS = "Tracks";
	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.BannerAds.toString();
	
	public static final String BannerAdId = "bannerAdId";
	public static final String Title = "title";
	public static final String Link = "link";
	public static final String Company = "company";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String LargeImageUrl = "largeImageUrl";
	public static final String RotateInterval = "rotateInterval";
	public static final String Type = "type";
	public static final String BannerType = "bannerType";
	public static final String SortOrder = "sortOrder";
	
	public BannerAd() { 
		super(TABLE_NAME);
	}
	public BannerAd(Cursor c, int pos) {
		super(TABLE_NAME, c, pos);
	}
	
	/**
	 * Looks up by bannerAdId with quotes doubled; the result stays in the inherited mCursor.
	 */
	public BannerAd(String objectId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(BannerAdId + "='" + escapeQuotes(objectId) + "'").execute();
	}
	public BannerAd(long qmId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + qmId).execute();
	}
	
	public static Cursor getBannerAdsList(){
		Cursor c = new QueryBuilder()
		.setSelect("*")
		.setFrom(Database.TABLES_INFO.TABLES.BannerAds.toString())
		.setWhereClause("qmActive", "1")
		.setOrderBy(SortOrder).execute();
		return c;
	}
	
	/**
	 * Adds an exact match on the bannerType column to the active-only listing; ordering stays by
	 * sortOrder.
	 */
	public static Cursor getBannerAdsListByBannerType(String bannerType){
		Cursor c = new QueryBuilder()
		.setSelect("*")
		.setFrom(Database.TABLES_INFO.TABLES.BannerAds.toString())
		.setWhereClause("qmActive", "1")
		.setWhereClause(BannerType, bannerType)
		.setOrderBy(SortOrder).execute();
		return c;
	}
	
	/**
	 * Takes the first size that is not blank after trimming, checking small, then medium, then
	 * large. For example, a blank small URL and "m.png" as medium gives "m.png". The returned
	 * value is the untrimmed column text, and null comes back when all three are blank.
	 */
	public String getImageUrl(){
		String url = null;
		if(!TextUtils.isEmpty(getString(BannerAd.SmallImageUrl).trim())){
			url = getString(BannerAd.SmallImageUrl);
		}else if(!TextUtils.isEmpty(getString(BannerAd.MediumImageUrl).trim())){
			url = getString(BannerAd.MediumImageUrl);
		}else if(!TextUtils.isEmpty(getString(BannerAd.LargeImageUrl).trim())){
			url = getString(BannerAd.LargeImageUrl);
		}
		return url;
	}
	
	/**
	 * Creates one record per row with its index; the cursor stays open, so closing it is up to the
	 * caller.
	 */
	public static ArrayList<BannerAd> getBannerAds(Cursor c) {
		ArrayList<BannerAd> bannerAds = new ArrayList<BannerAd>();
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++){
				BannerAd bannerAd = new BannerAd(c, i);
				bannerAds.add(bannerAd);
				c.moveToNext();
			}
		}
		return bannerAds;
	}

	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
