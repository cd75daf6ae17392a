// Stand-in for the LeanCloud SDK over an in-process IM server: called once, on the main thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVException e);
}
