/*
 * Lets the user choose topics for a post from topics grouped by category. The presenter loads the
 * categories, and onCategoriesLoaded starts a fresh row list and asks for the topics of each
 * category. Each onTopicsLoaded result has its matching slots marked selected and is appended to
 * the shared loadedRows, which the adapter shows. A tap flips one slot of a row, chosen by where
 * the finger landed. The add button compares every slot with the topics passed in and closes the
 * screen. The search box opens the picker screen instead and closes this one.
 */
package com.lanlatra.galaxy.community.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.community.adapter.TopicSelectAdapter;
import com.lanlatra.galaxy.community.bean.TopicRow;
import com.lanlatra.galaxy.community.event.TopicEvent;
import com.lanlatra.galaxy.community.presenter.TopicSelectPresenter;
import com.lanlatra.galaxy.community.view.TopicSelectView;
import com.umeng.comm.core.beans.Category;
import com.umeng.comm.core.beans.Topic;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Lists topics in rows of up to three and marks those passed in "selected_topics". The add button
 * posts a TopicEvent for each topic chosen or dropped here, which the post screen takes.
 */
public class CustomTopicSelectedActivity extends BaseActivity implements View.OnClickListener,TopicSelectView,LoadMoreHandler, PtrHandler {

    /**
     * Created after initViews, because its callbacks touch the adapter and the overlay stubs.
     */
    TopicSelectPresenter presenter;
    private ListView listView;
    private TopicSelectAdapter selectedAdapter;

