/*
 * Holds one agent's display name, set in the constructor and only read afterwards.
 */
package com.zaldarix.model;

/**
 * The agent serving the chat.
 */
public class Agent {

    private String displayName;

    public Agent(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
