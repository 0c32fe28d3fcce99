// Stand-in for the Umeng community SDK's ContentChecker: whether a feed may be posted. Its
// topics and mentioned friends travel on the FeedItem itself; the check is on the text,
// which must not be blank nor longer than CommConfig's mFeedLen.
package com.umeng.comm.ui.utils;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;

import java.util.List;

public class ContentChecker {

    public ContentChecker(List<Topic> topics, List<CommUser> friends) {
    }

    public boolean checkFeedItem(FeedItem item) {
        return item.text != null && item.text.trim().length() > 0
                && item.text.length() <= CommConfig.getConfig().mFeedLen;
    }
}
