// Stand-in for the Umeng community SDK's LocationItem: a place offered for a post.
package com.umeng.comm.core.beans;

public class LocationItem {
    public String description;
}
