package com.avoscloud.leanchatlib.model;

/**
 * What the chat shows of a user: a name and an avatar url (may be null).
 */
public class UserInfo {
    private String username;
    private String avatarUrl;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
