/*
 * Lists the posts of one help forum. The screen reads the forum's id and title from the intent,
 * shows the title in the top bar and loads the posts once, in onCreate. getTitleText and loadPosts
 * are the hooks a subclass overrides to change both. A tap opens the post in the details screen,
 * passing the post's id and title.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvelix.adapter.HelpListAdapter;
import com.cyvelix.api.ApiCallback;
import com.cyvelix.api.ApiClient;
import com.cyvelix.config.UserManager;
import com.cyvelix.model.ForumItem;
import com.cyvelix.model.parser.FieldParser;
import com.cyvelix.utils.ResourceHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts of one help forum (extras "id", "title"); a post opens in the details screen.
 */
public class HelpCenterTypeChildActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * The adapter shares this list, so parsed posts are added here and the adapter is then told of
     * the change.
     */
    private List<ForumItem> items = new ArrayList<ForumItem>();
    private HelpListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_list"));
        setTopBar(getTitleText());
        ListView listView = (ListView) findViewById(ResourceHelper.getViewId("kf5_listview"));
        adapter = new HelpListAdapter(items, this, UserManager.getConfig());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        showLoadingDialog("正在加载...");
        // The hook only starts the request. ApiAnswer closes the loading dialog and calls onAnswer
        // on the main thread.
        loadPosts(new ApiAnswer() {
            @Override
            protected void onAnswer(JSONObject root) throws JSONException {
                // The posts array is serialized to a string again because the parser takes a JSON
                // string. A missing "posts" key throws a JSONException, which ApiAnswer catches,
                // and the list stays empty.
                items.addAll(FieldParser.getInstance().parseList(root.getJSONArray("posts").toString()));
                adapter.notifyDataSetChanged();
            }
        });
    }

    protected String getTitleText() {
        return getIntent().getStringExtra("title");
    }

    /**
     * Loads the first 100 posts; the answer has them under "posts".
     */
    protected void loadPosts(ApiCallback callback) {
        ApiClient.getInstance(this).loadPostsByForum(this, getIntent().getStringExtra("id"), 1, 100, callback);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter, which holds the same items list.
        ForumItem item = adapter.getItem(position);
        Intent intent = new Intent(this, HelpCenterTypeDetailsActivity.class);
        // The details screen reads these two extras, "id" for the request and "title" to show
        // before the post arrives.
        intent.putExtra("id", item.getId());
        intent.putExtra("title", item.getTitle());
        startActivity(intent);
    }
}
