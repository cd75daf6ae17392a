// Stand-in for the LeanCloud SDK over an in-process IM server: a file message with a recorded voice.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

import java.io.File;
import java.io.IOException;

@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMFileMessage {
    public AVIMAudioMessage() {
    }

    public AVIMAudioMessage(String localPath) throws IOException {
        super(localPath);
    }

    public AVIMAudioMessage(File localFile) throws IOException {
        super(localFile);
    }
}
