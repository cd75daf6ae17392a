// Stand-in for the LeanCloud SDK over an in-process IM server: a file message with a recorded voice.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;

@AVIMMessageType(type = -3)
public class AVIMAudioMessage extends AVIMFileMessage {
}
