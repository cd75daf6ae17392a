package com.avoscloud.leanchatlib.controller;

import android.content.Context;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationQuery;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.avoscloud.leanchatlib.db.DBHelper;
import com.avoscloud.leanchatlib.model.ConversationType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's chat: the IM client, the message store, the conversations the screens
 * open, and the messages that arrive for this user.
 */
public class ChatManager {
    private static ChatManager chatManager;
    private static boolean debugEnabled;
    private Context context;
    private String selfId;
    private AVIMClient client;
    private ChatManagerAdapter chatManagerAdapter;
    /**
     * Holds only conversations passed to registerConversation; registering the same id again
     * replaces the earlier one.
     */
    private Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();
    /**
     * Null while no chat screen listens, and then every incoming message goes to the adapter.
     */
    private String chatConversationId;
    private MessageListener chatListener;

    /**
     * Told on the main thread of each message arriving for the conversation of the open chat.
     */
    public interface MessageListener {
        void onMessage(AVIMTypedMessage message);
    }

    /**
     * Created on first use under the class lock, so every caller shares one instance for the life
     * of the process.
     */
    public static synchronized ChatManager getInstance() {
        if (chatManager == null) {
            chatManager = new ChatManager();
        }
        return chatManager;
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }

    public void init(Context context) {
        // The application context is kept, so this process-long singleton never holds on to a
        // screen.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    public String getSelfId() {
        return selfId;
    }

    public void setupDatabaseWithSelfId(String selfId) {
        setupDatabaseWithSelfId(selfId, true);
    }

    /**
     * Opens selfId's message store (DBHelper.getCurrentUserInstance); keepOpen keeps the store
     * already open for the same user.
     */
    public void setupDatabaseWithSelfId(String selfId, boolean keepOpen) {
        DBHelper.openCurrentUser(context, selfId, keepOpen);
    }

    /**
     * Opens selfId's client (the SDK asks the signature factory first); callback, which may be
     * null, is told on the main thread. Opening the same id again is harmless.
     */
    public void openClientWithSelfId(String selfId, AVIMClientCallback callback) {
        // Set before the handler is registered: the handler drops messages for any client whose id
        // is not this one.
        this.selfId = selfId;
        client = AVIMClient.getInstance(selfId);
        // Every typed message for the client comes to MessageHandler, which stores it before
        // anyone is told.
        AVIMMessageManager.registerMessageHandler(AVIMTypedMessage.class, new MessageHandler());
        client.open(callback);
    }

    public void closeWithCallback(AVIMClientCallback callback) {
        client.close(callback);
    }

    public ChatManagerAdapter getChatManagerAdapter() {
        return chatManagerAdapter;
    }

    public void setChatManagerAdapter(ChatManagerAdapter chatManagerAdapter) {
        this.chatManagerAdapter = chatManagerAdapter;
    }

    /**
     * Keeps the conversation so a chat screen can find it by its id.
     */
    public void registerConversation(AVIMConversation conversation) {
        conversations.put(conversation.getConversationId(), conversation);
    }

    public AVIMConversation lookUpConversationById(String conversationId) {
        return conversations.get(conversationId);
    }

    /**
     * The one conversation of this user with otherId alone, or a new one about productId; the
     * callback gets (conversation, null) or (null, error) on the main thread.
     */
    public void fetchConversationWithUserId(String otherId, final String productId, final AVIMConversationCreatedCallback callback) {
        final List<String> members = new ArrayList<String>();
        members.add(otherId);
        AVIMConversationQuery query = client.getQuery();
        // The second argument also matches this client's own id, so the query looks for
        // conversations with both users.
        query.withMembers(members, true);
        query.findInBackground(new AVIMConversationQueryCallback() {
            @Override
            public void done(List<AVIMConversation> found, AVException e) {
                // A failed query is passed on as it is; no conversation is created then.
                if (e != null) {
                    callback.done(null, e);
                } else if (found.size() > 0) {
                    // When several match, the first one found is used.
                    callback.done(found.get(0), null);
                } else {
                    Map<String, Object> attributes = new HashMap<String, Object>();
                    // A new conversation is marked Single (value 0) and carries the product id as
                    // given.
                    attributes.put("type", ConversationType.Single.getValue());
                    attributes.put(MessageHelper.PRODUCT_ID, productId);
                    // Whether creation succeeds or fails, the result reaches the same callback.
                    client.createConversation(members, attributes, callback);
                }
            }
        });
    }

    /**
     * The open chat screen of conversationId hears of its new messages; other messages go to the
     * adapter's notification.
     */
    public void setMessageListener(String conversationId, MessageListener listener) {
        // Both may be null, which means no chat is open.
        chatConversationId = conversationId;
        chatListener = listener;
    }

    public void removeMessageListener(MessageListener listener) {
        // Only the listener now set can clear it, so a closing screen does not clear a newer
        // screen's listener.
        if (chatListener == listener) {
            setMessageListener(null, null);
        }
    }

    /**
     * Stores every typed message that reaches this user's client, then tells the open chat of
     * its conversation, or else the adapter.
     */
    private class MessageHandler extends AVIMMessageHandler {
        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient avimClient) {
            // Messages reaching a client opened for another user, such as an earlier one, are
            // neither stored nor shown.
            if (!avimClient.getClientId().equals(selfId)) {
                return;
            }
            // The handler is registered for AVIMTypedMessage only, so this cast holds.
            AVIMTypedMessage typedMessage = (AVIMTypedMessage) message;
            // Stored first, so a screen or notification that reads the store already finds the
            // message.
            DBHelper.getCurrentUserInstance().saveMessage(typedMessage);
            // A null chatConversationId never matches, so with no open chat the message goes to
            // the adapter.
            if (conversation.getConversationId().equals(chatConversationId)) {
                chatListener.onMessage(typedMessage);
            } else if (chatManagerAdapter != null) {
                chatManagerAdapter.shouldShowNotification(context, selfId, conversation, typedMessage);
            }
        }
    }
}
