// Stand-in for the LeanCloud SDK over an in-process IM server: finds conversations on the server.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private final Map<String, Object> equalTo = new HashMap<String, Object>();
    private List<String> containsMembers;
    private List<String> withMembers;
    private int limit = 10;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** key: "name", "creator" or an attribute, bare or as "attr.key". Numbers equal by value. */
    public AVIMConversationQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    /** Conversations having at least these members. */
    public AVIMConversationQuery containsMembers(List<String> members) {
        containsMembers = new ArrayList<String>(members);
        return this;
    }

    /** Conversations having exactly these members. */
    public AVIMConversationQuery withMembers(List<String> members) {
        withMembers = new ArrayList<String>(members);
        return this;
    }

    /** As withMembers(members), with this client added when includeSelf. */
    public AVIMConversationQuery withMembers(List<String> members, boolean includeSelf) {
        withMembers(members);
        if (includeSelf && !withMembers.contains(client.getClientId())) {
            withMembers.add(client.getClientId());
        }
        return this;
    }

    /** 10 unless set. */
    public AVIMConversationQuery setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    /** The matches, most recently active first. */
    public void findInBackground(AVIMConversationQueryCallback callback) {
        AVException e = client.checkOpen();
        List<AVIMConversation> found = e == null ? IMServer.find(client, this, limit) : null;
        IMServer.done(callback, found, e);
    }

    boolean matches(IMServer.Conv conv) {
        if (containsMembers != null && !conv.members.containsAll(containsMembers)) {
            return false;
        }
        if (withMembers != null && !(conv.members.containsAll(withMembers) && withMembers.containsAll(conv.members))) {
            return false;
        }
        for (Map.Entry<String, Object> where : equalTo.entrySet()) {
            String key = where.getKey();
            Object value = key.equals("name") ? conv.name : key.equals("creator") ? conv.creator
                    : conv.attrs.get(key.startsWith("attr.") ? key.substring(5) : key);
            Object wanted = where.getValue();
            boolean same = value instanceof Number && wanted instanceof Number
                    ? ((Number) value).doubleValue() == ((Number) wanted).doubleValue()
                    : value == null ? wanted == null : value.equals(wanted);
            if (!same) {
                return false;
            }
        }
        return true;
    }
}
