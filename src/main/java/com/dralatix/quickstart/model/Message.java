package com.dralatix.quickstart.model;

import android.database.Cursor;

import com.dralatix.conference.message.MessageCenterActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.activerecord.Database;
import com.dralatix.quickstart.configuration.Globals;
import com.dralatix.quickstart.configuration.QMComponent;

import org.json.JSONObject;

/**
 * Active record for one row of the messages table in the user database; a message is keyed by
 * messageId together with folderType, so the same messageId can exist once as Inbox and once as
 * Sent.
 */
public class Message extends ActiveRecord {
    
    public static final String SENDER_ID_ADMIN = "Admin";
    public static final String FOLDER_TYPE_INBOX = "Inbox";
    public static final String FOLDER_TYPE_OUTBOX = "Sent";
    public static final String Body = "body";
    public static final String MessageId = "messageId";
    public static final String IsMassMessage = "isMassMessage";
    public static final String RecipientId = "recipientId";
    public static final String SenderId = "senderId";
    public static final String SenderName = "senderName";
    public static final String RecipientName = "recipientName";
    public static final String Subject = "subject";
    public static final String SentTime = "sentTime";
    public static final String SortOrder = "sortOrder";
    public static final String IsRead = "isRead";
    public static final String FolderType ="folderType";

    private static final String TABLE_NAME = Database.TABLES_INFO.TABLES.Messages.toString();
    
    /**
     * Returns true only when the global configuration holds a component registered for the message
     * center activity.
     */
    public static final boolean isComponentEnabled() {
    	QMComponent test = Globals.getComponentWithClass(MessageCenterActivity.class);
    	boolean enable = true;
    	if(test==null){
    		enable=false;
    	}
    	return enable;
    }

    public Message() {
        super(TABLE_NAME, "UserInfoDB.db");
    }
    
    public Message(Cursor cursor) {
        super(TABLE_NAME, cursor, "UserInfoDB.db");
    }
    
    public Message(Cursor cursor, int index) {
        super(TABLE_NAME, cursor, index, "UserInfoDB.db");
    }

    public Message(String messageId) {
        super(TABLE_NAME, "UserInfoDB.db");
        // The id is embedded as a quoted literal, so it goes through escapeSql; a quote in the id
        // would otherwise end the literal early.
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere(MessageId + "='" + escapeSql(messageId) + "'").execute();
    }
    
