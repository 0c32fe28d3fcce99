package com.lanlatra.galaxy.community.bean;

/**
 * One row of the topic list: up to three topics side by side, each with its selection flag. A
 * slot without a topic has a null id.
 */
public class TopicRow {
    public String firstTopicId;
    public String firstTopicName;
    public boolean firstSelected;

    public String secondTopicId;
    public String secondTopicName;
    public boolean secondSelected;

    public String thirdTopicId;
    public String thirdTopicName;
    public boolean thirdSelected;
}
