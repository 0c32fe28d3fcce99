/*
 * Lets the user pick up to four tags for a post and returns them, with the chosen group position,
 * as the activity result. The feed type from the intent decides whether one or two grids are shown
 * and where tags come from: an EventBus request answered in onEvent, or a direct topic query for
 * the PINLEI type. onEvent fills the main grid and, for the grouped types, the sub grid.
 * onTagCheckedChanged then tracks checks in selectedTags and switches groups lazily through
 * hasPendingGroup and pendingPosition. The header's right button, or a RESULT_OK from the tag
 * search screen, ends the screen with a result.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.discount.core.DiscountCore;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.galaxy.discuz.adapter.TopicTagAdapter;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.Options;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import in.srain.cube.views.loadmore.LoadMoreGridViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CustomTagSelectedActivity extends BaseActivity implements View.OnClickListener, TopicTagAdapter.OnTagCheckedListener, PtrHandler {

    /**
     * Latest tag list for the main grid, replaced by each successful load.
     */
    protected ArrayList<Options.Option> tags;
    /**
     * Tags checked so far, seeded from the selected_topics extra or else empty; the same list is
     * handed to both adapters and sent back under the same extra name.
     */
    protected ArrayList<Options.Option> selectedTags;
    protected ArrayList<Options.Option> hotTags;
    protected ArrayList<Options.Option> pendingTags;

    private GridViewWithHeaderAndFooter mainGrid;
    private GridViewWithHeaderAndFooter subGrid;
    private TopicTagAdapter mainAdapter;
    private TopicTagAdapter subAdapter;

    private PtrClassicFrameLayout refreshLayout;

    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar progressBar;
    private ViewStub emptyStub;
    private View emptyView;
    private TextView titleView;
    private ViewStub noNetStub;
    private DrawableCenterTextView centerTextView;
    private View footerView;

    private LoadMoreGridViewContainer loadMoreContainer;

    private int feedType = -1;
    /**
     * Index of the group whose children the sub grid shows and whose tags are in selectedTags.
     * onCreate sets it from the mParentPosition extra, where -1 means no group chosen yet.
     */
    private int parentPosition = 0;
    private DiscountCore tagRepository;

    private String currentTopicName;

    //==============================================================================================
    // Overrides methods of super class
    //==============================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initViews posts any request, so the replies reach onEvent; it is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.act_custom_topic_selected_list);

        parentPosition = getIntent().getIntExtra("mParentPosition",-1);
        LogUtil.error("yi","onCreate mParentPosition " + parentPosition);

        currentTopicName = getIntent().getStringExtra("current_topicname");
        feedType = getIntent().getIntExtra("feed_type", -1);
        selectedTags = (ArrayList<Options.Option>) getIntent().getSerializableExtra("selected_topics");
        if (selectedTags == null)
            selectedTags = new ArrayList<>();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The right header button returns the current selection and group; the search field opens
        // the tag search screen with request code 1000.
        switch (v.getId()) {
            case R.id.header_right_textview:
                Intent data = new Intent();
                data.putExtra("selected_topics", selectedTags);
                data.putExtra("mParentPosition",parentPosition);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.search_edit_layout:
                Intent intent = new Intent();
                intent.setClass(this, SearchTagActivity.class);
                intent.putExtra("mParentPosition",parentPosition);
                startActivityForResult(intent, 1000);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful search result is passed on unchanged as this screen's own result, so the
        // caller receives whatever the search screen put in it.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    //==============================================================================================
    // Methods of PtrHandler
    //==============================================================================================

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Whether the pull can start is decided by the main grid's scroll position rather than by
        // the content view passed in.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, mainGrid, header);
    }

    @Override
    public void onRefreshBegin(final PtrFrameLayout frame) {
        // No data is reloaded; the refresh only warns when offline and then closes the header at
        // once.
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, this.getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
        refreshLayout.refreshComplete();
    }

    //==============================================================================================
    // Methods of event callback handling
    //==============================================================================================

    public void onTagsLoaded(List<Options.Option> options) {
    }

    public void onGroupsLoaded(List<Options.Option> tags) {
    }

    @Subscribe
    public void onEvent(Response2 response) {
        // A null response or any non-zero status only shows the load-failure toast; otherwise the
        // response code chooses which grids are filled.
        if (response != null && response.status == 0) {
            if (response.code == 2011) {
                // Code 2011 fills only the main grid and sets no highlighted group.
                tags = (ArrayList<Options.Option>) response.data;
                mainAdapter.setSelectedTags(selectedTags);
                mainAdapter.setItems(tags);
                mainAdapter.notifyDataSetChanged();
            } else if (response.code == 2012) {
                tags = (ArrayList<Options.Option>) response.data;
                mainAdapter.setSelectedTags(selectedTags);
                mainAdapter.setSelectedPosition(parentPosition);
                mainAdapter.setItems(tags);
                mainAdapter.notifyDataSetChanged();
                if (tags.size() > 0) {
                    if (parentPosition != -1){
                        // Each entry must be an Options.Branch. Its children fill the sub grid,
                        // taken from parentPosition or, when that is -1, from the first group, so
                        // parentPosition must be a valid index into tags.
                        subAdapter.setItems(((Options.Branch) tags.get(parentPosition)).children);
                    }else{
                        subAdapter.setItems(((Options.Branch) tags.get(0)).children);
                    }

                    subAdapter.setSelectedTags(selectedTags);
                    subAdapter.notifyDataSetChanged();
                }
            } else if (response.code == 2051) {
                tags = (ArrayList<Options.Option>) response.data;
                mainAdapter.setSelectedTags(selectedTags);
                mainAdapter.setSelectedPosition(parentPosition);
                mainAdapter.setItems(tags);
                mainAdapter.notifyDataSetChanged();
            } else if (response.code == 2053) {
                // Code 2053 carries two lists keyed complain and praise; the first fills the main
                // grid with the group highlight, the second the sub grid with none (-1).
                HashMap<String, ArrayList<Options.Option>> groups = (HashMap<String, ArrayList<Options.Option>>) response.data;
                ArrayList<Options.Option> complainOptions = groups.get("complain");
                mainAdapter.setSelectedTags(selectedTags);
                mainAdapter.setSelectedPosition(parentPosition);
                mainAdapter.setItems(complainOptions);
                mainAdapter.notifyDataSetChanged();

                ArrayList<Options.Option> praiseOptions = groups.get("praise");
                subAdapter.setSelectedPosition(-1);
                subAdapter.setItems(praiseOptions);
                subAdapter.setSelectedTags(selectedTags);
                subAdapter.notifyDataSetChanged();
            }
        } else {
            ToastUtil.show(this, "获取标签失败");
        }
    }

    //==============================================================================================
    // Private helper methods
    //==============================================================================================

    private void initViews() {

        initHeaderLayout("", "添加标签", "完成");
        findViewById(R.id.search_edit_layout).setOnClickListener(this);
        mHeadRightView.setOnClickListener(this);
        mHeadRightView.setVisibility(View.VISIBLE);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_data_stub);
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        // Pulls resist at 1.7, and a refresh fires when the header reaches 1.2 times its height
        // and is released, since pull-to-refresh is off; the two close durations are 200 ms and
        // 1000 ms.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        refreshLayout.disableWhenHorizontalMove(true);
        mainGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.topic_list_view);
        subGrid = (GridViewWithHeaderAndFooter) findViewById(R.id.topic_list_view2);
        View headerView = createHeaderView();
        TextView titleView = (TextView) headerView.findViewById(R.id.tag_title);
        // Only the RIJI and TOUSU types set a code on this event before the permission callback
        // posts it; for the other types it is posted with the code it was constructed with.
        final ParamsResult fetchEvent = new ParamsResult();
        String title = "";
        // The common type posts its own 2051 request here. The permission branch below still posts
        // fetchEvent as well.
        if (feedType == ExtraKeys.FeedType.FEED_TYPE_COMMON.ordinal()) {
            title = "热门标签";
            ParamsResult event = new ParamsResult();
            event.code = 2051;
            EventBus.getDefault().post(event);
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_SHAIDAN.ordinal()) {
            title = "";
        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal()) {
            // The RIJI and TOUSU types show the gap and the sub grid, which gets its own header
            // view from createHeaderView.
            findViewById(R.id.tag_grid_gap).setVisibility(View.VISIBLE);
            subGrid.setVisibility(View.VISIBLE);
            fetchEvent.code = 2012;
            View headerView2 = createHeaderView();
            TextView titleView2 = (TextView) headerView2.findViewById(R.id.tag_title);
            titleView2.setText("内容标签");
            subGrid.addHeaderView(headerView2);
            title = "装修阶段";

        } else if (feedType == ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal()) {
            findViewById(R.id.tag_grid_gap).setVisibility(View.VISIBLE);
            fetchEvent.code = 2053;
            subGrid.setVisibility(View.VISIBLE);
            View headerView2 = createHeaderView();
            TextView titleView2 = (TextView) headerView2.findViewById(R.id.tag_title);
            titleView2.setText("表扬内容");
            subGrid.addHeaderView(headerView2);
            title = "投诉原因";

        }
        // An empty title leaves the header text from the layout, as happens for SHAIDAN and for
        // any type not listed above.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        mainGrid.addHeaderView(headerView);
        // Every type except the diary and complaints stretches the main grid to full size, since those
        // two also show the sub grid.
        if (feedType != ExtraKeys.FeedType.FEED_TYPE_RIJI.ordinal()
                && feedType != ExtraKeys.FeedType.FEED_TYPE_TOUSU.ordinal()) {
            LinearLayout.LayoutParams gridLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            mainGrid.setLayoutParams(gridLayout);
        }
        // Both adapters report checks to this activity; the sub adapter receives selectedTags only
        // when its items arrive in onEvent.
        mainAdapter = new TopicTagAdapter(this, this);
        subAdapter = new TopicTagAdapter(this, this);
        mainAdapter.setSelectedTags(selectedTags);
        mainGrid.setAdapter(mainAdapter);

        mainGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        subGrid.setAdapter(subAdapter);

