// Stand-in for the LeanCloud SDK over an in-process IM server: receives delivered messages on the main thread.
package com.avos.avoscloud.im.v2;

public class AVIMMessageHandler {
    public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
