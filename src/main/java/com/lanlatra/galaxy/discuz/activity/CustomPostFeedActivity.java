/*
 * Lets the user write and publish a forum post whose screen layout, checks and request fields
 * depend on an integer feed type read from the launching Intent. onCreate reads the draft text,
 * images, friends and topic data from the Intent, and initViews sets up the widgets for that type
 * and starts a single location fix. The user then picks topics, stars, a location or friends, and
 * the header's right button checks the input and runs buildFeed and then submitFeed. submitFeed
 * posts a ParamsResult with code 2014 on EventBus, and onEvent handles the Response2 that carries
 * the same code. The click handlers, callbacks and submit path all share selectedTopics,
 * starLevel, lastLocation, city and showLocation.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.view.TextViewFixTouchConsume;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discuz.block.LocationPickerDialog;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail.HouseInfo;
import com.lanlatra.lib.api.forum.Options.Option;
import com.lanlatra.lib.api.model.user.ApiModels.UserInfo;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.umwidget.listener.ListenerHolder;
import com.lanlatra.umwidget.view.AtFriendsDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the single click listener for every view that initViews registers, and onClick
 * dispatches on the view id.
 */
public class CustomPostFeedActivity extends BaseActivity implements
        OnClickListener {
    /**
     * Ordinal of an ExtraKeys.FeedType value, or -1 when the Intent has none, which matches no
     * branch, so the screen keeps its default layout.
     */
    private int feedType;
    /**
     * Topics chosen for the post, shown in at most four chips. The picker result, the brand-topic
     * load and the delete buttons all change this one list.
     */
    protected ArrayList<Option> selectedTopics;
    protected TextView pickTopicTv;
    protected TextView topicTv1;
    protected TextView topicTv2;
    protected TextView topicTv3;
    protected TextView topicTv4;
    protected ImageView topicDel1;
    protected ImageView topicDel2;
    protected ImageView topicDel3;
    protected ImageView topicDel4;

    protected TextView starOne;
    protected TextView starTwo;
    protected TextView starThree;
    protected TextView starFour;
    protected TextView starFive;

    protected TextView locationTv;
    /**
     * Last fix from the location client or from the picker dialog. buildFeed copies it into the
     * feed, and submitFeed reads its city from it.
     */
    protected Location lastLocation;
    private TextViewFixTouchConsume messageTv;
    private SimpleDraweeView messageImage;
    private TextView titleTv;
    private String subject;
    private String content;
    private ViewStub loadingStub;
    private View loadingView;

    private RelativeLayout topicTv1Rl, topicTv2Rl,topicTv3Rl, topicTv4Rl;

    private AtFriendsDialog atFriendDialog;
    private TextView atFriendTv;
    /**
     * City name that submitFeed sends when the feed carries no location object. It is updated
     * together with lastLocation.
     */
    private String city;
    /**
     * Order tags that loadPingJia fetches. It must be set before submitFeed runs for the rating
     * type, because submitFeed reads its fields.
     */
    private PayRepository.CheckoutParams pingJiaTag;
    private LocationPickerDialog locationDialog;
    private DiscountCore discountCore;

    private String topicId;
    private String topicName;
    private ArrayList<String> imageList;
    /**
     * Image string passed from the caller unchanged. submitFeed sends it as the "imgs" parameter
     * only when it is non-empty.
     */
    private String uploadImages = "";
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    /**
     * List handed to the location picker dialog. hasLocation counts a location as available only
     * when this list has more than one entry.
     */
    protected List<AMapLocation> locations = new ArrayList<AMapLocation>();
    protected List<UserInfo> atFriends = new ArrayList<UserInfo>();
    /**
     * Satisfaction value for the server, set by setStar. -1 means no star was tapped, and onClick
     * blocks submission for the show-order and rating types while it stays -1.
     */
    private int starLevel = -1;
    /**
     * Position reported back by the topic picker, sent to it again on the next launch. It becomes
     * -1 if a result lacks the extra.
     */
    private int parentPosition = 0;
    private String fid;
    /**
     * Order whose tags loadPingJia requests. It is -1 when the Intent carries none.
     */
    private long orderId = -1;
    /**
     * Cleared when the user picks the "don't show location" entry. submitFeed then leaves out the
     * address parameter.
     */
    private boolean showLocation = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the Response2 answering a submit
        // reaches onEvent for as long as the activity exists.
        EventBus.getDefault().register(this);
        selectedTopics = new ArrayList<Option>();
        setContentView(R.layout.custom_comm_post_feed_layout);
        imageList = getIntent().getStringArrayListExtra("image_list");
        feedType = getIntent().getIntExtra("feed_type", -1);
        fid = getIntent().getStringExtra("fid");
        // Friends already mentioned in the draft. linkAtMentions uses them to color their @names,
        // and new picks from the dialog are appended to this list.
        atFriends = (List<UserInfo>) getIntent().getSerializableExtra("atfriend_list");
        if (atFriends == null) {
            atFriends = new ArrayList<UserInfo>();
        }
        uploadImages = getIntent().getStringExtra("selected_images");
        content = getIntent().getStringExtra("feed_content");
        LogUtil.error("yi", "mFeedType " + feedType + ", onCreate content " + content + ", mUploadImages " + uploadImages);
        subject = getIntent().getStringExtra("feed_subject");
        topicId = getIntent().getStringExtra("current_topicid");
        topicName = getIntent().getStringExtra("current_topicname");
        // For the brand type, the brand name becomes the first selected topic, and loadTopics
        // later appends the server's brand topics after it.
        if (!TextUtils.isEmpty(topicName) && feedType == ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal()) {
            Option option = new Option();
            option.title = topicName;
            if (selectedTopics != null) {
                selectedTopics.add(option);
            }
        }
        orderId = getIntent().getLongExtra("order_id", -1);
        // initViews must run before loadTopics, because loadTopics' callback calls
        // refreshTopicViews, which needs the chip views found in initViews.
        initViews();
        loadTopics();
    }

    @Override
    protected void onResume() {
        // Analytics page timing. It starts here and is ended in onPause under the same page name.
        MobclickAgent.onPageStart("Feed_Detail");
        super.onResume();
        if (selectedTopics != null) {
            // Redraws the chips from the current list each time the screen comes back to the
            // front.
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
        // Picker results with 1111 replace the topic list, and those with 1110 are appended (see
        // onActivityResult).
        int reqCode = 1111;
        switch (v.getId()) {
            case R.id.comm_pick_topic_rl:
                // The brand type's topics are fixed by the brand, so tapping the row does nothing
                // for it, and initViews does not register the row either.
                if (feedType != ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal()) {
                    Intent intent = new Intent(CustomPostFeedActivity.this,
                            CustomTagSelectedActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selected_topics", selectedTopics);
                    intent.putExtras(bundle);
                    intent.putExtra("current_topicname", topicName);
                    intent.putExtra("feed_type", feedType);
                    intent.putExtra("mParentPosition", parentPosition);
                    // Common and category posts get the append code, so topics picked now are
                    // added to the ones already chosen.
                    if (feedType == ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal()
                            || feedType == ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal()) {
                        reqCode = 1110;
                    }
                    startActivityForResult(intent, reqCode);
                }
                break;
            // Opens the picker without the current selection and with the replace code, so its
            // result overwrites the whole list.
            case R.id.comm_pick_topic_tv: {
                Intent intent = new Intent(CustomPostFeedActivity.this,
                        CustomTagSelectedActivity.class);
                intent.putExtra("feed_type", feedType);
                startActivityForResult(intent, 1111);
                break;
            }
            case R.id.comm_at_friend_tv:
                showAtFriendDialog();
                break;
            // Publish button. Each feed type is checked before anything is sent.
            case R.id.header_right_textview:
                LogUtil.error("yi", "message length =" + messageTv.getText().toString().trim().length());
                    if (feedType == ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal() || feedType == ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal()) {
                        submitFeed(buildFeed());
                    } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal()) {
                        if (starLevel == -1) {
                            StringUtils.showTip(this,"请选择满意度");
                        } else {
                            submitFeed(buildFeed());
                        }
                    } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal()) {
                        if (starLevel == -1) {
                            StringUtils.showTip(this,"请选择满意度");
                        } else {
                            loadPingJia();
                        }
                    } else {
                        // Covers the diary, complaint and brand types and any other value. At
                        // least one topic is required, and submitFeed relies on that when it
                        // builds the diary tag ids or reads the complaint reason from the first
                        // topic.
                        if (selectedTopics != null && selectedTopics.size() > 0) {
                            submitFeed(buildFeed());
                        } else {
                            StringUtils.showTip(this,"请至少选择一个话题");
                        }
                    }

                break;

            case R.id.post_feed_star1:
                setStar(1);
                break;
            case R.id.post_feed_star2:
                setStar(2);
                break;
            case R.id.post_feed_star3:
                setStar(3);
                break;
            case R.id.post_feed_star4:
                setStar(4);
                break;
            case R.id.post_feed_star5:
                setStar(5);
                break;

            // Each delete button removes the topic at its own index, 0 to 3. The size check
            // ignores a tap whose slot is already empty, and the views are redrawn either way.
            case R.id.topic_tv1_del:
                if (selectedTopics.size() > 0) {
                    selectedTopics.remove(0);
                }
                refreshTopicViews();
                break;
            case R.id.topic_tv2_del:
                if (selectedTopics.size() > 1) {
                    selectedTopics.remove(1);
                }
                refreshTopicViews();
                break;
            case R.id.topic_tv3_del:
                if (selectedTopics.size() > 2) {
                    selectedTopics.remove(2);
                }
                refreshTopicViews();
                break;
            case R.id.topic_tv4_del:
                if (selectedTopics.size() > 3) {
                    selectedTopics.remove(3);
                }
                refreshTopicViews();
                break;
            case R.id.umeng_comm_select_location_tv:
                showLocationPicker();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1111 replaces the selected topics, 1110 appends to them
        if (requestCode == 1111 && resultCode == RESULT_OK) {
            ArrayList<Option> tmpSelectedTopics = (ArrayList<Option>) data
                    .getSerializableExtra("selected_topics");
            // Kept so the next picker launch can reopen at the same position.
            parentPosition = data.getIntExtra("mParentPosition", -1);
            selectedTopics.clear();
            selectedTopics.addAll(tmpSelectedTopics);
            refreshTopicViews();
         }else if (requestCode == 1110 && resultCode == RESULT_OK) {
             ArrayList<Option> tmpSelectedTopics = (ArrayList<Option>)data
                     .getSerializableExtra("selected_topics");
             parentPosition = data.getIntExtra("mParentPosition", -1);
             selectedTopics.addAll(tmpSelectedTopics);
             refreshTopicViews();
         }
     }

    @Subscribe
    public void onEvent(Response2 response) {
        // The bus carries replies for other requests as well. Only code 2014, the code submitFeed
        // posts with, belongs to this screen.
        if (response == null || response.code != 2014) {
            return;
        }
        hideLoading();
        // submitFeed disabled the publish button to stop a second submit while one is pending. Any
        // reply turns it back on.
        mHeadRightView.setClickable(true);
        // Status 0 is success and closes the screen. Otherwise the server's message is shown and
        // the draft stays open for another try.
        if (response.status == 0) {
            ToastUtil.show(this, "发送成功");
            finish();
        } else {
            ToastUtil.show(this, response.message);
        }
    }

    @Override
    public void onBackPressed() {
        // Closes the screen at once and drops the draft.
        finish();
    }

    /**
     * Only brand posts load topics from the server. They are appended after the brand name added
     * in onCreate, and an empty or null result leaves the list as it is.
     */
    private void loadTopics() {
        if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal()) {
            discountCore = PayServiceLocator.getService(this);
            discountCore.loadBrandTopics(topicName, new Callbacks.Callback<ArrayList<PayRepository.QueryResult>>() {
                @Override
                public void onSuccess(ArrayList<PayRepository.QueryResult> result) {
                    if (result != null && !result.isEmpty()) {
                        // Iterates the results as Option, so each one can go straight into
                        // selectedTopics and show its title in a chip.
                        for (Option option : result) {
                            LogUtil.error("yi", "onSuccess title " + option.title);
                            selectedTopics.add(option);
                        }
                        refreshTopicViews();
                    }
                }

                @Override
                public void onError(int code, String err) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }
    /**
     * Runs only for the rating type, from the publish button. It stores the returned tags and then
     * builds and submits the feed. On error nothing is sent and no loading view is shown, so the
     * user can tap publish again.
     */
    private void loadPingJia() {
        if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal()) {
            discountCore = PayServiceLocator.getService(this);
            discountCore.loadPingJiaTags(orderId, new Callbacks.Callback<PayRepository.CheckoutParams>() {
                @Override
                public void onSuccess(PayRepository.CheckoutParams result) {
                    pingJiaTag = result;
                    LogUtil.error("yi", "loadPingJiaTag result " + result);
                    submitFeed(buildFeed());
                }

                @Override
                public void onError(int code, String err) {

                }

                @Override
                public void onFinish() {

                }
            });
        }
    }

    /**
     * Finds the views and sets them up for the feed type. It needs imageList, subject, content,
     * atFriends and feedType, which onCreate must read from the Intent first.
     */
    private void initViews() {
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        initHeaderLayout("", "发贴", "发布");
        mHeadRightView.setVisibility(View.VISIBLE);
        mHeadRightView.setOnClickListener(this);
        mHeadLeftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.comm_post_title_tv);
        messageTv = (TextViewFixTouchConsume)findViewById(R.id.umeng_comm_post_msg_tv);
        messageImage = (SimpleDraweeView) findViewById(R.id.umeng_comm_post_msg_image);
        // Only the first selected image is previewed. With no images the preview view is removed
        // from the layout.
        if (imageList != null && imageList.size() > 0) {
            String path = imageList.get(0);
            LogUtil.error("yi", "mSelectedList path " + path);
            if (path.startsWith("/")) {
                path = "file://" + path;
            }
            // Decodes the preview at 80dp square, the size shown on screen, instead of at full
            // resolution.
            int size = StringUtils.dip2px(this,80);
            ImageRequest imageRequest = ImageRequestBuilder
                    .newBuilderWithSource(Uri.parse(path))
                    .setResizeOptions(new ResizeOptions(size, size))
                    .build();

            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(imageRequest) // 设置请求的图片
                    .build();

            messageImage.setController(controller);
        } else {
            messageImage.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(subject)) {
            titleTv.setText(subject);
        }
        if (!TextUtils.isEmpty(content)) {
            linkAtMentions(messageTv, atFriends, content);
        }
        // Each feed type shows or hides the topic row and the star row and sets its own title. The
        // star views are found and wired only for the show-order and rating types, which are the
        // only ones whose star row is visible.
        if (feedType == ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.post_feed_star_ll).setVisibility(View.GONE);
            mHeadMiddleView.setText("发贴");
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.GONE);
            findViewById(R.id.post_feed_star_ll).setVisibility(View.VISIBLE);
            starOne = (TextView) findViewById(R.id.post_feed_star1);
            starTwo = (TextView) findViewById(R.id.post_feed_star2);
            starThree = (TextView) findViewById(R.id.post_feed_star3);
            starFour = (TextView) findViewById(R.id.post_feed_star4);
            starFive = (TextView) findViewById(R.id.post_feed_star5);
            starOne.setOnClickListener(this);
            starTwo.setOnClickListener(this);
            starThree.setOnClickListener(this);
            starFour.setOnClickListener(this);
            starFive.setOnClickListener(this);
            mHeadMiddleView.setText("发贴-晒单");
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.post_feed_star_ll).setVisibility(View.GONE);
            mHeadMiddleView.setText("发贴-装修日记");
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.post_feed_star_ll).setVisibility(View.GONE);
            mHeadMiddleView.setText("发贴-投诉表扬");
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.VISIBLE);
            findViewById(R.id.post_feed_star_ll).setVisibility(View.GONE);
            mHeadMiddleView.setText("发贴-品类选购");
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.GONE);
            findViewById(R.id.post_feed_star_ll).setVisibility(View.GONE);
            mHeadMiddleView.setText("发贴-品牌热议");
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal()) {
            findViewById(R.id.post_feed_star_ll).setVisibility(View.VISIBLE);
            starOne = (TextView) findViewById(R.id.post_feed_star1);
            starTwo = (TextView) findViewById(R.id.post_feed_star2);
            starThree = (TextView) findViewById(R.id.post_feed_star3);
            starFour = (TextView) findViewById(R.id.post_feed_star4);
            starFive = (TextView) findViewById(R.id.post_feed_star5);
            starOne.setOnClickListener(this);
            starTwo.setOnClickListener(this);
            starThree.setOnClickListener(this);
            starFour.setOnClickListener(this);
            starFive.setOnClickListener(this);
            findViewById(R.id.comm_pick_topic_rl).setVisibility(View.GONE);
            findViewById(R.id.comm_at_friend_tv).setVisibility(View.GONE);
            findViewById(R.id.umeng_comm_select_location_tv).setVisibility(View.GONE);
            mHeadMiddleView.setText("评价");
            findViewById(R.id.comm_post_title_tv).setVisibility(View.GONE);
        }
        pickTopicTv = (TextView) findViewById(R.id.comm_pick_topic_tv);
        pickTopicTv.setOnClickListener(this);
        locationTv = (TextView) findViewById(R.id.umeng_comm_select_location_tv);
        locationTv.setOnClickListener(this);
        // At this point lastLocation is still null, so hasLocation is false, and a location
        // request starts while a "fetching" text is shown.
        refreshLocation();
        atFriendTv = (TextView) findViewById(R.id.comm_at_friend_tv);
        atFriendTv.setOnClickListener(this);
        if (feedType != ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal()) {
            findViewById(R.id.comm_pick_topic_rl).setOnClickListener(this);
        }

        topicTv1 = (TextView) findViewById(R.id.topic_tv1);
        topicTv2 = (TextView) findViewById(R.id.topic_tv2);
        topicTv3 = (TextView) findViewById(R.id.topic_tv3);
        topicTv4 = (TextView) findViewById(R.id.topic_tv4);

        topicDel1 = (ImageView) findViewById(R.id.topic_tv1_del);
        topicDel2 = (ImageView) findViewById(R.id.topic_tv2_del);
        topicDel3 = (ImageView) findViewById(R.id.topic_tv3_del);
        topicDel4 = (ImageView) findViewById(R.id.topic_tv4_del);

        topicDel1.setOnClickListener(this);
        topicDel2.setOnClickListener(this);
        topicDel3.setOnClickListener(this);
        topicDel4.setOnClickListener(this);

        topicTv1Rl = (RelativeLayout) findViewById(R.id.topic_tv1_rl);
        topicTv2Rl = (RelativeLayout) findViewById(R.id.topic_tv2_rl);
        topicTv3Rl = (RelativeLayout) findViewById(R.id.topic_tv3_rl);
        topicTv4Rl = (RelativeLayout) findViewById(R.id.topic_tv4_rl);
    }

    /**
     * Hides every chip and then shows one per selected topic, up to four, in list order.
     */
    private void refreshTopicViews() {
        int size = selectedTopics.size();
        topicTv1Rl.setVisibility(View.GONE);
        topicTv2Rl.setVisibility(View.GONE);
        topicTv3Rl.setVisibility(View.GONE);
        topicTv4Rl.setVisibility(View.GONE);
        topicDel1.setVisibility(View.GONE);
        topicDel2.setVisibility(View.GONE);
        topicDel3.setVisibility(View.GONE);
        topicDel4.setVisibility(View.GONE);
        // The cases fall through on purpose. With size 2, case 2 fills chip 2 and falls into case
        // 1, which fills chip 1 and breaks. Sizes above four use default, which falls into case 4,
        // so only the first four topics are shown.
        switch (size) {
            default:
            case 4:
                topicTv4.setText(selectedTopics.get(3).title);
                topicDel4.setVisibility(View.VISIBLE);
                topicTv4Rl.setVisibility(View.VISIBLE);
            case 3:
                topicTv3.setText(selectedTopics.get(2).title);
                topicDel3.setVisibility(View.VISIBLE);
                topicTv3Rl.setVisibility(View.VISIBLE);
            case 2:
                topicTv2.setText(selectedTopics.get(1).title);
                topicDel2.setVisibility(View.VISIBLE);
                topicTv2Rl.setVisibility(View.VISIBLE);
            case 1:
                topicTv1.setText(selectedTopics.get(0).title);
                topicTv1Rl.setVisibility(View.VISIBLE);
                topicDel1.setVisibility(View.VISIBLE);
                break;
            // With no topics, the first chip shows a hint that up to four topics can be added, and
            // its delete button is hidden.
            case 0:
                topicTv1.setText("请添加话题(最多可添加4个)");
                topicDel1.setVisibility(View.GONE);
                topicTv1Rl.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The dialog is created once and reused, but its owner, locations and callback are set again
     * on every open.
     */
    private void showLocationPicker() {
        if (locationDialog == null) {
            locationDialog = new LocationPickerDialog(this, R.style.comm_dialog_fullscreen);
        }

        locationDialog.setOwnerActivity(this);
        locationDialog.setLocation(null, locations);
        locationDialog.setCallback(new ListenerHolder.DataCallback<AMapLocation>() {

            public void onStart() {
            }

            @Override
            public void onSelected(AMapLocation value) {
                // A choice without an address is ignored and keeps the previous location. The
                // "don't show location" entry also comes through here as a normal choice and turns
                // off the address parameter.
                if (value != null && !TextUtils.isEmpty(value.getAddress())) {
                    lastLocation = value;
                    city = value.getCity();
                    locationTv.setText(value.getAddress());
                    if ("不显示位置".equals(value.getAddress())) {
                        showLocation = false;
                    } else {
                        showLocation = true;
                    }
                }
            }

            public void onError(int errCode, String errMsg) {
            }
        });
        locationDialog.show();
    }

    /**
     * A location counts as present only with a fix and more than one entry in the locations list.
     */
    private boolean hasLocation() {
        return lastLocation != null && locations.size() > 1;
    }

    protected void refreshLocation() {
        if (!hasLocation()) {
            locationTv.setText(getString(R.string.umeng_comm_fetching_loc));
            startLocation();
        }
    }

    /**
     * The dialog is created once and reused. Each friend picked is appended to atFriends, which
     * buildFeed sends along with the post, and the label shows only the most recent name.
     */
    private void showAtFriendDialog() {
        if (atFriendDialog == null) {
            atFriendDialog = new AtFriendsDialog(this, R.style.umeng_comm_dialog_fullscreen);
        }
        atFriendDialog.setFollowCount(feedType);
        atFriendDialog.setOwnerActivity(this);
        atFriendDialog.setCallback(new ListenerHolder.DataCallback<UserInfo>() {

            public void onStart() {
            }

            @Override
            public void onSelected(UserInfo value) {
                if (value != null) {
                    atFriends.add(value);
                    atFriendTv.setText(value.name);
                }
            }

            public void onError(int errCode, String errMsg) {
            }
        });
        atFriendDialog.show();
    }

    /**
     * Builds the request from the feed and the screen state and posts it on EventBus. The
     * phone-state permission is only asked for: the request is sent whether or not it is granted,
     * and the answer goes out as "haspermission".
     */
    protected void submitFeed(final HouseInfo info) {
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE
        };
        checkPermission(permissions, new PermissionResultCallback() {
            @Override
            public void onPermissionResult(boolean granted) {
                ParamsResult paramsResult = new ParamsResult();
                paramsResult.code = 2014;
                HashMap<String, String> params = new HashMap<String, String>();
                // description holds getLocationText's result, so the address is sent only when the
                // user did not choose to hide the location.
                if (showLocation) {
                    params.put("address", StringUtils.encode(info.description));
                }
                if (!TextUtils.isEmpty(info.owner)) {
                    params.put("fid", info.owner);
                }
                // The city comes from the stored fix when the feed has one, otherwise from the
                // city field. For the rating type it is overwritten further down.
                if (info.location == null) {
                    params.put("cityName", StringUtils.encode(city));
                } else {
                    params.put("cityName", StringUtils.encode(((AMapLocation)info.location).getCity()));
                }
                if (showLocation) {
                }
                params.put("haspermission", granted ? "yes" : "no");
                // buildFeed puts the title in status and the message in remark, so those HouseInfo
                // fields carry the subject and the body.
                params.put("subject", StringUtils.encode(info.status));
                params.put("message", StringUtils.encode(info.remark));
                // The show-order type sends the star value and a fixed sort id.
                if (feedType == ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal()) {
                    params.put("manyi", String.valueOf(starLevel));
                    params.put("sortid", String.valueOf(98));
                } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal()) {
                    params.put("sortid", String.valueOf(20));
                    StringBuffer stringBuffer = new StringBuffer();
                    for (Option option : selectedTopics) {
                        stringBuffer.append(option.key);
                        stringBuffer.append(",");
                    }
                    stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
                    params.put("diary_tagids", StringUtils.encode(stringBuffer.toString()));
                } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal()) {
                    // The complaint reason is the first topic's title, and the phone number comes
                    // from the saved preferences (null if none was saved).
                    params.put("reson", StringUtils.encode(selectedTopics.get(0).title));
                    String mobile = PrefsHelper.getInstance(CustomPostFeedActivity.this).getString("key_user_mobile", null);
                    params.put("mobile", mobile);
                } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINPAI.ordinal() || feedType == ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal()) {
                    // The brand or category name always comes first, so the buffer always has a
                    // comma to delete. E.g. name A with topics B and C gives "A,B,C". For the brand
                    // type onCreate already made it a selected topic, so it is not added again.
                    StringBuffer stringBuffer = new StringBuffer(topicName + ",");
                    for (Option option : selectedTopics) {
                        if (TextUtils.equals(option.title, topicName)) {
                            continue;
                        }
                        stringBuffer.append(option.title);
                        stringBuffer.append(",");
                    }
                    stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
                    params.put("tags", StringUtils.encode(stringBuffer.toString()));
                } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINGJIA.ordinal()) {
                    params.put("tags", StringUtils.encode(pingJiaTag.payChannel + "," + pingJiaTag.payType + "," + pingJiaTag.paySource));
                    params.put("cityName", StringUtils.encode(pingJiaTag.checkoutId + ""));
                    params.put("manyi", String.valueOf(starLevel));
                    params.put("sortid", String.valueOf(98));
                }
                // Common posts send tags only when topics were chosen, e.g. "A,B". With none, the
                // parameter is left out.
                if (feedType == ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal()) {
                    StringBuffer stringBuffer = new StringBuffer("");
                    if (selectedTopics != null && !selectedTopics.isEmpty()) {
                        for (Option option : selectedTopics) {
                            stringBuffer.append(option.title);
                            stringBuffer.append(",");
                        }
                        stringBuffer.deleteCharAt(stringBuffer.lastIndexOf(","));
                        params.put("tags", StringUtils.encode(stringBuffer.toString()));
                    }
                }
                if (!TextUtils.isEmpty(uploadImages)) {
                    params.put("imgs", uploadImages);
                }
                // The loading view and the disabled button stay until onEvent receives the
                // matching reply.
                showLoading();
                mHeadRightView.setClickable(false);
                paramsResult.params = params;
                EventBus.getDefault().post(paramsResult);
            }
        });
    }

    /**
     * Uses the location label as the address. When it still shows a fetching, failed or "don't
     * show" text, or is empty, a fixed city name is used in its place.
     */
    protected String getLocationText() {
        String locationTxt = locationTv.getText().toString().trim();
        String unGetLoc = getString(R.string.umeng_comm_fetching_loc_failed);
        String gettingLoc = getString(R.string.umeng_comm_fetching_loc);
        String notShowLoc = getString(R.string.umeng_comm_text_dont_show_location);
        if (locationTxt.equals(unGetLoc) || locationTxt.equals(gettingLoc) || locationTxt.equals("") || locationTxt.equals(notShowLoc)) {
            locationTxt = "北京";
        }
        return locationTxt;
    }

    /**
     * Collects the screen state into a HouseInfo, using its fields as plain slots: owner for the
     * forum id, remark for the message, status for the title, description for the address text,
     * tags for the image list, pictures for the topics and extras for the friends. submitFeed
     * reads the same fields back.
     */
    protected HouseInfo buildFeed() {
        HouseInfo feedItem = new HouseInfo();
        LogUtil.error("yi", "prepareFeed >> mFid : " + fid);
        if (!TextUtils.isEmpty(fid)) {
            feedItem.owner = fid;
        }
        feedItem.remark = messageTv.getText().toString().trim();
        feedItem.status = titleTv.getText().toString();
        feedItem.description = getLocationText();
        feedItem.location = lastLocation;
        if (imageList != null) {
            feedItem.tags = new ArrayList<String>();
            for (String imageUrl : imageList) {
                feedItem.tags.add(imageUrl);
            }
        }
        feedItem.pictures = new ArrayList<>();
        feedItem.pictures.addAll(selectedTopics);
        feedItem.extras = new ArrayList<>();
        feedItem.extras.addAll(atFriends);
        feedItem.createTime = 1 + "";
        feedItem.bedrooms = 0;
        return feedItem;
    }

    private void linkAtMentions(TextView textView, List<UserInfo> atFriends, String content) {
        SpannableString sText = new SpannableString(content);
        if (atFriends == null || atFriends.isEmpty()) {
            textView.setText(content);
            return;
        }
        for (UserInfo atFriend : atFriends) {
            // Quotes the mention so characters in a user name are matched literally instead of as
            // regex syntax.
            Pattern p = Pattern.compile(Pattern.quote("@" + atFriend.name));
            linkMention(textView, sText, p, atFriend);
        }
    }

    /**
     * Adds one colored clickable span over each match of the pattern. Tapping a span does nothing,
     * so it only shows the mention.
     */
    private void linkMention(TextView textView, SpannableString sText, Pattern p, UserInfo atFriend) {
        Matcher m = p.matcher(sText.toString());
        while (m.find()) {
            String matchString = m.group();
            if (TextUtils.isEmpty(matchString)) {
                continue;
            }
            int start = m.start();
            int end = start + matchString.length();
            setSpanLink(textView, sText, start, end, new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    //设置超链接的颜色
                    ds.setColor(Color.parseColor("#2d61af"));
                }
            });
        }
    }

    /**
     * The text is set again after each span, so when the loops finish the view shows every span.
     * The touch listener lets the spans take taps inside the text view.
     */
    private void setSpanLink(TextView textView, SpannableString sText, int start, int end, ClickableSpan obj) {
        sText.setSpan(obj, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sText);
        textView.setOnTouchListener(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    }

    /**
     * Starts a fresh high-accuracy client that needs an address and prefers GPS. The listener
     * destroys the client after its first callback, so only one fix is taken even though an
     * interval is set.
     */
    private void startLocation() {
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置定位监听
        locationClient.setLocationListener(new AMapLocationListener() {

            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                LogUtil.error("yi", "CustomPostFeedActivity onLocationChanged");
                // A null result leaves the label on its fetching text, but the client is still
                // shut down below.
                if (aMapLocation != null) {
                    lastLocation = aMapLocation;
                    city = aMapLocation.getCity();
                    locationTv.setText(aMapLocation.getAddress());
                }
                // Stops and releases the client after the first result and clears both fields, so
                // a later startLocation builds new ones.
                if (locationClient != null) {
                    locationClient.onDestroy();
                    locationClient = null;
                    locationOption = null;
                }
            }
        });

        //获取地址
        locationOption.setNeedAddress(true);
        //设置是否优先返回GPS定位结果
        locationOption.setGpsFirst(true);
        locationOption.setInterval(1000);
        //给定位客户端对象设置定位参数
        locationClient.setLocationOption(locationOption);
        //启动定位
        locationClient.startLocation();
    }

    /**
     * Turns the tapped star (1–5) into the server value: 5 or 4 give 1, 3 gives 2, 2 gives 3, and
     * 1 gives 4. Stars up to the tapped one are then drawn as selected, e.g. tapping star 3 fills
     * stars 1–3 and clears 4–5.
     */
    private void setStar(int position) {
        LogUtil.error("yi", "setStar position " + position);
        // Satisfaction level sent to the server: 1 is the best, 4 the worst
        if (position == 5 || position == 4) {
            starLevel = 1;
        } else if (position == 3) {
            starLevel = 2;
        } else if (position == 2) {
            starLevel = 3;
        } else {
            starLevel = 4;
        }
        starOne.setBackgroundResource(position >= 1 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
        starTwo.setBackgroundResource(position >= 2 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
        starThree.setBackgroundResource(position >= 3 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
        starFour.setBackgroundResource(position >= 4 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
        starFive.setBackgroundResource(position >= 5 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is kept and only its visibility
     * changes on later calls.
     */
    public void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if the loading view was never inflated or is already hidden.
     */
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
