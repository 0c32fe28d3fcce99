package com.cyvelix.model;

/**
 * What the device remembers of a ticket: when it last changed, and whether that change is unseen.
 */
public class CachedTicket {

    private String id;
    private String updatedAt;
    private boolean updated;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }
}
