/*
 * Wraps one UserCompleteOld, which holds a user's id, nickname and phone number as a string. Both
 * classes are Serializable, so the pair can be serialized together.
 */
package com.dalrirel.android.overseasshopping.mvp.model;

import java.io.Serializable;

public class UserComplete implements Serializable {
    private UserCompleteOld userCompleteOld;

    public UserCompleteOld getUserCompleteOld() {
        return userCompleteOld;
    }

    public static class UserCompleteOld implements Serializable {
        private int id;
        private String nickname;
        private String user_phone;

        public int getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUser_phone() {
            return user_phone;
        }
    }
}
