/*
 * Holds a share target mode value, with NONE as its zero constant.
 */
package com.lanlatra.decoration.lib.share;

/**
 * 分享的目标渠道
 */

public class ShareTarget {

    public int mode;

    public static final int NONE = 0;
}
