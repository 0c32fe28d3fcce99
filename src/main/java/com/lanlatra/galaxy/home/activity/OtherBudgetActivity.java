/*
 * Shows a list of other users' budget examples, loaded through a bound service that talks to this
 * activity by messages. onCreate binds the service with a Messenger around MessageHandler, which
 * listens for codes 105 and 258. Code 105 calls loadData, which either shows the no-network view
 * or shows loading and sends a 258 request. The 258 reply is parsed into BudgetItem rows for
 * BudgetAdapter, or the empty view is shown instead. Tapping a row opens OtherBudgetInfoActivity;
 * the loading, empty and no-network views are ViewStubs inflated the first time they are shown.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OtherBudgetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

    private static final String TAG = OtherBudgetActivity.class.getCanonicalName();

    /**
     * The connection is built from TAG and messageWhats, the same pair passed to doUnbindService
     * in onDestroy; messageWhats is static, so it is already set when this instance field is
     * initialized.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(TAG, messageWhats);

    /**
     * These are the only codes MessageHandler reacts to; any other code falls through the switch
     * and does nothing.
     */
    private final static int[] messageWhats = {
            105, 258
    };

    /**
     * The activity is held through a WeakReference so that queued messages do not keep a destroyed
     * activity alive; once the activity has been collected, messages are dropped.
     */
    private static final class MessageHandler extends Handler {

        private final WeakReference<OtherBudgetActivity> act;

        public MessageHandler(OtherBudgetActivity activity) {
            this.act = new WeakReference<OtherBudgetActivity>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            OtherBudgetActivity activity = act.get();
            if (activity==null) {
                return;
            }
            Bundle data = msg.getData();

            // Code 105 starts a load; code 258 carries the outcome of that load in key_status and
            // key_data.
            switch (msg.what) {
                case 105:
                    activity.loadData();
                    break;
                case 258:
                    // A false status hides the loading view and shows the empty view.
                    if (data.getBoolean("key_status")) {
                        String result = data.getString("key_data");
                        // Loading and empty views are hidden before parsing, so a successful parse
                        // leaves only the list visible.
                        try {
                            activity.hideLoading();
                            activity.hideEmpty();
                            activity.parseResponse(result);
                        } catch (Exception e) {
                            LogUtil.debug("yi", "update grid error.", e);
                            activity.showEmpty();
                        }
                    } else {
                        activity.hideLoading();
                        activity.showEmpty();
                    }
                    break;
            }
        }
    }

    /**
     * One list row. All fields are strings: the two numbers are turned into text during parsing,
     * and getView later reads totalCost back as a float.
     */
    private class BudgetItem {

        public String id;

        public String userName;

        public String avatarUrl;

        public String houseInfo;

        public String totalCost;

        public String purchaseCount;
    }

    private MessageHandler handler;

    private ViewStub loadingStub;

    private View loadingView;

    private ViewStub emptyStub;

    private View emptyView;

    private ViewStub noNetStub;

    private View noNetView;

    private ListView listView;

    private BudgetAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_budget);
        // The handler has to exist before the Messenger, and the Messenger before binding, so that
        // service replies have somewhere to arrive.
        handler = new MessageHandler(this);
        this.mMessenger = new Messenger(handler);
        // prepare service connection, bind to service
        doBindService(serviceConnection);

        initHeaderLayout("", "学预算案例", "");

        // Each stub is inflated by its show method, and each view field stays null until then,
        // which is why the hide methods check for null.
        loadingStub = (ViewStub) findViewById(R.id.loading_stub);
        emptyStub = (ViewStub) findViewById(R.id.empty_stub);
        noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

        listView = (ListView) findViewById(R.id.list_view);
        adapter = new BudgetAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Unbinding uses the same TAG and codes that built the connection, and it runs before the
        // base class tears down.
        doUnbindService(serviceConnection, TAG, messageWhats);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Page tracking is paired: start in onResume and end in onPause, with the same page name.
        MobclickAgent.onPageStart("XueYuSuanAnLi");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("XueYuSuanAnLi");
    }

    @Override
    public void onClick(View v) {
        // Only the refresh button in the no-network view registers this listener (see showNoNet),
        // and it retries the load.
        if(v != null) {
            switch(v.getId()) {
                case R.id.refresh:
                    loadData();
                    break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition goes through BudgetAdapter.getItem to getItemAt, which returns null
        // while no list has been set.
        BudgetItem item = (BudgetItem) parent.getItemAtPosition(position);
        if(item != null){
            Intent intent = new Intent();
            intent.setClass(this, OtherBudgetInfoActivity.class);
            intent.putExtra("budget_other_id", item.id);
            intent.putExtra("other_house_info", item.houseInfo);
            intent.putExtra("back_title", "学预算案例");
            startActivity(intent);
        }
    }

    /**
     * The stub is inflated only on the first call; later calls reuse the view and just make it
     * visible again.
     */
    private void showLoading() {
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showEmpty() {
        if (emptyView == null) {
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    private DrawableCenterTextView refreshButton;

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        // The refresh button belongs to the inflated no-network layout, so it can only be looked
        // up after inflation; its listener is set again on every call.
        refreshButton = (DrawableCenterTextView)findViewById(R.id.refresh);
        refreshButton.setOnClickListener(this);
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network, only the no-network view is shown and no request is sent. Otherwise the
     * request goes out as message 258, with key_params holding the query string from
     * buildBudgetList and key_post_data holding Params filled from buildBudgetOnly with the
     * session token; the reply comes back as 258 to MessageHandler.
     */
    private void loadData() {
        if (!ConnectivityUtils.isNetworkAvailable(this)) {
            showNoNet();
        } else {
            showLoading();
            hideNoNet();

            Bundle data = new Bundle();
            Params params = new Params();
            final String accessToken = GalaxyAppliaction.getInstance().getSessionBudget();
            params.paramMap.putAll(ApiParams.buildBudgetOnly(accessToken));
            data.putString("key_params", ApiParams.toQueryString(ApiParams.buildBudgetList()));
            data.putParcelable("key_post_data", params);
            sendMessage(258, data);
        }
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = null;
            // A null or empty response changes nothing, so the adapter keeps whatever items it had
            // before.
            if (!TextUtils.isEmpty(response)) {
                jsonObject = new JSONObject(response);

                String message = jsonObject.getString("message");
                ArrayList<BudgetItem> list = new ArrayList<>();
                // A message other than "OK" (compared case-insensitively) still installs an empty
                // list, which clears the rows. If the "message" key is missing, getString throws
                // and the catch below shows the empty view.
                if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("OK")) {
                    JSONArray jayData = jsonObject.getJSONArray("data");
                    int size = jayData.length();
                    for (int index = 0; index < size; ++index) {
                        JSONObject joData = jayData.getJSONObject(index);
                        BudgetItem budgetItem = new BudgetItem();
                        budgetItem.id = joData.getString("id");
                        budgetItem.userName = joData.getString("username");
                        budgetItem.avatarUrl = joData.getString("avatar");
                        // Missing numbers become text: an absent realMoney gives "NaN", and an
                        // absent realList gives "0".
                        budgetItem.totalCost = String.valueOf(joData.optDouble("realMoney"));
                        budgetItem.purchaseCount = String.valueOf(joData.optInt("realList"));
                        String[] layouts = getResources().getStringArray(R.array.house_layout_value);
                        String[] styles = getResources().getStringArray(R.array.house_style);
                        // Layout and style codes are 1-based, so code 1 selects element 0. A code
                        // of 0, or one past the array length, throws and ends the whole parse in
                        // the catch below.
                        String layoutVal = layouts[joData.optInt("layout") - 1];
                        String styleVal = styles[joData.optInt("style") - 1];
                        // For example, area 89.5 produces "89.5㎡/", then the BudgetUtils-formatted
                        // sumMoney followed by "万/", then the layout and style names joined by
                        // "/"; an area of 90 prints as "90.0".
                        budgetItem.houseInfo = "" + joData.optDouble("area") + "㎡/"
                                                    + BudgetUtils.formatFloatToString((float)joData.optDouble("sumMoney")) + "万/"
                                                    + layoutVal + "/" + styleVal;
                        list.add(budgetItem);
                    }
                }
                // setItems replaces the list reference, and notifyDataSetChanged makes the
                // ListView rebuild its rows from it.
                if(adapter != null) {
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }catch (Exception e) {
            LogUtil.error("yi", "parse other budget error.", e);
            showEmpty();
        }
    }

    /**
     * Items stay null until the first successful parse, so getCount reports 0 and getItemAt
     * returns null.
     */
    private class BudgetAdapter extends BaseListAdapter {

        private Context context;

        private ArrayList<BudgetItem> items;

        public BudgetAdapter(Context context) {
            this.context = context;
        }

        public void setItems(ArrayList<BudgetItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public BudgetItem getItemAt(int position) {
            // There is no bounds check, so position must be below getCount.
            return items != null ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // On first inflation the holder is stored as the row's tag, so recycled rows reuse the
            // looked-up views instead of calling findViewById again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.adapter_budget_unfinish_item_layout, null);
                holder.icon = (SimpleDraweeView)convertView.findViewById(R.id.icon);
                holder.info = (TextView)convertView.findViewById(R.id.info);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.purchaseText = (TextView)convertView.findViewById(R.id.budget_purchase);
                holder.costText = (TextView)convertView.findViewById(R.id.budget_coast);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            BudgetItem item = getItemAt(position);
            if (item != null) {
                holder.icon.setImageURI(Uri.parse(item.avatarUrl));
                holder.name.setText(item.userName);
                holder.info.setText(item.houseInfo);
                // totalCost was stored as text, so it is parsed back to a float before BudgetUtils
                // formats it.
                holder.costText.setText(BudgetUtils.formatFloatToString(Float.valueOf(item.totalCost)));
                holder.purchaseText.setText(item.purchaseCount);
            }

            // These resource strings override the plain text set just above on purchaseText and
            // costText with styled versions.
            String inventoryText = context.getResources().getString(R.string.budget_other_num, item.purchaseCount);
            String totalString = context.getResources().getString(R.string.budget_other_cost, BudgetUtils.formatFloatToString(Float.valueOf(item.totalCost)));

            bindSpannedText(inventoryText, holder.purchaseText);
            bindSpannedText(totalString, holder.costText);

            return convertView;
        }

        /**
         * The text is styled in up to three regions: from the start to the first "(" at 24 ×
         * density pixels, from "(" to the first newline at 15 × density, and grey #505050 from the
         * start to the newline. For example, at density 2 the sizes are 48 and 30 pixels. The
         * format strings are expected to contain "(" before "\n".
         */
        private void bindSpannedText(String text, TextView textView) {
            if (!TextUtils.isEmpty(text)) {
                int offset1 = text.indexOf("(");
                int offset2 = text.indexOf("\n");
                SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
                int firstSize = (int) (24 * GalaxyAppliaction.getInstance().getDensity());
                int secondSize = (int) (15 * GalaxyAppliaction.getInstance().getDensity());
                spannableString.setSpan(new AbsoluteSizeSpan(firstSize), 0, offset1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new AbsoluteSizeSpan(secondSize), offset1, offset2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#505050")), 0, offset2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

                textView.setText(spannableString);
            }
        }

        /**
         * Caches the five views of a row so that getView can fill recycled rows directly.
         */
        private class ViewHolder {

            public SimpleDraweeView icon;

            public TextView name;

            public TextView info;

            public TextView costText;

            public TextView purchaseText;
        }
    }
}
