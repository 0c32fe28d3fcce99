/*
 * Shows the user's collection as two swipeable tabs, articles and owner posts, using a ViewPager
 * with a MyPagerAdapter and a SmartTabLayout strip. It binds the messenger service through an
 * ActivityMessengerConnection with a reply Messenger around CollectionHandler and unbinds in
 * onDestroy. Receiving code 183 closes the screen.
 */
package com.lanlatra.galaxy.my.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteFragmentActivity;
import com.lanlatra.galaxy.my.adapter.MyPagerAdapter;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.lang.ref.WeakReference;

public class MyCollectionActivity extends BaseWhiteFragmentActivity {
	public static final String className = MyCollectionActivity.class.getCanonicalName();
    
    /**
     * Codes given to the connection and to unregisterAndUnbind; the handler acts only on 183, and
     * 105 falls to its default case.
     */
    private static final int messageCodes[] = {
        105,
        183
        };
    
    private CollectionHandler handler;
    
    private SmartTabLayout tabLayout;
    private ViewPager viewPager;
    private MyPagerAdapter pagerAdapter;
    
    
    private ServiceConnection serviceConnection = new ActivityMessengerConnection(className, messageCodes);
    
    /**
     * Fixed at two entries and filled in onCreate before the adapter is built; the index order
     * sets the tab order.
     */
    private final String[] pageTitles = new String[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collecton);
        
        handler = new CollectionHandler(this);
        // replyTo is assigned before doBindService, so the handler's Messenger is set when binding
        // starts.
        replyTo = new Messenger(handler);
        doBindService(serviceConnection);
        
        pageTitles[0] = getResources().getString(R.string.article);
        pageTitles[1] = getResources().getString(R.string.owner_post);
        
        setHeaderTexts("", getString(R.string.fgmy_collect), "");
        
        tabLayout = (SmartTabLayout) findViewById(R.id.smart_tab);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager(), pageTitles);
        
        viewPager.setAdapter(pagerAdapter);
        // The tab strip is attached after the adapter is set, so it can build its tabs from the
        // adapter's pages.
        tabLayout.setViewPager(viewPager);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Uses the same connection, class name and codes that were passed when the connection was
        // created.
        unregisterAndUnbind(serviceConnection, className, messageCodes);
    }
    
    /**
     * Static with a weak reference so pending messages don't keep the activity alive; messages
     * that arrive after collection are ignored.
     */
    private static final class CollectionHandler extends Handler {
        
        private final WeakReference<MyCollectionActivity> activityRef;
        
        public CollectionHandler(MyCollectionActivity activity) {
            super();
            
            activityRef = new WeakReference<MyCollectionActivity>(activity);
        }
        
        @Override
		public void handleMessage(Message msg) {
			MyCollectionActivity theActivity = activityRef.get();
			if (theActivity != null) {
				@SuppressWarnings("unused")
				Bundle data = msg.getData();
				switch (msg.what) {
				
				// Code 183 closes the screen no matter what its bundle contains.
				case 183:
					//finish当前页面
					theActivity.finish();
					break;

				default:
					break;
				}
			}
		}
        
    }
}
