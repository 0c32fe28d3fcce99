// Stand-in for the Umeng community SDK's CommunitySDKImpl. The community server cannot be had,
// so the community lives in this process's memory and holds only what callers put in: feeds
// posted, comments, likes, favourites and follows; the reads answer from that. Actions taken
// as the user need CommConfig.loginedUser (the stand-in has no sign-in, so none until a caller
// sets one) and answer USER_NOT_LOGIN without it; an unknown id answers NOT_FOUND. The user's
// likes, favourites and follows show as isLiked, isCollected, isFocused and isFollowed. Lists
// come newest first, in pages of CommConfig's fetch count; nextPageUrl names the rest.
package com.umeng.comm.core.impl;

import android.os.Handler;
import android.os.Looper;

import com.umeng.comm.core.CommunitySDK;
import com.umeng.comm.core.beans.Category;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Like;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.constants.ErrorCode;
import com.umeng.comm.core.listeners.Listeners.FetchListener;
import com.umeng.comm.core.nets.Response;
import com.umeng.comm.core.nets.responses.AbsResponse;
import com.umeng.comm.core.nets.responses.CategoryResponse;
import com.umeng.comm.core.nets.responses.CommentResponse;
import com.umeng.comm.core.nets.responses.FansResponse;
import com.umeng.comm.core.nets.responses.FeedItemResponse;
import com.umeng.comm.core.nets.responses.FeedsResponse;
import com.umeng.comm.core.nets.responses.LikesResponse;
import com.umeng.comm.core.nets.responses.ProfileResponse;
import com.umeng.comm.core.nets.responses.SimpleResponse;
import com.umeng.comm.core.nets.responses.TopicItemResponse;
import com.umeng.comm.core.nets.responses.TopicResponse;
import com.umeng.comm.core.nets.responses.UsersResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CommunitySDKImpl implements CommunitySDK {

    private static final String PAGE_PREFIX = "memory://page/";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, FeedItem> feeds = new LinkedHashMap<String, FeedItem>();
    private final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
    private final Map<String, List<Like>> likes = new HashMap<String, List<Like>>();
    private final Map<String, Topic> topics = new LinkedHashMap<String, Topic>();
    private final Map<String, CommUser> users = new LinkedHashMap<String, CommUser>();
    private final Map<String, List<Topic>> followedTopics = new HashMap<String, List<Topic>>();
    private final Map<String, List<CommUser>> followedUsers = new HashMap<String, List<CommUser>>();
    private final Map<String, List<?>> pages = new HashMap<String, List<?>>();
    private int nextId = 1;

    @Override
    public CommConfig getConfig() {
        return CommConfig.getConfig();
    }

    /**
     * A next-page key is made by page() and removed on its first read, so a second call with the
     * same key answers NOT_FOUND, whereas the SDK loads the link it was given from its server.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends AbsResponse> void fetchNextPageData(String nextPageUrl, Class<T> responseClass, FetchListener<T> listener) {
        T response;
        try {
            response = responseClass.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("cannot make a " + responseClass, e);
        }
        List<?> rest = pages.remove(nextPageUrl);
        if (rest == null) {
            response.errCode = ErrorCode.NOT_FOUND;
        } else {
            response.result = page(response, rest);
        }
        answer(listener, response);
    }

    /**
     * The feed's id and publishTime are stamped here from a local counter and the device clock,
     * where the SDK takes both from its server's answer.
     */
    @Override
    public void postFeed(FeedItem feed, FetchListener<FeedItemResponse> listener) {
        FeedItemResponse response = new FeedItemResponse();
        CommUser me = me();
        if (me == null) {
            response.errCode = ErrorCode.USER_NOT_LOGIN;
        } else {
            if (feed.creator == null) {
                feed.creator = me;
            }
            remember(feed.creator);
            feed.id = String.valueOf(nextId++);
            feed.publishTime = String.valueOf(System.currentTimeMillis());
            for (Topic topic : feed.topics) {
                if (!topics.containsKey(topic.id)) {
                    topics.put(topic.id, topic);
                }
                topics.get(topic.id).feedCount++;
            }
            feeds.put(feed.id, feed);
            response.result = feed;
        }
        answer(listener, response);
    }

    @Override
    public void fetchFeedWithId(String feedId, FetchListener<FeedItemResponse> listener) {
        FeedItemResponse response = new FeedItemResponse();
        response.result = feeds.get(feedId);
        if (response.result == null) {
            response.errCode = ErrorCode.NOT_FOUND;
        }
        answer(listener, response);
    }

    @Override
    public void fetchFeedLikes(String feedId, FetchListener<LikesResponse> listener) {
        LikesResponse response = new LikesResponse();
        if (feeds.containsKey(feedId)) {
            response.result = page(response, newestFirst(likes.get(feedId)));
        } else {
            response.errCode = ErrorCode.NOT_FOUND;
        }
        answer(listener, response);
    }

    @Override
    public void fetchFeedComments(String feedId, Comment.CommentOrder order, FetchListener<CommentResponse> listener) {
        CommentResponse response = new CommentResponse();
        if (feeds.containsKey(feedId)) {
            response.result = page(response, newestFirst(comments.get(feedId)));
        } else {
            response.errCode = ErrorCode.NOT_FOUND;
        }
        answer(listener, response);
    }

    @Override
    public void postComment(Comment comment, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        FeedItem feed = actionFeed(comment.feedId, response);
        if (feed != null) {
            comment.createTime = String.valueOf(System.currentTimeMillis());
            listOf(comments, feed.id).add(comment);
            feed.commentCount++;
        }
        answer(listener, response);
    }

    @Override
    public void postLike(String feedId, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        FeedItem feed = actionFeed(feedId, response);
        if (feed != null && !feed.isLiked) {
            Like like = new Like();
            like.creator = me();
            listOf(likes, feedId).add(like);
            feed.isLiked = true;
            feed.likeCount++;
        }
        answer(listener, response);
    }

    @Override
    public void postUnLike(String feedId, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        FeedItem feed = actionFeed(feedId, response);
        if (feed != null && feed.isLiked) {
            List<Like> feedLikes = listOf(likes, feedId);
            for (int i = feedLikes.size() - 1; i >= 0; i--) {
                if (feedLikes.get(i).creator.id.equals(me().id)) {
                    feedLikes.remove(i);
                }
            }
            feed.isLiked = false;
            feed.likeCount--;
        }
        answer(listener, response);
    }

    @Override
    public void favoriteFeed(String feedId, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        FeedItem feed = actionFeed(feedId, response);
        if (feed != null) {
            feed.isCollected = true;
        }
        answer(listener, response);
    }

    @Override
    public void cancelFavoriteFeed(String feedId, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        FeedItem feed = actionFeed(feedId, response);
        if (feed != null) {
            feed.isCollected = false;
        }
        answer(listener, response);
    }

    /**
     * There is no one to review a report, so it is only acknowledged.
     */
    @Override
    public void spammerFeed(String feedId, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        actionFeed(feedId, response);
        answer(listener, response);
    }

    @Override
    public void fetchUserProfile(String uid, FetchListener<ProfileResponse> listener) {
        ProfileResponse response = new ProfileResponse();
        response.result = users.get(uid);
        if (response.result == null) {
            response.errCode = ErrorCode.NOT_FOUND;
        }
        answer(listener, response);
    }

    @Override
    public void fetchUserTimeLine(String uid, FeedItem.FEED_TYPE type, FetchListener<FeedsResponse> listener) {
        List<FeedItem> found = new ArrayList<FeedItem>();
        for (FeedItem feed : newestFirst(feeds.values())) {
            if (feed.creator != null && uid.equals(feed.creator.id)) {
                found.add(feed);
            }
        }
        FeedsResponse response = new FeedsResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    @Override
    public void fetchTopics(FetchListener<TopicResponse> listener) {
        TopicResponse response = new TopicResponse();
        response.result = page(response, newestFirst(topics.values()));
        answer(listener, response);
    }

    /**
     * Topic categories come only from the community's server; none is held in memory, so the
     * list is empty and no category is found.
     */
    @Override
    public void fetchCategory(FetchListener<CategoryResponse> listener) {
        CategoryResponse response = new CategoryResponse();
        response.result = new ArrayList<Category>();
        answer(listener, response);
    }

    @Override
    public void fetchTopicByCategory(String categoryId, FetchListener<TopicResponse> listener) {
        TopicResponse response = new TopicResponse();
        response.errCode = ErrorCode.NOT_FOUND;
        answer(listener, response);
    }

    @Override
    public void fetchTopicWithId(String topicId, FetchListener<TopicItemResponse> listener) {
        TopicItemResponse response = new TopicItemResponse();
        response.result = topics.get(topicId);
        if (response.result == null) {
            response.errCode = ErrorCode.NOT_FOUND;
        }
        answer(listener, response);
    }

    @Override
    public void fetchTopicFeed(String topicId, FeedItem.FeedOrder order, FetchListener<FeedsResponse> listener) {
        Topic topic = new Topic();
        topic.id = topicId;
        List<FeedItem> found = new ArrayList<FeedItem>();
        for (FeedItem feed : newestFirst(feeds.values())) {
            if (feed.topics.contains(topic)) {
                found.add(feed);
            }
        }
        // DESC_LIKE: most liked first, the newer first among equals
        Collections.sort(found, new Comparator<FeedItem>() {
            @Override
            public int compare(FeedItem a, FeedItem b) {
                return b.likeCount - a.likeCount;
            }
        });
        FeedsResponse response = new FeedsResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    @Override
    public void fetchFollowedTopics(String uid, FetchListener<TopicResponse> listener) {
        TopicResponse response = new TopicResponse();
        response.result = page(response, newestFirst(followedTopics.get(uid)));
        answer(listener, response);
    }

    @Override
    public void followTopic(Topic topic, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        CommUser me = me();
        if (me == null) {
            response.errCode = ErrorCode.USER_NOT_LOGIN;
        } else {
            if (!topics.containsKey(topic.id)) {
                topics.put(topic.id, topic);
            }
            Topic known = topics.get(topic.id);
            List<Topic> followed = listOf(followedTopics, me.id);
            if (!followed.contains(known)) {
                followed.add(known);
                known.fansCount++;
            }
            known.isFocused = true;
            topic.isFocused = true;
        }
        answer(listener, response);
    }

    @Override
    public void cancelFollowTopic(Topic topic, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        CommUser me = me();
        if (me == null) {
            response.errCode = ErrorCode.USER_NOT_LOGIN;
        } else {
            Topic known = topics.get(topic.id);
            if (known != null && listOf(followedTopics, me.id).remove(known)) {
                known.fansCount--;
                known.isFocused = false;
            }
            topic.isFocused = false;
        }
        answer(listener, response);
    }

    /**
     * Recommended users are every user held in memory, newest first, less the signed-in one; users
     * get into memory only by posting a feed or being followed. The SDK gets its recommendations
     * from the community's server.
     */
    @Override
    public void fetchRecommendedUsers(FetchListener<UsersResponse> listener) {
        List<CommUser> found = new ArrayList<CommUser>();
        CommUser me = me();
        for (CommUser user : newestFirst(users.values())) {
            if (me == null || !user.id.equals(me.id)) {
                found.add(user);
            }
        }
        UsersResponse response = new UsersResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    @Override
    public void fetchFans(String uid, FetchListener<FansResponse> listener) {
        List<CommUser> found = new ArrayList<CommUser>();
        for (CommUser user : newestFirst(users.values())) {
            if (indexOfUser(followedUsers.get(user.id), uid) >= 0) {
                found.add(user);
            }
        }
        FansResponse response = new FansResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    @Override
    public void fetchFollowedUser(String uid, FetchListener<FansResponse> listener) {
        FansResponse response = new FansResponse();
        response.result = page(response, newestFirst(followedUsers.get(uid)));
        answer(listener, response);
    }

    @Override
    public void followUser(CommUser user, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        CommUser me = me();
        if (me == null) {
            response.errCode = ErrorCode.USER_NOT_LOGIN;
        } else {
            remember(me);
            CommUser known = remember(user);
            List<CommUser> followed = listOf(followedUsers, me.id);
            if (indexOfUser(followed, user.id) < 0) {
                followed.add(known);
            }
            known.isFollowed = true;
            user.isFollowed = true;
        }
        answer(listener, response);
    }

    @Override
    public void cancelFollowUser(CommUser user, FetchListener<SimpleResponse> listener) {
        SimpleResponse response = new SimpleResponse();
        CommUser me = me();
        if (me == null) {
            response.errCode = ErrorCode.USER_NOT_LOGIN;
        } else {
            List<CommUser> followed = listOf(followedUsers, me.id);
            int index = indexOfUser(followed, user.id);
            if (index >= 0) {
                followed.remove(index).isFollowed = false;
            }
            user.isFollowed = false;
        }
        answer(listener, response);
    }

    /**
     * A user matches when the name contains the keyword exactly as typed, case included, and only
     * users held in memory are searched, whereas the SDK searches on its server.
     */
    @Override
    public void searchUser(String keyword, FetchListener<UsersResponse> listener) {
        List<CommUser> found = new ArrayList<CommUser>();
        for (CommUser user : newestFirst(users.values())) {
            if (user.name != null && user.name.contains(keyword)) {
                found.add(user);
            }
        }
        UsersResponse response = new UsersResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    @Override
    public void searchTopic(String keyword, FetchListener<TopicResponse> listener) {
        List<Topic> found = new ArrayList<Topic>();
        for (Topic topic : newestFirst(topics.values())) {
            if (topic.name != null && topic.name.contains(keyword)) {
                found.add(topic);
            }
        }
        TopicResponse response = new TopicResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    @Override
    public void searchFeed(String keyword, FetchListener<FeedsResponse> listener) {
        List<FeedItem> found = new ArrayList<FeedItem>();
        for (FeedItem feed : newestFirst(feeds.values())) {
            if (feed.text != null && feed.text.contains(keyword)) {
                found.add(feed);
            }
        }
        FeedsResponse response = new FeedsResponse();
        response.result = page(response, found);
        answer(listener, response);
    }

    private static CommUser me() {
        return CommConfig.getConfig().loginedUser;
    }

    /**
     * The feed an action of the signed-in user is on, or null with the error set.
     */
    private FeedItem actionFeed(String feedId, Response response) {
        if (me() == null) {
            response.errCode = ErrorCode.USER_NOT_LOGIN;
            return null;
        }
        FeedItem feed = feeds.get(feedId);
        if (feed == null) {
            response.errCode = ErrorCode.NOT_FOUND;
        }
        return feed;
    }

    private CommUser remember(CommUser user) {
        if (!users.containsKey(user.id)) {
            users.put(user.id, user);
        }
        return users.get(user.id);
    }

    private static int indexOfUser(List<CommUser> list, String uid) {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id.equals(uid)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private static <K, E> List<E> listOf(Map<K, List<E>> map, K key) {
        List<E> list = map.get(key);
        if (list == null) {
            list = new ArrayList<E>();
            map.put(key, list);
        }
        return list;
    }

    private static <E> List<E> newestFirst(Iterable<E> items) {
        List<E> list = new ArrayList<E>();
        if (items != null) {
            for (E item : items) {
                list.add(0, item);
            }
        }
        return list;
    }

    /**
     * The first page of items; the rest is kept under the response's nextPageUrl.
     */
    private <E> ArrayList<E> page(AbsResponse<?> response, List<E> items) {
        int count = getConfig().getFetchCount();
        if (items.size() > count) {
            String cursor = PAGE_PREFIX + nextId++;
            pages.put(cursor, new ArrayList<E>(items.subList(count, items.size())));
            response.nextPageUrl = cursor;
            return new ArrayList<E>(items.subList(0, count));
        }
        return new ArrayList<E>(items);
    }

    private <R extends Response> void answer(final FetchListener<R> listener, final R response) {
        listener.onStart();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
