package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import java.io.File;
import java.util.Map;

/**
 * Helpers over messages.
 */
public class MessageHelper {
    public static final String PRODUCT_ID = "product_id";

    /**
     * A product message is a text message whose attributes hold a "product_id".
     */
    public static boolean isProductMessage(AVIMTextMessage msg) {
        Map<String, Object> attrs = msg.getAttrs();
        return attrs != null && attrs.containsKey(PRODUCT_ID);
    }

    /**
     * Where the file of a message is kept on this device: named by the message id in the chat
     * cache directory. The file exists only once a sent file was moved there.
     */
    public static String getFilePath(AVIMTypedMessage msg) {
        // The cache directory may be cleared by the system, so a file here may be gone later.
        File dir = new File(ChatManager.getInstance().getContext().getCacheDir(), "chat_files");
        // Made on every call so a caller can write to the returned path at once.
        dir.mkdirs();
        // For example, a message with id "abc" maps to chat_files/abc.
        return new File(dir, msg.getMessageId()).getPath();
    }
}
