package com.lanlatra.lib.api.bean.message;

/**
 * Unread message counts as decimal strings: the total and one per message kind.
 */
public class UnreadCounts {
    public String total;
    public String ck;
    public String cs;
    public String cm;
    public String cl;
}
