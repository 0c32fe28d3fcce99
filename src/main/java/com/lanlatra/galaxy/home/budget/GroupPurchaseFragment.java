/*
 * Shows a group-purchase activity screen: a large banner image, a grid of category tabs, a grid of
 * brands for the selected tab and, for finished activities, a list of sign-ups. On creation it
 * binds to a message service through a Messenger, registering for codes 105 and 209. When the
 * handler sees 105 it sends a 209 request built from the activity id, and the 209 reply's JSON is
 * parsed into categories and per-category brand lists. The adapters hold the fragment's own lists,
 * so updates clear and refill those lists in place and then notify the adapter.
 */
package com.lanlatra.galaxy.home.budget;

import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.galaxy.home.adapter.BrandAdapter;
import com.lanlatra.galaxy.home.adapter.GroupPurchaseBottomAdapter;
import com.lanlatra.galaxy.home.bean.BudgetOption;
import com.lanlatra.galaxy.home.bean.BudgetSummary;
import com.lanlatra.galaxy.home.bean.SearchRecord;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link GroupPurchaseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupPurchaseFragment extends BaseMessageFragment implements View.OnClickListener, AdapterView.OnItemClickListener {


    /**
     * Bundle keys for the five newInstance arguments. onCreate reads them back under the same
     * keys, so changing one key means changing both places.
     */
    private static final String KEY_PARAM1 = "param1";
    private static final String KEY_PARAM2 = "param2";
    private static final String KEY_PARAM3 = "param3";
    private static final String KEY_PARAM4 = "param4";
    private static final String KEY_PARAM5 = "param5";

    private GridView brandGrid;
    private Button signUpButton;
    private Button moreButton;
    private TextView backText;
    private GridView brandPicGrid;
    private ListView finishedList;
    private SimpleDraweeView bigPicView;

    private View rootView2;

    private String activityId;
    private int activityType;
    private String bigPicUrl;
    private String extraText;
    private String extraInfo;

    private SearchRecord groupData;
    private IncomingHandler handler;

    /**
     * Position of the category tab tapped last; it is set in onItemClick.
     */
    private int selectedIndex = 0;//标记当前位置
    private Boolean expanded = false;

    /**
     * Brand lists keyed by category value. putAll in parseCategories adds to this map and
     * overwrites keys that already exist, so entries from earlier responses stay.
     */
    private final HashMap<String, List<BudgetSummary>> branchesByCategory = new HashMap<>();

    /**
     * 消息
     */
    private static final int[] MESSAGE_CODES = new int[]{
            105,
            209,
    };

    public static final String TAG = GroupPurchaseFragment.class.getCanonicalName();

    /**
     * Registered under TAG and MESSAGE_CODES; onDestroy passes the same pair when unregistering.
     */
    private ServiceConnection serviceConnection = new FragmentMessengerConnection(
            GroupPurchaseFragment.TAG, MESSAGE_CODES);

    /**
     * Backing list of picGridAdapter. It is cleared and refilled, never reassigned, so the adapter
     * keeps seeing the current brands.
     */
    private final ArrayList<BudgetSummary> currentBranches = new ArrayList<>();
    /**
     * Backing list of categoryAdapter, shared in the same way as currentBranches.
     */
    private final ArrayList<BudgetOption> budgetOptions = new ArrayList<>();

    /**
     * 上方品牌适配器
     */

    public final PicTabAdapter categoryAdapter = new PicTabAdapter(budgetOptions);

    public GroupPurchaseFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment GroupPurchaseFragment.
     */
    public static GroupPurchaseFragment newInstance(String groupId, int type, String bigPic, String detailText, String musNotBuy) {
        // The arguments go into a Bundle rather than fields, so onCreate can read them again if
        // the system recreates the fragment.
        GroupPurchaseFragment fragment = new GroupPurchaseFragment();
        Bundle args = new Bundle();
        args.putString(KEY_PARAM1, groupId);
        args.putInt(KEY_PARAM2, type);
        args.putString(KEY_PARAM3, bigPic);
        args.putString(KEY_PARAM4, detailText);
        args.putString(KEY_PARAM5, musNotBuy);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle args = getArguments();
            this.activityId = args.getString(KEY_PARAM1);
            this.activityType = args.getInt(KEY_PARAM2);
            this.bigPicUrl = args.getString(KEY_PARAM3);
            this.extraText = args.getString(KEY_PARAM4);
            this.extraInfo = args.getString(KEY_PARAM5);

            // The brand adapter is created only when arguments exist, and it wraps the shared
            // currentBranches list.
            this.picGridAdapter = new BrandAdapter(currentBranches, this.getActivity().getApplicationContext());
        }

        // The Messenger is assigned before bindMessageService, so a reply target exists before the
        // service can send code 105.
        this.handler = new IncomingHandler(this);
        this.replyTo = new Messenger(handler);

        this.bindMessageService(
                this.getActivity().getApplicationContext(),
                this.serviceConnection);

        this.groupData = new SearchRecord();
    }

    @Override
    protected View createContentView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {

        // The layout is inflated with attachToRoot false because the base class returns this view
        // as the content.
        this.rootView2 = inflater.inflate(R.layout.fragment_group_purchase, container, false);
        this.brandGrid = (GridView) this.rootView2.findViewById(R.id.gv_act_group_buy_brand);
        this.brandGrid.setOnItemClickListener(this);
        this.moreButton = (Button) this.rootView2.findViewById(R.id.btn_act_group_purchase_more_branch);
        this.moreButton.setOnClickListener(this);

        this.brandPicGrid = (GridView) this.rootView2.findViewById(R.id.gv_act_group_buy_brand_pic);
        brandPicGrid.setOnItemClickListener(this);

        this.bigPicView = (SimpleDraweeView) this.rootView2.findViewById(R.id.iv_act_grouppurchash_bigpic);
        // The banner URL comes from the third newInstance argument.
        this.bigPicView.setImageURI(Uri.parse(this.bigPicUrl));

        this.signUpButton = (Button) this.rootView2.findViewById(R.id.btn_act_group_purchase_showBaoming);
        this.backText = (TextView) this.rootView2.findViewById(R.id.tv_act_group_purchase_activity_back);
        this.finishedList = (ListView) this.rootView2.findViewById(R.id.lv_act_group_purchase_finsh);
        // Activity type 2 shows the back text and the sign-up list and hides the sign-up button;
        // any other type shows the button. Each branch changes visibility only if the view it
        // checks is currently GONE.
        if (2 == this.activityType) {
            if (this.backText.getVisibility() == View.GONE) {
                this.backText.setVisibility(View.VISIBLE);
                this.finishedList.setVisibility(View.VISIBLE);
                this.signUpButton.setVisibility(View.GONE);
            }
        } else {
            if (this.signUpButton.getVisibility() == View.GONE) {
                this.signUpButton.setVisibility(View.VISIBLE);
                this.backText.setVisibility(View.GONE);
                this.backText.setVisibility(View.GONE);
            }
        }

        // Adapters are attached after every view is looked up, because setupAdapters uses
        // brandGrid, brandPicGrid and finishedList.
        setupAdapters();
        return rootView2;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinding uses the application context, the same context used for binding in onCreate.
        this.unregisterAndUnbind(
                this.getActivity().getApplicationContext(),
                this.serviceConnection,
                TAG,
                MESSAGE_CODES);
    }

    /**
     * 品牌适配器
     */

    private BrandAdapter picGridAdapter;
    private GroupPurchaseBottomAdapter finishedAdapter;

    /**
     * Attaches the category, brand and sign-up adapters. The sign-up adapter is built on
     * groupData, which onCreate creates as an empty record.
     */
    public void setupAdapters() {


        this.brandGrid.setAdapter(categoryAdapter);
        this.brandGrid.setOnItemClickListener(this);

        brandPicGrid.setAdapter(picGridAdapter);


        //底部已报名列表
        this.finishedAdapter = new GroupPurchaseBottomAdapter(this.groupData, this.getActivity().getApplicationContext());
        this.finishedList.setAdapter(finishedAdapter);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Both grids use this listener, but only taps on the category grid have a case here; taps
        // on the brand grid fall through the switch.
        int gridID = adapterView.getId();
        switch (gridID) {
            case R.id.gv_act_group_buy_brand:

                // Example: tapping tab 3 makes getView highlight position 3. The value of
                // budgetOptions[3] then picks its brand list, whose contents replace
                // currentBranches.
                this.categoryAdapter.setSelectedPosition(i);

                // Invalidating makes every tab redraw, so the old selection loses its highlight.
                this.categoryAdapter.notifyDataSetInvalidated();

                String category = this.categoryAdapter.getCategory(i).value;
                List<BudgetSummary> branches = this.branchesByCategory.get(category);
                this.currentBranches.clear();
                this.currentBranches.addAll(branches);

                this.picGridAdapter.notifyDataSetChanged();

                this.selectedIndex = i;

                break;
        }


    }

    @Override
    public void onClick(View view) {
        // The button toggles expanded. notifyDataSetChanged then makes the grid call getCount
        // again, which caps the tab count only while collapsed. The label switches between "更多"
        // and "折叠".
        switch (view.getId()) {
            case R.id.btn_act_group_purchase_more_branch:
                if (this.expanded) {
                    this.expanded = false;
                    this.moreButton.setText("更多");
                    categoryAdapter.notifyDataSetChanged();
                } else {
                    this.expanded = true;
                    this.moreButton.setText("折叠");
                    categoryAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    /**
     * 解析品类与品牌
     */
    public void parseCategories(String content) throws JSONException {


        // Expects an object with int "error", string "message" and object "data". Inside "data",
        // "category" maps keys to names and "business" is read under the same keys. Any missing
        // field throws JSONException, which the handler catches.
        JSONObject responseObject = new JSONObject(content);
        int statusCode = responseObject.getInt("error");
        String message = responseObject.getString("message");

        JSONObject dataObject = responseObject.getJSONObject("data");

        //解析品类信息
        JSONObject categoryObject = dataObject.getJSONObject("category");
        //解析品牌信息
        JSONObject businessObject = dataObject.getJSONObject("business");

        Iterator<String> iterator = categoryObject.keys();
        ArrayList<BudgetOption> options = new ArrayList<>();
        HashMap<String, List<BudgetSummary>> branchesByCategory = new HashMap<>();

        while (iterator.hasNext()) {
            String nextKey = iterator.next();
            String categoryName = categoryObject.getString(nextKey);
            // getString throws if a category key has no entry in "business".
            String categoryBranches = businessObject.getString(nextKey);
        }

        // New options replace the old ones in the shared list before the adapter is notified, so
        // getCount and getView read the new list.
        this.budgetOptions.clear();
        this.branchesByCategory.putAll(branchesByCategory);
        this.budgetOptions.addAll(options);
        this.categoryAdapter.notifyDataSetChanged();
        // With no categories, the brand grid is emptied and there is no tab to select.
        if (this.budgetOptions.isEmpty()) {
            this.currentBranches.clear();
            this.picGridAdapter.notifyDataSetChanged();
            return;
        }
        // Otherwise the first tab is selected and its brands are shown, just as a tap on position
        // 0 in onItemClick would do.
        this.categoryAdapter.setSelectedPosition(0);
        this.categoryAdapter.notifyDataSetInvalidated();

        String category = this.categoryAdapter.getCategory(0).value;
        List<BudgetSummary> branches = this.branchesByCategory.get(category);
        this.currentBranches.clear();
        this.currentBranches.addAll(branches);

        this.picGridAdapter.notifyDataSetChanged();

    }


    /**
     * Inner (non-static) adapter, so getCount can read the fragment's expanded flag. It shares the
     * budgetOptions list passed in.
     */
    class PicTabAdapter extends BaseAdapter {
        private ArrayList<BudgetOption> items;
        private int selectedPosition;

        @Override
        public Object getItem(int position) {
            return getCategory(position);
        }

        public PicTabAdapter(ArrayList<BudgetOption> items) {
            this.items = items;
        }

        public void setSelectedPosition(int pos) {
            this.selectedPosition = pos;

        }

        @Override
        public void notifyDataSetChanged() {
            int count = this.getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Example: with 20 categories, collapsed gives 12 and expanded gives 20. With 5
            // categories, both give 5.
            int size;
            if (!GroupPurchaseFragment.this.expanded) {
                size = this.items.size() > 12 ? 12 : this.items.size();
            } else {
                size = this.items.size();
            }
            return size;
        }

        public BudgetOption getCategory(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids are stable only while the list order stays the same.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates from the application instance with a null parent, creating a new view on
            // every call.
            View tab = LayoutInflater.from(GalaxyAppliaction.getInstance())
                    .inflate(R.layout.activity_pic_tab_gvitem_layout, null);
            TextView cb = (TextView) tab.findViewById(R.id.cbox_act_pic_tabs);
            String tabName = items.get(position).label;
            String tabValue = items.get(position).value;
            cb.setText(tabName);
            // The selected tab gets the pressed background and white text; the others get the
            // normal background and grey #646464 text.
            if (selectedPosition == position) {
                cb.setSelected(true);
                cb.setPressed(true);
                cb.setBackgroundResource(R.drawable.bg_select_press);
                cb.setTextColor(Color.WHITE);
            } else {
                cb.setSelected(false);
                cb.setPressed(false);
                cb.setBackgroundResource(R.drawable.bg_select_nor);
                int color = Color.parseColor("#646464");
                cb.setTextColor(color);
            }
            return tab;
        }
    }

    /**
     * Static, and it holds the fragment only through a WeakReference. Messages that arrive after
     * the fragment has been collected are dropped by the null check.
     */
    private static final class IncomingHandler extends Handler {

        private final WeakReference<GroupPurchaseFragment> fragmentRef;

        public IncomingHandler(GroupPurchaseFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupPurchaseFragment fragment = this.fragmentRef.get();
            if (fragment != null) {

                Bundle args = msg.getData();

                switch (msg.what) {

                    case 209: {
                        // A 209 reply carries a success flag and the raw JSON under "key_status"
                        // and "key_data". The content is parsed and logged only when the flag is
                        // true.
                        boolean status = args.getBoolean("key_status");
                        String content = args.getString("key_data");

                        if (status) {
                            try {
                                fragment.parseCategories(content);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            LogUtil.error("yi", "content for [" + msg.what + "] " + content);
                        }
                    }
                    break;
                    case 105: {
                        // 服务已连接，请求团购数据
                        Bundle responseArgs = new Bundle();

                        // The request parameters come from the activity id passed to newInstance,
                        // turned into a query string and sent back to the service as code 209
                        // under "key_params".
                        String params = ApiParams.toQueryString(ApiParams.buildGrouponShop(fragment.activityId));

                        responseArgs.putString("key_params",
                                params);

                        fragment.sendMessage(209, responseArgs);
                    }
                    break;
                }
            }
        }
    }

}
