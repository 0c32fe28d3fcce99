// Stand-in for the Umeng community SDK's FeedItem: a post, its pictures, topics and the
// friends it mentions; publishTime is in epoch milliseconds.
package com.umeng.comm.core.beans;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

public class FeedItem {

    public enum FEED_TYPE {
        ORIGIN
    }

    public enum FeedOrder {
        DESC_LIKE
    }

    public String id;
    public String text;
    public String locationAddr;
    public Location location;
    public List<ImageItem> imageUrls = new ArrayList<ImageItem>();
    public List<Topic> topics = new ArrayList<Topic>();
    public List<CommUser> atFriends = new ArrayList<CommUser>();
    public CommUser creator;
    public int type;
    public String shareLink;
    public boolean isCollected;
    public boolean isLiked;
    public int likeCount;
    public int commentCount;
    public String publishTime;

    public List<ImageItem> getImages() {
        return imageUrls;
    }
}
