package com.cyvelix.model;

/**
 * A file on a ticket comment: its name and address on the server, the token that links an
 * uploaded file to a reply, and, for a file sent from this device, where it lies here.
 */
public class Attachment {

    private String name;
    private String url;
    private String token;
    private String localPath;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
