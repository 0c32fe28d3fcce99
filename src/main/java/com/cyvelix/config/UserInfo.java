package com.cyvelix.config;

/**
 * Facts about the user that the host passes to the chat; metadata goes with the chat request.
 */
public class UserInfo {

    private String metadata;

    public String getMetadata() {
        return metadata;
    }
}
