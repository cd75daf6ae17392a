// Stand-in for the LeanCloud SDK over an in-process IM server: one signed-in chat user, by id.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.SignatureFactory;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {
    private static SignatureFactory signatureFactory;
    private final String clientId;
    // Changed on the main thread only.
    volatile boolean opened;
    final Map<String, AVIMConversation> conversations = new HashMap<String, AVIMConversation>();

    AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    /** The same client for the same id. */
    public static AVIMClient getInstance(String clientId) {
        return IMServer.client(clientId);
    }

    public static void setSignatureFactory(SignatureFactory factory) {
        signatureFactory = factory;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * With a signature factory set, asks it for a signature, on a worker thread as it may block; a factory
     * that throws fails the open. The client is open, and the callback runs, on the main thread.
     */
    public void open(final AVIMClientCallback callback) {
        final SignatureFactory factory = signatureFactory;
        new Thread(new Runnable() {
            @Override
            public void run() {
                AVException error = null;
                if (factory != null) {
                    try {
                        factory.createSignature(clientId, new ArrayList<String>());
                    } catch (Exception e) {
                        error = new AVException("signature failed: " + e);
                    }
                }
                final AVException e = error;
                IMServer.post(new Runnable() {
                    @Override
                    public void run() {
                        if (e == null) {
                            opened = true;
                        }
                        if (callback != null) {
                            callback.done(AVIMClient.this, e);
                        }
                    }
                });
            }
        }, "im-open-" + clientId).start();
    }

    /** Closed at once: sends, queries and deliveries to this client stop until it is opened again. */
    public void close(AVIMClientCallback callback) {
        opened = false;
        IMServer.done(callback, this, null);
    }

    /** The creator joins the members. */
    public void createConversation(List<String> members, Map<String, Object> attributes, AVIMConversationCreatedCallback callback) {
        AVException e = checkOpen();
        AVIMConversation conv = e == null ? IMServer.view(this, IMServer.create(clientId, members, attributes)) : null;
        IMServer.done(callback, conv, e);
    }

    /** This client's copy of a conversation, or null when the server has none with that id. */
    public AVIMConversation getConversation(String conversationId) {
        IMServer.Conv conv = IMServer.conv(conversationId);
        return conv == null ? null : IMServer.view(this, conv);
    }

    public AVIMConversationQuery getQuery() {
        return new AVIMConversationQuery(this);
    }

    AVException checkOpen() {
        return opened ? null : new AVException("client " + clientId + " is not open");
    }
}