    private PtrClassicFrameLayout refreshLayout;
    private ViewStub emptyStub, loadingStub, noNetStub;
    private View emptyView, loadingView, noNetView;
    private ProgressBar loadingProgress;
    private TextView emptyText;
    private DrawableCenterTextView refreshButton;
    private LoadMoreListViewContainer loadMoreContainer;
    /**
     * Topics passed in by the caller; onCreate ensures it is never null. postTopic compares
     * against it with contains, which relies on Topic.equals.
     */
    protected ArrayList<Topic> selectedTopics;
    protected ArrayList<String> selectedIds;
    /**
     * Rows from every category of the current load; replaced on each categories result and read by
     * the add button.
     */
    private ArrayList<TopicRow> loadedRows = new ArrayList<TopicRow>();
    /**
     * Last touch x in list coordinates; the touch listener records it before the item click fires,
     * and the click handler reads it.
     */
    private float touchX;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_topic_selected_list);
        // The post screen's pick-topic text opens this screen without the extra: nothing is selected then.
        selectedTopics = getIntent().getParcelableArrayListExtra("selected_topics");
        if (selectedTopics == null) {
            selectedTopics = new ArrayList<Topic>();
        }
        initViews();
        presenter = new TopicSelectPresenter(this, this);
        presenter.loadCategories();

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
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        // Only reports when the device is offline; no further page is requested here.
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_right_textview:
                // All three slots of every row are passed on; postTopic skips slots that have no
                // topic id.
                for (TopicRow row : loadedRows) {
                    postTopic(row.firstTopicId, row.firstTopicName, row.firstSelected);
                    postTopic(row.secondTopicId, row.secondTopicName, row.secondSelected);
                    postTopic(row.thirdTopicId, row.thirdTopicName, row.thirdSelected);
                }
                finish();
                break;
            case R.id.comm_topic_edittext:
                // The picker posts its own selected TopicEvent when the user taps a topic.
                startActivity(new Intent(this, CustomTopicPickerActivity.class));
                finish();
                break;
            case R.id.refresh:
                presenter.loadCategories();
                break;
            default:
                break;
        }

    }

    /**
     * Tells the post screen of a topic whose choice differs from the one it passed in.
     */
    private void postTopic(String topicId, String topicName, boolean selected) {
        Topic topic = new Topic();
        topic.id = topicId;
        topic.name = topicName;
        // An event goes out only where the final choice differs from the input. A passed-in topic
        // that is still selected sends nothing; a passed-in topic that was deselected sends
        // isSelected false. A null id marks an empty slot and is skipped.
        if (topicId != null && selected != selectedTopics.contains(topic)) {
            TopicEvent event = new TopicEvent();
            event.action = 1;
            event.topicId = topicId;
            event.topicName = topicName;
            event.isSelected = selected;
            EventBus.getDefault().post(event);
        }
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        // A pull can start only when the list is scrolled to its top.
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            presenter.loadCategories();
        } else {
            Toast.makeText(this, getResources().getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
        }
        // Completes at once, so the header closes without waiting for the reload.
        refreshLayout.refreshComplete();
    }

    @Override
    public void onCategoriesLoaded(List<Category> data) {
        if (data != null) {
            // A non-null result drops the rows of the previous load; a null result keeps them.
            loadedRows = new ArrayList<TopicRow>();
            for (Category category : data) {
                // One topic request per category. onTopicsLoaded appends each result to the rows
                // of this load.
                presenter.loadTopics(category.id);
            }
        }
    }

    @Override
    public void onTopicsLoaded(List<TopicRow> data) {
        selectedIds = new ArrayList<String>();
        // Matching is by id across all three slots. For example, a selected id "7" that equals a
        // row's thirdTopicId sets thirdSelected on that row. Flags are only set here, never
        // cleared.
        for (Topic selectedTopic : selectedTopics) {
            for (TopicRow topic : data) {
                if (selectedTopic.id.equals(topic.firstTopicId)) {
                    topic.firstSelected = true;
                }
                if (selectedTopic.id.equals(topic.secondTopicId)) {
                    topic.secondSelected = true;
                }
                if (selectedTopic.id.equals(topic.thirdTopicId)) {
                    topic.thirdSelected = true;
                }
            }
        }
        // The rows of every category loaded so far are shown together.
        loadedRows.addAll(data);
        // The adapter gets the same loadedRows instance each time, so it always holds the rows of
        // every category received so far.
        selectedAdapter.setData(loadedRows);
        selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // loadingProgress is set only by showLoading, so this check also skips the case where
        // loading was never shown.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }


    @Override
    public void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);

        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
    }


    @Override
    public void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }


    private String title;

    private void initViews() {
        // The right header view serves as the add button handled in onClick.
        initHeaderLayout("", "添加话题", "添加");
        mHeadRightView.setOnClickListener(this);
        // no net container
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_data_stub);
        // init loading container
        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);
        refreshLayout.setResistance(1.7f);
        refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshLayout.setDurationToClose(200);
        refreshLayout.setDurationToCloseHeader(1000);
        refreshLayout.setPullToRefresh(false);
        // Horizontal drags do not start a pull on this screen.
        refreshLayout.disableWhenHorizontalMove(true);


        loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        listView = (ListView) findViewById(R.id.topic_list_view);
        View headerView = createHeaderView();
        View searchView = headerView.findViewById(R.id.comm_topic_edittext);
        searchView.setOnClickListener(this);
        listView.addHeaderView(headerView);
        selectedAdapter = new TopicSelectAdapter(this);
        selectedAdapter.setSelectedTopics(selectedTopics);
        listView.setAdapter(selectedAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                // Returning false leaves scrolling and the item click to the list.
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header row, so the item is read through the list's own
                // adapter. The header row yields null and is ignored.
                TopicRow topic = (TopicRow) listView.getAdapter().getItem(position);
                if (topic == null) {
                    return;
                }
                // A tap flips the one topic of the row under the finger.
                float x = touchX - view.getLeft();
                if (x < view.findViewById(R.id.comm_topic_second).getLeft()) {
                    topic.firstSelected = !topic.firstSelected;
                } else if (x < view.findViewById(R.id.comm_topic_third).getLeft()) {
                    topic.secondSelected = !topic.secondSelected;
                } else {
                    topic.thirdSelected = !topic.thirdSelected;
                }
                selectedAdapter.notifyDataSetChanged();
            }
        });
    }

    private View createHeaderView() {
        // Inflated with listView as the layout parent but not attached to it, since addHeaderView
        // attaches it.
        View headerView = getLayoutInflater().inflate(R.layout.topic_selected_search_header, listView, false);
        return headerView;
    }
}
