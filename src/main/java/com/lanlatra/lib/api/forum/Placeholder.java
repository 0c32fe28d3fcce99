/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanlatra.lib.api.forum;

public class Placeholder {
}
