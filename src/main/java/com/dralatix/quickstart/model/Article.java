/*
 * Maps rows of the article table to Article records and offers one listing query: active articles
 * ordered by sort order, then newest publication date first. getArticles converts such a cursor
 * into a list and leaves the cursor open for the caller.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;

import java.util.ArrayList;

public class Article extends ActiveRecord {
	private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Article.toString();
	
	public static final String ArticleId = "articleId";
	public static final String Category = "category";
	public static final String Creator = "creator";
	public static final String Description = "description";
	public static final String Image = "image";
	public static final String Link = "link";
	public static final String PubDate = "pubDate";
	public static final String Title = "title";
	public static final String SortOrder = "sortOrder";
	
	
	
	public Article() { 
		super(TABLE_NAME);
	}
	public Article(Cursor c) {
		super(TABLE_NAME, c);
	}
	public Article(Cursor c, int pos) {
		super(TABLE_NAME, c, pos);
	}
	/**
	 * Looks up by the articleId column, with single quotes doubled, and keeps the cursor in the
	 * inherited mCursor.
	 */
	public Article(String articleId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().
		setSelect("*").setFrom(TABLE_NAME).
		setWhere(ArticleId + "='" + escapeQuotes(articleId) + "'").execute();
	}
	
	public Article(long qmId) {
		super(TABLE_NAME);
		mCursor = new QueryBuilder().
		setSelect("*").setFrom(TABLE_NAME).
		setWhere("_id=" + qmId).execute();
	}
	
	
	/**
	 * Orders by sortOrder first, so pubDate DESC only breaks ties between articles with equal sort
	 * order.
	 */
	public static Cursor getArticlesListOrderByDate(){
		Cursor c = new QueryBuilder().
		setSelect("*").setFrom("Articles").
		setWhereClause("qmActive", "1").
		setOrderBy(SortOrder, PubDate + " DESC").execute();
		return c;
	}
	
	/**
	 * Unlike the ad converters this does not close the cursor, so the caller still owns it and
	 * must close it.
	 */
	public static ArrayList<Article> getArticles(Cursor c) {
		ArrayList<Article> articles = new ArrayList<Article>();
		
		if(c.getCount() > 0){
			c.moveToFirst();
			for(int i = 0; i < c.getCount(); i++){
				Article article = new Article(c, i);
				articles.add(article);
				c.moveToNext();
			}
		}
		
		return articles; 
	}
	
	// Doubles single quotes so the value can sit inside a quoted SQL literal.
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
