package com.lanlatra.galaxy.home.bean;

/**
 * Four public string slots, all null until set.
 */
public class Profile {
    public String first;
    public String second;
    public String third;

    public String fourth;
}
