package com.cyvelix.model;

/**
 * The ids that identify this user's chat to the chat server.
 */
public class UnreadInfo {

    private String appId;
    private String chatId;
    private String userId;

    public UnreadInfo(String appId, String chatId, String userId) {
        this.appId = appId;
        this.chatId = chatId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getUserId() {
        return userId;
    }
}
