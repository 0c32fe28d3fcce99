package com.lanlatra.galaxy.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.discuz.activity.FeedDetailActivity;
import com.lanlatra.galaxy.discuz.activity.OtherHomeActivity;
import com.lanlatra.lib.api.callback.message.MessageBean.FeedItem;
import com.lanlatra.lib.api.callback.message.MessageBean.FeedListResponse;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.forum.ItemDetail;
import com.lanlatra.lib.api.model.user.ApiModels;

import in.srain.cube.views.loadmore.LoadMoreContainer;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Rows of a ListView that pages, 20 at a time, through a list ApiService serves (users 2026/2027,
 * threads 2029, messages 2035 of a type), for the screens bound to MessageService. Each row shows
 * as MsgListActivity's do and opens its thread, or the user it names. An answer hides the screen's
 * loading view and shows its empty view while there are no rows (the two ViewStubs of the list's
 * layout) and ends its load-more. It listens for answers only while a request is out; a message
 * list takes only the answers of its own type.
 */
public class ApiListAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener {

    /**
     * Told after each answer: nextPage is the page to ask for next, null after the last.
     */
    public interface PageListener {
        void onPage(String nextPage);
    }

    public final HashMap<String, String> params = new HashMap<String, String>();

    private final Context context;
    private final LoadMoreContainer loadMoreContainer;
    private final View loadingView;
    private final View emptyView;
    private final PageListener listener;
    private final int code;
    private final ArrayList<FeedItem> items = new ArrayList<FeedItem>();
    private int page;
    private boolean more;
    private int pending;

    /**
     * @param params names and values sent with every page; a null value is left out
     */
    public ApiListAdapter(ListView listView, PageListener listener, int code, String... params) {
        context = listView.getContext();
        View root = listView.getRootView();
        loadMoreContainer = (LoadMoreContainer) root.findViewById(R.id.load_more_container);
        loadingView = root.findViewById(R.id.loading_view_stub);
        emptyView = root.findViewById(R.id.empty_layout_stub);
        this.listener = listener;
        this.code = code;
        for (int i = 0; i < params.length; i += 2) {
            this.params.put(params[i], params[i + 1]);
        }
    }

    public void request(int page) {
        ParamsResult request = new ParamsResult();
        request.code = code;
        request.params = new HashMap<String, String>();
        for (String key : params.keySet()) {
            if (params.get(key) != null) {
                request.params.put(key, params.get(key));
            }
        }
        request.params.put("page", String.valueOf(page));
        request.params.put("pageSize", String.valueOf(20));
        if (pending++ == 0) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(request);
    }

    public void requestNext() {
        request(page + 1);
    }

    @Subscribe
    public void onEvent(Response2 response) {
        if (response.code != code || response.data instanceof FeedListResponse
                && ((FeedListResponse) response.data).type != null
                && !((FeedListResponse) response.data).type.equals(params.get("type"))) {
            return;
        }
        if (--pending == 0) {
            EventBus.getDefault().unregister(this);
        }
        if (response.status == 0 && response.data != null) {
            addPage(response.data);
        }
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        loadMoreContainer.loadMoreFinish(items.isEmpty(), more);
        listener.onPage(more ? String.valueOf(page + 1) : null);
    }

    /**
     * Page 1 takes the place of the rows shown; a later page comes after them.
     */
    private void addPage(Object data) {
        ArrayList<FeedItem> rows = new ArrayList<FeedItem>();
        int total;
        if (data instanceof ApiModels) {
            ApiModels users = (ApiModels) data;
            page = users.page;
            total = users.total;
            for (ApiModels.UserInfo user : users.users) {
                rows.add(row(null, user.userId, user.userName, user.avatarUrl, null, null));
            }
        } else if (data instanceof ItemDetail) {
            // As FeedAdapter reads a thread: subtitle its id, createTime and updateTime the
            // author's id and avatar, ownerPhone the author, status the subject, city the date.
            ItemDetail threads = (ItemDetail) data;
            page = Integer.parseInt(threads.mode);
            total = Integer.parseInt(threads.layout);
            for (int i = 0; threads.sections != null && i < threads.sections.size(); i++) {
                ItemDetail.HouseInfo thread = threads.sections.get(i);
                rows.add(row(thread.subtitle, thread.createTime, thread.ownerPhone, thread.updateTime, thread.status,
                        thread.city));
            }
        } else {
            FeedListResponse messages = (FeedListResponse) data;
            page = messages.page;
            total = messages.total;
            rows = messages.items;
        }
        if (page == 1) {
            items.clear();
        }
        items.addAll(rows);
        more = page * 20 < total;
        notifyDataSetChanged();
    }

    private static FeedItem row(String tid, String userId, String userName, String avatarUrl, String content,
                                String date) {
        FeedItem item = new FeedItem();
        item.tid = tid;
        item.userId = userId;
        item.userName = userName;
        item.avatarUrl = avatarUrl;
        item.content = content;
        item.date = date;
        return item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : View.inflate(context, R.layout.fragment_comment_item, null);
        FeedItem item = items.get(position);
        ((SimpleDraweeView) row.findViewById(R.id.item_user_img)).setImageURI(item.avatarUrl);
        ((TextView) row.findViewById(R.id.item_user_name)).setText(item.userName);
        ((TextView) row.findViewById(R.id.item_comment_txt)).setText(item.content);
        ((TextView) row.findViewById(R.id.item_date)).setText(item.date);
        return row;
    }

    /**
     * A user opens that user's home; a message or thread its thread, unless it has none (tid 0).
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FeedItem item = (FeedItem) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        if (item != null && item.tid == null) {
            intent.setClass(context, OtherHomeActivity.class);
            intent.putExtra("other_user_id", item.userId);
        } else if (item != null && !TextUtils.isEmpty(item.tid) && !TextUtils.equals("0", item.tid)) {
            intent.setClass(context, FeedDetailActivity.class);
            intent.putExtra("feed_id", item.tid);
        } else {
            return;
        }
        context.startActivity(intent);
    }
}