    public Message(long _id) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("_id=" + _id).execute();
    }
    
    
    public Message(String objId, String folderName) {
        super(TABLE_NAME, "UserInfoDB.db");
        mCursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME)
                .setWhereClause(MessageId , objId).setWhereClause(FolderType, folderName).execute();
    }
    
    /**
     * The folder is not read from the JSON; the caller decides whether the row lands in Inbox or
     * Sent.
     */
    public Message(JSONObject obj, String folder) throws Exception {
    	super(obj, TABLE_NAME, "UserInfoDB.db");
    	setValue(FolderType, folder);
   
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    public static Cursor getMessageBy(String messageId, String folder) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhereClause(MessageId, messageId).setWhereClause(FolderType, folder).execute();
        return cursor;
    }
    
    public static Cursor getMessagesFrom(String folder, String attendeeId) {
        QueryBuilder builder = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME);
        builder.setWhereClause(FolderType, folder);
        // Inbox rows are matched case-insensitively on the folder name, and they include mass
        // messages whatever their recipientId is.
        if(folder.equalsIgnoreCase("inbox")){
            builder.setWhere(String.format("(%s='%s' or %s='1') and qmActive = 1", RecipientId, escapeSql(attendeeId), IsMassMessage));
        } else {
            builder.setWhereClause(SenderId, attendeeId);
            builder.setWhereClause("qmActive", "1");
        }
        builder.setOrderBy(SentTime + " DESC");
        return builder.execute();
    }
    
    public static Cursor getAllConversations() {
        // The groupId puts the larger id first, so a message from A to B and one from B to A share
        // one key; for ids "7" and "12", both give "7_12" because the comparison is on text.
        // Grouping on it yields one row per conversation, and rows sent by Admin are included
        // whoever the recipient is.
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*, CASE WHEN recipientId > senderId THEN (recipientId || '_' || senderId) ELSE (senderId || '_' || recipientId) END AS groupId").setFrom(TABLE_NAME).setWhereClause("qmActive", "1")
                .setWhere( "(" + SenderId + "= '" + escapeSql(User.getUserAttendeeId()) + "' OR " + RecipientId + "='" + escapeSql(User.getUserAttendeeId()) + "' OR " + SenderId + " = '" + SENDER_ID_ADMIN  + "'" + ")")
                .setGroupBy("groupId").setOrderBy(SentTime + " DESC").execute();
        return cursor;
    }
    

    public static Cursor getAllConversationMessages(String attendeeId) {
        QueryBuilder qb = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhereClause("qmActive", "1").setOrderBy(SentTime);
        // If the selected row has a senderId of Admin, it should get all the messages that were from admin
        if(attendeeId.equalsIgnoreCase(Message.SENDER_ID_ADMIN) || attendeeId.equalsIgnoreCase("all") ) {
            qb.setWhereClause(Message.SenderId, Message.SENDER_ID_ADMIN);
        } else {
            String userAttendeeId = escapeSql(User.getUserAttendeeId());
            String otherAttendeeId = escapeSql(attendeeId);
            // Matches both directions between the current user and the other attendee, so the
            // thread reads in sentTime order.
            qb.setWhere("((" + SenderId + " = '" + otherAttendeeId + "' AND " + RecipientId + " = '" + userAttendeeId + "') OR (" + SenderId + " = '" + userAttendeeId + "' AND " + RecipientId + " = '" + otherAttendeeId + "'))" );
        }
        Cursor cursor = qb.execute();
        return cursor;
    }
    
    public static void markAllConversationMessagesAsReadByAttendeeId(String attendeeId) {
        
        Cursor cursor = getAllConversationMessages(attendeeId);
        // Rows are read by index, so the count is taken once; saving a row does not change which
        // rows this cursor holds.
        int size = cursor.getCount();
        for (int i = 0; i < size; i++) {
            Message msg = new Message(cursor, i);
            if(!msg.getBoolean(Message.IsRead)){
                // setRead already saves the row, so the save call that follows writes the same row
                // a second time.
                msg.setRead();
                try {
                    msg.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cursor.close();
    }

    public static int getNumberOfUnreadMessages(String recipientId) {
        int num = 0;
        // Counts only unread active Inbox rows that are either mass messages or addressed to this
        // recipient; an empty result gives 0.
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("count(_id)").setFrom(TABLE_NAME).setWhereClause(IsRead, "0").setWhereClause(FolderType, FOLDER_TYPE_INBOX).setWhere("(" + IsMassMessage + "='1' or " + RecipientId + "='" + escapeSql(recipientId) +"')").setWhereClause("qmActive", "1").execute();
        if(cursor.getCount() > 0 && cursor.moveToFirst()) {
            num = cursor.getInt(0);
            // The cursor is closed only when it has a row; a count query returns exactly one row,
            // so in practice it is always closed here.
            cursor.close();
        }
        return num;
    }

    public static int getNumberOfMessages(String recipientId) {
    	
        int num = 0;
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("count(_id)").setFrom(TABLE_NAME).setWhereClause(FolderType, FOLDER_TYPE_INBOX).setWhere("(" + IsMassMessage + "='1' or " + RecipientId + "='" + escapeSql(recipientId) +"')").setWhereClause("qmActive", "1").execute();
        if(cursor.getCount() > 0 && cursor.moveToFirst()) {
            num = cursor.getInt(0);
            cursor.close();
        }
        return num;
    }

    public static Cursor getMessagesListFilterBySenderNameToAttendee(String arg) {
    	// The conference database has to be attached before the join below can resolve the
    	// ConferenceDB prefix on the attendee table (attached once, from the current event folder).
    	Database.getInstanceWithAttachedDB(Globals.context, "UserInfoDB.db");
    	String tableToJoinAlias = Attendee.TABLE_NAME;
        String tableToJoin = "ConferenceDB."+tableToJoinAlias;
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setJoinClause(QueryBuilder.JOIN_TYPE.INNER_JOIN, tableToJoin, "attendeeId", SenderId)
        		.setWhereClause(TABLE_NAME, "qmActive", "1").setWhereOr(String.format(tableToJoinAlias + ".firstName LIKE '%s%%'", escapeSql(arg)),
                        String.format(tableToJoinAlias + ".lastName LIKE '%s%%'", escapeSql(arg))).setOrderByWithOverride("lastName",  tableToJoinAlias)
                        .setOrderByWithOverride("firstName", tableToJoinAlias).execute();
        return cursor;
    }
    
    public static Cursor getMessagesListFilterBySenderName(String folder, String arg) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("qmActive=1", FolderType + "='" + escapeSql(folder) + "'",
                String.format("senderName like '%%%s%%'", escapeSql(arg))).setOrderBy(SentTime + " DESC").execute();
        return cursor;
    }

    public static Cursor getMessagesListFilterByRecipientName(String folder, String arg) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("qmActive=1", FolderType + "='" + escapeSql(folder) + "'",
                String.format("recipientName like '%%%s%%'", escapeSql(arg))).setOrderBy(SentTime + " DESC").execute();
        return cursor;
    }

    public static Cursor getMessagesListFilterBySubject(String folder, String arg) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("qmActive=1", FolderType + "='" + escapeSql(folder) + "'",
                String.format("subject like '%%%s%%'", escapeSql(arg))).setOrderBy(SentTime + " DESC").execute();
        return cursor;
    }

    public static Cursor getMessagesListFilterByBody(String folder, String arg) {
        Cursor cursor = new QueryBuilder(Globals.context, "UserInfoDB.db").setSelect("*").setFrom(TABLE_NAME).setWhere("qmActive=1", FolderType + "='" + escapeSql(folder) + "'",
                String.format("body like '%%%s%%'", escapeSql(arg))).setOrderBy(SentTime + " DESC").execute();
        return cursor;
    }
    
    
    public enum MESSAGING_TYPE{
    	none,
    	inApp,
    	Email
    }
   
    public boolean setRead(){
    	boolean success = false;
    	setValue(IsRead, "1");
    	try{
    		this.save();
    		success=true;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	return success;
    }
    
    @Override
    public boolean exists() {
        // A message counts as existing only when its messageId and folderType pair is already
        // stored.
        Cursor c = getMessageBy(getString(MessageId), getString(FolderType));
        if (c == null || c.getCount() < 1) {
            c.close();
            return false;
        }
        c.close();
        return true;

    }

    @Override
    public void save() throws Exception {
        // Save always replaces, so writing the same messageId and folder twice leaves one row
        // rather than failing.
        replace();

    }
    
    public boolean isMessageInboxType() {
    	String folderType = this.getString(Message.FolderType);
    	return FOLDER_TYPE_INBOX.equals(folderType) ? true : false;
    }
    
    public String getMessageConversationAttendeeId() {
    	String folderType = this.getString(Message.FolderType);
    	// In the Inbox the other party is the sender; in Sent it is the recipient.
    	return (FOLDER_TYPE_INBOX.equals(folderType)) ? this.getString(Message.SenderId) : this.getString(Message.RecipientId);
    }
    
    public String getMessageConversationName() {
    	String folderType = this.getString(Message.FolderType);
    	// An Inbox message from Admin shows "Admin" in place of the stored sender name.
    	return (FOLDER_TYPE_INBOX.equals(folderType)) ? (this.getString(Message.SenderId).equalsIgnoreCase(Message.SENDER_ID_ADMIN) ? SENDER_ID_ADMIN : this.getString(Message.SenderName)) : this.getString(Message.RecipientName);
    }
}
