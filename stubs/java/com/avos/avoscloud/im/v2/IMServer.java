// Stand-in for the LeanCloud SDK: the in-process IM server behind it. It keeps the clients by id, the
// conversations with their members and attributes, and each conversation's messages as stored content.
// Callbacks and deliveries are posted to the main thread.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Everything here lives in static maps only while the process runs, so clients, conversations and
 * messages are gone after a restart, whereas LeanCloud's service keeps conversations and messages
 * on its servers.
 */
final class IMServer {
    static final class Conv {
        final String id = newId();
        final List<String> members = new ArrayList<String>();
        final Map<String, Object> attrs = new HashMap<String, Object>();
        final long createdAt = System.currentTimeMillis();
        long lastMessageAt;
        final List<Msg> messages = new ArrayList<Msg>();
    }

    static final class Msg {
        final String id = newId();
        String conversationId;
        String from;
        String content;
        long timestamp;
    }

    private static final Map<String, AVIMClient> clients = new HashMap<String, AVIMClient>();
    private static final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
    private static long clock;

    private IMServer() {
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static synchronized AVIMClient client(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    static synchronized Conv conv(String conversationId) {
        return convs.get(conversationId);
    }

    static synchronized Conv create(String creator, List<String> members, Map<String, Object> attrs) {
        Conv conv = new Conv();
        conv.members.add(creator);
        for (String member : members) {
            if (!conv.members.contains(member)) {
                conv.members.add(member);
            }
        }
        if (attrs != null) {
            conv.attrs.putAll(attrs);
        }
        convs.put(conv.id, conv);
        return conv;
    }

    /** The client's own copy of the conversation, made once and refreshed from the server. */
    static synchronized AVIMConversation view(AVIMClient client, Conv conv) {
        AVIMConversation view = client.conversations.get(conv.id);
        if (view == null) {
            view = new AVIMConversation(client, conv.id);
            client.conversations.put(conv.id, view);
        }
        view.refresh(conv);
        return view;
    }

    /** Latest first, at most limit of them. */
    static synchronized List<AVIMConversation> find(AVIMClient client, AVIMConversationQuery query, int limit) {
        List<Conv> found = new ArrayList<Conv>();
        for (Conv conv : convs.values()) {
            if (query.matches(conv)) {
                found.add(conv);
            }
        }
        Collections.sort(found, new Comparator<Conv>() {
            @Override
            public int compare(Conv a, Conv b) {
                return Long.compare(Math.max(b.createdAt, b.lastMessageAt), Math.max(a.createdAt, a.lastMessageAt));
            }
        });
        List<AVIMConversation> views = new ArrayList<AVIMConversation>();
        for (Conv conv : found.subList(0, Math.min(limit, found.size()))) {
            views.add(view(client, conv));
        }
        return views;
    }

    /** Stores the message, gives it its id and time, and delivers it to the other members' open clients. */
    static synchronized AVException send(AVIMConversation view, AVIMMessage message) {
        Conv conv = convs.get(view.getConversationId());
        if (!conv.members.contains(message.getFrom())) {
            return new AVException(message.getFrom() + " is not a member of " + conv.id);
        }
        final Msg stored = new Msg();
        stored.conversationId = conv.id;
        stored.from = message.getFrom();
        stored.content = message.getContent();
        stored.timestamp = clock = Math.max(System.currentTimeMillis(), clock + 1);
        conv.messages.add(stored);
        conv.lastMessageAt = stored.timestamp;
        message.setMessageId(stored.id);
        message.setTimestamp(stored.timestamp);
        view.refresh(conv);
        for (String member : conv.members) {
            AVIMClient to = clients.get(member);
            // A member whose client is not open gets no delivery, then or later, and sees the
            // message only through history; LeanCloud's service holds such offline messages and
            // pushes them when the member next logs in.
            if (!member.equals(stored.from) && to != null && to.opened) {
                deliver(to, conv, stored);
            }
        }
        return null;
    }

    private static void deliver(final AVIMClient to, final Conv conv, final Msg stored) {
        post(new Runnable() {
            @Override
            public void run() {
                if (to.opened) {
                    AVIMMessageManager.dispatch(decode(stored, to), view(to, conv), to);
                }
            }
        });
    }

    /** The latest limit messages, oldest first. */
    static synchronized List<AVIMMessage> history(AVIMClient client, String conversationId, int limit) {
        List<Msg> all = convs.get(conversationId).messages;
        List<AVIMMessage> messages = new ArrayList<AVIMMessage>();
        for (Msg stored : all.subList(Math.max(0, all.size() - limit), all.size())) {
            messages.add(decode(stored, client));
        }
        return messages;
    }

    // Into the class registered for its _lctype; an unregistered type comes as a text message keeping
    // its number, and content that is not a typed message as a plain AVIMMessage.
    private static AVIMMessage decode(Msg stored, AVIMClient to) {
        AVIMMessage message;
        try {
            int type = new JSONObject(stored.content).getInt("_lctype");
            Class<? extends AVIMTypedMessage> cls = AVIMMessageManager.typeClass(type);
            AVIMTypedMessage typed = cls == null ? new AVIMTextMessage() : cls.getDeclaredConstructor().newInstance();
            if (cls == null) {
                typed.setMessageType(type);
            }
            message = typed;
        } catch (Exception e) {
            message = new AVIMMessage();
        }
        message.setContent(stored.content);
        message.setMessageId(stored.id);
        message.setFrom(stored.from);
        message.setTimestamp(stored.timestamp);
        message.setConversationId(stored.conversationId);
        message.setMessageStatus(AVIMMessage.AVIMMessageStatus.AVIMMessageStatusSent);
        message.setMessageIOType(stored.from.equals(to.getClientId())
                ? AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeOut : AVIMMessage.AVIMMessageIOType.AVIMMessageIOTypeIn);
        return message;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void done(final AVIMClientCallback cb, final AVIMClient client, final AVException e) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.done(client, e);
                }
            });
        }
    }

    static void done(final AVIMConversationCallback cb, final AVException e) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.done(e);
                }
            });
        }
    }

    static void done(final AVIMConversationCreatedCallback cb, final AVIMConversation conv, final AVException e) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.done(conv, e);
                }
            });
        }
    }

    static void done(final AVIMConversationQueryCallback cb, final List<AVIMConversation> convs, final AVException e) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.done(convs, e);
                }
            });
        }
    }

    static void done(final AVIMMessagesQueryCallback cb, final List<AVIMMessage> messages, final AVException e) {
        if (cb != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    cb.done(messages, e);
                }
            });
        }
    }
}
