// Stand-in for the LeanCloud SDK over an in-process IM server: called once, on the main thread.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.im.v2.AVIMClient;

public abstract class AVIMClientCallback {
    public abstract void done(AVIMClient client, AVException e);
}
