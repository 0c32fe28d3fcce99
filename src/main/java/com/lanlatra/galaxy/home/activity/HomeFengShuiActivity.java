/*
 * Shows a paged, pull-to-refresh news list for one of two page types, chosen by the "TAG" intent
 * extra, and gets its data by sending messages to a bound service. onCreate binds the service
 * through a Messenger that wraps a MessageHandler. Message 105 makes the activity call
 * requestData. Message 248 delivers one page of JSON to parseResponse, which fills the shared
 * items list and updates the load-more footer. A pull-to-refresh sets page back to 1 and sets
 * refreshing, so the next result replaces the list instead of being appended. Messages 421 and 422
 * change the favourite and reply counts of a matching row in place.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.adapter.SchoolListAdapter;
import com.lanlatra.galaxy.home.bean.SchoolBean;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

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
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFengShuiActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    public static final String TYPE_FENGSHUI = "fengshui";
    public static final String TYPE_XIANJING = "xianjing";

    /**
     * The same array is passed when connecting and when unbinding, so the set of codes registered
     * matches the set released.
     */
    private static final int[] MESSAGE_CODES = {
            105,
            248,
            421,
            422,
    };

    private static final String TAG = HomeFengShuiActivity.class.getCanonicalName();
    /**
     * Created when the field is initialised. mMessenger is assigned in onCreate before
     * doBindService uses this connection.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(TAG, MESSAGE_CODES);
    private MessageHandler handler;

    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingBar;

    private ViewStub noNetStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;

    private View emptyView;
    private TextView noDataText;

    private PtrClassicFrameLayout ptrFrame;

    private LoadMoreListViewContainer loadMoreContainer;
    private String noMoreText;
    private String noMoreLabel;

    /**
     * Page number for the next request: 1 on create and on refresh, otherwise set by loadPage.
     */
    private int page;
    /**
     * True from the start of a pull-to-refresh until its reply arrives. While true, parseResponse
     * replaces the list rather than appending to it.
     */
    private boolean refreshing;

    private SchoolListAdapter adapter = new SchoolListAdapter();

    private ListView listView;

    private String title;
    public String pageType;

    /**
     * Multiplied by currentPage from the response to decide whether more pages remain. The
     * requests themselves pass a literal 10.
     */
    private static int ITEMS_PER_PAGE=10;
    /**
     * Paging values copied from the latest successful response. currentPage and totalCount drive
     * both load-more checks.
     */
    int totalCount,currentPage,pageSize;

    /**
     * Backing list given to the adapter. parseResponse clears it on a refresh and appends to it
     * otherwise.
     */
    private final ArrayList<SchoolBean> items = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fengshui_layout);

        loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        // The loading view stays up until parseResponse, or a failed 248 reply, hides it.
        showLoading();
        noMoreText=getResources().getString(R.string.no_more_article);
        noMoreLabel=getResources().getString(R.string.no_more_article);
        page=1;

        // Must not be null, because onResume, onPause, initViews and the request methods all call
        // equals on it.
        pageType=getIntent().getStringExtra("TAG");

        items.clear();
        // The handler is created first, then the Messenger that delivers replies to it, and
        // binding happens last.
        handler = new MessageHandler(this);
        mMessenger = new Messenger(handler);
        doBindService(serviceConnection);

        initViews();
    }


    /**
     * 友盟统计
     */
    @Override
    public void onResume()
    {
        // The page name depends on pageType, so each list type is tracked on its own. It pairs
        // with the call in onPause.
        if (pageType.equals(TYPE_FENGSHUI)){
            MobclickAgent.onPageStart("ZhuangXiuFengShui_LieBiaoYe");
        }else {
            MobclickAgent.onPageStart("ZhuangXiuXianJing_LieBiaoYe");
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        if (pageType.equals(TYPE_FENGSHUI)){
            MobclickAgent.onPageEnd("ZhuangXiuFengShui_LieBiaoYe");
        }else {
            MobclickAgent.onPageEnd("ZhuangXiuXianJing_LieBiaoYe");
        }

        super.onPause();
    }


    @Override
    protected void onDestroy()
    {
        // Unbinds with the same tag and codes that were used when connecting.
        doUnbindService(serviceConnection, TAG, MESSAGE_CODES);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Positions at or beyond adapter.getCount() are ignored.
        if (position < adapter.getCount()) {
            String mTitle = "";
            // schoolName holds the item's newsId, which is sent here as "news_id". The other
            // extras use the field mapping set up in parseResponse.
            mTitle = adapter.getItemAt(position).schoolName;

            SchoolBean mMessage = adapter.getItemAt(position);

            Intent intent = new Intent();
            intent.setClass(this, SchoolDetailActivity.class);
            intent.putExtra("news_id",mTitle);
            intent.putExtra("news_des",mMessage.city);
            intent.putExtra("news_icon_path", mMessage.schoolCode);
            intent.putExtra("news_title",mMessage.province);
            intent.putExtra(AppConstants.PrefKeys.EXTRA_FAV_NUMS, mMessage.district);


            // logo holds the view count as a string. It is raised by one locally, so "41" becomes
            // "42", the list shows the new count at once and the detail screen receives it.
            // parseInt throws on an empty or non-numeric value.
            int newsViewCount=Integer.parseInt(mMessage.logo)+1;
            mMessage.logo=newsViewCount+"";
            intent.putExtra(AppConstants.PrefKeys.EXTRA_VIEW_COUNT, mMessage.logo);

            LogUtil.error("yi", "fengshui---->"+mMessage.logo);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

            startActivity(intent);
        }
    }

    /**
     * The stub is inflated once and the view and bar are cached; later calls only make the view
     * visible.
     */
    private void showLoading() {
        if(loadingView == null) {
            loadingView = loadingStub.inflate();
        }

        if(loadingBar == null) {
            loadingBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing until showLoading has found the bar. It checks the bar's visibility but hides
     * the whole loading view.
     */
    private void hideLoading() {
        if(null != loadingBar) {
            if(loadingBar.getVisibility() == View.VISIBLE)
                loadingView.setVisibility(View.GONE);
        }
    }

    private void requestData() {
        // With no network the no-net view is shown and no request is sent.
        if(!ConnectivityUtils.isNetworkAvailable(this)) {
            showNoNet();
        } else {
            // The two page types differ only in the tag id. Both ask for page `page` with 10
            // items, using message 248.
            if (pageType.equals(TYPE_FENGSHUI)){
                Bundle params = new Bundle();
                params.putString("key_params", ApiParams.toQueryString(ApiParams.buildNewsByTag(136, page, 10)));
                sendMessage(248, params);
            }else {
                Bundle params = new Bundle();
                params.putString("key_params", ApiParams.toQueryString(ApiParams.buildNewsByTag(2183, page, 10)));
                sendMessage(248, params);
            }

            // Hides the no-net view once a request has been sent, so a successful retry removes
            // it.
            hideNoNet();
        }
    }

    private void showNoNet() {
        if(null == noNetView) {
            noNetView = noNetStub.inflate();
        }

        // The listener is attached once. A tap shows the loading view and asks for the current
        // page again.
        if(null == refreshButton) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    requestData();
                }
            });
        }

        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if(null != noNetView) {
            if(noNetView.getVisibility() == View.VISIBLE)
                noNetView.setVisibility(View.GONE);
        }
    }

    // Parses one page of the news list; a refresh replaces the shown items, otherwise they are appended.
    private void parseResponse(String data)
    {
        try
        {
            JSONObject totalObject = new JSONObject(data);
            // Only an "error" value of 0 counts as success.
            int status = totalObject.getInt("error");
            String message = totalObject.getString("message");
            if (status == 0)
            {
                JSONObject dataObject = totalObject.getJSONObject("data");

                // getInt throws JSONException if a key is missing. The catch below then shows the
                // no-data empty view.
                totalCount=dataObject.getInt("totalCount");
                currentPage=dataObject.getInt("currentPage");
                pageSize=dataObject.getInt("pageSize");

                JSONArray itemArray = dataObject.getJSONArray("list");
                ArrayList<SchoolBean> datas = new ArrayList<SchoolBean>();
                for (int i = 0; i < itemArray.length(); i++)
                {
                    JSONObject itemObject = (JSONObject) itemArray.get(i);
                    SchoolBean news = new SchoolBean();
                    // Response fields are stored in SchoolBean fields: newsId to schoolName, title
                    // to province, favNums to district, viewCount to logo, replies to address,
                    // image to schoolCode, description to city. optString gives "" for a missing
                    // key.
                    news.schoolName = itemObject.optString("newsId");
                    news.province = itemObject.optString("title");
                    news.district = itemObject.optString("favNums");
                    news.logo = itemObject.optString("viewCount");
                    news.address = itemObject.optString("replies");

                    news.schoolCode = itemObject.optString("image");
                    news.city=itemObject.optString("description");

                    // getJSONArray throws if an item has no "tag" array, which fails the whole
                    // page. At most three tag objects are read, and each of their values is
                    // appended followed by a space.
                    JSONArray tagObject = itemObject.getJSONArray("tag");
                    int tagLength=tagObject.length();
                    if(tagLength>3)tagLength=3;
                    StringBuilder tags = new StringBuilder();
                    for(int ii=0;ii<tagLength;ii++)
                    {

                        JSONObject tagObject1=tagObject.getJSONObject(ii);
                        Iterator<String> keys=tagObject1.keys();
                        while(keys.hasNext()) {
                            String key=keys.next();
                            String value=tagObject1.getString(key);
                            tags.append("");
                            tags.append(value);
                            tags.append(" ");
                        }
                    }


                    news.website = "";
                    datas.add(news);
                }

                // A refresh replaces items with this page, clears refreshing and closes the pull
                // header.
                if(refreshing) {
                    items.clear();
                    items.addAll(datas);
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                    refreshing = false;
                    ptrFrame.refreshComplete();
                    loadMoreContainer.loadMoreFinish(items.isEmpty(), noMoreText, true,noMoreLabel);
                }
                else
                {
                    // Compares the items shown so far with the total. For totalCount 35:
                    // currentPage 2 gives 20 < 35, so true is passed to loadMoreFinish;
                    // currentPage 4 gives 40 >= 35, so the else branch passes false.
                    if(currentPage*ITEMS_PER_PAGE<totalCount)
                    {
                        items.addAll(datas);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(items.isEmpty(), noMoreText, true, noMoreLabel);
                    }
                    else {
                        items.addAll(datas);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(items.isEmpty(), noMoreText, false, noMoreLabel);
                        // If the last page leaves no items at all, the empty view appears with the
                        // no-data text.
                        if (items.isEmpty())
                        {
                            listView.setEmptyView(emptyView);
                            noDataText.setText(R.string.no_acq_data);
                        }
                    }


                }
            }
            else
            {
                // page is the page that was requested. A failure on the first page shows the empty
                // view; a failure on a later page shows an error in the footer.
                if (page == 1)
                {
                    listView.setEmptyView(emptyView);
                    noDataText.setText(R.string.no_acq_data);
                }
                else
                {
                    loadMoreContainer.loadMoreError(0, getResources().getString(R.string.no_acq_data));
                }
            }
        }
        catch (JSONException e)
        {
            // For malformed JSON the no-data empty view is shown, and hideLoading below still
            // runs.
            e.printStackTrace();
            listView.setEmptyView(emptyView);
            noDataText.setText(getResources().getString(R.string.no_data));
        }
        catch (Throwable e)
        {
            listView.setEmptyView(emptyView);
            noDataText.setText(getResources().getString(R.string.no_data));
            // Any other throwable shows the empty view and is rethrown, so hideLoading is skipped.
            throw e;
        }


        hideLoading();
    }

    private void initViews() {

        // Any pageType other than TYPE_FENGSHUI gets the second title.
        if(pageType.equals(TYPE_FENGSHUI))title=getString(R.string.fengshui);
        else title=getString(R.string.xianjing);

        initHeaderLayout("", title, "");
        loadMoreContainer=(LoadMoreListViewContainer)findViewById(R.id.list_container_act_fengshui_list_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer container) {
               // Integer division: for totalCount 35, totalCount/10 is 3. Pages 2, 3 and 4 are
               // requested after pages 1, 2 and 3, and after page 4 the footer is finished. Before
               // any response currentPage is 0, so page 1 is asked for.
               if(currentPage<=totalCount/10) loadPage(currentPage + 1);
               else   loadMoreContainer.loadMoreFinish(items.isEmpty(), noMoreText, false,noMoreLabel);
            }
        });


        // Sets the footer's state before any data has arrived.
        loadMoreContainer.loadMoreFinish(false,true);


        listView = (ListView) findViewById(R.id.fengshui_list);
        listView.setOnItemClickListener(this);

        listView.setAdapter(adapter);

        emptyView=(LinearLayout)findViewById(R.id.empty_view);
        noDataText=(TextView)findViewById(R.id.tv_act_fengshui_nodata);




        ptrFrame=(PtrClassicFrameLayout)findViewById(R.id.rotate_header_home_fengshui);
        // The last-update time is kept per this activity.
        ptrFrame.setLastUpdateTimeRelateObject(this);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshData();
            }
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull can start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });

        // Pull tuning: resistance 1.7, a refresh triggers at 1.2 times the header height, and
        // closing takes 200 ms (1000 ms for the header). setPullToRefresh(false) makes the refresh
        // start on release rather than during the pull.
        ptrFrame.setResistance(1.7f);
        ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrame.setDurationToClose(200);
        ptrFrame.setDurationToCloseHeader(1000);
        ptrFrame.setPullToRefresh(false);
    }


    private void refreshData()
    {
        // Set before sending so that the 248 reply replaces the list. Unlike requestData, this
        // path does not check the network.
        refreshing=true;
        page=1;
        if (pageType.equals(TYPE_FENGSHUI)){
            Bundle params = new Bundle();
            params.putString("key_params", ApiParams.toQueryString(ApiParams.buildNewsByTag(136, page, 10)));
            sendMessage(248, params);
        }else {
            Bundle params = new Bundle();
            params.putString("key_params", ApiParams.toQueryString(ApiParams.buildNewsByTag(2183, page, 10)));
            sendMessage(248, params);
        }
    }

    /**
     * Called by the load-more handler. It stores the page and then goes through the network check
     * in requestData.
     */
    public void loadPage(int page)
    {
        this.page = page;
        requestData();
    }

    private static final class MessageHandler extends Handler {
        /**
         * A weak reference, so a pending message does not keep the activity alive. Messages that
         * arrive after it has been collected are dropped.
         */
        private final WeakReference<HomeFengShuiActivity> activityRef;

        public MessageHandler(HomeFengShuiActivity activity) {
            activityRef = new WeakReference<HomeFengShuiActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFengShuiActivity activity = activityRef.get();
            if(null != activity) {
                Bundle data = msg.getData();
                switch (msg.what) {
                    // 105: asks for the current page.
                    case 105:
                        activity.requestData();
                        break;
                    case 421:
                        boolean bCollection = data.getBoolean(AppConstants.PrefKeys.KEY_IS_COLLECTED);
                        String collectSchool = data.getString(AppConstants.PrefKeys.KEY_NEWS_ID);
                        LogUtil.error("yi", "isCollection---->;"+bCollection);
                        int collNum = activity.adapter.getCount();
                        for (int i = 0; i < collNum; i++){
                            SchoolBean mPickSchool = activity.adapter.getItemAt(i);
                            // The row is matched by news id, which is kept in schoolName. district
                            // holds the favourite count and moves up or down by one. Only the
                            // first match is changed.
                            if (TextUtils.equals(mPickSchool.schoolName, collectSchool)){
                                if (bCollection)
                                    mPickSchool.district = String.valueOf(Integer.parseInt(mPickSchool.district) + 1);
                                else
                                    mPickSchool.district = String.valueOf(Integer.parseInt(mPickSchool.district) - 1);

                                LogUtil.error("yi", "collectNum----->" + mPickSchool.district);
                                activity.adapter.notifyDataSetChanged();
                                break;
                            }

                        }
                        break;
                    case 422:
                        boolean bComment = data.getBoolean(AppConstants.PrefKeys.KEY_IS_COMMENTED);
                        String commentSchool = data.getString(AppConstants.PrefKeys.KEY_NEWS_ID);
                        LogUtil.error("yi", "isomment---->;" + bComment);
                        int commNum = activity.adapter.getCount();
                        for (int i = 0; i < commNum; i++){
                            SchoolBean mPickSchool = activity.adapter.getItemAt(i);
                            if (TextUtils.equals(mPickSchool.schoolName, commentSchool)){
                                // Same rule for comments: address holds the reply count.
                                if (bComment)
                                    mPickSchool.address = String.valueOf(Integer.parseInt(mPickSchool.address) + 1);
                                else
                                    mPickSchool.address = String.valueOf(Integer.parseInt(mPickSchool.address) - 1);
                                activity.adapter.notifyDataSetChanged();
                                break;
                            }

                        }
                        break;
                    case 248:
                        // If key_status is false, the first page shows the empty view and later
                        // pages show an error in the footer. Loading is hidden here because
                        // parseResponse is not called.
                        boolean bSuccess = data.getBoolean("key_status");
                        LogUtil.error("yi", "++++++++status for [" + bSuccess);
                        String result = data.getString("key_data");
                        if(bSuccess) {

                            activity.parseResponse(result);
                            LogUtil.error("yi", "++++++++content for [" + msg.what + "] " + result);
                        } else {
                            if (activity.page == 1)
                            {
                                activity.listView.setEmptyView(activity.emptyView);
                                activity.noDataText.setText(R.string.no_acq_data);
                            }
                            else
                            {
                                activity.loadMoreContainer.loadMoreError(0, activity.getString(R.string.no_acq_data));
                            }

                            activity.hideLoading();
                        }
                        // Ends a pending refresh whatever the outcome. After a successful refresh
                        // parseResponse has already cleared the flag, so this block is skipped.
                        if (activity.refreshing) {
                            activity.refreshing = false;
                            activity.ptrFrame.refreshComplete();
                        }
                        break;
                    // 209 only logs its data. 212 is parsed like a 248 page, but only when it
                    // succeeds.
                    case 209:
                        boolean bSuccess1 = data.getBoolean("key_status");
                        String result1 = data.getString("key_data");
                        if(bSuccess1) {
                            LogUtil.info("yi", "content for [" + msg.what + "] " + result1);
                        }
                        break;

                    case 212:
                        boolean bSuccess3 = data.getBoolean("key_status");
                        String result3 = data.getString("key_data");
                        if(bSuccess3) {
                            activity.parseResponse(result3);
                            LogUtil.error("yi", "++++++++content for [" + msg.what + "] " + result3);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    }
}
