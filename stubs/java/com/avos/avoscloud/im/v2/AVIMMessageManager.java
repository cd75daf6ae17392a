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
        types.put(messageClass.getAnnotation(AVIMMessageType.class).type(), messageClass);
    }

    /** One handler per class: a new one replaces the old. */
    public static void registerMessageHandler(Class<? extends AVIMMessage> messageClass, AVIMMessageHandler handler) {
        handlers.put(messageClass, handler);
    }

    /** Drops the class's handler if it is the given one. */
    public static void unregisterMessageHandler(Class<? extends AVIMMessage> messageClass, AVIMMessageHandler handler) {
        handlers.remove(messageClass, handler);
    }

    static Class<? extends AVIMTypedMessage> typeClass(int type) {
        return types.get(type);
    }

    // Every handler registered for the message's class or one of its superclasses gets it, the most specific first.
    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        for (Class<?> k = message.getClass(); k != Object.class; k = k.getSuperclass()) {
            AVIMMessageHandler handler = handlers.get(k);
            if (handler != null) {
                handler.onMessage(message, conversation, client);
            }
        }
    }
}
