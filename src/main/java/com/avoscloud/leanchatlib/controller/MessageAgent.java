package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;
import com.avoscloud.leanchatlib.db.DBHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Sends messages into one conversation. Each message is in the user's store from the start, with
 * its status (sending, then sent or failed), so the chat shows it and a failed one can be resent.
 */
public class MessageAgent {
    private AVIMConversation conversation;
    /**
     * The callback of sendText, sendProduct and sendVideo; the chat screen sets it.
     */
    protected SendCallback sendCallback;

    /**
     * onSending first, then onSuccess or onError; all on the main thread.
     */
    public interface SendCallback {
        void onError(AVIMTypedMessage message, Exception e);

        void onSuccess(AVIMTypedMessage message);

        void onSending(AVIMTypedMessage message);
    }

    public MessageAgent(AVIMConversation conversation) {
        this.conversation = conversation;
    }

    public void setSendCallback(SendCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    public void sendText(String text) {
        AVIMTextMessage msg = new AVIMTextMessage();
        msg.setText(text);
        sendMsg(msg, null, sendCallback);
    }

    /**
     * A text message tagged with the product's id.
     */
    public void sendProduct(int productId) {
        AVIMTextMessage msg = new AVIMTextMessage();
        Map<String, Object> attrs = new HashMap<String, Object>();
        // The id is stored as a string, e.g. 42 becomes "42".
        attrs.put(MessageHelper.PRODUCT_ID, productId + "");
        msg.setAttrs(attrs);
        sendMsg(msg, null, sendCallback);
    }

    /**
     * Sends the video file; once sent, the file is moved to the message's own path.
     */
    public void sendVideo(String path) {
        AVIMVideoMessage msg;
        try {
            msg = new AVIMVideoMessage(path);
        } catch (IOException e) {
            // No message exists yet, so onError gets null and nothing is stored.
            sendCallback.onError(null, e);
            return;
        }
        sendMsg(msg, path, sendCallback);
    }

    /**
     * Sends a failed message again, in its place in the store.
     */
    public void resendMessage(AVIMTypedMessage msg, SendCallback callback) {
        sendMsg(msg, null, callback);
    }

    /**
     * Stores the message as sending under a local id (a resent one keeps its id), sends it, then
     * stores the status the send left it with (sent, under the server's id, or failed). localPath,
     * when given, is the file that is moved to MessageHelper.getFilePath once sent.
     */
    protected void sendMsg(final AVIMTypedMessage msg, final String localPath, final SendCallback callback) {
        final DBHelper dbHelper = DBHelper.getCurrentUserInstance();
        // A resent message keeps its id, so saveMessage replaces its row instead of adding a
        // second one.
        final String localId = msg.getMessageId() == null ? UUID.randomUUID().toString() : msg.getMessageId();
        msg.setMessageId(localId);
        msg.setConversationId(conversation.getConversationId());
        msg.setFrom(ChatManager.getInstance().getSelfId());
        msg.setMessageIOType(AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut);
        msg.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        // A resent message takes the new time, so it moves to the end of the conversation.
        msg.setTimestamp(System.currentTimeMillis());
        // Stored as sending before the network call, so the chat shows it even if the send never
        // returns.
        dbHelper.saveMessage(msg);
        callback.onSending(msg);
        conversation.sendMessage(msg, new AVIMConversationCallback() {
            @Override
            public void done(AVException e) {
                // Runs on success and on failure, so the row always ends with the status the send
                // left.
                dbHelper.updateMessage(localId, msg);
                if (e == null) {
                    if (localPath != null) {
                        // The file moves only after a successful send; it is named by the id the
                        // message has now.
                        new File(localPath).renameTo(new File(MessageHelper.getFilePath(msg)));
                    }
                    callback.onSuccess(msg);
                } else {
                    callback.onError(msg, e);
                }
            }
        });
    }
}