//        获取话题下的标签
        if (feedType == ExtraKeys.FeedType.FEED_TYPE_PINLEI.ordinal()){
            tagRepository = PayServiceLocator.getService(this);
            // The PINLEI type skips EventBus and queries tags for currentTopicName directly. Each
            // result is added to tags as an Options.Option, and a null or empty result shows the
            // same failure toast as an error.
            tagRepository.queryTags(currentTopicName, new Callbacks.Callback<ArrayList<PayRepository.QueryResult>>() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(ArrayList<PayRepository.QueryResult> data) {
                    if (data != null && !data.isEmpty()) {
                        tags = new ArrayList<>();
                        for (Options.Option option : data){
                            LogUtil.error("yi","onSuccess title " + option.title);
                            tags.add(option);
                        }

                        mainAdapter.setSelectedTags(selectedTags);
                        mainAdapter.setItems(tags);
                        mainAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtil.show(CustomTagSelectedActivity.this,"获取标签失败");
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    ToastUtil.show(CustomTagSelectedActivity.this,"获取标签失败");
                }
            });

        }else {
            // Every other type asks for READ_PHONE_STATE and posts fetchEvent once the callback
            // runs, whether or not the permission was granted; the reply returns through onEvent.
            checkPermission(new String[] { Manifest.permission.READ_PHONE_STATE }, new PermissionResultCallback() {
                @Override
                public void onPermissionResult(boolean isGranted) {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("haspermission", isGranted ? "yes" : "no");
                    EventBus.getDefault().post(fetchEvent);
                }
            });
        }

    }

    private View createHeaderView() {
        LayoutInflater inflater = getLayoutInflater();
        // Inflated against mainGrid only to get layout parameters. It is not attached, and callers
        // add it as a header to either grid.
        View headerView = inflater.inflate(R.layout.top_header_textview, mainGrid, false);
        return headerView;
    }

    @Override
    public void onTagCheckedChanged(View view, int position, int lastPosition) {
        CheckBox checkBox = (CheckBox) view;
        boolean isChecked = checkBox.isChecked();
        Options.Option tag = (Options.Option) view.getTag();
        LogUtil.error("yi", "onCheckedChanged " + tag.title + ", type " + tag.type + ", isChecked " + isChecked + ", position " + position + ", lastPosition " + lastPosition);
        // Type 1 marks a group entry, which is cast to Options.Branch; any other type is a
        // selectable tag.
        if (tag.type == 1) {
            // Only one major group is shown as selected
            if (isChecked) {
                // Unchecks the previously checked group's box by turning its adapter position into
                // a child index: add 3 and subtract the first visible position, with -1 treated as
                // 0. For lastPosition 2 and first visible 0 that is child 5; if that child is
                // scrolled away, getChildAt returns null and nothing is unchecked.
                int realPosition = lastPosition == -1 ? 0 : lastPosition;
                //取消上个选中的分组checkBox状态
                View lastView = mainGrid.getChildAt(realPosition + 3 - mainGrid.getFirstVisiblePosition());
                if (lastView != null) {
                    CheckBox lastCheckBox = (CheckBox) lastView.findViewById(R.id.topic_name);
                    if (lastCheckBox != null) {
                        lastCheckBox.setChecked(false);
                    }
                }
                // Checking a group only previews its children in the sub grid and records it as
                // pending. parentPosition and selectedTags stay as they are until a tag is
                // checked, and unchecking a group does nothing.
                ArrayList<Options.Option> children = ((Options.Branch) tag).children;
                subAdapter.setItems(children);
                subAdapter.notifyDataSetChanged();
                this.hasPendingGroup = true;
                this.pendingPosition = position;
            }
        } else {
            if (isChecked) {
                // clear the previous tags when new group is selected
                if (this.hasPendingGroup && this.pendingPosition != parentPosition) {
                    selectedTags.clear();

                    this.parentPosition = this.pendingPosition;
                    mainAdapter.setSelectedPosition(this.parentPosition);
                    this.hasPendingGroup = false;
                }

                // At most four tags: a fifth check is undone on the box and refused with a toast,
                // so the list stays at four.
                if (selectedTags.size() >= 4) {
                    ((CheckBox) view).setChecked(false);
                    ToastUtil.show(this, "最多可以选择四个标签");
                } else {
                    selectedTags.add(tag);
                }
            } else {
                // Removal matches with equals on Options.Option, so a tag seeded from the intent
                // is removed only if it equals the one from the grid.
                if (selectedTags.contains(tag)) {
                    selectedTags.remove(tag);
                }
            }

        }
    }

    /**
     * Set when a group is checked, and cleared when a tag under a new group commits it.
     * pendingPosition holds that group's position and is -1 before any group is checked.
     */
    boolean hasPendingGroup = false;
    int pendingPosition = -1;


}
