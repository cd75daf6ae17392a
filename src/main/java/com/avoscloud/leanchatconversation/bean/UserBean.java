package com.avoscloud.leanchatconversation.bean;

public class UserBean {
    private int id;
    private String nickname;
    private Store store;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public Store getStore() {
        return store;
    }

    public static class Store {
        private int id;

        public int getId() {
            return id;
        }
    }
}
