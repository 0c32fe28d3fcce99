/*
 * Plain data holder for one topic listed under a tag.
 */
package com.lanlatra.galaxy.discuz.model;

public class TagTopic {
    public String id;
    public String title;
    public String name;
    public String summary;
    public String link;
}
