/*
 * Lets the user pick one tag by keyword. Each text change sends request code 2052, and the result
 * list replaces whatever the adapter shows. Before any search, stored history is loaded on a
 * background HandlerThread and posted back to the main thread. Tapping a row saves it to history
 * and returns it to the caller with the caller's "mParentPosition", then finishes. The history
 * thread is started in createContentView and quit in onDestroy.
 */
package com.lanlatra.galaxy.discuz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import cn.iwgang.familiarrecyclerview.FamiliarRecyclerView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.bean.SearchHistoryTag;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.forum.Options;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;


public class SearchTagActivity extends BaseActivity implements View.OnClickListener {

    private EditText searchEdit;
    private View clearButton;
    private TagAdapter adapter;
    /**
     * Inflated lazily by showNoSearch the first time a search returns nothing.
     */
    public ViewStub noSearchStub;
    /**
     * Stays null until the stub is first inflated, which is how hideNoSearch knows there is
     * nothing to hide.
     */
    public View noSearchView;
    /**
     * Bound to workThread's looper and used only for the history read.
     */
    private Handler workHandler;
    /**
     * Built with no Looper argument, so it binds to the thread that creates the activity and is
     * used to post view updates back from the worker.
     */
    private Handler mainHandler = new Handler();
    private HandlerThread workThread;
    /**
     * Shown only while history rows are listed; tapping it offers to delete all history.
     */
    private View historyTipView;

