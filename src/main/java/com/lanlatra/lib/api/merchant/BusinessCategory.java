/*
 * Serializable named category grouping Business entries parsed from groupon replies.
 */
package com.lanlatra.lib.api.merchant;

import java.io.Serializable;
import java.util.ArrayList;

public class BusinessCategory implements Serializable {
    public String id;
    public String name;
    public ArrayList<Business> businesses;
}
