package com.lanlatra.galaxy.community.event;

/**
 * Posted on the EventBus when a feed has been sent; action 1 means posting started.
 */
public class FeedPostedEvent {
    public int action;
}
