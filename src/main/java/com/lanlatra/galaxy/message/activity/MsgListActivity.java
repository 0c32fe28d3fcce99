/*
 * Shows one of four message feeds (post replies, system messages, likes or mentions) in a paged
 * list, chosen by the "msg_type" intent extra. That extra drives the screen title, the "type"
 * request parameter and what a row tap does. Each page is fetched with request code 2035 and 20
 * items per page. onResponse replaces the list for page 1, appends for later pages, and stores the
 * returned page number in page so the next load-more asks for page + 1. Tapping a row or its post
 * name opens the post detail, and tapping an avatar opens that user's home screen.
 */
package com.lanlatra.galaxy.message.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.callback.message.MessageBean.FeedItem;
import com.lanlatra.lib.api.callback.message.MessageBean.FeedListResponse;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 帖子回复、系统消息、点赞、@我的消息列表
 */
public class MsgListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener,LoadMoreHandler {

    /**
     * Raw "msg_type" extra. Null or any value other than post, system, zan or at leaves the title
     * unset and sends no "type" parameter.
     */
    private String msgType;
    /**
     * Last page number reported by the server, starting at 1. onLoadMore requests page + 1, and
     * buildRequest sends page as is.
     */
    private int page = 1;

    private LoadMoreListViewContainer loadMoreContainer;
    private ListView listView;
    private MsgAdapter adapter;

    private String extraText;

    @Override
    protected View createContentView(LayoutInflater inflater) {

        // Read first because the title below and every request builder branch on it.
        this.msgType = getIntent().getStringExtra("msg_type");

        if (isPostType()) {
            getTitleView().setText(getString(R.string.tv_fgmsg_newreply));
        } else if (isSystemType()) {
            getTitleView().setText(getString(R.string.system_message));
        } else if (isZanType()) {
            getTitleView().setText(getString(R.string.tv_fgmessage_new_praise));
        } else if (isAtType()) {
            getTitleView().setText(getString(R.string.tv_fgmessage_at_me));
        }


        // Inflated without attaching to a parent and returned to the caller as the screen content.
        View view = inflater.inflate(R.layout.activity_msg_list, null, false);

        adapter = new MsgAdapter();
        listView = (ListView) view.findViewById(R.id.list_view);
        listView.setAdapter(adapter);
        // Row taps go to onItemClick, which reads the FeedItem through the adapter's getItem.
        listView.setOnItemClickListener(this);


        loadMoreContainer = (LoadMoreListViewContainer) view.findViewById(R.id.load_more_container);
        loadMoreContainer.useDefaultFooter();
        // The footer calls onLoadMore when the user reaches the end of the list.
        loadMoreContainer.setLoadMoreHandler(this);

        // Pull-to-refresh always asks for page 1 whatever the page field holds, so its response
        // resets the list through setItems.
        setupRefreshView(listView, new RefreshCallback() {

            @Override
            public void onRefresh() {
                // When offline, a refresh sends nothing.
                if (ConnectivityUtils.isNetworkAvailable(MsgListActivity.this)) {
                    ParamsResult p = new ParamsResult();
                    p.code = 2035;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("page", String.valueOf(1));
                    params.put("pageSize", String.valueOf(20));

                    if (isPostType()) {
                        params.put("type", "post");
                    } else if (isSystemType()) {
                        params.put("type", "system");
                    } else if (isZanType()) {
                        params.put("type", "zan");
                    } else if (isAtType()) {
                        // The "at" message type is requested from the server as "friend".
                        params.put("type", "friend");
                    }

                    p.params = params;
                    sendRequest(p);
                }

            }
        });

        return view;
    }

