/*
 * Shows a paged list of special topics with pull-to-refresh and load-more, and sends its list
 * requests as messages rather than fetching data directly. Pages are requested through sendMessage
 * with code 205, and MessageHandler parses what arrives under that code in parseListResponse.
 * parseListResponse fills the shared items list, which backs the adapter, and sets the load-more
 * footer. The fields page and isRefreshing are shared state: load-more raises page, refresh resets
 * it to 1, and failed later pages lower it again. Messages under code 441 carry a like result,
 * which is drawn onto the matching row if it is visible.
 */
package com.lanlatra.galaxy.picture.rendering;

import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.picture.adapter.RenderingsTopicAdapter;
import com.lanlatra.galaxy.picture.activity.PicSpecialDetailActivity;
import com.lanlatra.galaxy.picture.bean.SpecialTopicBean;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 效果图专题列表
 */
public class SpecialTopicFragment extends BaseMessageFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = SpecialTopicFragment.class.getCanonicalName();

    private static final int REQUEST_CODE_DETAIL = 2;

    /**
     * Codes passed both to the messenger connection and to unregisterAndUnbind; MessageHandler
     * reacts to exactly these three: 105 reloads, 205 carries a list reply, 441 carries a like
     * result.
     */
    private static final int[] MESSAGE_CODES = {105, 205, 441};

    private RenderingsTopicAdapter adapter;
    private ServiceConnection serviceConnection = new FragmentMessengerConnection(TAG, MESSAGE_CODES);
    private MessageHandler handler;
    /**
     * The same list instance is handed to the adapter in onCreate, so it is only cleared or
     * appended to, never reassigned; the adapter sees changes after notifyDataSetChanged.
     */
    private final ArrayList<SpecialTopicBean> items = new ArrayList<SpecialTopicBean>();
    private ListView listView;
    private ViewStub loadingViewStub;
    private View loadingView;
    private ViewStub noNetViewStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;
    private ProgressBar loadingProgressBar;

    private LoadMoreListViewContainer loadMoreContainer;
    private LinearLayout emptyView;

    /**
     * One-based page number sent with each request; it is rolled back by one when a page after the
     * first fails, so the next load-more retries that page.
     */
    private int page;
    private int unusedCounter;

    private PtrClassicFrameLayout ptrFrameLayout;
    /**
     * Set only by refresh(); it makes the next successful reply replace items instead of
     * appending, and it tells hideLoading to end the pull header.
     */
    private boolean isRefreshing;
    private String emptyMessage;
    private String noMoreMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new RenderingsTopicAdapter(getActivity(), items);
        handler = new MessageHandler(this);
        // replyTo is given a Messenger on this handler before binding, so replies to requests are
        // delivered to MessageHandler.
        replyTo = new Messenger(handler);
        bindMessageService(getActivity(), serviceConnection);
        emptyMessage = getResources().getString(R.string.nomessage);
        noMoreMessage = getResources().getString(R.string.no_more_pic);
        page = 1;
    }

    /**
     * Static with a weak reference, so a queued message does not keep a destroyed fragment alive;
     * once the fragment is collected, incoming messages are ignored.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<SpecialTopicFragment> fragmentRef;

        public MessageHandler(SpecialTopicFragment fragment) {
            this.fragmentRef = new WeakReference<SpecialTopicFragment>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            SpecialTopicFragment fragment = fragmentRef.get();
            if (fragment != null) {
                Bundle bundle = msg.getData();
                boolean status;
                String content;
                switch (msg.what) {
                    // Any 105 message triggers a fresh load of the current page, including the
                    // network check.
                    case 105:
                        fragment.loadData();
                        break;
                    case 205:
                        status = bundle.getBoolean("key_status");
                        content = bundle.getString("key_data");

                        if (fragment.adapter != null && fragment.items != null && fragment.loadMoreContainer != null) {
                            // On a failed reply, the first page shows the empty view, while a
                            // later page undoes the page increment from onLoadMore and shows the
                            // footer error.
                            if (status) {
                                fragment.parseListResponse(content);
                                LogUtil.error("", "content for [" + msg.what + "] " + content);
                                break;
                            }
                            if (fragment.listView != null) {
                                if (fragment.page == 1) {
                                    fragment.listView.setEmptyView(fragment.emptyView);
                                    fragment.hideLoading();
                                } else {
                                    fragment.page--;
                                    fragment.loadMoreContainer.loadMoreError(0, fragment.getString(R.string.no_aq_pic));
                                }
                                break;
                            }
                        }
                        // falls through to the like-result handling
                    case 441:
                        status = bundle.getBoolean("key_status");
                        content = bundle.getString("key_data");
                        // Defaults to -1 when the row position is absent, and updateLikeState
                        // ignores -1, so such a reply changes no row.
                        int position = bundle.getInt("key_item_position", -1);

                        if (status && !TextUtils.isEmpty(content)) {
                            try {
                                JSONObject json = new JSONObject(content);
                                int error = json.getInt("error");
                                String msgContent = json.optString("message");
                                JSONObject data = json.optJSONObject("data");
                                // A reply without a data object is dropped silently, with neither
                                // a row update nor a toast.
                                if (data != null) {
                                    int islike = data.optInt("iscollect");// 是否点赞，1是0否
                                    String pId = data.optString("");
                                    String likeCount = data.optString("collect");
                                    LogUtil.error("", " SpecialTopicFragment >> Constants.Message.MSG_LIKE_SPECIAL >> islike : " + islike + " ; errorCode : " + error + "" + pId);

                                    if (error == 0) {//点赞成功
                                        fragment.updateLikeState(position, islike, likeCount);
                                    } else {
                                        ToastUtil.show(fragment.getActivity(), "\u4e3b\u4eba\uff0c\u559c\u6b22\u5931\u8d25\u4e86\uff0c\u7a0d\u540e\u518d\u8bd5\u8bd5\u5427\uff01");
                                    }
                                }
                            } catch (Exception e) {
                                LogUtil.error("", "", e);
                            }
                        }

                        break;
                }
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_renderings_special_topic_layout, null);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("");//统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterAndUnbind(getActivity(), serviceConnection, TAG, MESSAGE_CODES);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent detail = new Intent(getActivity(), PicSpecialDetailActivity.class);
        // The bean comes from the adapter view; the same position is also sent as
        // key_item_position, the key the like-result handler reads.
        SpecialTopicBean item = (SpecialTopicBean) parent.getItemAtPosition(position);
        if (item != null) {
            detail.putExtra("special_id", item.id);
            detail.putExtra("share_des", items.get(position).description);

            // 通过键冲获取点赞情况
            detail.putExtra("key_like", item.isCollect);
            detail.putExtra("key_item_position", position);
            item.viewCount++;
            detail.putExtra("back_title", getResources().getString(R.string.pic_xiaoguo));

            startActivityForResult(detail, REQUEST_CODE_DETAIL);
        }
    }

    private void initViews(View contentView) {
        loadingViewStub = (ViewStub) contentView.findViewById(R.id.loading_view_stub);
        noNetViewStub = (ViewStub) contentView.findViewById(R.id.special_no_net_stub);
        showLoading();
        emptyView = (LinearLayout) contentView.findViewById(R.id.special_pic_empty_view);
        loadMoreContainer = (LoadMoreListViewContainer) contentView.findViewById(R.id.fragment_renderings_list_container);
        loadMoreContainer.useDefaultFooter();
        loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer frame) {
                // The page is raised before the request so requestList sends the next page number;
                // failure paths lower it back.
                page = page + 1;
                loadData();
            }
        });
        // Puts the footer in its starting state, with a non-empty result and more pages available,
        // so scrolling to the end can fire onLoadMore.
        loadMoreContainer.loadMoreFinish(false, true);
        listView = (ListView) contentView.findViewById(R.id.fragment_renderings_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        ptrFrameLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.rotate_header_frame_frg_special_pic);
        ptrFrameLayout.setLastUpdateTimeRelateObject(this);
        ptrFrameLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list is scrolled to its top, so pulling
                // down mid-list just scrolls.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
            }
        });
        ptrFrameLayout.setResistance(1.7f);
        ptrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        ptrFrameLayout.setDurationToClose(200);
        ptrFrameLayout.setDurationToCloseHeader(1000);
        // With false, the refresh starts when the header is released past 1.2 times its height,
        // not while it is still being pulled.
        ptrFrameLayout.setPullToRefresh(false);
    }

    protected void refresh() {
        // Resets the footer to allow more pages before page returns to 1, because the previous
        // list may have ended with no more pages.
        loadMoreContainer.loadMoreFinish(false, true);
        page = 1;
        isRefreshing = true;
        loadData();
    }

    public void requestList() {
        Bundle bundle = new Bundle();
        String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();
        // The page size is 10, and parseListResponse relies on it: a reply of exactly 10 items
        // means more pages may follow.
        bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildAlbumList("", page, 10, sessionCode)));

        sendMessage(205, bundle);
    }


    /**
     * 加载效果图列表数据，判断网络是否可用
     */
    private void loadData() {
        // Without a network connection no request is sent; hideLoading is called so a pending pull
        // refresh ends instead of spinning.
        if (ConnectivityUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            requestList();
            hideNoNet();
        } else {
            showNoNet();
            hideLoading();
        }
    }

    private void showNoNet() {
        if (noNetView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            noNetView = noNetViewStub.inflate();
        }
        // The click listener is attached only the first time; the retry button shows the spinner
        // and repeats the network check and request.
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    loadData();
                }
            });
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingViewStub.inflate();
        }
        if (loadingProgressBar == null) {
            loadingProgressBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // a pull refresh's request ends here, whatever its answer, so the pull ends too
        if (isRefreshing) {
            isRefreshing = false;
            ptrFrameLayout.refreshComplete();
        }
        if (loadingProgressBar != null && loadingProgressBar.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a list reply: a non-zero error fails the page, a data object adds parsed beans and
     * sets the footer, and a reply that cannot be parsed or lacks data ends at the bottom with the
     * empty view.
     */
    public void parseListResponse(String content) {
        try {
            List<SpecialTopicBean> data = new ArrayList<SpecialTopicBean>();
            JSONObject json = new JSONObject(content);
            int errorCode = json.getInt("error");
            // Same failure rule as a false status in MessageHandler: page 1 shows the empty view,
            // while a later page rolls back its increment.
            if (errorCode != 0) {
                if (page == 1) {
                    listView.setEmptyView(emptyView);
                } else {
                    page--;
                }
                loadMoreContainer.loadMoreError(0, getString(R.string.no_aq_pic));
                hideLoading();
                return;
            }
            JSONObject dataJson = json.optJSONObject("data");
            if (dataJson != null) {
                JSONArray array = dataJson.optJSONArray("list");
                // A missing list array counts as zero items, so an empty page is treated the same
                // as a short final page.
                int length = array == null ? 0 : array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    String albumId = itemObj.getString("");
                    String title = itemObj.getString("title");
                    String url = itemObj.getString("url");
                    String specialProfiles = itemObj.getString("desc");
                    String collect = itemObj.getString("collected");
                    int ifLikedSpecial = itemObj.getInt("iscollect");// 是否喜欢，1是0否
                    SpecialTopicBean item = new SpecialTopicBean();

                    item.isCollect = ifLikedSpecial;
                    item.id = albumId;
                    item.title = title;
                    item.url = url;
                    if (Integer.parseInt(collect) == 0) {
                        item.collectCount = String.valueOf((int) (Math.random() * 100) + 1);
                    } else {
                        item.collectCount = collect;
                    }
                    item.description = specialProfiles;
                    item.viewCount = (int) (Math.random() * 500) + 501;//浏览次数

                    data.add(item);
                }

                // A refresh replaces the whole list; refreshComplete is called here and
                // isRefreshing cleared, so the later hideLoading does not complete it a second
                // time.
                if (isRefreshing) {
                    items.clear();
                    ptrFrameLayout.refreshComplete();
                    items.addAll(data);
                    adapter.notifyDataSetChanged();

                    isRefreshing = false;
                } else {
                    // A full page of 10 leaves more pages available. For example, page 3 returning
                    // 10 items keeps load-more active, while 4 items marks the end.
                    if (data.size() == 10) {
                        items.addAll(data);
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(false, emptyMessage, true, noMoreMessage);
                    } else {
                        items.addAll(data);
                        adapter.notifyDataSetChanged();
                        loadMoreContainer.loadMoreFinish(false, emptyMessage, false, noMoreMessage);
                        // The empty view is attached only when no page so far has produced items,
                        // such as a first page with an empty list.
                        if (items.isEmpty()) {
                            listView.setEmptyView(emptyView);
                        }
                    }
                }
                hideLoading();
                return;
            }
        } catch (JSONException e) {
            // A missing or mistyped field leaves the loop and ends at the bottom with the empty
            // view, while page keeps its value.
            e.printStackTrace();
        } catch (Throwable e) {
            if (listView != null) {
                listView.setEmptyView(emptyView);
            }
            // Rethrowing a Throwable compiles without a throws clause because of Java's precise
            // rethrow: JSONException is caught above, so only unchecked throwables reach here.
            throw e;
        }
        // Reached when data is absent or parsing threw a JSONException; the listView check keeps
        // this safe if the view was never created.
        if (listView != null) {
            listView.setEmptyView(emptyView);
            hideLoading();
        }
    }

    /**
     * Changes only the on-screen row for a like result; rows outside the visible range are left
     * untouched.
     */
    private void updateLikeState(final int position, int like, String likeCount) {
        LogUtil.error("", "updateListItemViewForLike >> position : " + position + " ; like : " + like);
        if (position == -1) return;
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int lastVisiblePosition = listView.getLastVisiblePosition();
        LogUtil.error("", "updateListItemViewForLike >> firstVisiblePosition : " + firstVisiblePosition + " ; lastVisiblePosition : " + lastVisiblePosition);
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            // Converts the adapter position to a child index among visible rows. For example, with
            // the first visible position 5, position 7 is child 2.
            View view = listView.getChildAt(position - firstVisiblePosition);
            LogUtil.error("", "updateListItemViewForLike >> view : " + view + " ; view.getTag() instanceof RenderingsSpecialTopicAdapter.Holder : " + (view.getTag() instanceof RenderingsTopicAdapter.RenderingsTopicHolder));
            if (view.getTag() instanceof RenderingsTopicAdapter.RenderingsTopicHolder) {
                RenderingsTopicAdapter.RenderingsTopicHolder holder = (RenderingsTopicAdapter.RenderingsTopicHolder) view.getTag();
                LogUtil.error("", "updateListItemViewForLike >> holder : " + holder);
                SpecialTopicBean item = (SpecialTopicBean) listView.getItemAtPosition(position);
                LogUtil.error("", "updateListItemViewForLike >> item : " + item);
                if (item != null) {
                    if (like == 1) {
                        Resources resources = getResources();

                        Drawable likeDrawable = resources.getDrawable(R.drawable.btn_like_pic_already);
                        Drawable iVD = resources.getDrawable(R.drawable.iv_linggan_like);
                        // The liked drawable is sized to the unliked icon's minimum size, so the
                        // count text keeps its place when the state changes; setCompoundDrawables
                        // draws nothing without bounds.
                        likeDrawable.setBounds(0, 0, iVD.getMinimumWidth(), iVD.getMinimumHeight());
                        holder.likeCount.setCompoundDrawables(likeDrawable, null, null, null);
                        holder.likeCount.setText(String.valueOf(likeCount));
                    } else {
                        Drawable likeDrawable = getResources().getDrawable(R.drawable.iv_linggan_like);
                        // The unliked state uses its own minimum size as bounds, matching the size
                        // the liked state borrows above.
                        likeDrawable.setBounds(0, 0, likeDrawable.getMinimumWidth(), likeDrawable.getMinimumHeight());
                        holder.likeCount.setCompoundDrawables(likeDrawable, null, null, null);
                        holder.likeCount.setText(String.valueOf(likeCount));
                    }
                }
            }
        }
    }
}
