package com.avoscloud.leanchatlib.controller;

import android.content.Context;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avoscloud.leanchatlib.model.UserInfo;

import java.util.List;

/**
 * What the app tells the chat library: users' names, and what to do with a message that arrives
 * for a conversation no chat screen shows.
 */
public interface ChatManagerAdapter {
    /**
     * Never null.
     */
    UserInfo getUserInfoById(String userId);

    /**
     * Called on a worker thread; may block until the users are fetched.
     */
    void cacheUserInfoByIdsInBackground(List<String> userIds) throws Exception;

    /**
     * Called only after the message is stored, and only when no open chat shows its conversation.
     */
    void shouldShowNotification(Context context, String selfId, AVIMConversation conversation, AVIMTypedMessage message);
}
