/*
 * Shows the user's personal page as three tabs whose headers show a count above a title, with
 * pages from a PersonalPagerAdapter. onCreate takes the start tab and the three counts from the
 * launching Intent, builds custom tab views from those counts, then binds pager and tab strip. The
 * activity subscribes to a message service through the base class connection, and MyPageHandler
 * reacts to incoming messages. It either closes the page or changes a count and writes it straight
 * into the number view inside the matching tab. The subscription is made in onCreate and removed
 * in onDestroy.
 */
package com.lanlatra.galaxy.my.activity;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteFragmentActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.my.adapter.PersonalPagerAdapter;
import com.lanlatra.lib.log.LogUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MyPageActivity extends BaseWhiteFragmentActivity {

    public static final String CLASS_NAME = MyPageActivity.class.getCanonicalName();

    // 订阅的消息
    private static final int[] messageCodes =
        new int[] { 105, 183, 415, 430, 431 };

    /**
     * Created in onCreate and wrapped by replyTo, so messages sent to replyTo are run by
     * MyPageHandler on the thread that created it.
     */
    private MyPageHandler handler;
    /**
     * Built with this class name and the subscribed codes; onDestroy passes the same name and
     * codes to unregisterAndUnbind so exactly this subscription is removed.
     */
    private ServiceConnection connection =
            new BaseWhiteFragmentActivity.ActivityMessengerConnection(CLASS_NAME, messageCodes);
    
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;

    private PersonalPagerAdapter pagerAdapter;
    /**
     * Index of the tab shown first; stays 0 unless the Intent carries key_index.
     */
    private int currentIndex = 0;
    private String forumCount, postCount;
    private int digestCount;
    /**
     * attentionCount feeds tab 1, ownerPostCount tab 0 and funCount tab 2; all start from Intent
     * extras, and messages 430 and 431 change the attention and fun counts while the page is open.
     */
    private int attentionCount;
    private int ownerPostCount;
    private int funCount;
    private LayoutInflater inflater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_page);
        handler = new MyPageHandler(this);
        replyTo = new Messenger(handler);
        bindMessageService(connection);
        Intent incoming = getIntent();
        // Without an Intent each count and the start tab remain 0.
        if (incoming != null) {
            currentIndex = incoming.getIntExtra("key_index", 0);
            attentionCount = incoming.getIntExtra(AppConstants.PrefKeys.KEY_ATTENTION_COUNT, 0);
            funCount = incoming.getIntExtra(AppConstants.PrefKeys.KEY_FUN_COUNT, 0);
            ownerPostCount = incoming.getIntExtra(AppConstants.PrefKeys.KEY_OWNER_POST_COUNT, 0);
        }

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        forumCount = PreferenceHelper.getInstance().getString2("key_forum_count", "0");
        postCount = PreferenceHelper.getInstance().getString2("key_post_count", "0");
        digestCount = PreferenceHelper.getInstance().getInt2("key_digest_count", 0);
        // 设置界面标题
        setHeaderTexts("", getString(R.string.my_page), "");
       
        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new PersonalPagerAdapter(getSupportFragmentManager());

        // Must be set before setViewPager below, which is when the strip creates its tabs. The tab
        // views copy the count fields at that moment, so later changes have to be written into
        // each tab's tab_number view, as the handler does.
        tabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {

            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                LinearLayout convertView = (LinearLayout) inflater.inflate(R.layout.activity_my_page_tab, container, false);
                TextView number = (TextView) convertView.findViewById(R.id.tab_number);
                TextView title = (TextView) convertView.findViewById(R.id.tab_title);
                // Position 0 is owner posts, 1 attention and 2 fun; any other position throws, so
                // an adapter reporting more than three pages would crash here.
                switch (position) {
                    case 0:
                        number.setText(String.valueOf(ownerPostCount));
                        title.setText(R.string.owner_post);
                        break;
                    case 1:
                        LogUtil.error("yi", "------> ATTENTIONUM===>" + attentionCount);
                        number.setText(String.valueOf(attentionCount));
                        title.setText(R.string.attention);
                        break;
                    case 2:
                        number.setText(String.valueOf(funCount));
                        title.setText(R.string.fun);
                        break;

                    default:
                        throw new IllegalStateException("Invalid position: " + position);
                }
                return convertView;
            }
        });

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);
        // Applied after binding so both the pager and the tab indicator start on the requested
        // tab.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    public void onResume() {
        // Opens the analytics page span named PersonalPage; onPause closes the same name.
        MobclickAgent.onPageStart("PersonalPage");
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("PersonalPage");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the subscription with the same name and codes used when subscribing.
        unregisterAndUnbind(connection, CLASS_NAME, messageCodes);
    }

    /**
     * Static and holding only a WeakReference, so queued messages don't keep a closed activity in
     * memory; a message arriving after the activity is gone is dropped.
     */
    private static final class MyPageHandler extends Handler {

        private final WeakReference<MyPageActivity> activityRef;

        public MyPageHandler(MyPageActivity activity) {
            activityRef = new WeakReference<MyPageActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            MyPageActivity activity = activityRef.get();
            if (activity != null) {
            	Bundle data = msg.getData();
            	 switch (msg.what) {
         			// Message 183 closes the page.
         			case 183:
                        activity.finish();
                        break;
         			case 415:
         				activity.setAttentionNum(data.getInt("attention_num"));
         				break;
         			// Message 430 carries a boolean under the attention count key: true adds one,
         			// false subtracts one.
         			case 430:
    				    boolean attentionAdd = data.getBoolean(AppConstants.PrefKeys.KEY_ATTENTION_COUNT);
    				    LogUtil.error("yi", "=====>接受到消息－－－－》； "+attentionAdd);
    				    activity.updateAttentionCount(attentionAdd);
                        break;
         			// Message 431 moves funCount by one in the direction of its boolean, e.g. 5
         			// becomes 6 on true or 4 on false, then rewrites the number in the third tab.
         			case 431:
         			    activity.funCount += data.getBoolean(AppConstants.PrefKeys.KEY_FUN_COUNT) ? 1 : -1;
         			    TextView funView = (TextView) activity.tabLayout.getTabAt(2).findViewById(R.id.tab_number);
         			    if (funView != null) {
         			        funView.setText(String.valueOf(activity.funCount));
         			    }
                        break;
                    default:
         				break;
            	 }
            }
           
        }
    }

    private void setAttentionNum(int result) {
    }
    
    /**
     * Adds one only when the count is zero or more, subtracts without a lower bound, then writes
     * the new value into the number view of tab 1.
     */
    private void updateAttentionCount(boolean add){
        if(add){
            if(attentionCount>=0){
                attentionCount++;
            }
        }else{
            attentionCount--;
        }
        TextView textView = (TextView) tabLayout.getTabAt(1).findViewById(R.id.tab_number);
        if(textView!=null){
            textView.setText(String.valueOf(attentionCount));
            }
    }
}
