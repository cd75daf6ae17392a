// Stand-in for the LeanCloud SDK over an in-process IM server: a user record kept locally.
package com.avos.avoscloud;

import java.util.HashMap;
import java.util.Map;

public class AVUser {
    private String objectId;
    private String username;
    private final Map<String, Object> data = new HashMap<String, Object>();

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void put(String key, Object value) {
        data.put(key, value);
    }

    public String getString(String key) {
        Object value = data.get(key);
        return value == null ? null : value.toString();
    }

    /** The app signs in to its own server, never to the cloud, so no cloud session is left to end. */
    public static void logOut() {
    }
}
