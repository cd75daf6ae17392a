// Stand-in for the LeanCloud SDK over an in-process IM server: the built-in message type numbers.
package com.avos.avoscloud.im.v2;

public enum AVIMReservedMessageType {
    UnsupportedMessageType(0), TextMessageType(-1), ImageMessageType(-2), AudioMessageType(-3),
    VideoMessageType(-4), LocationMessageType(-5), FileMessageType(-6);

    private final int type;

    AVIMReservedMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /** Any number that is not built in, such as -7, is UnsupportedMessageType. */
    public static AVIMReservedMessageType getAVIMReservedMessageType(int type) {
        for (AVIMReservedMessageType t : values()) {
            if (t.type == type) {
                return t;
            }
        }
        return UnsupportedMessageType;
    }
}
