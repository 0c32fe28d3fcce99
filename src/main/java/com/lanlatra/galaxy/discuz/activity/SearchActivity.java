/*
 * Searches feeds and users for the typed keyword, running both searches at once. Each non-empty
 * text change resets both page counters to 1 and sends a user request (code 2023) and a feed
 * request (code 2022) through sendRequest after a phone-state permission check. The permission
 * result only sets a flag in the parameters. Responses come back through handleResult, which
 * either replaces or appends to the feeds and users lists, depending on resetFeeds and resetUsers,
 * and refreshes the adapters. Feeds page through the load-more container's onLoadMore, and users
 * page when their list, shown as a header of the feed list, is scrolled to its end. The loading
 * indicator hides once both first responses have arrived, and the empty view appears when both
 * result sets are empty.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;
import cn.iwgang.familiarrecyclerview.FamiliarRecyclerViewOnScrollListener;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.discuz.adapter.FeedAdapter;
import com.lanlatra.galaxy.discuz.adapter.UserListAdapter;
import com.lanlatra.galaxy.discuz.model.TagSummary;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreRecycleViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener,
        FamiliarRecyclerView.OnItemClickListener, LoadMoreHandler {

    private static final int TYPE_ERROR = -2;
    private static final int TYPE_NONE = 0;
    private static final int NO_PAGE_ID = -1;

    private FamiliarRecyclerView feedList;
    private FamiliarRecyclerView userList;
    private UserListAdapter userAdapter;
    private FeedAdapter searchAdapter;
    private boolean pendingFlag;
    private EditText searchEdit;
    private TextView cancelButton;
    private ImageButton clearButton;

    private View moreView;
    private ViewStub moreStub;
    private View emptyView;
    private ViewStub emptyStub;

    private String keyword;
    private View userHeader;
    private RelativeLayout userParent;    // user container parent layout
    /**
     * Set by the user response; together with feedEmpty it decides whether the shared empty view
     * is shown.
     */
    private boolean userEmpty;
    private boolean feedEmpty;
    /**
     * Page counters are 1-based, are reset to 1 for each new keyword, and are incremented before
     * each paging request.
     */
    private int userPage;                 // request user page
    private int feedPage;                 // request feed page
    private String feedFooterText;
    private String userFooterText;
    private final long startTime = IdGenerator.nextLongId();
    private final int threadId = IdGenerator.nextIntId();
    private String lastKeyword;
    /**
     * True while the next response belongs to a new keyword and must replace the list; paging
     * requests set these false so the response appends.
     */
    private boolean resetUsers = false;
    private boolean resetFeeds = false;
    /**
     * Blocks overlapping user page requests: it is set before a user request is sent and cleared
     * when its response arrives.
     */
    private boolean userLoading = false;
    /**
     * Both flags are cleared for each new keyword and set when the matching response arrives;
     * checkAllLoaded hides the loading indicator only when both are true.
     */
    private boolean feedDone = false;
    private boolean userDone = false;
    private String userUid;
    private String userAvatar;
    private LoadMoreRecycleViewContainer loadMoreContainer;
    /**
     * Accumulated results across pages; the recycler click handler indexes feeds directly.
     */
    ArrayList<ItemDetail.HouseInfo> feeds = new ArrayList<>();
    ArrayList<ApiModels.UserInfo> users = new ArrayList<>();


    @Override
    protected View createContentView(LayoutInflater inflater) {

        Fresco.initialize(this);
        LogUtil.error("yi", "threadId---Main->" + Thread.currentThread().getId());

        userUid = PreferenceHelper.getInstance().getString2("umeng_uid", null);
        userAvatar = PreferenceHelper.getInstance().getString2("key_user_avatar", null);

        feedFooterText = getResources().getString(R.string.no_more);
        userFooterText = getResources().getString(R.string.no_more);

        setTitleBarVisibility(View.GONE);

        View contentView = inflater.inflate(R.layout.activity_search, null, false);

        /*load more container*/
        loadMoreContainer = (LoadMoreRecycleViewContainer) contentView.findViewById(R.id.load_more);

        // This activity is the load-more handler, so reaching the end of the feed list calls
        // onLoadMore.
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(this);

        feedList = (FamiliarRecyclerView) contentView.findViewById(R.id.search_list);

        userPage = 1;
        feedPage = 1;

        // The user results live in a header of the feed list, so both scroll as one list;
        // userParent inside it is hidden when there are no users.
        userHeader = View.inflate(this, R.layout.activity_search_user, null);
        feedList.addHeaderView(userHeader);

        searchAdapter = new FeedAdapter(this);

        searchAdapter.setItemListener(new FeedAdapter.FeedItemListener() {

            @Override
            public void onItemClick(View v, final String tidPosition) {
                if (v != null) {
                    switch (v.getId()) {
                        case R.id.discuz_feed_item_collect_count: {
                            showLoading();
                            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                                @Override
                                public void onResult(boolean b) {
                                    ParamsResult params = new ParamsResult();
                                    params.code = 2018;
                                    HashMap<String, String> maps = new HashMap<>();
                                    String[] tidAndPosition = tidPosition.split(",");
                                    maps.put("tid", tidAndPosition[0]);
                                    maps.put("position", tidAndPosition[1]);
                                    maps.put("haspermission", b ? "yes" : "no");
                                    params.params = maps;
                                    sendRequest(params);
                                }
                            });
                        }

                        break;
                    }
                }
            }
        });

        feedList.setAdapter(searchAdapter);
        feedList.setOnItemClickListener(this);

        /** user list initialization*/
        userParent = (RelativeLayout) userHeader.findViewById(R.id.user_parent);
        userList = (FamiliarRecyclerView) userHeader.findViewById(R.id.search_user_container);
        userAdapter = new UserListAdapter(this);

        userList.setAdapter(userAdapter);
        userList.setHasFixedSize(true);
        userList.setOnItemClickListener(this);
        // The user list pages on its own scroll, independently of the feed list's load-more.
        userList.addOnScrollListener(new FamiliarRecyclerViewOnScrollListener(userList.getLayoutManager()) {
            @Override
            public void onScrolledToTop() {

            }

            @Override
            public void onScrolledToBottom() {
                // Only one user page is requested at a time. For example, userPage goes from 1 to
                // 2, and resetUsers false makes the response append to users.
                if (!userLoading) {
                    // fetch the next page of users
                    ++userPage;
                    userLoading = true;
                    resetUsers = false;
                    searchUsers(keyword);
                }
            }
        });


        searchEdit = (EditText) contentView.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(this);

        cancelButton = (TextView) contentView.findViewById(R.id.search_cancel);
        cancelButton.setOnClickListener(this);

        clearButton = (ImageButton) contentView.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(this);


        emptyStub = (ViewStub) contentView.findViewById(R.id.search_empty_stub);
        moreStub = (ViewStub) contentView.findViewById(R.id.search_more_stub);

        // The "more" view is shown until text is entered; it is hidden again once a search starts.
        this.showMoreView();
        showKeyboard();

        return contentView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press outside the focused EditText the keyboard is hidden. The event is still
        // passed on, so the tap reaches its target as usual.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (this.isTouchOutside(view, ev)) {
                this.hideKeyboard(view.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // do nothing
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // do nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The adapters receive the keyword held before this change; the new keyword reaches them
        // in handleResult once results arrive.
        if (searchAdapter != null && userAdapter != null) {
            userAdapter.setKeyword(keyword);
            searchAdapter.setKeyword(keyword);
        }

        // Each non-empty edit starts a fresh search. Flags and both pages are reset, and
        // userLoading is set so scroll paging waits for the first user response. Both requests are
        // sent, and the keyword is logged as an analytics event.
        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
            showLoading();
            keyword = String.valueOf(s);
            feedDone = false;
            userDone = false;
            userLoading = true;
            resetUsers = true;
            resetFeeds = true;
            feedPage = userPage = 1;

            searchUsers(String.valueOf(s));
            searchFeeds(String.valueOf(s));
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("keyword", String.valueOf(s));
            MobclickAgent.onEvent(this, "Search", map);

            this.hideMoreView();

        } else {
            clearButton.setVisibility(View.INVISIBLE);

            this.showMoreView();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.search_list:
                // Opens the feed detail screen with the item's subtitle as the feed id, its first
                // tag as the picture when tags exist, and its status as the description.
                ItemDetail.HouseInfo item = (ItemDetail.HouseInfo) parent.getItemAtPosition(position);
                if (item != null) {
                    Intent it = new Intent();
                    it.setClass(this, FeedDetailActivity.class);
                    it.putExtra("feed_id", item.subtitle);
                    if (item.tags != null && item.tags.size() > 0) {
                        it.putExtra("key_feed_pic", item.tags.get(0));
                    }
                    it.putExtra("key_feed_des", item.status);
                    startActivity(it);
                }

                break;

            case R.id.search_user_container:
                TagSummary user = (TagSummary) parent.getItemAtPosition(position);
                if (user != null) {
                }
                break;
        }

    }

    @Override
    public void onItemClick(FamiliarRecyclerView far, View view, int i) {
        switch (far.getId()) {
            case R.id.search_list:
                Intent it = new Intent();
                it.setClass(this, FeedDetailActivity.class);
                String uid = feeds.get(i).owner;

                it.putExtra("feed_id", feeds.get(i).subtitle);

                if (feeds.get(i).tags != null && feeds.get(i).tags.size() > 0) {
                    it.putExtra("key_feed_pic", feeds.get(i).tags.get(0));
                }
                it.putExtra("key_feed_des", feeds.get(i).status);
                startActivity(it);
                break;
        }
    }

    @Override
    public void onClick(View v) {

        if (v != null) {
            switch (v.getId()) {
                case R.id.search_cancel:
                    this.finish();

                    break;

                case R.id.search_clear:
                    // Clearing the editable fires afterTextChanged with empty text, which hides
                    // the clear button and shows the "more" view.
                    Editable edit = searchEdit.getEditableText();
                    edit.clear();
                    break;
            }
        }
    }

    /**
     * Only a focused EditText counts; for a null or other focused view this returns false and the
     * keyboard stays. The bounds use strict comparisons, so with left 0 and width 300, x = 150 is
     * inside and x = 300 counts as outside.
     */
    private boolean isTouchOutside(View view, MotionEvent e) {
        if (view != null && (view instanceof EditText)) {
            int[] edtLoc = {0, 0};
            view.getLocationInWindow(edtLoc);
            int left = edtLoc[0];
            int top = edtLoc[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();

            if (e.getX() > left && e.getX() < right && e.getY() > top && e.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void showKeyboard() {
        // Focus is requested first so the input method has a target when showSoftInput runs.
        searchEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) searchEdit.getContext().
                getSystemService(INPUT_METHOD_SERVICE);

        imm.showSoftInput(searchEdit, 0);

    }

    private void hideKeyboard(IBinder token) {
        if (token != null) {
            InputMethodManager manager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached in moreView and later
     * calls only change its visibility.
     */
    private void showMoreView() {
        if (this.moreView == null) {
            this.moreView = this.moreStub.inflate();
        }

        this.moreView.setVisibility(View.VISIBLE);
    }

    private void hideMoreView() {
        if (this.moreView != null && this.moreView.getVisibility() == View.VISIBLE) {
            this.moreView.setVisibility(View.GONE);
        }
    }

    /**
     * An empty keyword sends nothing. userPage is read when the permission callback runs, so the
     * request uses the page value at that moment, with 20 results per page and the keyword
     * encoded.
     */
    private void searchUsers(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {

            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                @Override
                public void onResult(boolean b) {
                    ParamsResult params = new ParamsResult();
                    params.code = 2023;
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("page", String.valueOf(userPage));
                    maps.put("pageSize", String.valueOf(20));
                    maps.put("kw", StringUtils.encode(String.valueOf(keyword)));
                    maps.put("haspermission", b ? "yes" : "no");
                    params.params = maps;

                    sendRequest(params);
                }
            });

        }
    }

    /**
     * Same flow as searchUsers but with code 2022 and feedPage; the response lands in the 2022
     * case of handleResult.
     */
    private void searchFeeds(final String keyword) {
        if (!TextUtils.isEmpty(keyword)) {

            checkPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, new PermissionCallback() {
                @Override
                public void onResult(boolean b) {
                    ParamsResult params = new ParamsResult();
                    params.code = 2022;
                    HashMap<String, String> maps = new HashMap<>();
                    maps.put("page", String.valueOf(feedPage));
                    maps.put("kw", StringUtils.encode(String.valueOf(keyword)));
                    maps.put("pageSize", String.valueOf(20));
                    maps.put("haspermission", b ? "yes" : "no");
                    params.params = maps;
                    sendRequest(params);
                }
            });
        }
    }

    /**
     * The empty view is shown only when both the user and feed results are empty, and it is hidden
     * as soon as either has items.
     */
    private void updateUserEmptyState() {

        if (userEmpty && feedEmpty) {
            showUserEmpty();
        } else {
            hideUserEmpty();
        }
    }

    private void showUserEmpty() {

        // Inflated lazily once, as for moreView, because the stub cannot be inflated twice.
        if (this.emptyView == null) {
            this.emptyView = this.emptyStub.inflate();
        }

        this.emptyView.setVisibility(View.VISIBLE);
    }

    private void hideUserEmpty() {

        if (this.emptyView != null && this.emptyView.getVisibility() == View.VISIBLE) {
            this.emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Paging requests leave both flags true, so after the first two responses this hides the
     * indicator again on every later response.
     */
    private void checkAllLoaded() {
        if (feedDone && userDone) {
            this.hideLoading();
        }
    }

    @Override
    protected void handleResult(int event, Object object) {

        switch (event) {
            case 2018: {
                final HashMap<String, String> maps = (HashMap<String, String>) object;
                if (maps.containsKey("position")) {
                    // The position comes back as a string; a non-numeric value would make parseInt
                    // throw.
                    int position = Integer.parseInt(maps.get("position"));
                    String tid = maps.get("tid");
                    String thankful = maps.get("count");
                    LogUtil.error("yi", "SearchActivity=====>+count" + thankful);
                    searchAdapter.updateLikeState(position, tid, thankful);
                }
                break;
            }

            case 2022:

                ItemDetail response = (ItemDetail) object;

                // Marked done before the response is inspected, so a null or empty response still
                // lets the loading indicator hide.
                feedDone = true;

                checkAllLoaded();

                // On a new keyword the old feeds are cleared and the adapter refreshed at once, so
                // stale results disappear even when the response is empty.
                if (resetFeeds) {
                    feeds.clear();
                    searchAdapter.setItems(feeds);
                    searchAdapter.notifyDataSetChanged();
                }

                // A null response counts as empty and reports that there are no more pages.
                if (response == null) {
                    feedEmpty = true;
                    loadMoreContainer.loadMoreFinish(feeds.isEmpty(), feedFooterText, false,userFooterText);
                    updateUserEmptyState();
                    break;
                }
                LogUtil.error("yi", "mFeedArrayLength---->" + "BDGHJDSJHDSJH");
                final ArrayList<ItemDetail.HouseInfo> feedArray = response.sections;

                // An empty page marks feeds as empty and reports no more pages, which ends
                // load-more for this keyword.
                if (feedArray == null || feedArray.isEmpty()) {
                    feedEmpty = true;

                    loadMoreContainer.loadMoreFinish(feeds.isEmpty(), feedFooterText, false,userFooterText);
                } else {
                    if (resetFeeds) {
                        feeds.clear();
                    }

                    feeds.addAll(feedArray);
                    feedEmpty = false;

                    // More pages are assumed only when a full page of 20 arrived. For example, 20
                    // items keeps load-more active, while 13 ends it.
                    loadMoreContainer.loadMoreFinish(feeds.isEmpty(), feedFooterText, feedArray.size() == 20,userFooterText);
                }


                searchAdapter.setItems(feeds);
                LogUtil.error("yi", "mFeedArrayLength---->" + feeds.size());
                searchAdapter.setKeyword(keyword);
                searchAdapter.notifyDataSetChanged();

                updateUserEmptyState();


                break;

            case 2023:

                ApiModels.UserListResponse userData = (ApiModels.UserListResponse) object;

                // Clearing userLoading lets the next scroll to the end request another user page.
                userLoading = false;

                userDone = true;
                checkAllLoaded();
                // A null response hides the user section and counts users as empty.
                if (userData == null) {
                    userEmpty = true;
                    userParent.setVisibility(View.GONE);
                    updateUserEmptyState();
                    break;
                }

                final ArrayList<ApiModels.UserInfo> userArray = userData.users;

                // On a new keyword the previous users are dropped before the new page is merged
                // in.
                if (resetUsers) {
                    users.clear();
                }

                if (userArray != null && !userArray.isEmpty()) {
                    users.addAll(userArray);
                } else if (resetUsers) {
                    // A missing or empty first page leaves no users, so the user section is
                    // hidden.
                    users.clear();
                }

                // The section's visibility follows the merged list, not just the latest page, so
                // an empty later page keeps the earlier users shown.
                if (users == null || users.isEmpty()) {
                    userParent.setVisibility(View.GONE);
                    userEmpty = true;
                } else {
                    userParent.setVisibility(View.VISIBLE);

                    userAdapter.setUsers(users);
                    if (userAdapter.getItemCount() > 0)
                        userList.reRegisterAdapterDataObserver();
                    userAdapter.setKeyword(keyword);
                    userAdapter.notifyDataSetChanged();
                    LogUtil.error("yi", "threadId---->" + Thread.currentThread().getId());
                    userEmpty = false;

                }

                updateUserEmptyState();
                LogUtil.error("yi", "user---->" + users.size());
                break;
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer container) {
        ++feedPage;  //increment page
        resetFeeds = false;
        searchFeeds(keyword);
    }
}
