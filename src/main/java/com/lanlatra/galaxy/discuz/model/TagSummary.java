/*
 * Plain data holder for a tag's name, description, icon and URL.
 */
package com.lanlatra.galaxy.discuz.model;

public class TagSummary {
    public String description;
    public String icon;
    public String name;
    public String url;
}
