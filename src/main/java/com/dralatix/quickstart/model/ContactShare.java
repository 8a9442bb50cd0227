/*
 * Models one user sharing contact details (email and phone flags) with another, as an ActiveRecord
 * row in the ContactShares table of UserInfoDB.db. Static queries return single shares or cursors,
 * mostly limited to rows with qmActive set to 1 and ordered newest first by sentTime.
 * createContactShareObject builds a new pending share, and save() writes it and then pushes its
 * status into a static per-recipient status cache. getMostRecentContactShareStatus fills that
 * cache from the database on first use for a recipient and then answers from memory, so status
 * changes made without save() or setMostRecentContactShareStatus are not seen by the cache.
 */
package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.conference.message.MessageCenterActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class ContactShare extends ActiveRecord {
    public static final String TABLE_NAME = Database.TABLES_INFO.TABLES.ContactShares.toString();
    public static final String ContactShareId = "contactShareId";
    public static final String SenderId = "senderId";
    public static final String RecipientId = "recipientId";
    public static final String SentTime = "sentTime";
    public static final String Status = "status";
    public static final String Comment = "comment";
    public static final String ShareEmail = "shareEmail";
    public static final String SharePhone = "sharePhone";


    /**
     * True only when Globals returns a component for MessageCenterActivity; a null lookup yields
     * false.
     */
    public static final boolean isComponentEnabled(){
        boolean enable = true;
        QMComponent test = Globals.getComponentWithClass(MessageCenterActivity.class);
        if(test == null){
            enable = false;
        }
        return enable;

    }

    /**
     * Statuses are stored in the status column by their enum name, such as "accepted", and
     * getStatus and the cache turn them back into values with valueOf.
     */
    public enum CONTACT_SHARE_STATUS { pending, accepted, declined, spam };

    /**
     * Strong reference that keeps the weak cache below alive once it is built.
     */
    private static java.util.Map<String, CONTACT_SHARE_STATUS> CONTACT_SHARE_CACHE;
    // The recipient whose shares the cache holds; another recipient rebuilds it
    private static String CONTACT_SHARE_CACHE_RECIPIENT_ID;
    // Latest status per sender-recipient pair, filled on first lookup
    private static WeakReference<java.util.Map<String, CONTACT_SHARE_STATUS>> WEAK_CONTACT_SHARE_CACHE;



    public ContactShare() {
        super (TABLE_NAME, "UserInfoDB.db");
    }

    public ContactShare(final Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }

    public ContactShare(final Cursor cursor, final int position) {
        super(TABLE_NAME, cursor, position, "UserInfoDB.db");
    }

    /**
     * Loads the row whose contactShareId matches; ids built by createContactShareObject look like
     * "u1_u2_42".
     */
    public ContactShare(final String contactShareId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(ContactShareId, contactShareId)
        .execute();
    }
    
    public ContactShare(final long _id) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhere("_id=" + _id)
        .execute();
    }

    /**
     * The cursor holds every share for this sender and recipient, newest first, with no qmActive
     * filter and no limit.
     */
    public ContactShare(final String senderId, final String recipientId) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(SenderId, senderId)
        .setWhereClause(RecipientId, recipientId)
        .setOrderBy(SentTime + " DESC")
        .execute();
    }

    /**
     * Newest active share for the pair; with no match the returned object is built on an empty
     * cursor.
     */
    public static ContactShare getMostRecentContactShare(final String senderId, final String recipientId) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(SenderId, senderId)
        .setWhereClause(RecipientId, recipientId)
        .setWhereClause("qmActive", "1")
        .setOrderBy(SentTime + " DESC")
        .setLimit("1")
        .execute();

        final ContactShare cs = new ContactShare(cursor);

        return cs;
    }

    /**
     * Like getMostRecentContactShare but only accepted shares qualify, so an older accepted share
     * is returned even when a newer one is pending or declined.
     */
    public static ContactShare getMostRecentContactShareAccepted(final String senderId, final String recipientId) {
    	Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(SenderId, senderId)
        .setWhereClause(RecipientId, recipientId)
        .setWhereClause(Status, CONTACT_SHARE_STATUS.accepted.name())
        .setWhereClause("qmActive", "1")
        .setOrderBy(SentTime + " DESC")
        .setLimit("1")
        .execute();

        final ContactShare cs = new ContactShare(cursor);

        return cs;
    }


    /**
     * All active shares sent to the recipient from every sender, newest first;
     * getMostRecentContactShareStatus relies on this order. The caller owns the returned cursor
     * and must close it.
     */
    public static Cursor getMostRecentContactShares(final String recipientId) {
    	Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(RecipientId, recipientId)
        .setWhereClause("qmActive", "1")
        .setOrderBy(SentTime + " DESC")
        .execute();

        return cursor;
    }

    /**
     * Active shares to the recipient that are still pending, with no ordering applied.
     */
    public static Cursor getUnrespondedContactShares(final String recipientId) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("*")
        .setFrom(TABLE_NAME)
        .setWhereClause(Status, CONTACT_SHARE_STATUS.pending.name())
        .setWhereClause(RecipientId, recipientId)
        .setWhereClause("qmActive", "1")
        .execute();

        return cursor;
    }

    /**
     * count(_id) yields a single row, and num stays 0 if that row cannot be read.
     */
    public static int getNumberOfUnrespondedContactShares(final String recipientId) {
    	int num = 0;
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db")
        .setSelect("count(_id)")
        .setFrom(TABLE_NAME)
        .setWhereClause(Status, CONTACT_SHARE_STATUS.pending.name())
        .setWhereClause(RecipientId, recipientId)
        .setWhereClause("qmActive", "1")
        .execute();

        if(cursor.getCount() > 0 && cursor.moveToFirst()){
	        num = cursor.getInt(0);
	        cursor.close();
        }

        return num;
    }


    /**
     * Builds an unsaved pending share, so the caller must call save() to write it. The id joins
     * sender, recipient and time with underscores: senderId "u1", recipientId "u2" and sentTime 42
     * give "u1_u2_42". Booleans are stored as "1" or "0", and qmActive is set to "1" so the
     * active-only queries find the row.
     */
    public static ContactShare createContactShareObject(final String senderId, final String recipientId,
            final long sentTime, final String comment, final boolean shareEmail, final boolean sharePhone) {


        final ContactShare cs = new ContactShare();
        cs.setValue(ContactShareId, senderId + "_" + recipientId + "_" + sentTime);
        cs.setValue(SenderId, senderId);
        cs.setValue(RecipientId, recipientId);
        cs.setValue(SentTime, "" + sentTime);
        cs.setValue(Status, CONTACT_SHARE_STATUS.pending.name());
        cs.setValue(Comment, comment);
        cs.setValue(ShareEmail, (shareEmail ? "1" : "0"));
        cs.setValue(SharePhone, (sharePhone ? "1" : "0"));
        cs.setValue("qmActive", "1");

        return cs;
    }

    /**
     * Falls back to pending when the stored text is missing or is not an enum name, since valueOf
     * then throws and the exception is swallowed.
     */
    public CONTACT_SHARE_STATUS getStatus() {
        final String status = getString(Status);
        CONTACT_SHARE_STATUS statusEnum = CONTACT_SHARE_STATUS.pending;
        try {
            statusEnum = CONTACT_SHARE_STATUS.valueOf(status);
        } catch (Exception ex) {

        }
        return statusEnum;
    }

    /**
     * Returns null when the pair has no active share. Once the cache exists, a pair missing from
     * it is not looked up again; save() keeps it current.
     */
    public static CONTACT_SHARE_STATUS getMostRecentContactShareStatus(final String senderId, 
            final String recipientId) {
        CONTACT_SHARE_STATUS status = null;
        // A cache hit needs the map still reachable and the cached recipient to match.
        // String.valueOf turns a null recipient into "null" on both sides, so a null id still
        // compares.
        if (WEAK_CONTACT_SHARE_CACHE != null && WEAK_CONTACT_SHARE_CACHE.get() != null
                && String.valueOf(recipientId).equals(CONTACT_SHARE_CACHE_RECIPIENT_ID)) {
            status = WEAK_CONTACT_SHARE_CACHE.get().get(getCacheKey(senderId, recipientId));
        } else {
            // The strong field keeps the map alive, so the weak reference cannot be collected.
            CONTACT_SHARE_CACHE = new HashMap<String, ContactShare.CONTACT_SHARE_STATUS>();
            WEAK_CONTACT_SHARE_CACHE = new WeakReference<java.util.Map<String,CONTACT_SHARE_STATUS>>(
                    CONTACT_SHARE_CACHE);
            final java.util.Map<String, CONTACT_SHARE_STATUS> cacheMap = CONTACT_SHARE_CACHE;
            CONTACT_SHARE_CACHE_RECIPIENT_ID = String.valueOf(recipientId);

            // Only shares to this recipient are loaded, so the cache holds one recipient at a time;
            // a lookup for another recipient rebuilds it.
            final Cursor cursor = getMostRecentContactShares(recipientId);
            // Rows arrive newest first, so the containsKey check keeps only the first, newest
            // status per sender. For example, shares from s at sentTime 20 (accepted) and 10
            // (pending) leave accepted in the cache.
            for (int i = 0; i < cursor.getCount(); i++) {
                final ContactShare qContactShare = new ContactShare(cursor, i);
                final String cacheSenderId = qContactShare.getString(SenderId);
                final String cacheKey = getCacheKey(cacheSenderId, recipientId);
                if (!cacheMap.containsKey(cacheKey)) {
                    cacheMap.put(cacheKey, CONTACT_SHARE_STATUS.valueOf(qContactShare.getString(Status)));
                }
            }
            cursor.close();

            // A sender with no active share to this recipient has no entry, so null is returned.
            status = cacheMap.get(getCacheKey(senderId, recipientId));
        }

        return status;
    }

    /**
     * Only updates a cache that already exists; with none, nothing is stored and the next lookup
     * reads the database. The recipient is not compared, because the key already contains it.
     */
    public static void setMostRecentContactShareStatus(final String senderId, 
            final String recipientId, final CONTACT_SHARE_STATUS status) {
        if (WEAK_CONTACT_SHARE_CACHE != null && WEAK_CONTACT_SHARE_CACHE.get() != null) {
            WEAK_CONTACT_SHARE_CACHE.get().put(getCacheKey(senderId, recipientId), status);
        }

    }

    @Override
	public void save() throws Exception {
		// The row is written first, so a failed save throws before the cache is touched.
		super.save();
        final CONTACT_SHARE_STATUS status = CONTACT_SHARE_STATUS.valueOf(getString(Status));
        setMostRecentContactShareStatus(getString(SenderId), getString(RecipientId), status);
	}

    /**
     * Joins the ids with a hyphen, so "u1" and "u2" give "u1-u2".
     */
    private static String getCacheKey(final String senderId, final String recipientId) {
        return senderId + "-" + recipientId;
    }
    
}
