/*
 * Loads one ticket from the server and lists its fields as "name：value" lines in a single
 * ListView, which the answer callback fills.
 */
package com.valvavia.cyvelix;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvelix.api.ApiClient;
import com.cyvelix.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The attributes of one ticket (extra "ticket_id"), as the server lists them.
 */
public class OrderAttributeActivity extends BaseActivity {

    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_list"));
        setTopBar("工单属性");
        // An ArrayAdapter built from a bare layout id needs that layout's root to be a TextView.
        adapter = new ArrayAdapter<String>(this, ResourceHelper.getLayoutId("kf5_list_text_item"));
        ((ListView) findViewById(ResourceHelper.getViewId("kf5_listview"))).setAdapter(adapter);
        showLoadingDialog("正在加载...");
        ApiClient.getInstance(this).getTicket(this, getIntent().getStringExtra("ticket_id"), new ApiAnswer() {
            /**
             * {"request": {"fields": [{"name", "value"}]}}
             */
            @Override
            protected void onAnswer(JSONObject root) throws JSONException {
                // If "request" or "fields" is absent, these calls throw JSONException out of
                // onAnswer; a missing name or value shows as an empty string through optString.
                JSONArray fields = root.getJSONObject("request").getJSONArray("fields");
                for (int i = 0; i < fields.length(); i++) {
                    JSONObject field = fields.getJSONObject(i);
                    adapter.add(field.optString("name") + "：" + field.optString("value"));
                }
            }
        });
    }
}
