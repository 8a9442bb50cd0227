/*
 * Maps the sponsors table to an ActiveRecord subclass whose constants name its columns for
 * QueryBuilder calls. Static finders return cursors of active sponsors, either ordered for
 * sectioned display or filtered by company text, and getSponsors turns a cursor into one Sponsor
 * per row. The String and long constructors query a single record into mCursor, while the Cursor
 * constructors pass an existing cursor to the base class.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Sponsor extends ActiveRecord {
	
	/**
	 * Private, so outside code reaches this table name only through the methods of this class.
	 */
	final static private String TABLE_NAME = Database.TABLES_INFO.TABLES.Sponsors.toString();
	final static public String SponsorId = "sponsorId";
	final static public String Company = "company";
	final static public String Description = "description";
	final static public String SponsorType = "sponsorType";
	final static public String SponsorTypeOrder = "sponsorTypeOrder";
	final static public String ImageUrl = "imageUrl";
	final static public String Url = "url";
	final static public String SortOrder = "sortOrder";
	final static public String ContactFirstName = "contactFirstName";
	final static public String ContactLastName = "contactLastName";
	final static public String ContactEmail = "contactEmail";
	final static public String ContactPhone = "contactPhone";
	final static public String ContactTitle = "contactTitle";
	final static public String ContactStreet = "contactStreet";
	final static public String ContactCity = "contactCity";
	final static public String ContactState = "contactState";
	final static public String ContactPostalCode = "contactPostalCode";
	final static public String ContactCountry = "contactCountry";
	final static public String License = "LiscenseeOwned";
	final static public String Partner = "NationalPartner";
	final static public String Promotion = "BoothPromotionTopic";

	public Sponsor() {
		super(TABLE_NAME);
	}
	
	public Sponsor(Cursor cursor, int position){
		super(TABLE_NAME, cursor, position);
	}
	
	public Sponsor(Cursor cursor){
		super(TABLE_NAME, cursor); 
	}
	
	/*
	 * get sponsorTable by SponsorId
	 */
	public Sponsor(String sponsorId){
		super(TABLE_NAME);
		
		// escape quotes for the SQL string literal
		if (sponsorId != null) {
			// Doubling each single quote keeps the id inside the quoted literal; a null id is left
			// as is and concatenates as the word null.
			sponsorId = sponsorId.replace("'", "''");
		}
		
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere(SponsorId + "='" + sponsorId + "'")
		.execute();
	}
	
	public Sponsor(long recordId){
		super(TABLE_NAME);
		
		mCursor = new QueryBuilder()
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhere("_id=" + recordId)
		.execute();
	}
	
	public static Cursor getSponsorsBySponsorType(){
		// Ordering by sponsorTypeOrder and then sponsorType keeps every sponsor of one type
		// adjacent, which lets the type label from getHeaderText serve as a section header. Within
		// a type, sortOrder and then company decide the order.
		Cursor cursor = new QueryBuilder()
							.setSelect("*")
							.setFrom(TABLE_NAME)
							.setWhere("qmActive=1")
							.setOrderBy(SponsorTypeOrder,SponsorType,SortOrder, lowerFunction(Company))
							.execute();
		return cursor;
	}
		
	public static Cursor getSponsorsListFilterByName(String constraint){
		// escape quotes for the SQL string literal
		if (constraint != null) {
			constraint = constraint.replace("'", "''");
		}
		// Matches any company containing the constraint as a substring. No ORDER BY is set and the
		// constraint is not trimmed.
		Cursor cursor = new QueryBuilder()
								.setSelect("*")
								.setFrom(TABLE_NAME)
								.setWhereClause("qmActive", "1")
								.setWhere(String.format("%s like '%%%s%%' ", Company, constraint))
								.execute();
		return cursor;
	}
	
	public static ArrayList<Sponsor> getSponsors(Cursor cursor){
		ArrayList<Sponsor> sponsors = new ArrayList<Sponsor>();
		// Zero rows yield an empty list; otherwise the cursor ends past its last row.
		if(cursor.getCount() > 0){
			cursor.moveToFirst();
			for(int i = 0; i < cursor.getCount(); i++){
				Sponsor sponsor = new Sponsor(cursor,i);
				sponsors.add(sponsor);
				cursor.moveToNext();
			}
		}
		return sponsors;
	}
	
	public String getContactFullName (){
		// Joins the contact's first and last name with one space.
		return getString(ContactFirstName) + " " + getString(ContactLastName);
	}
	
	@Override
	public String getHeaderText() {
		String header = "";
		
		// Unlike Speaker, the whole sponsor type is the header, not its first letter; a null or
		// empty type gives an empty string.
		header = getString(SponsorType); 

		if (TextUtils.isEmpty(header)) {
			return "";
		}
		return header;
	}

}
