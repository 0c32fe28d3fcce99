// Stand-in for the Umeng community SDK's Comment: a comment on a feed, or a reply to a user;
// createTime is in epoch milliseconds.
package com.umeng.comm.core.beans;

public class Comment {

    public enum CommentOrder {
        DESC
    }

    public String feedId;
    public CommUser creator;
    public CommUser replyUser;
    public String text;
    public String createTime;
}
