/*
 * Read-only ticket row: all four fields are set once in the constructor, which parseTicket fills
 * through optString, so a missing key gives an empty string rather than null.
 */
package com.cyvelix.model;

/**
 * A ticket of this user, as the ticket list shows it.
 */
public class Ticket {

    private String id;
    private String title;
    private String status;
    private String updatedAt;

    public Ticket(String id, String title, String status, String updatedAt) {
        this.id = id;
        this.title = title;
        this.status = status;
        this.updatedAt = updatedAt;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }
}
