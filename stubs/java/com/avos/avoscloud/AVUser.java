// Stand-in for the LeanCloud SDK over an in-process IM server: a user record kept locally.
package com.avos.avoscloud;

public class AVUser {
    private String objectId;
    private String username;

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

    /** A user kept locally has only its id and name: no other field is set. */
    public String getString(String key) {
        return null;
    }

    /** The app signs in to its own server, never to the cloud, so no cloud session is left to end. */
    public static void logOut() {
    }
}
