// Stand-in for the Umeng community SDK's CommunitySDK: the community's requests. Each answers
// its listener: onStart at once, onComplete later on the main thread.
package com.umeng.comm.core;

import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.Comment;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.listeners.Listeners.FetchListener;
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

/**
 * Unlike Umeng's CommunitySDK, this interface declares no set-up or sign-in calls, only the
 * community's requests.
 */
public interface CommunitySDK {

    CommConfig getConfig();

    <T extends AbsResponse> void fetchNextPageData(String nextPageUrl, Class<T> responseClass, FetchListener<T> listener);

    void postFeed(FeedItem feed, FetchListener<FeedItemResponse> listener);

    void fetchFeedWithId(String feedId, FetchListener<FeedItemResponse> listener);

    void fetchFeedLikes(String feedId, FetchListener<LikesResponse> listener);

    void fetchFeedComments(String feedId, Comment.CommentOrder order, FetchListener<CommentResponse> listener);

    void postComment(Comment comment, FetchListener<SimpleResponse> listener);

    void postLike(String feedId, FetchListener<SimpleResponse> listener);

    void postUnLike(String feedId, FetchListener<SimpleResponse> listener);

    void favoriteFeed(String feedId, FetchListener<SimpleResponse> listener);

    void cancelFavoriteFeed(String feedId, FetchListener<SimpleResponse> listener);

    void spammerFeed(String feedId, FetchListener<SimpleResponse> listener);

    void fetchUserProfile(String uid, FetchListener<ProfileResponse> listener);

    void fetchUserTimeLine(String uid, FeedItem.FEED_TYPE type, FetchListener<FeedsResponse> listener);

    void fetchTopics(FetchListener<TopicResponse> listener);

    void fetchCategory(FetchListener<CategoryResponse> listener);

    void fetchTopicByCategory(String categoryId, FetchListener<TopicResponse> listener);

    void fetchTopicWithId(String topicId, FetchListener<TopicItemResponse> listener);

    void fetchTopicFeed(String topicId, FeedItem.FeedOrder order, FetchListener<FeedsResponse> listener);

    void fetchFollowedTopics(String uid, FetchListener<TopicResponse> listener);

    void followTopic(Topic topic, FetchListener<SimpleResponse> listener);

    void cancelFollowTopic(Topic topic, FetchListener<SimpleResponse> listener);

    void fetchRecommendedUsers(FetchListener<UsersResponse> listener);

    void fetchFans(String uid, FetchListener<FansResponse> listener);

    void fetchFollowedUser(String uid, FetchListener<FansResponse> listener);

    void followUser(CommUser user, FetchListener<SimpleResponse> listener);

    void cancelFollowUser(CommUser user, FetchListener<SimpleResponse> listener);

    void searchUser(String keyword, FetchListener<UsersResponse> listener);

    void searchTopic(String keyword, FetchListener<TopicResponse> listener);

    void searchFeed(String keyword, FetchListener<FeedsResponse> listener);
}
