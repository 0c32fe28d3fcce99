// Stand-in for the Umeng community SDK's Category: a group of topics.
package com.umeng.comm.core.beans;

public class Category {
    public String id;
}