    @Override
    protected void onResponse(int responseType, Object result) {

        // Hidden for every response, including those for other request codes.
        hideLoading();

        // Only request code 2035 with a FeedListResponse is handled; other results do nothing
        // beyond hiding the loading view.
        if (responseType == 2035 && result != null && result instanceof FeedListResponse) {

            FeedListResponse r = (FeedListResponse) result;

            int currentPage = r.page;
            int total = r.total;

            // A total of zero shows the empty state and leaves the adapter and the load-more
            // footer untouched.
            if (total == 0) {
                showEmpty();
            } else {
                boolean hasMore = true;
                showContent();
                if (adapter != null) {
                    // Page 1 replaces the adapter's list with the response's list, and any later
                    // page adds to the end. For example, page 2 adds items 21 to 40 after the
                    // first 20.
                    if (currentPage > 1) {
                        adapter.appendItems(r.items);
                    } else {
                        adapter.setItems(r.items);
                    }

                    adapter.notifyDataSetChanged();
                }

                // Stores the server's page so onLoadMore asks for the one after it.
                page = currentPage;
                int pageSize = 20;//page * pageSize >= total时不再loadmore
                // There are no more pages once the loaded pages cover the total. With total 45,
                // page 2 gives 40 < 45 and keeps load-more on, while page 3 gives 60 >= 45 and
                // turns it off. The 20 must match the pageSize sent with each request.
                if ((page) * pageSize >= total) {
                    hasMore = false;
                }

                // Tells the footer whether the list is empty and whether more pages exist, using
                // the inherited empty and no-more texts.
                loadMoreContainer.loadMoreFinish(adapter.isEmpty(), emptyText, hasMore, noMoreText);

            }
        }
    }

    /**
     * TextUtils.equals compares exactly and accepts null, so a null msgType matches none of the
     * four types.
     */
    private boolean isPostType() {
        return TextUtils.equals("post", msgType);
    }

    private boolean isSystemType() {
        return TextUtils.equals("system", msgType);
    }

    private boolean isZanType() {
        return TextUtils.equals("zan", msgType);
    }

    private boolean isAtType() {
        return TextUtils.equals("at", msgType);
    }

    @Override
    protected ParamsResult buildRequest(ParamsResult result) {
        result.code = 2035;
        HashMap<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(20));

        if (isPostType()) {
            params.put("type", "post");
        } else if (isSystemType()) {
            params.put("type", "system");
        } else if (isZanType()) {
            params.put("type", "zan");
        } else if (isAtType()) {
            params.put("type", "friend");
        }

        result.params = params;

