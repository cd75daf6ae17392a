package com.avoscloud.leanchatlib.model;

/**
 * Kind of a conversation, kept in its "type" attribute.
 */
public enum ConversationType {
    /**
     * The value 0 is what conversations carry in their "type" attribute.
     */
    Single(0);

    private int value;

    ConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
