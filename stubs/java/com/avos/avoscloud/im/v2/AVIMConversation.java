// Stand-in for the LeanCloud SDK over an in-process IM server: a client's copy of a conversation.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    private final AVIMClient client;
    private final String conversationId;
    private String creator;
    private String name;
    private final List<String> members = new ArrayList<String>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    // Set here and not yet saved by updateInfoInBackground.
    private final Map<String, Object> changed = new HashMap<String, Object>();
    private Date lastMessageAt;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    // Takes the server's state; attributes changed here and not saved stay as set.
    void refresh(IMServer.Conv conv) {
        creator = conv.creator;
        name = conv.name;
        members.clear();
        members.addAll(conv.members);
        attributes.clear();
        attributes.putAll(conv.attrs);
        attributes.putAll(changed);
        lastMessageAt = conv.lastMessageAt == 0 ? null : new Date(conv.lastMessageAt);
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getCreator() {
        return creator;
    }

    public String getName() {
        return name;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
    }

    /** null before any message. */
    public Date getLastMessageAt() {
        return lastMessageAt;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    /** Readable here at once; the server gets it with updateInfoInBackground. */
    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
        changed.put(key, value);
    }

    public void updateInfoInBackground(AVIMConversationCallback callback) {
        AVException e = client.checkOpen();
        if (e == null) {
            synchronized (IMServer.class) {
                IMServer.Conv conv = IMServer.conv(conversationId);
                conv.attrs.putAll(changed);
                changed.clear();
                refresh(conv);
            }
        }
        IMServer.done(callback, e);
    }

    public void fetchInfoInBackground(AVIMConversationCallback callback) {
        AVException e = client.checkOpen();
        if (e == null) {
            IMServer.view(client, IMServer.conv(conversationId));
        }
        IMServer.done(callback, e);
    }

    /**
     * Sends from this conversation's client. The message gets conversation id, sender, IO type out and
     * status sending, then sent with its id and time, or failed when the client is closed or not a member.
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        message.setConversationId(conversationId);
        message.setFrom(client.getClientId());
        message.setMessageIOType(AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut);
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSending);
        AVException e = client.checkOpen();
        if (e == null) {
            e = IMServer.send(this, message);
        }
        message.setMessageStatus(e == null
                ? AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent : AVIMMessage.AVIMMessageStatus.AVIMMessageStatusFailed);
        IMServer.done(callback, e);
    }

    /** The latest limit messages, oldest first. */
    public void queryMessages(int limit, AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, limit, callback);
    }

    /** The limit messages before the message msgId (or, when it is not found, before timestamp), oldest first. */
    public void queryMessages(String msgId, long timestamp, int limit, AVIMMessagesQueryCallback callback) {
        AVException e = client.checkOpen();
        List<AVIMMessage> messages = e == null ? IMServer.history(client, conversationId, msgId, timestamp, limit) : null;
        IMServer.done(callback, messages, e);
    }
}
