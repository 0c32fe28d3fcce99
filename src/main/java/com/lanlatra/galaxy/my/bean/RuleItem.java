package com.lanlatra.galaxy.my.bean;

/**
 * One point rule: its title and the text that explains it.
 */
public class RuleItem {

    public String title;
    public String content;
}
