// Stand-in for the LeanCloud SDK over an in-process IM server: typed message classes and message handlers.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.messages.AVIMAudioMessage;
import com.avos.avoscloud.im.v2.messages.AVIMFileMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.avos.avoscloud.im.v2.messages.AVIMVideoMessage;

import java.util.HashMap;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<Integer, Class<? extends AVIMTypedMessage>> types = new HashMap<Integer, Class<? extends AVIMTypedMessage>>();
    private static final Map<Class<?>, AVIMMessageHandler> handlers = new HashMap<Class<?>, AVIMMessageHandler>();
    private static AVIMMessageHandler defaultHandler;

    static {
        types.put(-1, AVIMTextMessage.class);
        types.put(-2, AVIMImageMessage.class);
        types.put(-3, AVIMAudioMessage.class);
        types.put(-4, AVIMVideoMessage.class);
        types.put(-5, AVIMLocationMessage.class);
        types.put(-6, AVIMFileMessage.class);
    }

    /** Received messages of the class's @AVIMMessageType number are decoded into it; registering again is harmless. */
    public static void registerAVIMMessageType(Class<? extends AVIMTypedMessage> messageClass) throws AVException {
        AVIMMessageType type = messageClass.getAnnotation(AVIMMessageType.class);
        if (type == null) {
            throw new AVException(messageClass.getName() + " has no @AVIMMessageType");
        }
        synchronized (types) {
            types.put(type.type(), messageClass);
        }
    }

    /** One handler per class: a new one replaces the old. */
    public static void registerMessageHandler(Class<? extends AVIMMessage> messageClass, AVIMMessageHandler handler) {
        handlers.put(messageClass, handler);
    }

    /** Gets the messages that no class handler takes. */
    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    static Class<? extends AVIMTypedMessage> typeClass(int type) {
        synchronized (types) {
            return types.get(type);
        }
    }

    // Every handler registered for the message's class or one of its superclasses gets it, the most specific first.
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        boolean handled = false;
        for (Class<?> k = message.getClass(); k != Object.class; k = k.getSuperclass()) {
            AVIMMessageHandler handler = handlers.get(k);
            if (handler != null) {
                handler.onMessage(message, conversation, client);
                handled = true;
            }
        }
        if (!handled && defaultHandler != null) {
            defaultHandler.onMessage(message, conversation, client);
        }
    }
}
