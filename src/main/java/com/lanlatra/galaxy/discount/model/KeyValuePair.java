/*
 * Mutable name and value strings; both start as null.
 */
package com.lanlatra.galaxy.discount.model;

public class KeyValuePair {
    public String name;
    public String value;
}
