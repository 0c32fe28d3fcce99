/*
 * Hosts a pager of three message pages, with SmartTabLayout building its tabs from
 * MessagePagerAdapter's page titles. In onCreate a Messenger around MessageCenterHandler is set
 * and bindMessageService is called. onDestroy releases the binding through unregisterAndUnbind
 * with the same connection, className and whatCodes. onResume and onPause report the start and end
 * of the page to Umeng analytics.
 */
package com.lanlatra.galaxy.message.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteFragmentActivity;
import com.lanlatra.galaxy.message.adapter.MessagePagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class MessageCenterActivity extends BaseWhiteFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String className = MessageCenterActivity.class.getCanonicalName();

    /**
     * 需要监听的IPC消息
     */
    private static final int[] whatCodes = new int[]{
            105};


    private Button backButton;

    private MessagePagerAdapter pagerAdapter;

    private SmartTabLayout smartTabLayout;
    private ViewPager viewPager;

    private MessageCenterHandler messageHandler;
    /**
     * Created from className and whatCodes; onDestroy passes this same instance to
     * unregisterAndUnbind.
     */
    private ServiceConnection serviceConnection = new ActivityMessengerConnection(className, whatCodes);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_center);

        // 初始化消息Handler
        messageHandler = new MessageCenterHandler(this);
        // replyTo is set before bindMessageService, so it already exists when the connection is
        // made.
        replyTo = new Messenger(messageHandler);

        bindMessageService(serviceConnection);

        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());

        backButton = (Button) this.findViewById(R.id.action_back);
        backButton.setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        smartTabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);

        // The adapter must be set before setViewPager, because the tab strip builds its tabs from
        // the pager's adapter and page titles.
        viewPager.setAdapter(pagerAdapter);
        smartTabLayout.setViewPager(viewPager);
    }

    @Override
    public void onResume() {
        // The page name must match the one in onPause so the two calls pair up as a single page
        // view.
        MobclickAgent.onPageStart("InformationCenter"); //统计页面
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("InformationCenter");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterAndUnbind(serviceConnection, className, whatCodes);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so other ids fall through.
        switch (v.getId()) {
            case R.id.action_back:
                finish();
                break;
        }
    }

    /**
     * 消息处理函数
     */
    private static final class MessageCenterHandler extends Handler {
        private final WeakReference<MessageCenterActivity> activityRef;

        public MessageCenterHandler(MessageCenterActivity activity) {
            activityRef = new WeakReference<MessageCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity is already collected, the message is dropped.
            MessageCenterActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            msg.getData();

            switch (msg.what) {

            }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
