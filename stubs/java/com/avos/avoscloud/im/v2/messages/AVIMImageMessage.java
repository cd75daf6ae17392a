// Stand-in for the LeanCloud SDK over an in-process IM server: a file message with an image.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.IOException;

/**
 * Holds no width or height here, unlike the SDK's image message; only the file URL is sent.
 */
@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMFileMessage {
    public AVIMImageMessage() {
    }

    public AVIMImageMessage(String localPath) throws IOException {
        super(localPath);
    }
}
