package com.cyvelix.model;

/**
 * Where a reply of this user stands: on its way, received by the server, or failed.
 */
public enum CommentStatus {
    SENDING, SUCCESS, FAILED
}
