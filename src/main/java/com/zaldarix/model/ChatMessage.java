package com.zaldarix.model;

/**
 * One chat message. Status 1 is on its way, 0 sent, -1 failed. The tag is the send time in
 * seconds as text and ties a sent message to the server's answer; the message id is the server's
 * (0 until it has one). Times are in seconds.
 */
public class ChatMessage {

    private long messageId;
    private String content;
    private String chatType;
    private MessageType messageType;
    private Attachment attachment;
    private String messageTag;
    private int status;
    private int uploadStatus;
    private boolean incoming;
    private boolean showTime;
    private long createdTime;

    public long getMessageId() {
        return messageId;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * "chat.msg" for text, "chat.upload" for a picture or voice.
     */
    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    public void setAttachment(Attachment attachment) {
        this.attachment = attachment;
    }

    public String getMessageTag() {
        return messageTag;
    }

    public void setMessageTag(String messageTag) {
        this.messageTag = messageTag;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public void setShowTime(boolean showTime) {
        this.showTime = showTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }
}
