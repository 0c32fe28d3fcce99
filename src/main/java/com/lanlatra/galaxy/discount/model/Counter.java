/*
 * Mutable holder for a single public count, which starts at 0.
 */
package com.lanlatra.galaxy.discount.model;

public class Counter {
    public int count;
}
