// Stand-in for the LeanCloud SDK over an in-process IM server: a location message (the app hides its button).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * Holds no location or text here, unlike the SDK's class, so its content carries only _lctype.
 */
@AVIMMessageType(type = -5)
public class AVIMLocationMessage extends AVIMTypedMessage {
}
