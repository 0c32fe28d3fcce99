/*
 * Shows a view pager of ProcessBean pages with a tab strip, opening on the last entry whose status
 * is running, and keeps a popup menu's selected index in step with the shown page. onCreate binds
 * the messenger service for the two codes in serviceCodes, with replies routed to SchoolHandler,
 * then initViews builds the adapter from loadTabItems and wires the tabs, pager, back button and
 * menu. A menu choice arrives through onSchoolSelected, which maps an area and id to a page. Page
 * changes come back through onPageSelected, which pushes that page's processId into the menu.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.ServiceConnection;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.home.adapter.ChannelPagerAdapter;
import com.lanlatra.galaxy.home.adapter.MaterialGridAdapter;
import com.lanlatra.galaxy.home.adapter.PageTabAdapter;
import com.lanlatra.galaxy.home.adapter.SchoolAdapter;
import com.lanlatra.galaxy.home.bean.ProcessBean;
import com.lanlatra.galaxy.home.view.RecyclerTabLayout;
import com.lanlatra.galaxy.home.view.SchoolMenuPopupWindow;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class HomeSchoolActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener,
		View.OnClickListener,
		AdapterView.OnItemClickListener,
		SchoolAdapter.OnSchoolSelectListener {

	/**
	 * Message codes handed to the service connection; SchoolHandler switches on the same values.
	 */
	private static final int[] serviceCodes = new int[] {
		105,
		244
	};
	private static final String CANONICAL_NAME = HomeSchoolActivity.class.getCanonicalName();

	private String simpleName = HomeSchoolActivity.class.getSimpleName();
	
	/* Message receivers' handler. */
	private HomeSchoolActivity.SchoolHandler handler;
	
	/* ViewPager bind to TabLayout */
	private ViewPager viewPager;
	private List<ProcessBean> tabItems;
	private ChannelPagerAdapter pagerAdapter;

	private SchoolMenuPopupWindow menuPopup;

	private ImageView menuButton;

	/**
	 * Created at field initialization so that onDestroy unbinds the same connection instance that
	 * onCreate bound.
	 */
	private ServiceConnection serviceConnection = 
			new BaseFragmentActivity.MessengerServiceConnection(CANONICAL_NAME, serviceCodes);

	private int cityId;

	private int selectedIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_layout);
		
		// The Messenger wraps the handler, so the handler must exist first; messages sent to
		// replyMessenger are handled by SchoolHandler.
		handler = new SchoolHandler(this);
		replyMessenger = new Messenger(handler);
		doBindService(serviceConnection);
		
		initViews();
	}
	
	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ZhuangXiuXueTang_LieBiaoYe"); //统计页面		
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("ZhuangXiuXueTang_LieBiaoYe"); // 保证 onPageEnd 在onPause 之前调用
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		unbindService(serviceConnection);
		super.onDestroy();
	}

	private static final class SchoolHandler extends Handler {

		/**
		 * Weak reference, so a queued message does not keep a finished activity alive;
		 * handleMessage drops the message once the reference is cleared.
		 */
		private final WeakReference<HomeSchoolActivity> activityRef;
		
		public SchoolHandler(HomeSchoolActivity activity) {
			activityRef = new WeakReference<HomeSchoolActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			HomeSchoolActivity target = activityRef.get();
			if (target == null) {
				return;
			}

			Bundle extras = msg.getData();
			LogUtil.debug("yi", "handleMessage >> msg.what : " + msg.what);
			switch (msg.what) {
			case 105:
				break;
			case 244:
		
				break;
			}
			
		}

	}
	
	/**
	 * Returns every bean from ProcessBean.loadList in order and, as a side effect, sets
	 * selectedIndex to the index of the last running one; for example, if only entries 1 and 2 are
	 * running, selectedIndex becomes 2. A null or empty list returns an empty list and leaves
	 * selectedIndex unchanged.
	 */
	private List<ProcessBean> loadTabItems () {
		ArrayList<ProcessBean> processBeans = ProcessBean.loadList(this, false);
		List<ProcessBean> items = new ArrayList<ProcessBean>();
		if (processBeans != null && !processBeans.isEmpty()) {
			for (int i = 0; i < processBeans.size(); i++) {
				ProcessBean pb = processBeans.get(i);
				if (pb.status == ProcessBean.STATUS_RUNNING) {
					selectedIndex = i;
				} 
				items.add(pb);
				LogUtil.error("yi", "processBean---->" + pb.status);
			}
		}
		
		return items;
	}
	
	private void initViews() {
		
		cityId = GalaxyAppliaction.getInstance().getStage();
		
		// loadTabItems runs here because it sets selectedIndex, which setCurrentItem below relies
		// on.
		pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), loadTabItems());

		ImageView backButton = (ImageView)findViewById(R.id.school_title_back);
		backButton.setOnClickListener(this);
		
		// setup tab pages
		viewPager = (ViewPager) findViewById(R.id.vp_act_school_content);
		viewPager.setAdapter(pagerAdapter);
		// Keeps one page on each side of the current one alive.
		viewPager.setOffscreenPageLimit(1);
		
		RecyclerTabLayout tabLayout = (RecyclerTabLayout) findViewById(R.id.recycler_tab_layout);
		tabLayout.setUpWithAdapter(new PageTabAdapter(viewPager));
		tabLayout.setPositionThreshold(0.5f);
		
		viewPager.addOnPageChangeListener(this);

		viewPager.setCurrentItem(selectedIndex);

		// popup menu initialize.
		menuButton = (ImageView)findViewById(R.id.school_menu);
		menuButton.setOnClickListener(this);

		menuPopup = new SchoolMenuPopupWindow(this);
		// The menu starts on the stage from the application, not on the starting page. Later page
		// changes overwrite it through onPageSelected, which skips the update while menuPopup is
		// still null.
		menuPopup.setSelectedIndex(cityId);
		menuPopup.setItemListener(this);
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		return;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
			case R.id.school_grid_view:
				// Sets selectedIndex to 1 and marks the tapped item's tag as selected in its
				// MaterialGridAdapter; the tag on the item's text view must be an Integer for the
				// cast to succeed.
				selectedIndex = 1;
				View itemTextView = view.findViewById(R.id.main_material_grid_item_tv);
				int tagId = (Integer)itemTextView.getTag();
				MaterialGridAdapter adapter = (MaterialGridAdapter)parent.getAdapter();
				adapter.setSelectedTagId(tagId);
				break;
			default:
				;
		}
	}

	@Override
	public void onClick(View view) {
		if (view == null) return ;
		
		int id = view.getId();
		
		switch (id) {
			case R.id.school_menu:/* Displays the menu */
				Rect rect = new Rect();
				Window window = getWindow();
				window.getDecorView().getWindowVisibleDisplayFrame(rect);
				int contentHeight = rect.top;
				
				// Shows the menu centred in the window that holds the title layout, with no
				// offset.
				menuPopup.showAtLocation((View) findViewById( R.id.school_title_layout ),
						Gravity.CENTER, 0, 0);
				
				break;
			case R.id.school_title_back:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * The interface method of SchoolAdapter.OnSchoolSelectListener.
	 */
	@Override
	public void onSchoolSelected(int area, int id) {
		// Maps a menu choice to a page by subtracting an offset chosen by area range: areas 1 to 7
		// use id - 1, 8 to 13 use id - 2, and 14 and up use id - 3. For example, area 9 with id 10
		// selects page 8. An area of 0 or below changes no page, and the menu is dismissed in
		// every case if it is showing.
		if (area >=1 && area <= 7) {
			viewPager.setCurrentItem(id -1);
		} else if (area >= 8 && area <= 13) {
			viewPager.setCurrentItem(id -2);
		} else if (area >= 14) {
			viewPager.setCurrentItem(id -3);
		}
		
		if (menuPopup.isShowing())
			menuPopup.dismiss();

		return;
	}

	@Override
	public void onPageScrolled(int i, float v, int i2) {
		
	}

	@Override
	public void onPageSelected(int i) {
		
		// The count check keeps getChannel within the adapter's pages.
		if (pagerAdapter != null && i < pagerAdapter.getCount()) {
			ProcessBean pb = pagerAdapter.getChannel(i);
			int area = pb.processId;

			// sync the menu's selected stage with the current page.
			if (menuPopup != null) {
				menuPopup.setSelectedIndex(area);
			}
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
		
	}
}
