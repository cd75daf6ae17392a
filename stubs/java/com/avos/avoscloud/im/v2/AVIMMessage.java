// Stand-in for the LeanCloud SDK over an in-process IM server: a message with its raw content.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {
    public enum AVIMMessageStatus {
        AVIMMessageStatusNone, AVIMMessageStatusSending, AVIMMessageStatusSent, AVIMMessageStatusFailed
    }

    public enum AVIMMessageIOType {
        AVIMMessageIOTypeIn, AVIMMessageIOTypeOut
    }

    private String content;
    private String conversationId;
    private String from;
    private String messageId;
    private long timestamp;
    private long receiptTimestamp;
    private AVIMMessageStatus messageStatus = AVIMMessageStatus.AVIMMessageStatusNone;
    private AVIMMessageIOType messageIOType = AVIMMessageIOType.AVIMMessageIOTypeOut;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getConversationId() {
        return conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getReceiptTimestamp() {
        return receiptTimestamp;
    }

    public void setReceiptTimestamp(long receiptTimestamp) {
        this.receiptTimestamp = receiptTimestamp;
    }

    public AVIMMessageStatus getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(AVIMMessageStatus messageStatus) {
        this.messageStatus = messageStatus;
    }

    public AVIMMessageIOType getMessageIOType() {
        return messageIOType;
    }

    public void setMessageIOType(AVIMMessageIOType messageIOType) {
        this.messageIOType = messageIOType;
    }
}
