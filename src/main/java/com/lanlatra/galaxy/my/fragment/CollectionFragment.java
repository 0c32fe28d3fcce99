/*
 * Lists the user's collected entries through a message service, PAGE_SIZE rows at a time. loadData
 * packs a page request into a Bundle and sends it as code 225. CollectionHandler turns each
 * code-225 reply's JSON into SchoolBean rows that SchoolListAdapter shows. Request and reply share
 * page, hasMore, totalCount and items: hasMore becomes false once page × PAGE_SIZE reaches
 * totalCount, and after that loadData sends nothing until a pull-to-refresh resets page and
 * hasMore. Code 105, refresh, tapping the empty view and load-more all go through loadData, and
 * tapping a row opens SchoolDetailActivity with that row's fields.
 */
package com.lanlatra.galaxy.my.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.home.adapter.SchoolListAdapter;
import com.lanlatra.galaxy.home.activity.SchoolDetailActivity;
import com.lanlatra.galaxy.home.bean.SchoolBean;
import com.lanlatra.galaxy.my.adapter.SearchFeedAdapter;
import com.lanlatra.galaxy.my.bean.ArticleBean;
import com.lanlatra.lib.log.LogUtil;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class CollectionFragment extends BaseMessageFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener, LoadMoreHandler,
        PtrHandler {

    /**
     * Passed both to the messenger connection and to unregisterAndUnbind, so binding and unbinding
     * use the same tag.
     */
    public String TAG = CollectionFragment.class.getCanonicalName();

    /**
     * The connection is created with these codes, and CollectionHandler handles both of them.
     */
    private final int[] MESSAGE_CODES = new int[]{
            105,
            225

    };

    private LayoutInflater layoutInflater;

    private SearchFeedAdapter searchFeedAdapter;

    private PtrClassicFrameLayout refreshLayout;

    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private LinearLayout loadingView, emptyView;

    private ViewStub loadingStub;

    private CollectionHandler handler;
    private ServiceConnection serviceConnection;
    private SchoolListAdapter adapter;

    private String noMoreText, noDataText;

    /**
     * Rows per requested page; the handler also uses it to decide whether another page remains.
     */
    private static final int PAGE_SIZE = 10;

    private boolean loaded = false;
    /**
     * The next page to request, starting at 1; the handler advances it only when more rows remain,
     * and onRefreshBegin resets it.
     */
    private int page = 1;
    /**
     * Total row count reported by the latest successful reply.
     */
    private int totalCount = 0;
    /**
     * loadData sends nothing while this is false; only onRefreshBegin sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * Rows in list order, shared by the request and reply sides; a reply with key_reload set
     * clears it before new rows are added.
     */
    private ArrayList<SchoolBean> items = new ArrayList<SchoolBean>();
    private ArrayList<ArticleBean> articles = new ArrayList<ArticleBean>();
    /**
     * Makes loadData show the loading view on its first call only.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created here rather than at field initialisation, where TAG and MESSAGE_CODES are also
        // set as instance fields.
        serviceConnection = new FragmentMessengerConnection(TAG, MESSAGE_CODES);
        handler = new CollectionHandler(this);
        // Messages sent to replyTo are delivered to CollectionHandler.
        replyTo = new Messenger(handler);

        bindMessageService(getActivity(), serviceConnection);

        layoutInflater = (LayoutInflater) getActivity().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Created in onCreate, before createContentView attaches it to the list; the handler still
        // checks it for null before use.
        adapter=new SchoolListAdapter();
        searchFeedAdapter = new SearchFeedAdapter(getActivity());
        noDataText = getResources().getString(R.string.no_more);
        noMoreText = getResources().getString(R.string.no_data);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup
            container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_collection,
                container, false);

        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id
                .rotate_list_view);

        refreshLayout.setLastUpdateTimeRelateObject(this);
        refreshLayout.setPtrHandler(this);

        loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById
                (R.id.load_more_container);

        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        listView = (ListView) contentView.findViewById(R.id
                .collection_articles);

        emptyView = (LinearLayout) contentView.findViewById(R.id.empty_view);
        // Tapping the empty view starts a refresh through onClick.
        emptyView.setOnClickListener(this);

        loadingStub = (ViewStub) contentView.findViewById(R.id.loading_view_stub);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return contentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAndUnbind(getActivity(), serviceConnection, TAG,
                MESSAGE_CODES);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.empty_view:
                refreshLayout.setVisibility(View.VISIBLE);
                // autoRefresh runs onRefreshBegin, which reloads from page 1.
                refreshLayout.autoRefresh();
                break;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        LogUtil.error("", "LoadMore -> " + TAG);
        // Asks for the current page without clearing rows; once hasMore is false this sends
        // nothing.
        loadData(false);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                     View header) {
        return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView,
                header);
    }

    @Override
    public void onRefreshBegin(PtrFrameLayout frame) {
        // page and hasMore are reset before loadData, which would otherwise return early after the
        // last page.
        page = 1;
        hasMore = true;
        loadData(true);
        // The header closes right away; the reply is handled later by CollectionHandler.
        refreshLayout.refreshComplete();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Positions at or past items.size() are ignored, such as a footer row.
        if (position < items.size()) {
            SchoolBean item = items.get(position);
            Intent intent=new Intent();
            intent.setClass(getActivity(),SchoolDetailActivity.class);
            intent.putExtra("news_id",item.schoolName);
            intent.putExtra("back_title",getResources().getString(R.string.fgmy_collect));
            intent.putExtra("share_title",item.province);
            intent.putExtra("share_img",item.schoolCode);
            intent.putExtra(AppConstants.PrefKeys.KEY_NEWS_EXTRA,item.district);
            // The view count kept in logo is incremented, for example "0" to "1", before being
            // passed on, and the adapter is notified so the row shows the new count; a non-numeric
            // logo throws NumberFormatException here.
            item.logo = String.valueOf(Integer.parseInt(item.logo)+1);
            intent.putExtra(AppConstants.PrefKeys.KEY_VIEW_COUNT,item.logo);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            intent.putExtra("key_action_up", "MyCollectionArticle_ArticleTuiJian");
            startActivity(intent);
        }
    }

    private final void loadData(boolean reload) {
        // With no pages left, no message is sent and the loading and empty views stay as they are.
        if (hasMore) {
            if (firstLoad) {
                // On the first call the stub is inflated, which makes the loading view visible;
                // every 225 reply hides it again.
                if (loadingView != null) {
                    if (loadingView.getVisibility() != View.VISIBLE)
                        loadingView.setVisibility(View.VISIBLE);
                } else {
                    if (loadingStub != null) {
                        loadingView = (LinearLayout) loadingStub.inflate();
                    }
                }
                firstLoad = false;
            }
            // The empty view is hidden while a request is in flight; the reply decides whether to
            // show it again.
            if (emptyView != null && emptyView.getVisibility() != View.GONE)
                emptyView.setVisibility(View.GONE);

            Bundle params = new Bundle();
            Params postData = new Params();
            // The post body carries the paging values for the current page and the application's
            // session code.
            postData.values.putAll(ApiParams.buildPageParams(1, page, PAGE_SIZE, GalaxyAppliaction.getInstance()
                    .getSessionCode()));

            // key_reload goes out with the request, and the reply bundle's key_reload decides
            // whether items are cleared.
            params.putString("key_params",
                    ApiParams.toQueryString(ApiParams.buildCollectList()));
            params.putParcelable("key_post_data",
                    postData);
            params.putBoolean("key_reload", reload);

            // The request is sent under code 225, and CollectionHandler handles replies under the
            // same code.
            sendMessage(225, params);
        }
    }

    /**
     * Holds the fragment weakly, so replies that arrive after the fragment is collected are
     * dropped.
     */
    private static final class CollectionHandler extends Handler {

        private final WeakReference<CollectionFragment> fragmentRef;

        public CollectionHandler(CollectionFragment fragment) {
            fragmentRef = new WeakReference<CollectionFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            CollectionFragment theFragment = fragmentRef.get();

            if (theFragment != null) {
                Bundle bundle = msg.getData();

                switch (msg.what) {
                    case 105:
                        // A code-105 message sets loaded and asks for a reload, but does not reset
                        // page or hasMore.
                        theFragment.loaded = true;
                        theFragment.loadData(true);
                        break;
                    case 225:
                        // Every 225 reply hides the loading view, whatever its outcome.
                        if (theFragment.loadingView != null && theFragment.loadingView
                                .getVisibility() != View.GONE)
                            theFragment.loadingView.setVisibility(View.GONE);
                        // If key_status is false, or the data string has no content, a load-more
                        // error prompt is shown and nothing is parsed.
                        boolean status = bundle.getBoolean
                                ("key_status");

                        String json = bundle.getString("key_data");

                        boolean reload = bundle.getBoolean("key_reload");

                        boolean effective = false;

                        if (status) {
                            if (ToastUtil.hasContent(json)) {
                                try {
                                    LogUtil.error("", "collection---->;" + json);
                                    JSONObject container = new JSONObject(json);

                                    // error 0 means rows follow; 300 is ignored without a message,
                                    // 402 is forwarded as code 183, and any other code shows the
                                    // server's message. A missing field throws and ends in the
                                    // catch below.
                                    int error = container.getInt("error");

                                    String message = container.getString
                                            ("message");

                                    if (error == 0) {
                                        // On a reload the old rows are cleared first, so the reply
                                        // replaces the list instead of extending it.
                                        if (reload) {
                                            theFragment.items.clear();
                                            effective = true;
                                        }

                                        JSONObject dataObject = container.getJSONObject("data");

                                        if (dataObject != null) {
                                            // Integer.decode also accepts hex and octal forms:
                                            // "25" gives 25, but "010" gives 8.
                                            theFragment.totalCount = Integer.decode(dataObject.getString
                                                    ("totalCount"));

                                            JSONArray newsArray = dataObject.getJSONArray("list");
                                            int size = newsArray.length();

                                            LogUtil.error("", "news size: " + size);

                                            ArrayList<SchoolBean> newsItems = new
                                                    ArrayList<SchoolBean>();

                                            for (int i = 0; i < size; i++) {
                                                // Each entry is mapped onto SchoolBean fields as
                                                // they stand: title to province, content to city,
                                                // imgUrl to schoolCode, viewCount (default "0") to
                                                // logo, repostCount to address, and the joined tag
                                                // labels to website. Rows are collected in newsItems
                                                // and added to items only after the loop, so a parse
                                                // failure adds no row from this page.
                                                SchoolBean newsItem = new
                                                        SchoolBean();

                                                JSONObject news = newsArray
                                                        .getJSONObject(i);

                                                newsItem.schoolName = news.getString("");

                                                newsItem.province = news
                                                        .getString("title");

                                                newsItem.city = news.optString("content");

                                                newsItem.schoolCode = news
                                                        .getString("imgUrl");

                                                newsItem.district = news.optString("");

                                                newsItem.logo = news
                                                        .optString("viewCount", "0");

                                                newsItem.address = news.optString("repostCount");

                                                JSONArray tags = news.optJSONArray("tags");

                                                if (tags != null) {
                                                    int num = tags.length();
                                                    StringBuilder builder = new
                                                            StringBuilder();
                                                    for (int j = 0; j < num; j++) {
                                                        JSONObject d2 = tags.getJSONObject(j);
                                                        Iterator<String> iterable = d2.keys();
                                                        // only the first value of each tag object is used
                                                        while (iterable.hasNext()) {
                                                            String label = d2.getString(iterable.next());
                                                            builder.append
                                                                    (label).append
                                                                    ("    ");
                                                            break;
                                                        }
                                                    }
                                                    // trim drops the trailing separator, so labels A and
                                                    // B become "A    B".
                                                    newsItem.website = builder.toString().trim();
                                                }
                                                newsItems.add(newsItem);
                                            }

                                            theFragment.items.addAll(newsItems);

                                            effective = true;

                                            if (theFragment.adapter != null) {
                                                // The adapter receives the whole accumulated list,
                                                // not just this page's rows.
                                                theFragment.adapter.setItems(theFragment.items);
                                                theFragment.adapter.notifyDataSetChanged();
                                            }
                                            // With PAGE_SIZE 10 and totalCount 25, page 1 (10 <
                                            // 25) and page 2 (20 < 25) advance the page, while
                                            // page 3 (30 < 25 is false) sets hasMore to false.
                                            if (theFragment.page * PAGE_SIZE < theFragment
                                                    .totalCount) {
                                                theFragment.page++;
                                                // Load-more is finished with more pages available,
                                                // so the next load-more asks for the advanced page.
                                                theFragment.loadMoreContainer.loadMoreFinish(theFragment.items.isEmpty(), theFragment
                                                        .noMoreText, true, theFragment.noDataText);

                                            } else {
                                                // From here loadData sends nothing until
                                                // onRefreshBegin resets hasMore.
                                                theFragment.hasMore = false;
                                                theFragment.loadMoreContainer.loadMoreFinish(theFragment.items.isEmpty(), theFragment
                                                        .noMoreText, false, theFragment.noDataText);
                                            }
                                        }

                                        //更新
                                        if (effective && theFragment.adapter != null) {
                                            theFragment.adapter.notifyDataSetChanged();
                                        }
                                    } else if (error != 300) {
                                        if (error == 402) {
                                            // Code 402 is forwarded to the service as message 183
                                            // with no data.
                                            theFragment.sendMessage(183, null);
                                        } else {
                                            ToastUtil.showToast(theFragment.getActivity(), message);
                                        }
                                    }
                                } catch (Exception e) {
                                    // Any parse failure is only logged; the empty-view update
                                    // below still runs.
                                    LogUtil.error("", "can not parse json: " + e);
                                }

                            } else {
                                // An empty data string gets the same load-more error prompt as a
                                // failed status.
                                theFragment.loadMoreContainer.loadMoreError(0, "没有获取到收藏文章，点击加载更多");
                            }
                        } else {
                            theFragment.loadMoreContainer.loadMoreError(0, "没有获取到收藏文章，点击加载更多");
                        }
                        // After every 225 reply the empty view follows items: it is shown when no
                        // rows are held and hidden otherwise.
                        if (theFragment.items.isEmpty()) {
                            if (theFragment.emptyView != null && theFragment.emptyView.getVisibility() != View.VISIBLE)
                                theFragment.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            if (theFragment.emptyView != null && theFragment.emptyView.getVisibility() != View.GONE)
                                theFragment.emptyView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        }
    }

}
