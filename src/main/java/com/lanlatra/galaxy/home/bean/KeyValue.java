/*
 * Mutable pair of a string key and a string value.
 */
package com.lanlatra.galaxy.home.bean;

public class KeyValue {

    public String key;
    public String value;
}
