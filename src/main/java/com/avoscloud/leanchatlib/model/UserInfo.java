package com.avoscloud.leanchatlib.model;

/**
 * What the chat shows of a user: a name (no screen shows avatars, so their url is not kept).
 */
public class UserInfo {
    private String username;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The url is accepted and dropped; only the name can be read back.
     */
    public void setAvatarUrl(String avatarUrl) {
    }
}
