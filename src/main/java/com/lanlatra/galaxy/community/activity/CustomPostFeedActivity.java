/*
 * Composes and publishes a community post from content handed over in the launching intent: text,
 * image URLs, @-mentioned friends and an optional preset topic. The topics list is the shared
 * state: it is filled from the preset, from the topic selection screen's result and from
 * TopicEvent posts, trimmed by four delete buttons, drawn into four slots by refreshTopicViews and
 * copied into the post. Publishing needs at least one topic. The FeedPostPresenter posts the item,
 * and its startPostFeed callback broadcasts a FeedPostedEvent and closes the screen. The location
 * and @friend pickers are dialogs created once and then reused.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.common.view.TextViewFixTouchConsume;
import com.lanlatra.galaxy.community.event.FeedPostedEvent;
import com.lanlatra.galaxy.community.event.TopicEvent;
import com.lanlatra.galaxy.community.span.AtFriendClickSpan;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.CommConfig;
import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.beans.FeedItem;
import com.umeng.comm.core.beans.ImageItem;
import com.umeng.comm.core.beans.LocationItem;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.core.utils.ResFinder;
import com.umeng.comm.ui.dialogs.AtFriendDialog;
import com.umeng.comm.ui.dialogs.LocationPickerDlg;
import com.umeng.comm.ui.mvpview.MvpPostFeedActivityView;
import com.umeng.comm.ui.presenter.impl.FeedPostPresenter;
import com.umeng.comm.ui.utils.ContentChecker;
import com.umeng.comm.ui.widgets.SquareImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomPostFeedActivity extends BaseActivity implements View.OnClickListener, MvpPostFeedActivityView {
    /**
     * 显示Feed文本内容
     */
    private TextViewFixTouchConsume contentView;
    /**
     * 当用户要发布图片时，显示要发布的图片
     */
    private SquareImageView imageView;
    /**
     * 显示用户当前位置的地址名称
     */
    protected TextView locationTv;

    /**
     * 选择话题的入口
     */
    protected TextView pickTopicTv;

    /**
     * Four fixed slots for selected topics, each with a delete button and an enclosing layout,
     * filled in order by refreshTopicViews.
     */
    protected TextView topicTv1, topicTv2, topicTv3, topicTv4;

    protected ImageView topicTv1Del, topicTv2Del, topicTv3Del, topicTv4Del;

    protected RelativeLayout topicTv1Layout, topicTv2Layout, topicTv3Layout, topicTv4Layout;
    /**
     * android定位的位置信息
     */
    protected Location location;

    /**
     * {@link LocationItem} location列表
     */
    protected List<LocationItem> locationItems = new ArrayList<LocationItem>();

    /**
     * 选择的话题
     */
    protected ArrayList<Topic> topics = new ArrayList<Topic>();

    /**
     * 用户选择@好友
     */
    protected List<CommUser> atFriends = new ArrayList<CommUser>();

    /**
     * 发送Feed的MVP模式中的Presenter对象
     */
    FeedPostPresenter presenter;


    /**
     * Both dialogs are created on first use and reused afterwards, with their data and listeners
     * set again on each show.
     */
    private AtFriendDialog atFriendDialog;
    private LocationPickerDlg locationDialog;

    /**
     *传递过来的一组图片资源
     */
    private ArrayList<String> imageUrls;

    /**
     * 带@好友,话题的的文本信息
     */
    private String feedContent;

    /**
     * 指定当前话题的id
     */
    private String currentTopicId;
    /**
     * Name of the preset topic, paired with currentTopicId in onCreate.
     */
    private String currentTopicName;

    TextView atFriendTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.community_post_feed_layout);
        imageUrls = getIntent().getStringArrayListExtra("image_list");
        // atFriends is replaced by the intent's list here, before initPresenter hands it to the
        // ContentChecker, so the checker receives this list rather than the initial empty one.
        atFriends = getIntent().getParcelableArrayListExtra("atfriend_list");
        feedContent = getIntent().getStringExtra("feed_content");
        currentTopicId = getIntent().getStringExtra("current_topicid");
        currentTopicName = getIntent().getStringExtra("current_topicname");
        // A preset topic id becomes the first selected topic, built from the id and name alone.
        if(!TextUtils.isEmpty(currentTopicId)){
            Topic topic = new Topic();
            topic.id = currentTopicId;
            topic.name = currentTopicName;
            topic.fansCount = -100;
            if(topics!=null){
                topics.add(topic);
            }
        }
        initViews();
        initPresenter();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("Feed_Detail");
        super.onResume();
        // Topic changes made in onActivityResult or through a TopicEvent do not redraw the slots,
        // so they appear here or after a delete click.
        if(topics!=null){
            refreshTopicViews();
        }
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Feed_Detail");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_textview: // 发布Feed
                // Posting is refused with a toast until at least one topic is selected.
                if (topics != null && topics.size() > 0) {
                    FeedItem item = buildFeedItem();
                    postFeed(item);
                }else{
                    DialogUtil.showToast(this, "请至少选择一个话题");
                }
                break;
            case R.id.comm_pick_topic_rl:
                // This row passes the current selection to the selection screen, while the
                // pick-topic text below opens it without one; both use request code 1111, which
                // onActivityResult handles.
                Intent intent = new Intent(this, CustomTopicSelectedActivity.class);
                intent.putParcelableArrayListExtra("selected_topics", topics);
                startActivityForResult(intent, 1111);
                break;
            case R.id.topic_tv1_del:
                // Each delete removes the topic at its slot's index and shifts later topics left,
                // and the size check skips an empty slot. For topics [A, B, C], deleting slot 2
                // leaves [A, C], which the redraw shows in slots 1 and 2.
                if (topics.size() > 0) {
                    topics.remove(0);
                }
                refreshTopicViews();
                break;
            case R.id.topic_tv2_del:
                if (topics.size() > 1) {
                    topics.remove(1);
                }
                refreshTopicViews();
                break;
            case R.id.topic_tv3_del:
                if (topics.size() > 2) {
                    topics.remove(2);
                }
                refreshTopicViews();
                break;
            case R.id.topic_tv4_del:
                if (topics.size() > 3) {
                    topics.remove(3);
                }
                refreshTopicViews();
                break;
            case R.id.comm_pick_topic_tv:
                startActivityForResult(new Intent(this, CustomTopicSelectedActivity.class), 1111);
                break;
            case R.id.umeng_comm_select_location_tv:    //显示位置选择Dialog
                showLocationPicker();
                break;
            case R.id.comm_at_friend_tv:    //选择好友
                showAtFriendDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the topic selection result is handled; a topic already in the list is not added
        // again, and that check relies on Topic equality.
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            Topic data1 = data.getParcelableExtra("select_topic");
            if (!topics.contains(data1)) {
                topics.add(data1);
            }
        }

    }

    @Override
    public void startPostFeed() {
        FeedPostedEvent event = new FeedPostedEvent();
        event.action = 1;
        EventBus.getDefault().post(event);
        finish();
    }

    @Override
    public void changeLocLayoutState(final Location location, final List<LocationItem> items) {
        this.location = location;
        this.locationItems = items;
        // The first location item is shown only when a location exists and the list is non-empty;
        // otherwise the failure text appears. items must be non-null.
        if (locationItems.size() > 0 && location != null) {
            locationTv.setText(locationItems.get(0).description);
        } else {
            locationTv.setText(ResFinder.getString("umeng_comm_fetching_loc_failed"));
        }
    }

    @Override
    public void restoreFeedItem(FeedItem feedItem) {

    }

    @Override
    public void clearState() {

    }

    @Override
    public void canNotPostFeed() {

    }

    @Subscribe
    public void onEvent(TopicEvent topicEvent) {
        LogUtil.d("yi", "CustomPostFeedActivity onEvent-->" + (Thread.currentThread().getId()));
        // Only action 1 is handled. A topic already in the list is removed when the event marks it
        // deselected and is otherwise left as is; a new topic is added only while fewer than four
        // are selected. With [A, B, C, D], a deselect event for B leaves [A, C, D], while a select
        // event for E leaves the list unchanged.
        if(topicEvent!=null && topicEvent.action == 1){
            // At four topics the toast is shown only when a new topic would be added.
            Topic topic = new Topic();
            topic.id = topicEvent.topicId;
            topic.name = topicEvent.topicName;
            if (topics.contains(topic)) {
                if (!topicEvent.isSelected) {
                    topics.remove(topic);
                }
            } else if (topics.size() >= 4) {
                Toast.makeText(CustomPostFeedActivity.this, "最多能添加四个话题", Toast.LENGTH_SHORT).show();
            } else {
                topics.add(topic);
            }

        }

    }

    private void initPresenter() {
        // The checker receives the same topics and atFriends list instances that this screen keeps
        // editing.
        presenter = new FeedPostPresenter(CustomPostFeedActivity.this, new ContentChecker(topics, atFriends));
        presenter.attach(CustomPostFeedActivity.this);
    }

    private void initViews() {
        initHeaderLayout("", "发贴", "发布");
        mHeadRightView.setVisibility(View.VISIBLE);
        mHeadRightView.setOnClickListener(this);
        contentView = (TextViewFixTouchConsume) findViewById(R.id.umeng_comm_post_msg_tv);
        imageView = (SquareImageView) findViewById(R.id.umeng_comm_post_msg_image);
        if(imageUrls!=null && imageUrls.size()>0){
            imageView.setImageUrl(imageUrls.get(0));
        }else{
            imageView.setVisibility(View.GONE);
        }

        if(!TextUtils.isEmpty(feedContent)){
            contentView.setText(feedContent);
            highlightAtFriends(contentView, atFriends, feedContent);
        }
        pickTopicTv = (TextView) findViewById(R.id.comm_pick_topic_tv);
        pickTopicTv.setOnClickListener(this);

        locationTv = (TextView) findViewById(R.id.umeng_comm_select_location_tv);
        locationTv.setOnClickListener(this);

        // 初始化显示地址信息
        showFetchingLocation();

        atFriendTv = (TextView) findViewById(R.id.comm_at_friend_tv);
        atFriendTv.setOnClickListener(this);

        findViewById(R.id.comm_pick_topic_rl).setOnClickListener(this);

        topicTv1 = (TextView) findViewById(R.id.topic_tv1);
        topicTv2 = (TextView) findViewById(R.id.topic_tv2);
        topicTv3 = (TextView) findViewById(R.id.topic_tv3);
        topicTv4 = (TextView) findViewById(R.id.topic_tv4);

        topicTv1Del = (ImageView) findViewById(R.id.topic_tv1_del);
        topicTv2Del = (ImageView) findViewById(R.id.topic_tv2_del);
        topicTv3Del = (ImageView) findViewById(R.id.topic_tv3_del);
        topicTv4Del = (ImageView) findViewById(R.id.topic_tv4_del);

        topicTv1Del.setOnClickListener(this);
        topicTv2Del.setOnClickListener(this);
        topicTv3Del.setOnClickListener(this);
        topicTv4Del.setOnClickListener(this);

        topicTv1Layout = (RelativeLayout) findViewById(R.id.topic_tv1_rl);
        topicTv2Layout = (RelativeLayout) findViewById(R.id.topic_tv2_rl);
        topicTv3Layout = (RelativeLayout) findViewById(R.id.topic_tv3_rl);
        topicTv4Layout = (RelativeLayout) findViewById(R.id.topic_tv4_rl);
    }

    private void refreshTopicViews() {
        int size = topics.size();
        // Every slot is hidden first, so slots beyond the current size do not keep old topics.
        topicTv1Layout.setVisibility(View.GONE);
        topicTv2Layout.setVisibility(View.GONE);
        topicTv3Layout.setVisibility(View.GONE);
        topicTv4Layout.setVisibility(View.GONE);
        topicTv1Del.setVisibility(View.GONE);
        topicTv2Del.setVisibility(View.GONE);
        topicTv3Del.setVisibility(View.GONE);
        topicTv4Del.setVisibility(View.GONE);

        // The switch falls through from the highest filled slot down to slot 1: size 2 fills slot
        // 2, then slot 1, and stops. Any size of four or more takes the default branch and shows
        // only the first four topics. Size 0 shows a hint in slot 1 with no delete button.
        switch (size) {
            case 0:
                topicTv1.setText("请添加话题(最多可添加4个)");
                topicTv1Del.setVisibility(View.GONE);
                topicTv1Layout.setVisibility(View.VISIBLE);
                break;
            default:
                topicTv4.setText(topics.get(3).name);
                topicTv4Del.setVisibility(View.VISIBLE);
                topicTv4Layout.setVisibility(View.VISIBLE);
            case 3:
                topicTv3.setText(topics.get(2).name);
                topicTv3Del.setVisibility(View.VISIBLE);
                topicTv3Layout.setVisibility(View.VISIBLE);
            case 2:
                topicTv2.setText(topics.get(1).name);
                topicTv2Del.setVisibility(View.VISIBLE);
                topicTv2Layout.setVisibility(View.VISIBLE);
            case 1:
                topicTv1.setText(topics.get(0).name);
                topicTv1Layout.setVisibility(View.VISIBLE);
                topicTv1Del.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 位置选择Dialog
     */
    private void showLocationPicker() {
        // On each show the dialog gets the latest location, the latest item list and a new
        // listener.
        if (locationDialog == null) {
            locationDialog = new LocationPickerDlg(CustomPostFeedActivity.this, ResFinder.getStyle("umeng_comm_dialog_fullscreen"));
        }
        locationDialog.setOwnerActivity(this);
        locationDialog.setupMyLocation(location, locationItems);
        locationDialog.setDataListener(new LocationPickedListener(this));
        locationDialog.show();
    }

    /**
     * 判断是否有位置信息
     *
     * @return 是则返回true
     * 否则返回false
     */
    private boolean hasLocation() {
        // Requires more than one location item, so a single item still counts as no location.
        return (location != null && locationItems.size() > 1);
    }

    /**
     * 显示正在定位
     */
    protected void showFetchingLocation() {
        // Called from initViews, so the field shows the fetching text until a location arrives.
        if (!hasLocation()) {
            locationTv.setText(getString(R.string.umeng_comm_fetching_loc));
        }
    }

    /**
     * 选择@好友
     */
    private void showAtFriendDialog() {
        if (atFriendDialog == null) {
            atFriendDialog = new AtFriendDialog(CustomPostFeedActivity.this, R.style.umeng_comm_dialog_fullscreen);
        }
        atFriendDialog.setOwnerActivity(CustomPostFeedActivity.this);
        atFriendDialog.setDataListener(new AtFriendPickedListener(this));
        atFriendDialog.show();
    }

    protected void postFeed(FeedItem item) {
        presenter.postNewFeed(item);
    }

    protected String getLocationAddress() {
        String address = locationTv.getText().toString().trim();
        String failAddress = getString(R.string.umeng_comm_fetching_loc_failed);
        String fetchingAddress = getString(R.string.umeng_comm_fetching_loc);
        String unShowAddress = getString(R.string.umeng_comm_text_dont_show_location);
        // The failure, fetching and do-not-show hints and an empty label all map to an empty
        // address, so placeholder text never becomes the post's location.
        if (address.equals(failAddress) || address.equals(fetchingAddress) || address.equals("") || address.equals(unShowAddress)) {
            address = "";
        }
        return address;
    }

    /**
     * 构造Feed
     */
    protected FeedItem buildFeedItem() {

        FeedItem item = new FeedItem();

        // 文本内容
        item.text = contentView.getText().toString().trim();

        // 地址信息
        item.locationAddr = getLocationAddress();
        item.location = location;

        // 设置图片信息
        if(imageUrls!=null){
            for(String url : imageUrls){
                // Each URL becomes an ImageItem, with the URL as its third argument.
                item.imageUrls.add(new ImageItem("","",url));
            }
        }

        item.topics.addAll(topics);

        // 添加at信息
        item.atFriends.addAll(atFriends);

        // A logged-in user must be set, since the user's permission decides the type below.
        item.creator = CommConfig.getConfig().loginedUser;

        // 如果用户是管理员，将该Feed的type设为1
        item.type = item.creator.permisson == CommUser.Permisson.ADMIN ? 1 : 0;

        return item;
    }

    // 高亮显示点击的@文本
    private void highlightAtFriends(TextView contentView, List<CommUser> atFriends, String textContent) {
        SpannableString msp = new SpannableString(textContent);
        // The spannable is built before this check, but with a null or empty friend list the
        // method returns and the text set in initViews stays plain.
        if (atFriends == null || atFriends.isEmpty()) {
            return;
        }
        for (CommUser u : atFriends) {
            // The whole name is quoted before it is used as a regex, so it matches literally.
            String name = Pattern.quote(u.name);
            // For a friend named Ann, the pattern is @ followed by the quoted name Ann.
            Pattern p = Pattern.compile("@" + name);
            applyAtSpan(contentView, msp, p, u);
        }
    }

    private void applyAtSpan(TextView contentView, SpannableString msp, Pattern p, final CommUser u) {
        // Matching runs over the plain string, so spans added for earlier friends do not affect
        // it.
        Matcher m = p.matcher(msp.toString());
        // 为每个匹配到的@文本设置点击span
        while (m.find()) {
            String temp = m.group();
            if (!TextUtils.isEmpty(temp)) {
                int start = m.start();
                // start plus the match length equals the match end: in "hi @Ann @Ann" the spans
                // cover positions 3 to 7 and 8 to 12.
                int end = start + temp.length();
                ClickableSpan clickableSpan = new AtFriendClickSpan(new AtFriendSpanListener(this));
                setClickableSpan(contentView, msp, start, end, clickableSpan);
            }
        }
    }

    private void setClickableSpan(TextView tv, SpannableString msp, int start, int end, ClickableSpan clickableSpan) {
        // Exclusive-exclusive spans do not grow when text is inserted at their edges; the text is
        // set again after each span, so the view shows every span added so far.
        msp.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
        // 设置超链接可用
        tv.setOnTouchListener(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    }
}
