/*
 * Holds one message as public string fields plus an array of image strings, with no logic of its
 * own.
 */
package com.lanlatra.galaxy.message.bean;

public class MessageInfo {

    //消息类型
    public String type;

    public String title;

    //消息内容
    public String content;

    public String time;

    //链接
    public String link;

    //图片数组
    public String[] images;
}
