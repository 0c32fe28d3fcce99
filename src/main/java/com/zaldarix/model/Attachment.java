package com.zaldarix.model;

/**
 * The file of a chat picture or voice message: a local path or a server address, its name and
 * its type (the file extension).
 */
public class Attachment {

    private String url;
    private String name;
    private String type;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
