/*
 * Plain holder of one ticket comment; FieldParser fills it from the server with status SUCCESS and
 * with an attachment list that is empty rather than null when the JSON has none.
 */
package com.cyvelix.model;

import java.util.List;

/**
 * One comment on a ticket.
 */
public class Comment {

    private String content;
    private String createdAt;
    private String authorName;
    private CommentStatus status;
    /**
     * Stays null until set; comments built by parseComments always get a list.
     */
    private List<Attachment> attachments;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public CommentStatus getStatus() {
        return status;
    }

    public void setStatus(CommentStatus status) {
        this.status = status;
    }

    public List<Attachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }
}
