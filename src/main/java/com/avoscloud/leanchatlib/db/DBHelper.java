package com.avoscloud.leanchatlib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in chat user's own message store: every message sent, received or fetched, with its
 * status, so a failed one can be shown and sent again.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "messages";
    private static DBHelper currentUserInstance;
    private String selfId;

    private DBHelper(Context context, String selfId) {
        // One database file per user, e.g. "chat_42.db"; with version 1, onCreate runs once per
        // file.
        super(context, "chat_" + selfId + ".db", null, 1);
        this.selfId = selfId;
    }

    /**
     * Makes selfId's store the current one. With keepOpen, a store already open for the same user
     * stays as it is; otherwise the open one is closed first.
     */
    public static synchronized DBHelper openCurrentUser(Context context, String selfId, boolean keepOpen) {
        if (currentUserInstance != null) {
            // Without keepOpen, or for another user, the open store is always closed and a new one
            // is made.
            if (keepOpen && currentUserInstance.selfId.equals(selfId)) {
                return currentUserInstance;
            }
            currentUserInstance.closeHelper();
        }
        currentUserInstance = new DBHelper(context, selfId);
        return currentUserInstance;
    }

    /**
     * Null before setupDatabaseWithSelfId and after closeHelper.
     */
    public static synchronized DBHelper getCurrentUserInstance() {
        return currentUserInstance;
    }

    public void closeHelper() {
        synchronized (DBHelper.class) {
            // Only the current helper clears the static, so closing a replaced helper leaves the
            // newer one in place.
            if (currentUserInstance == this) {
                currentUserInstance = null;
            }
        }
        // Closed outside the class lock; the static is already cleared by then.
        close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // msgId UNIQUE is what lets CONFLICT_REPLACE in saveMessage replace a row. SQLite deletes
        // the old row and inserts a new one with a new id.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, msgId TEXT UNIQUE, convId TEXT,"
                + " fromId TEXT, timestamp INTEGER, status TEXT, ioType TEXT, className TEXT, content TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Stores the message under its id, replacing one stored with that id.
     */
    public void saveMessage(AVIMTypedMessage msg) {
        ContentValues values = new ContentValues();
        values.put("msgId", msg.getMessageId());
        values.put("convId", msg.getConversationId());
        values.put("fromId", msg.getFrom());
        values.put("timestamp", msg.getTimestamp());
        // Stored by enum name; toMessage reads it back with valueOf.
        values.put("status", msg.getMessageStatus().name());
        values.put("ioType", msg.getMessageIOType().name());
        // toMessage rebuilds the message from this class name, so the class needs a public
        // no-argument constructor.
        values.put("className", msg.getClass().getName());
        values.put("content", msg.getContent());
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The message stored as oldId takes the message's id, time and status (a send that ended).
     */
    public void updateMessage(String oldId, AVIMTypedMessage msg) {
        ContentValues values = new ContentValues();
        values.put("msgId", msg.getMessageId());
        values.put("timestamp", msg.getTimestamp());
        values.put("status", msg.getMessageStatus().name());
        // Matches the row by its old id; when no row has oldId, nothing changes.
        getWritableDatabase().update(TABLE, values, "msgId = ?", new String[]{oldId});
    }

    /**
     * The latest count messages of the conversation, oldest first.
     */
    public List<AVIMTypedMessage> getLatestMessages(String convId, int count) {
        List<AVIMTypedMessage> messages = new ArrayList<AVIMTypedMessage>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, "convId = ?", new String[]{convId},
                null, null, "timestamp DESC, id DESC", String.valueOf(count));
        try {
            while (cursor.moveToNext()) {
                messages.add(toMessage(cursor));
            }
        } finally {
            cursor.close();
        }
        // Reversed so the list runs oldest first.
        Collections.reverse(messages);
        return messages;
    }

    private AVIMTypedMessage toMessage(Cursor cursor) {
        AVIMTypedMessage msg;
        try {
            // A class that cannot be loaded or built becomes an IllegalStateException and ends the
            // whole read.
            msg = (AVIMTypedMessage) Class.forName(cursor.getString(cursor.getColumnIndex("className"))).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        msg.setContent(cursor.getString(cursor.getColumnIndex("content")));
        msg.setMessageId(cursor.getString(cursor.getColumnIndex("msgId")));
        msg.setConversationId(cursor.getString(cursor.getColumnIndex("convId")));
        msg.setFrom(cursor.getString(cursor.getColumnIndex("fromId")));
        msg.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
        msg.setMessageStatus(AVIMMessage.AVIMMessageStatus.valueOf(cursor.getString(cursor.getColumnIndex("status"))));
        msg.setMessageIOType(AVIMMessage.AVIMMessageIOType.valueOf(cursor.getString(cursor.getColumnIndex("ioType"))));
        return msg;
    }
}
