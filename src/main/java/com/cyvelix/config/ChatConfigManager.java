package com.cyvelix.config;

/**
 * Holds the chat screen's options. The host app gives none, so the chat keeps its defaults.
 */
public class ChatConfigManager {

    private static ChatConfig chatConfig;

    public static ChatConfig getChatConfig() {
        return chatConfig;
    }
}
