// Stand-in for the LeanCloud SDK over an in-process IM server: a file message with a video.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.IOException;

@AVIMMessageType(type = -4)
public class AVIMVideoMessage extends AVIMFileMessage {
    public AVIMVideoMessage() {
    }

    public AVIMVideoMessage(String localPath) throws IOException {
        super(localPath);
    }
}
