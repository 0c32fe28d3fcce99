/*
 * Wraps a single public, mutable text string.
 */
package com.lanlatra.galaxy.discuz.model2;

public class TextHolder {
          public String text;
}
