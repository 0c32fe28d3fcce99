/*
 * Lists the user's tickets and reloads them each time the screen comes to the front, so a ticket
 * made in FeedBackActivity appears on return. The tickets list and the adapter's strings are
 * filled in the same order, so a row's position also indexes its Ticket. Tapping a row opens
 * FeedBackDetailsActivity with that ticket's id. The top bar's right button, made visible here,
 * opens FeedBackActivity to write a new ticket.
 */
package com.valvavia.cyvelix;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvelix.api.ApiClient;
import com.cyvelix.model.Ticket;
import com.cyvelix.model.parser.FieldParser;
import com.cyvelix.utils.ResourceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * This user's tickets, newest list each time the screen shows; a ticket opens its comments, and
 * the button on the right leaves a new one.
 */
public class LookFeedBackActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView newButton;
    private List<Ticket> tickets = new ArrayList<Ticket>();
    /**
     * Holds only the display strings; the Ticket objects live in the tickets list at the same
     * indexes.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceHelper.getLayoutId("kf5_activity_list"));
        setTopBar("我的工单");
        newButton = (TextView) findViewById(ResourceHelper.getViewId("kf5_list_right_button"));
        newButton.setText("新建工单");
        newButton.setVisibility(View.VISIBLE);
        newButton.setOnClickListener(this);
        ListView listView = (ListView) findViewById(ResourceHelper.getViewId("kf5_listview"));
        adapter = new ArrayAdapter<String>(this, ResourceHelper.getLayoutId("kf5_list_text_item"));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showLoadingDialog("正在加载...");
        ApiClient.getInstance(this).getTickets(this, 1, 100, new ApiAnswer() {
            /**
             * {"requests": [{"id", "title", "status", "updated_at"}]}
             */
            @Override
            protected void onAnswer(JSONObject root) throws JSONException {
                JSONArray array = root.getJSONArray("requests");
                // Both lists are cleared together, because leftover rows in either would shift the
                // indexes that onItemClick relies on.
                tickets.clear();
                adapter.clear();
                for (int i = 0; i < array.length(); i++) {
                    Ticket ticket = FieldParser.getInstance().parseTicket(array.getJSONObject(i).toString());
                    tickets.add(ticket);
                    // A ticket titled "Refund" with status "open" becomes "Refund  [open]  "
                    // followed by its updated_at value.
                    adapter.add(ticket.getTitle() + "  [" + ticket.getStatus() + "]  " + ticket.getUpdatedAt());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, FeedBackDetailsActivity.class);
        // position maps straight onto tickets because each row was added at the same time as its
        // ticket.
        intent.putExtra("id", tickets.get(position).getId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v == newButton) {
            startActivity(new Intent(this, FeedBackActivity.class));
        }
    }
}
