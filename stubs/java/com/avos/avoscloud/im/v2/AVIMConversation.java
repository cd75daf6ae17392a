// Stand-in for the LeanCloud SDK over an in-process IM server: a client's copy of a conversation.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversation {
    private final AVIMClient client;
    private final String conversationId;
    private final List<String> members = new ArrayList<String>();
    private final Map<String, Object> attributes = new HashMap<String, Object>();
    // Set here and not yet saved by updateInfoInBackground.
    private final Map<String, Object> changed = new HashMap<String, Object>();

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    // Takes the server's state; attributes changed here and not saved stay as set.
    void refresh(IMServer.Conv conv) {
        members.clear();
        members.addAll(conv.members);
        attributes.clear();
        attributes.putAll(conv.attrs);
        attributes.putAll(changed);
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        return new ArrayList<String>(members);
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

    /**
     * Sends from this conversation's client. The message gets conversation id and sender, then status
     * sent with its id and time, or failed when the client is closed or not a member.
     */
    public void sendMessage(AVIMMessage message, AVIMConversationCallback callback) {
        message.setConversationId(conversationId);
        message.setFrom(client.getClientId());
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
        AVException e = client.checkOpen();
        List<AVIMMessage> messages = e == null ? IMServer.history(client, conversationId, limit) : null;
        IMServer.done(callback, messages, e);
    }
}
