/*
 * Pairs a key with a string-to-string map of extras, which starts null.
 */
package com.lanlatra.galaxy.picture.bean;

import java.util.HashMap;

public class PictureExtra {

    public String key;
    public HashMap<String, String> extras;
    
}