        return result;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.item_user_img: {
                // The avatar's tag holds the row's userId, set in getView every time the row is
                // bound.
                String yunId = (String) v.getTag();
                // An empty or null id opens nothing.
                if (!TextUtils.isEmpty(yunId)) {
                    Intent intent = new Intent();
                    intent.setClass(MsgListActivity.this, OtherHomeActivity.class);
                    intent.putExtra("other_user_id", yunId);
                    // A fixed back title string for the user home screen.
                    intent.putExtra("back_title", "业主说");
                    startActivity(intent);
                }
                break;
            }
            case R.id.item_feed_name: {
                // Opens the same post as tapping the row.
                onItemClick(listView, v, listView.getPositionForView(v), 0);
                break;
            }
        }
    }

    @Override
    public void onLoadMore(LoadMoreContainer loadMoreContainer) {
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            ParamsResult p = new ParamsResult();
            p.code = 2035;
            HashMap<String, String> params = new HashMap<>();
            // Asks for the page after the last one the server returned. The page field only
            // advances when the response reaches onResponse.
            params.put("page", String.valueOf(page+1));
            params.put("pageSize", String.valueOf(20));

            if (isPostType()) {
                params.put("type", "post");
            } else if (isSystemType()) {
                params.put("type", "system");
            } else if (isZanType()) {
                params.put("type", "zan");
            } else if (isAtType()) {
                params.put("type", "friend");
            }

            p.params = params;

            sendRequest(p);
        } else {
            // Offline, this shows a toast and ends the load-more state with hasMore true, so the
            // footer still offers another try.
            StringUtils.showToast(this, getResources().getString(R.string.network_unavailable));
            this.loadMoreContainer.loadMoreFinish(adapter.isEmpty(), emptyText, true, noMoreText);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes to MsgAdapter.getItem, and the cast assumes every row holds a
        // FeedItem.
        FeedItem feedItem = (FeedItem) parent.getItemAtPosition(position);
        if (feedItem != null) {
            //进入帖子详情
            String tid = feedItem.tid;
            LogUtil.e("yi", "onItemClick >> tid : " + tid);
            // An empty tid or "0" means there is no post to open.
            if (!TextUtils.isEmpty(tid) && !TextUtils.equals("0", tid)) {
                Intent intent = new Intent();
                intent.setClass(this, FeedDetailActivity.class);
                intent.putExtra("feed_id", tid);
                // Only post replies mark the detail screen with a "from" extra.
                if (isPostType()) {
                    intent.putExtra("from", "msg_form_post");
                }
                startActivity(intent);
            } else {
                LogUtil.e("yi", "onItemClick >> msgType : " + msgType);
                // Only reply and mention messages show the deleted-post prompt; system and like
                // messages with no post do nothing.
                if (isPostType() || isAtType()) {
                    ToastUtil.show(this, R.string.feed_delete_prompt);
                }
            }
        }
    }

    /**
     * Holds the current FeedItem list, which stays null until the first page-1 response calls
     * setItems.
     */
    private class MsgAdapter extends BaseAdapter {

        private ArrayList<FeedItem> items;

        @Override
        public Object getItem(int position) {
            return itemAt(position);
        }

        public void setItems(ArrayList<FeedItem> items) {
            // Keeps the caller's list itself, so appendItems later adds to that same list.
            this.items = items;
        }

        public void appendItems(ArrayList<FeedItem> newItems) {
            // Needs setItems to have run first, since items starts as null.
            items.addAll(newItems);
        }

        @Override
        public int getCount() {
            // Zero before any page is loaded.
            return items != null ? items.size() : 0;
        }

        public FeedItem itemAt(int position) {
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and wires a row only when no recycled view is passed in; a recycled row
            // gets its ViewHolder back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(MsgListActivity.this, R.layout.fragment_comment_item, null);

                holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.item_user_img);
                holder.userName = (TextView) convertView.findViewById(R.id.item_user_name);
                holder.commentText = (TextView) convertView.findViewById(R.id.item_comment_txt);
                holder.feedName = (TextView) convertView.findViewById(R.id.item_feed_name);
                holder.date = (TextView) convertView.findViewById(R.id.item_date);

                // Listeners are attached once per inflated row. onClick finds its data through the
                // avatar tag and the list position, so recycled rows need no rewiring.
                holder.avatar.setOnClickListener(MsgListActivity.this);
                holder.feedName.setOnClickListener(MsgListActivity.this);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            FeedItem item = itemAt(position);

            if (item != null && item != null) {
                // An empty avatar URL falls back to the bundled default picture.
                if (!TextUtils.isEmpty(item.avatarUrl)) {
                    holder.avatar.setImageURI(Uri.parse(item.avatarUrl));
                } else {
                    holder.avatar.setImageResource(R.drawable.default_avatar);
                }
                // Setting the tag on every bind keeps the avatar click pointing at the current
                // row's user after recycling.
                holder.avatar.setTag(item.userId);
                // Formats the name only when StringUtils.needsFormat says so, and otherwise shows
                // it unchanged.
                holder.userName.setText(StringUtils.needsFormat(item.userName) ? StringUtils.format(item.userName) : item.userName);
                holder.date.setText(item.date);
                holder.commentText.setText(item.content);
            }


            return convertView;
        }
        /**
         * Caches the row's child views so findViewById runs once per inflated row.
         */
        private class ViewHolder {
            public SimpleDraweeView avatar;
            public TextView userName;
            public TextView commentText;
            public TextView feedName;
            public TextView date;
        }
    }
}
