/*
 * Holds separate share contents for WeChat, Weibo and Moments so ShareDialog can pick a different
 * bean per button; toString prints all three.
 */
package com.lanlatra.decoration.lib.share;

public class ShareBeans {

    public ShareBean wxShare;
    public ShareBean sinaShare;
    public ShareBean circleShare;

    @Override
    public String toString() {
        return "ShareBeans{" +
                "wxShare=" + wxShare +
                ", sinaShare=" + sinaShare +
                ", circleShare=" + circleShare +
                '}';
    }
}
