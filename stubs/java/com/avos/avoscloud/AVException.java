// Stand-in for the LeanCloud SDK over an in-process IM server: the error handed to callbacks.
package com.avos.avoscloud;

public class AVException extends Exception {
    public AVException(String message) {
        super(message);
    }
}
