// Stand-in for the Umeng community SDK's Like: who liked a feed.
package com.umeng.comm.core.beans;

public class Like {
    public CommUser creator;
}
