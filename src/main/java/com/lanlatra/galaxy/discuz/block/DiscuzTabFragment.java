/*
 * Builds a screen with a swipeable pager of child pages, a tab strip bound to that pager, and a
 * search button. The pager is backed by CityPagerAdapter through the child fragment manager. The
 * tab layout relays page changes back to this fragment, which only logs scroll progress and scroll
 * state. Tapping the search icon starts SearchActivity, and server responses arriving through
 * onEventResponse are ignored.
 */
package com.lanlatra.galaxy.discuz.block;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.discuz.activity.SearchActivity;
import com.lanlatra.galaxy.discuz.adapter.CityPagerAdapter;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.lib.api.base.BaseApiFragment;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.LogUtil;
import com.amap.api.location.AMapLocationClient;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

/**
 * 发现儿的主页
 */
public class DiscuzTabFragment extends BaseApiFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    public static final String className = DiscuzTabFragment.class.getCanonicalName();

    private TextView titleView;
    private ViewPager viewPager;
    private CityPagerAdapter pagerAdapter;
    private SmartTabLayout tabLayout;

    // 搜索按钮
    private ImageView searchButton;

    private Boolean selectedFlag;
    private boolean popupShowing;
    private float startX;
    private float startY;
    private PopupWindow popupWindow;
    private View popupView;
    private ListView cityListView;
    private NearbyCityAdapter cityAdapter;
    private String cityName;
    private int currentIndex;
    private Boolean firstFlag = true;
    private Boolean refreshFlag = true;
    private AMapLocationClient locationClient = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    protected View createContentView(LayoutInflater inflater, Bundle savedInstanceState) {
        // Inflated without a parent container, so the XML root's layout parameters are not
        // resolved against any parent here.
        View parentView = inflater.inflate(R.layout.fragment_discuz, null);

        // 初始化 viewpager
        viewPager = (ViewPager) parentView.findViewById(R.id.view_pager);

        // 初始化适配器
        pagerAdapter = new CityPagerAdapter(getChildFragmentManager());

        // 设置适配器
        viewPager.setAdapter(pagerAdapter);

        // 默认展示第一个界面
        viewPager.setCurrentItem(0);

        // 搜索按钮
        searchButton = (ImageView) parentView.findViewById(R.id.search_action);
        // Clicks route to onClick, which dispatches on the clicked view's id.
        searchButton.setOnClickListener(this);

        // 初始化 viewpager 的标签
        tabLayout = (SmartTabLayout) parentView.findViewById(R.id.smart_tab);
        // The page listener is registered on the tab layout rather than on the pager, because
        // SmartTabLayout installs its own listener on the ViewPager when bound and forwards the
        // events to this one.
        tabLayout.setOnPageChangeListener(this);
        // Binding has to come after setAdapter, since the tab strip builds one tab per page of the
        // pager's adapter when it is attached.
        tabLayout.setViewPager(viewPager);

        return parentView;
    }

    @Override
    protected void onEventResponse(Response2 response) {


    }

    private void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Called repeatedly during a swipe while positionOffset moves between 0 and 1, so this
        // logs many times per gesture.
        LogUtil.error("yi", "onPageScrolled >> position : " + position + " ; positionOffset : " + positionOffset + " ; positionOffsetPixels : " + positionOffsetPixels);

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // state is one of the ViewPager scroll states: idle 0, dragging 1 or settling 2.
        LogUtil.error("yi", "onPageScrollStateChanged >> state : " + state);
    }


    @Override
    public void onClick(View view) {
        // A null view does nothing, and any id other than the search button falls through to the
        // default case.
        if (view != null) {
            switch (view.getId()) {
                // 搜索按钮
                case R.id.search_action:
                    // An explicit intent that targets SearchActivity and carries no extras.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), SearchActivity.class);
                    startActivity(intent);
                    break;

                default:
                    break;
            }

        }

    }

}
