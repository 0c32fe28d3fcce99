package com.cyvelix.model;

/**
 * A row of the help center: a category, a forum or a post.
 */
public class ForumItem {

    private String id;
    private String title;

    public ForumItem(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
