/*
 * Runs a topic search screen that also keeps a search history of picked topics. On create, the
 * history is read from preferences (a JSON array of id and topicName objects) and shown under a
 * header row with a delete icon; the header is removed when the history is empty. The presenter
 * fills the same list through setDataSource and drives the loading and no-net overlays through the
 * refresh callbacks. Tapping a topic moves it into the history, posts a selected TopicEvent and
 * closes the screen. The history is written back when the screen is destroyed and whenever it is
 * cleared.
 */
package com.lanlatra.galaxy.community.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.community.adapter.TopicPickerAdapter;
import com.lanlatra.galaxy.community.event.TopicEvent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.core.beans.Topic;
import com.umeng.comm.ui.mvpview.MvpRecommendTopicView;
import com.umeng.comm.ui.presenter.impl.TopicFgPresenter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 话题搜索
 * 搜索历史记录以Key "search_history" 保存
 */
public class CustomTopicPickerActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, MvpRecommendTopicView, LoadMoreHandler,
        PtrHandler {


    /**
     * History header row; it is detached from the list when there is no history or after it is
     * cleared.
     */
    private View headerView;
    private TextView emptyText;
    protected TopicFgPresenter presenter;
    private TextView searchTv, thirdTv, secondTv, clearHistoryTv;
    private EditText searchEdit;
    private ListView listView;
    private TopicPickerAdapter topicAdapter;
    private LoadMoreListViewContainer loadMoreContainer;
    private PtrClassicFrameLayout refreshLayout;
    private String noMoreFooter, noMoreTip;
    private ViewStub emptyStub, loadingStub, noNetStub;
    private View emptyView, loadingView, noNetView;
    private ProgressBar loadingProgress;
    private DrawableCenterTextView refreshButton;
    /**
     * Backing list for presenter results; setDataSource refills this one instance in place, so the
     * adapter keeps the same list object.
     */
    private ArrayList<Topic> topics = new ArrayList<Topic>();
    /**
     * Newest first, capped at 20 entries by addToHistory; it is null when nothing is stored, so
     * every user checks for null.
     */
    ArrayList<Topic> historyTopics = null;
    /**
     * Menu dialog built by initDialog and opened by the header's delete icon.
     */
    Dialog clearDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_comm_search);
        // The history must be loaded before initViews, which uses it to decide whether the header
        // stays.
        historyTopics = loadSearchHistory();
        presenter = createPresenter();
        presenter.attachCustom(this);
        initViews();
    }

    @Override
    protected void onResume() {
        // Starts the analytics page timer under this name; onPause ends it with the same name, so
        // the two must match.
        MobclickAgent.onPageStart("Feed_Detail");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("Feed_Detail");

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Persists the history so that topics picked during this visit are there on the next one.
        saveSearchHistory();
        presenter.detach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dissmiss_tv:
                clearDialog.dismiss();
                break;
            // Clear-history entry: it empties the history and saves it, which removes the stored
            // key because the list is now empty. It then drops the header and gives the adapter a
            // fresh empty list.
            case R.id.first_tv:
                ArrayList<Topic> topics =  new ArrayList<Topic>();
                historyTopics.clear();
                saveSearchHistory();
                clearDialog.dismiss();
                listView.removeHeaderView(headerView);
                topicAdapter.setData(topics);
                break;
            // Retry button on the no-net view: it hides that view and calls attachCustom again, as
            // onCreate did.
            case R.id.refresh:
                hideNoNet();
                presenter.attachCustom(this);
                break;
            case R.id.topic_search:
                finish();
                setResult(RESULT_CANCELED);

            default:
                break;
        }
    }

    @Override
    public List<Topic> getBindDataSource() {
        return topicAdapter.getData();
    }

    @Override
    public void notifyDataSetChanged() {
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void setDataSource(List<Topic> data) {
        // The clear must come before addAll, or the old results would stay ahead of the new ones.
        topics.clear();
        topics.addAll(data);
        topicAdapter.setData(topics);
        topicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefreshEndNoOP() {
        // The presenter ends a refresh this way when it has nothing to do, and that case is shown
        // as the no-net view.
        showNoNet();
    }

    @Override
    public void onRefreshStart() {
        showLoading();
    }

    @Override
    public void onRefreshEnd() {
        // A finished refresh clears all three overlays, whichever of them was showing.
        hideLoading();
        hideNoNet();
        hideEmpty();
    }

    protected TopicFgPresenter createPresenter() {
        return new TopicFgPresenter(this);
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // The loading overlay stays up until the presenter calls onRefreshEnd.
        showLoading();
        presenter.loadMoreData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions count the header row, so the item is read through the list's own adapter and
        // not through topicAdapter. The header row yields null, which the check skips.
        Topic topic = (Topic) parent.getAdapter().getItem(position);
        if (topic != null) {
            addToHistory(topic);
            finish();
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // Always returning false means a pull never starts a refresh here.
        return false;
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // Ends any refresh at once, because this screen has nothing to reload on a pull.
        refreshLayout.refreshComplete();

    }

    @SuppressWarnings("deprecation")
    private void initViews() {

        searchEdit = (EditText) findViewById(R.id.comm_topic_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the label changes; a tap on searchTv is handled the same way whether it
                // reads cancel or search.
                if (TextUtils.isEmpty(s)) {
                    searchTv.setText("取消");
                } else {
                    searchTv.setText("搜索");
                }

            }
        });
        searchTv = (TextView) findViewById(R.id.topic_search);
        searchTv.setOnClickListener(this);
        noMoreTip = getResources().getString(R.string.no_more);
        noMoreFooter = getResources().getString(R.string.no_more);
        // no net container
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_data_stub);
        // init loading container
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        // The pull moves the content at 1/1.7 of the finger's travel, and a refresh would trigger
        // once the pull passes 1.2 times the header height.
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(true);
        refreshLayout.disableWhenHorizontalMove(false);

        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        listView = (ListView) findViewById(R.id.list_view);
        // listView is assigned first because createHeaderView uses it as the layout parent.
        headerView = createHeaderView();
        ((ImageView) headerView.findViewById(R.id.iv_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearDialog.show();
            }
        });
        // The header is added before setAdapter, which older platform versions require.
        listView.addHeaderView(headerView);
        topicAdapter = new TopicPickerAdapter(this);
        listView.setAdapter(topicAdapter);
        listView.setOnItemClickListener(this);



        //恢复历史记录
        if (historyTopics != null && historyTopics.size() > 0) {
            // The adapter gets a copy, so later changes to historyTopics do not change the rows on
            // screen.
            ArrayList<Topic> list = new ArrayList<Topic>();
            list.addAll(historyTopics);
            topicAdapter.setData(list);
            topicAdapter.notifyDataSetChanged();
        } else {
            //隐藏历史记录text
            listView.removeHeaderView(headerView);
        }

        initDialog();
    }

    private void showLoading() {
        // A ViewStub can inflate only once, so the inflated view is cached and reused on later
        // calls.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // The progress bar exists only after showLoading has run, so this check also skips the
        // case where loading was never shown.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }


    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);

        // The empty text is looked up and given its icon again on every call.
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private View createHeaderView() {
        // Passing false with listView as the parent gives the header its list layout params
        // without attaching it, since addHeaderView attaches it.
        View headerView = getLayoutInflater().inflate(R.layout.custom_topic_picker_header, listView, false);
        return headerView;
    }

    /**
     * Updates the history and tells listeners which topic was picked. Every call posts the event,
     * even when the topic was already in the history.
     */
    public void addToHistory(Topic topic) {
        if (historyTopics == null) {
            historyTopics = new ArrayList<Topic>();
        }
        // contains uses Topic.equals, so a topic already present keeps its old position and is not
        // moved to the front.
        if (!historyTopics.contains(topic)) {
            historyTopics.add(0, topic);
        }
        // 最多保留20条记录
        if (historyTopics.size() > 20) {
            // The list only grows by one per call, so removing index 20 trims it back to 20. For
            // example, 21 entries lose the oldest one.
            historyTopics.remove(20);
        }

        //观察者设置
        TopicEvent event = new TopicEvent();
        event.action = 1;
        event.topicId = topic.id;
        event.topicName = topic.name;
        event.isSelected = true;
        EventBus.getDefault().post(event);
    }


    private ArrayList<Topic> loadSearchHistory() {
        ArrayList<Topic> topics = null;
        // An empty default means an absent key returns null, not an empty list.
        String historyJson = PreferenceHelper.getInstance().getString("search_history", "");
        LogUtil.e("yi", "loadSearchHistory historyJson " + historyJson);
        if (!TextUtils.isEmpty(historyJson)) {
            try {
                JSONArray jsonArray = new JSONArray(historyJson);
                if (jsonArray != null) {
                    topics = new ArrayList<Topic>();
                    int nums = jsonArray.length();
                    for (int i = 0; i < nums; i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Topic topic = new Topic();
                        // If a key is missing, getString throws and the catch returns the entries
                        // parsed before that point. An unparsable string returns null.
                        topic.id = jsonObject.getString("id");
                        topic.name = jsonObject.getString("topicName");
                        topics.add(topic);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return topics;
    }


    private void saveSearchHistory() {
        JSONArray jsonArray = new JSONArray();
        if (historyTopics != null && historyTopics.size() > 0) {
            for (Topic topic : historyTopics) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("id", topic.id);
                    jsonObject.put("topicName", topic.name);
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // An entry whose put fails is left out of the array, and the other entries are
                    // still saved.
                    e.printStackTrace();
                }
            }
            // The stored form is the array that loadSearchHistory reads, for example
            // [{"id":"a","topicName":"b"}].
            PreferenceHelper.getInstance().save("search_history", jsonArray.toString());
        } else {
            // Removing the key makes the next loadSearchHistory return null.
            PreferenceHelper.getInstance().remove("search_history");
        }

    }

    /**
     * Sets up the menu dialog with clear history as its first entry and the second entry hidden.
     * All four entries, including the dismiss entry, route to onClick, which handles only first_tv
     * and dissmiss_tv.
     */
    final void initDialog() {
        clearDialog = DialogUtil.createMenuDialog(this);
        clearHistoryTv = (TextView) clearDialog.findViewById(R.id.first_tv);
        secondTv = (TextView) clearDialog.findViewById(R.id.second_tv);
        secondTv.setVisibility(View.GONE);
        thirdTv = (TextView) clearDialog.findViewById(R.id.third_tv);
        clearHistoryTv.setText("清除历史");
        clearHistoryTv.setOnClickListener(this);
        secondTv.setOnClickListener(this);
        thirdTv.setOnClickListener(this);
        clearDialog.findViewById(R.id.dissmiss_tv).setOnClickListener(this);
    }

}
