package com.avoscloud.leanchatconversation.service;

import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avoscloud.leanchatconversation.bean.UserBean;
import com.avoscloud.leanchatconversation.util.CloudInit;
import com.avoscloud.leanchatconversation.util.Model;
import com.avoscloud.leanchatconversation.util.Utils;
import com.dalrirel.interfaces.IModelResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Chat users by id, their names fetched from api/users/{id}.
 */
public class CacheService {
    private static final int FETCH_TIMEOUT_SECONDS = 30;
    private static Map<String, AVUser> users = new ConcurrentHashMap<String, AVUser>();

    public static void registerUser(AVUser user) {
        users.put(user.getObjectId(), user);
    }

    /**
     * Null for a user never registered.
     */
    public static AVUser lookupUser(String userId) {
        return users.get(userId);
    }

    /**
     * Fetches the users not yet known by name and registers them; blocks until the answers are
     * in (a failed fetch leaves that user as it was), so it must not run on the main thread.
     */
    public static void cacheUsers(List<String> ids) throws InterruptedException {
        List<String> unknown = new ArrayList<String>();
        for (String id : ids) {
            AVUser user = users.get(id);
            if (user == null || user.getUsername() == null) {
                unknown.add(id);
            }
        }
        final CountDownLatch latch = new CountDownLatch(unknown.size());
        Model model = new Model(Utils.getContext());
        for (final String id : unknown) {
            model.get(CloudInit.getHost() + "api/users/" + id, null, new IModelResponse<UserBean>() {
                @Override
                public void onSuccess(UserBean bean, ArrayList<UserBean> list) {
                    AVUser user = new AVUser();
                    user.setObjectId(id);
                    user.setUsername(bean.getNickname());
                    registerUser(user);
                    latch.countDown();
                }

                @Override
                public void onError(String message) {
                    latch.countDown();
                }
            }, UserBean.class);
        }
        latch.await(FETCH_TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    /**
     * Nothing reads conversations from here: the chat screen finds them through ChatManager.
     */
    public static void registerConv(AVIMConversation conv) {
    }
}
