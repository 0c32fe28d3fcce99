package com.lanlatra.galaxy.community.event;

/**
 * Posted on the EventBus when a topic is picked (action 1) or unpicked.
 */
public class TopicEvent {
    public int action;
    public String topicId;
    public String topicName;
    public boolean isSelected;
}
