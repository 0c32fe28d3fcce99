/*
 * Shows the discovery screen: an auto-rotating banner carousel used as the list header, above five
 * fixed shortcut rows, plus loading, no-network and empty overlays that are inflated only when
 * needed. Banner data is requested by sending message 428 through the bound message service. The
 * reply reaches MessageHandler, which either parses it into the shared banners list or shows the
 * no-network view, whose refresh button sends the request again. A CarouselThread moves the pager
 * forward every five seconds while carouselReady is true, coordinated through lock, and user
 * swipes pause it. Rows that need login open LoginActivity first, and for the QR row message 181
 * later finishes the launch.
 */
package com.lanlatra.galaxy.discovery;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.base.fragment.BaseMessageFragment;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.FlowImageIndicator;
import com.lanlatra.galaxy.discount.base.PaymentClient;
import com.lanlatra.galaxy.discount.view.AddOrderActivity;
import com.lanlatra.galaxy.discovery.model.DiscoveryItem;
import com.lanlatra.galaxy.home.activity.OtherBudgetActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.qr.QrCodeActivity;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 发现页面
 * 
 */
public class DiscoveryFragment extends BaseMessageFragment implements ViewPager.OnPageChangeListener,
        View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Key under which this fragment registers with the message service; the same name and
     * MESSAGE_CODES are passed again when unregistering in onDestroy, so the pair matches.
     */
    private final static String CANONICAL_NAME = DiscoveryFragment.class.getCanonicalName();
    /**
     * Codes this fragment listens for; MessageHandler has a case for each of the three, and 428 is
     * also the code requestBanners sends.
     */
    private final static int[] MESSAGE_CODES = new int[] {105, 181, 428};

    // 轮播控制
    private final Object lock = new Object();
    /**
     * Gate read by CarouselThread under lock: while false, the thread waits on lock after its
     * sleep, so no automatic page turn happens. resumeCarousel sets it and wakes the thread.
     */
    private boolean carouselReady = false;
    /**
     * Created at most once by startCarousel; null until the first successful banner parse.
     */
    private CarouselThread carouselThread;

    /**
     * Inflated on the first showNoNet; a ViewStub can be inflated only once, so noNetView caches
     * the result.
     */
    private ViewStub noNetStub;
    private View noNetView;
    private DrawableCenterTextView refreshButton;

    // Banner
    private ViewPager bannerPager;
    /**
     * Holds the same ArrayList instance as banners below, so items that parseBanners adds are
     * visible to the adapter after notifyDataSetChanged.
     */
    private BannerPagerAdapter bannerAdapter;

    // Banners
    private ArrayList<DiscoveryItem> banners = new ArrayList<DiscoveryItem>();
    private int bannerIndex = 0;
    /**
     * Page dots; the count is set to banners.size() and the selection to the pager position modulo
     * that size.
     */
    private FlowImageIndicator indicator;

    // 列表内容
    private ListView listView;
    private DiscoveryListAdapter listAdapter;

    private ViewStub loadingStub;
    private View loadingView;
    private ProgressBar loadingProgress;

    private ViewStub emptyStub;
    private View emptyView;
    private TextView emptyText;

    /**
     * Inflated separately and added as a ListView header, which shifts every list click position
     * by one (see onItemClick).
     */
    private View bannerHeader;

    private ServiceConnection serviceConnection = new FragmentMessengerConnection(
            CANONICAL_NAME, MESSAGE_CODES);

    // 二维码
    private boolean qrLaunchPending;

    /** 处理服务端返回的消息对象 */
    private MessageHandler handler;

    boolean loginRedirect = false;

    /**
     * onPause and onResume pair Umeng page tracking under the same page name, so each visible
     * period is counted as one page view.
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Find");
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Find");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Handler() binds to the calling thread's looper, and onCreate runs on the main thread, so
        // replies delivered through replyTo are handled where views may be touched.
        handler = new MessageHandler(this);
        replyTo = new Messenger(handler);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_discovery_new, container, false);
        noNetStub = (ViewStub) view.findViewById(R.id.no_net_stub);
        emptyStub = (ViewStub) view.findViewById(R.id.empty_data_stub);
        loadingStub = (ViewStub) view.findViewById(R.id.loading_view_stub);
        // Binding uses the application context, and onDestroy unbinds with the same context, so
        // bind and unbind refer to the same binding.
        bindMessageService(getActivity().getApplicationContext(), serviceConnection);

        // Header
        bannerHeader = LayoutInflater.from(getActivity()).inflate(R.layout.discovery_banner_layout,
                null);
        bannerPager = (ViewPager) bannerHeader.findViewById(R.id.vp_act_discovery_banner);
        indicator = (FlowImageIndicator) bannerHeader
                .findViewById(R.id.indicator_uicomm_header_viewpager);
        // The adapter receives the fragment's banners list itself, so later additions show up in
        // the pager.
        bannerAdapter = new BannerPagerAdapter(banners, getActivity());
        bannerPager.setAdapter(bannerAdapter);
        // Page changes keep the indicator in step and pause the carousel while the user drags.
        bannerPager.addOnPageChangeListener(this);

        // List
        listAdapter = new DiscoveryListAdapter();
        listView = (ListView) view.findViewById(R.id.lv_act_dis_home_list);
        // The header is added before setAdapter because older platform versions accept headers
        // only before an adapter is set.
        listView.addHeaderView(bannerHeader);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters and unbinds with the same name, codes and context used at bind time, then
        // stops the carousel thread so it does not keep posting to a destroyed pager.
        unregisterAndUnbind(getActivity().getApplicationContext(), serviceConnection,
                CANONICAL_NAME, MESSAGE_CODES);

        // 结束轮播线程
        stopCarousel();
    }

    public void onClick(View v) {
        // Only the no-network refresh button acts here; banner images also send their clicks to
        // this method, but other ids fall through with no effect.
        if (v.getId() == R.id.refresh) {
            hideNoNet();
            requestBanners();
        }
    }

    /**
     * 列表点击事件 功能：识别二维码 添加预约等
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        // Positions count the banner header as 0, so case 1 is adapter row 0 (scan QR), case 2 is
        // row 1, and so on up to case 5 for row 4; position 0, the header itself, does nothing.
        switch (position) {
            case 0:
                break;
            case 1:
                // 识别二维码
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    intent = new Intent();
                    intent.setClass(getActivity(), QrCodeActivity.class);
                    intent.putExtra("back_title", "");
                    startActivity(intent);
                } else {
                    loginRedirect = true;
                    // When the user is not logged in, the QR request is remembered; message 181
                    // then opens QrCodeActivity and clears the flag, so the user reaches the
                    // scanner after logging in.
                    qrLaunchPending = true;
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 2:
                // 添加预约
                if (GalaxyAppliaction.getInstance().isLogin()) {
                    intent = new Intent();
                    intent.setClass(getActivity(), AddOrderActivity.class);
                    intent.putExtra("back_title", "");
                    startActivity(intent);
                } else {
                    // No pending flag is set here, so after login AddOrderActivity is not opened
                    // automatically.
                    loginRedirect = true;
                    intent = new Intent();
                    intent.setClass(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                MobclickAgent.onEvent(getActivity(), "");
                break;
            case 3:
                intent = new Intent();
                intent.setClass(getActivity(), OtherBudgetActivity.class);
                intent.putExtra("back_title", "");
                startActivity(intent);
                break;
            case 4:
                intent = new Intent();
                intent.setClass(getActivity(), FreeActivity.class);
                intent.putExtra("back_title", "");
                // 免费找设计师
                intent.putExtra("key_title", "");
                intent.putExtra("key_action_up", "designer");

                // The page URL is the payment client's base URL plus a fixed path; both
                // free-service rows open FreeActivity and differ only in key_action_up and the
                // path.
                intent.putExtra("key_web_url", PaymentClient.getBaseUrl()
                        + "/h5/measureDesignFree/designFree.html");

                startActivity(intent);
                break;
            case 5:
                intent = new Intent();
                intent.setClass(getActivity(), FreeActivity.class);
                intent.putExtra("back_title", "");
                // 免费量房
                intent.putExtra("key_title", "");
                intent.putExtra("key_action_up", "liangfang");

                intent.putExtra("key_web_url", PaymentClient.getBaseUrl()
                        + "/h5/measureDesignFree/measureFree.html");

                startActivity(intent);
                break;
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // The pager reports virtual positions up to 999, and the remainder maps them back to a
        // banner: position 7 with 3 banners selects dot 1. With no banners the dot stays at 0,
        // which avoids a division by zero.
        indicator.setSeletion(banners.isEmpty() ? 0 : arg0 % banners.size());
        LogUtil.error("", "pageChange_seleced---" + arg0);

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

        // Dragging and settling both pause the automatic advance; any other state, such as idle,
        // resumes it and wakes the thread if it is waiting on lock.
        if (arg0 == ViewPager.SCROLL_STATE_DRAGGING || arg0 == ViewPager.SCROLL_STATE_SETTLING) {
            pauseCarousel();
        } else {
            resumeCarousel();
        }
    }

    /* Banner */

    public class BannerPagerAdapter extends PagerAdapter {

        // 数据部分
        private ArrayList<DiscoveryItem> banners;

        private Context context;

        public BannerPagerAdapter(ArrayList<DiscoveryItem> banners, Context context) {
            this.banners = banners;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A fixed large count lets the pager keep moving right as if it were circular;
            // instantiateItem maps each position back with a remainder, so with 4 banners the
            // positions 0, 4, 8 and so on all show the first banner.
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the view itself as the page key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // A fresh view is inflated for each page; nothing is recycled, and destroyItem removes
            // it from the container.
            SimpleDraweeView img = (SimpleDraweeView) View.inflate(getActivity(),
                    R.layout.fragment_discovery_banner_item, null);
            img.setOnClickListener(DiscoveryFragment.this);
            // Before banners arrive, pages are added without an image; the guard also keeps the
            // remainder from dividing by zero.
            if (banners != null && !banners.isEmpty()) {
                img.setImageURI(Uri.parse(banners.get(position % banners.size()).imageUrl));
            }

            container.addView(img);
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every current page, so
            // pages created while the list was empty get their images once parseBanners fills it.
            return PagerAdapter.POSITION_NONE;
        }
    }

    /* Loading */

    private void showLoading() {
        if (loadingView == null) {
            // ViewStub.inflate may run only once because it replaces the stub in its parent, so
            // the inflated view is cached and reused.
            loadingView = loadingStub.inflate();
        }
        if (loadingProgress == null) {
            loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        // loadingProgress is set only by showLoading, so this does nothing if loading was never
        // shown.
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /* No net */

    private void showNoNet() {
        if (noNetView == null) {
            noNetView = noNetStub.inflate();
        }
        if (refreshButton == null) {
            refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
            // The lookup and the listener are done together, only on the first show.
            refreshButton.setOnClickListener(this);
        }
        noNetView.setVisibility(View.VISIBLE);
    }

    private void hideNoNet() {
        if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
            noNetView.setVisibility(View.GONE);
        }
    }

    /* Empty */

    private void showEmpty() {
        new Exception().printStackTrace();
        if (emptyView == null) {
            // Same single-inflate rule as the other stubs.
            emptyView = emptyStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
        emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);

    }

    private void hideEmpty() {
        new Exception().printStackTrace();
        if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /* Request */

    private void requestBanners() {
        // The loading overlay stays until parseBanners succeeds or MessageHandler hides it after a
        // failed reply.
        showLoading();

        Bundle data = new Bundle();
        // Parameters travel as a query string under key_params; the reply comes back as message
        // 428 carrying key_status and key_data.
        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildBannerList()));
        sendMessage(428, data);
    }

    /* Parse */

    private void parseBanners(String content) {
        JSONObject tmp;
        try {
            tmp = new JSONObject(content);
            // A missing or non-numeric field here or in any item throws JSONException and goes to
            // the catch below, which skips the adapter update and the carousel start.
            int code = tmp.getInt("error");
            if (tmp != null && code == 0) {
                // Each entry must have imageUrl, bannerId and webUrl; one DiscoveryItem per array
                // element is appended to the existing list.
                JSONArray array = tmp.getJSONArray("data");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    DiscoveryItem item = new DiscoveryItem();
                    item.imageUrl = obj.getString("imageUrl");
                    item.bannerId = obj.getInt("bannerId");
                    item.webUrl = obj.getString("webUrl");
                    banners.add(item);
                }

                bannerAdapter.notifyDataSetChanged();
                indicator.setCount(banners.size());

                // startCarousel creates the thread at most once, so later parses add no threads;
                // resumeCarousel then lets it advance.
                startCarousel();
                resumeCarousel();

                hideLoading();
            }
        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /* Carousel */

    private void startCarousel() {
        if (carouselThread == null) {
            carouselThread = new CarouselThread();
            carouselThread.start();
        }
    }

    /**
     * Each cycle sleeps 5000 ms, then under lock waits while carouselReady is false, then posts a
     * one-page advance. Views must be changed on the UI thread, so the advance is posted rather
     * than applied directly. An interrupt during the sleep or the wait ends the loop through the
     * catch.
     */
    class CarouselThread extends Thread {
        /**
         * Cleared by stopCarousel but checked only at the top of each cycle, so the interrupt is
         * what ends a thread that is sleeping or waiting.
         */
        public boolean running = true;

        @Override
        public void run() {
            try {
                while (running) {
                    sleep(5000);
                    synchronized (lock) {
                        if (!carouselReady) {
                            lock.wait();
                        }

                        if (bannerPager != null) {
                            bannerPager.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (bannerPager != null) {
                                        // The smooth scroll passes through the SETTLING and IDLE
                                        // scroll states, so onPageScrollStateChanged pauses and
                                        // then resumes the carousel around each automatic flip.
                                        bannerPager.setCurrentItem(
                                                bannerPager.getCurrentItem() + 1, true);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // Reached when stopCarousel interrupts the thread; run then returns and the thread
                // ends.
                ex.printStackTrace();
            }
        }

    }

    /**
     * notifyAll must be called while holding lock, which the synchronized block provides.
     */
    private void resumeCarousel() {
        synchronized (lock) {
            carouselReady = true;
            lock.notifyAll();
        }
    }

    private void pauseCarousel() {
        // Only clears the flag; the thread sees it at its next check after sleeping and then
        // waits.
        carouselReady = false;
    }

    private void stopCarousel() {
        // Setting running alone would not wake a thread that is sleeping or waiting; interrupt
        // does, and the InterruptedException ends run.
        if (carouselThread != null) {
            carouselThread.running = false;
            carouselThread.interrupt();
        }
    }

    /* Adapter */

    private class ViewHolder {

        TextView title;
    }

    /**
     * A fixed five-row menu: rows carry no data objects, so getItem returns null and getView picks
     * each row's content by position.
     */
    private class DiscoveryListAdapter extends BaseListAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a new view stores its holder as the tag and a reused view returns
            // it, so findViewById runs once per view.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.discount_middle_head, null);
                holder.title = (TextView) convertView.findViewById(R.id.tv_fgdis_home);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder = (ViewHolder) convertView.getTag();

            // Position here is the adapter row, without the header, so row 0 is the QR entry that
            // onItemClick handles as position 1.
            if(position==0)
            {
                holder.title.setText(getString(R.string.scan_qr));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.scan_qr, 0, R.drawable.right_arrow, 0);
            }
            else if(position==1)
            {
                holder.title.setText(getString(R.string.self_order));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.book_order, 0, R.drawable.right_arrow, 0);
            }
            else if(position==2)
            {
                holder.title.setText(getString(R.string.study_decorate));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.study_merchart, 0, R.drawable.right_arrow, 0);
            }
            else if(position==3)
            {
                holder.title.setText(getString(R.string.free_designer));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_free_designer, 0, R.drawable.right_arrow, 0);
            }
            else if(position==4)
            {
                holder.title.setText(getString(R.string.free_liang_fang));
                holder.title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_free_liang_fang, 0, R.drawable.right_arrow, 0);
            }


            return convertView;
        }

    }

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive; once it
     * has been collected, messages are dropped.
     */
    private static final class MessageHandler extends Handler {
        private final WeakReference<DiscoveryFragment> activityRef;

        public MessageHandler(DiscoveryFragment activity) {
            activityRef = new WeakReference<DiscoveryFragment>(activity);
        }

        public void handleMessage(Message msg) {
            DiscoveryFragment activity = activityRef.get();
            if (activity == null) {
                return;
            }

            Bundle data = msg.getData();

            switch (msg.what) {

                case 428: {
                    boolean status = data.getBoolean("key_status");
                    String content = data.getString("key_data");

                    // A false key_status means the request failed, so the loading overlay is
                    // replaced by the no-network view, whose refresh button sends the request
                    // again.
                    if (status) {
                        activity.parseBanners(content);
                        LogUtil.error("", "++++++++content for [" + msg.what + "] " + content);
                    } else {
                        activity.hideLoading();
                        activity.showNoNet();
                    }

                }
                    break;

                case 105:
                {
                    // Message 105 and the refresh button are the only two paths in this class that
                    // request banners.
                    activity.requestBanners();
                }
                    break;

                case 181: {
                    // 登录后继续打开二维码识别
                    if (activity.qrLaunchPending) {
                        activity.qrLaunchPending = false;
                        Intent intent;
                        intent = new Intent();
                        intent.setClass(activity.getActivity(), QrCodeActivity.class);
                        intent.putExtra("back_title", "");
                        activity.startActivity(intent);
                    }
                }
                    break;
                default:
                    break;
            }
        }

    }

}