    @Override
    protected View createContentView(LayoutInflater layoutInflater) {
        // Passes 8, the value of View.GONE.
        setTitleBarVisibility(8);
        workThread = new HandlerThread("#-history_tag");
        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        View view = layoutInflater.inflate(R.layout.activity_search_tag, null, false);
        noSearchStub = (ViewStub) view.findViewById(R.id.stub_no_search);

        historyTipView = view.findViewById(R.id.search_history_tip);

        historyTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog dialog = DialogUtil.showDialog(
                        SearchTagActivity.this, R.layout.activity_alert_dialog);
                TextView view1 = (TextView) dialog.findViewById(R.id.action_no);
                view1.setText("否");
                TextView view2 = (TextView) dialog.findViewById(R.id.action_yes);
                view2.setText("是");
                TextView msgView = (TextView) dialog.getWindow().findViewById(R.id.dialog_msg);
                msgView.setText("是否删除搜索记录");
                view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes every history row synchronously on the main thread, then empties
                        // the list; setTags(null) is allowed because getItemCount and getTag both
                        // treat null as zero rows.
                        SearchHistoryTag.clearHistoryTags(SearchTagActivity.this);
                        historyTipView.setVisibility(View.GONE);
                        adapter.setTags(null);
                        adapter.notifyDataSetChanged();
                        dialog.dismiss();
                    }
                });
            }
        });

        view.findViewById(R.id.search_cancel).setOnClickListener(this);

        clearButton = view.findViewById(R.id.search_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button but leaves the last results listed.
                searchEdit.getText().clear();
            }
        });

        searchEdit = (EditText) view.findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change with no delay, so typing "abc" sends three requests, for
                // "a", "ab" and "abc".
                searchTags(String.valueOf(s));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        FamiliarRecyclerView recyclerView = (FamiliarRecyclerView) view.findViewById(R.id.recycle_view);
        recyclerView.setOnItemClickListener(new FamiliarRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(FamiliarRecyclerView familiarRecyclerView, View view, int position) {
                LogUtil.error("yi", "onItemClick >> view : " + view);
                // getTag returns null only when no list is set, so a tap on a shown row always has
                // an option here.
                Options.Option option = adapter.getTag(position);
                if (option != null) {
                    // Records the pick in history before returning, so it is listed the next time
                    // this screen opens.
                    SearchHistoryTag.insertHistoryTag(SearchTagActivity.this, option);
                    ArrayList<Options.Option> topics = new ArrayList<>();
                    topics.add(option);
                    Intent intent = new Intent();
                    // Echoes the caller's position back unchanged, or -1 if the caller sent none,
                    // so the caller can tell which slot the result belongs to.
                    intent.putExtra("mParentPosition", getIntent().getIntExtra("mParentPosition", -1));
                    // An ArrayList goes through putExtra's Serializable overload, so the caller
                    // reads it back as Serializable.
                    intent.putExtra("selected_topics", topics);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
        adapter = new TagAdapter();
        recyclerView.setAdapter(adapter);
        // Load the search history off the main thread, then update the views on it
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Options.Option> tags = SearchHistoryTag.getHistoryTags(SearchTagActivity.this);
                // getHistoryTags returns an empty list rather than null when the read fails.
                LogUtil.error("yi", " SearchHistoryTag.getHistoryTagsFromDb >> tags.size : " + tags.size());
                if (tags != null && !tags.isEmpty()) {
                    // Views are touched only inside runnables posted to mainHandler, never on the
                    // worker thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            historyTipView.setVisibility(View.VISIBLE);
                            adapter.setTags(tags);
                            adapter.notifyDataSetChanged();
                        }
                    });
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            historyTipView.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        return view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (workThread != null) {
            // quit discards history loads still queued, but a load already running finishes and
            // may still post to mainHandler.
            workThread.quit();
        }
    }

    private void showNoSearch() {
        if (noSearchView == null) {
            // A ViewStub can be inflated only once, so the inflated view is kept and reused on
            // later calls.
            noSearchView = noSearchStub.inflate();
        }
        noSearchView.setVisibility(View.VISIBLE);
    }

    private void hideNoSearch() {
        // Does nothing until showNoSearch has inflated the view.
        if (noSearchView != null) {
            if (noSearchView.getVisibility() == View.VISIBLE) {
                noSearchView.setVisibility(View.GONE);
            }
        }
    }

    private void searchTags(String searchKey) {
        // An empty key sends no request and leaves the current list as it is.
        if (TextUtils.isEmpty(searchKey)) {
            clearButton.setVisibility(View.GONE);
        } else {
            clearButton.setVisibility(View.VISIBLE);
            showLoading();
            ParamsResult paramsResult = new ParamsResult();
            // The same code is matched in onDataResult to route the reply.
            paramsResult.code = 2052;
            HashMap<String, String> params = new HashMap<>();
            params.put("kw", StringUtils.encode(searchKey));
            // Asks for at most 20 matches per keystroke.
            params.put("pageSize", String.valueOf(20));
            paramsResult.params = params;
            sendRequest(paramsResult);
        }
    }

    @Override
    protected void onDataResult(int code, Object result) {
        // Runs for every code, so each reply clears the loading state started in searchTags.
        hideLoading();
        switch (code) {
            case 2052:
                ArrayList<Options.Option> options = (ArrayList<Options.Option>) result;
                // An empty result shows the no-results view; a non-empty one hides both that view
                // and the history tip.
                if (!options.isEmpty()) {
                    hideNoSearch();
                    historyTipView.setVisibility(View.GONE);
                } else {
                    showNoSearch();
                }
                // Set in both branches, so an empty reply also empties the shown list.
                adapter.setTags(options);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onClick(final View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.search_cancel:
                    // Finishes without setResult, so the caller receives the default
                    // RESULT_CANCELED.
                    finish();
                    break;

            }
        }
    }

    /**
     * Holds the list passed to setTags by reference; callers must call notifyDataSetChanged after
     * each setTags to refresh the rows.
     */
    private class TagAdapter extends RecyclerView.Adapter {

        private ArrayList<Options.Option> tags;

        public void setTags(ArrayList<Options.Option> tags) {
            this.tags = tags;
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindItemView((TagViewHolder) viewHolder, i);
        }

        public TagViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchTagActivity.this).inflate(
                    R.layout.adapter_search_tag_item, parent, false);
            return new TagViewHolder(view);
        }

        public void bindItemView(final TagViewHolder holder, int index) {
            // tags is non-null here because getItemCount reports zero rows when it is null.
            final Options.Option tag = tags.get(index);
            // A null entry leaves the recycled holder showing its previous title.
            if (tag != null) {
                holder.titleView.setText(tag.title);
            }
        }

        public Options.Option getTag(int index) {
            return tags != null ? tags.get(index) : null;
        }

        @Override
        public int getItemCount() {
            return tags != null ? tags.size() : 0;
        }

        public class TagViewHolder extends RecyclerView.ViewHolder {

            TextView titleView;

            public TagViewHolder(View view) {
                super(view);
                titleView = (TextView) view.findViewById(R.id.search_tag_item_view);
            }
        }
    }
}
