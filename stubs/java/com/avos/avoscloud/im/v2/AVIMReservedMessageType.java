// Stand-in for the LeanCloud SDK over an in-process IM server: the built-in message type numbers the chat tells apart.
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
    /**
     * Only these four values exist here, so -1, -3 and -6 give UnsupportedMessageType, unlike the
     * SDK, which has its own values for text, audio and file.
     */
    UnsupportedMessageType(0), ImageMessageType(-2), VideoMessageType(-4), LocationMessageType(-5);

    private final int type;

    AVIMReservedMessageType(int type) {
        this.type = type;
    }

    /** Any other number, such as -7, is UnsupportedMessageType. */
    public static AVIMReservedMessageType getAVIMReservedMessageType(int type) {
        for (AVIMReservedMessageType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return UnsupportedMessageType;
    }
}
