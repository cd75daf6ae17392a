// Stand-in for the LeanCloud SDK over an in-process IM server: finds conversations on the server.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.List;

public class AVIMConversationQuery {
    private final AVIMClient client;
    private List<String> containsMembers;
    private List<String> withMembers;
    private int limit = 10;

    AVIMConversationQuery(AVIMClient client) {
        this.client = client;
    }

    /** Conversations having at least these members. */
    public AVIMConversationQuery containsMembers(List<String> members) {
        containsMembers = new ArrayList<String>(members);
        return this;
    }

    /** Conversations having exactly these members, with this client added when includeSelf. */
    public AVIMConversationQuery withMembers(List<String> members, boolean includeSelf) {
        withMembers = new ArrayList<String>(members);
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
        return (containsMembers == null || conv.members.containsAll(containsMembers))
                && (withMembers == null || conv.members.containsAll(withMembers) && withMembers.containsAll(conv.members));
    }
}
