/*
 * Shows three site members of a building (designer, foreman and supervisor, per the tab titles)
 * and lets the user pick one to appraise in AddSiteAppraiseActivity. Each member gets a tab
 * holding an AppraiseListFragment, which is given that member's user type, the building id and the
 * member's vendor id. onCreateContentView reads the building id, progress id, member list and
 * stage ranges from the launching intent, then initViews builds the pages and binds the header
 * rows. The users list is read by position (index 0 designer, 2 foreman, 1 supervisor), so it must
 * hold at least three entries. The three appraise handlers write the shared vendorId and
 * appraiseName fields just before they launch the add screen.
 */
package com.lanlatra.galaxy.decoration;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import in.srain.cube.views.CustomFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 *     desc   : 工地点评，包括设计师，工长，监理管家的点评列表
 * </pre>
 */
public class SiteAppraiseListActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private CustomFragmentPagerAdapter pagerAdapter;
    /**
     * Pages in tab order. The adapter pairs this list with the titles list by index, so both must
     * be filled in the same order.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();

    private SimpleDraweeView designerIcon;
    private TextView designerName;
    private TextView designerAppraise;

    private SimpleDraweeView leaderIcon;
    private TextView leaderName;
    private TextView leaderAppraise;

    private SimpleDraweeView listenerIcon;
    private TextView listenerName;
    private TextView listenerAppraise;

    private String buildingId;
    /**
     * Not read from the intent. Each appraise handler sets this from the matching user before it
     * builds its intent.
     */
    private String vendorId;
    private String appraiseName;
    /**
     * Holds -1 when the launching intent has no progressId extra. It is forwarded unchanged to the
     * add screen.
     */
    private int progressId;
    private ArrayList<ApiModels.UserInfo> users;
    /**
     * Stage ranges. The designer handler uses only the first entry; the foreman and supervisor
     * handlers use every entry after it.
     */
    private ArrayList<Models.Range> states;
    /**
     * When its min is 1, the foreman and supervisor handlers show a toast instead of opening the
     * add screen.
     */
    private Models.Range currentState;

    private LinearLayout designerLayout;
    private LinearLayout leaderLayout;
    private LinearLayout listenerLayout;

    @Override
    protected void handleMessage(int what, Object obj) {
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        initTitleBar(0);
        getTitleView().setText("成员评价");
        getRightView().setVisibility(View.GONE);
        buildingId = getIntent().getStringExtra("buildingId");
        progressId = getIntent().getIntExtra("progressId", -1);

        // These casts are unchecked, so each extra must hold the listed type. states, users and
        // mCurrentState must be present, because the click handlers and initViews dereference
        // them.
        states = (ArrayList<Models.Range>) getIntent().getSerializableExtra("mStates");
        users = (ArrayList<ApiModels.UserInfo>) getIntent().getSerializableExtra("users");
        currentState = (Models.Range) getIntent().getSerializableExtra("mCurrentState");

        View view = inflater.inflate(R.layout.activity_site_appraise_list, null);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        titles.add("设计师");
        titles.add("工长");
        titles.add("监理管家");

        // First page: user_type 0 with the vendor id of users index 0.
        AppraiseListFragment designerFragment = new AppraiseListFragment();
        Bundle data = new Bundle();
        data.putInt("user_type", 0);
        data.putString("buildingId", buildingId);
        data.putString("vendorId", users.get(0).vendorId);
        designerFragment.setArguments(data);
        fragments.add(designerFragment);

        // Second page (foreman) uses user_type 2 and users index 2. From here on, pager position
        // and users index differ.
        AppraiseListFragment leaderFragment = new AppraiseListFragment();
        data = new Bundle();
        data.putInt("user_type", 2);
        data.putString("buildingId", buildingId);
        data.putString("vendorId", users.get(2).vendorId);
        leaderFragment.setArguments(data);
        fragments.add(leaderFragment);

        // Third page (supervisor) uses user_type 1 and users index 1.
        AppraiseListFragment listenerFragment = new AppraiseListFragment();
        data = new Bundle();
        data.putInt("user_type", 1);
        data.putString("buildingId", buildingId);
        data.putString("vendorId", users.get(1).vendorId);
        listenerFragment.setArguments(data);
        fragments.add(listenerFragment);


        pagerAdapter = new CustomFragmentPagerAdapter<>(getSupportFragmentManager(), fragments, titles);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.smart_tab);
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);

        designerAppraise = (TextView) view.findViewById(R.id.designer_appraise);
        designerIcon = (SimpleDraweeView) view.findViewById(R.id.designer_icon);
        designerName = (TextView) view.findViewById(R.id.designer_name);
        // The header rows read the same users indices as their pages, so each row's name and
        // avatar match the list it switches to.
        designerName.setText(users.get(0).name);
        designerIcon.setImageURI(Uri.parse(users.get(0).avatarUrl));
        designerLayout = (LinearLayout) view.findViewById(R.id.designer_layout);
        // Tapping a row only changes the visible page and never opens the add screen.
        designerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        // Picks the user whose role code is 1701. If several match, the last one wins. If none
        // match, no user extra is added, and vendorId and appraiseName keep whatever an earlier
        // click left in them, or null.
        designerAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addIntent = new Intent(SiteAppraiseListActivity.this, AddSiteAppraiseActivity.class);
                for (ApiModels.UserInfo userInfo : users) {
                    if (userInfo.roleCode.equals("1701")) {
                        vendorId = userInfo.vendorId;
                        appraiseName = userInfo.name + "（设计师）";
                        addIntent.putExtra("user", userInfo);
                    }
                }
                addIntent.putExtra("buildingId", buildingId);
                addIntent.putExtra("progressId", progressId);
                addIntent.putExtra("vendorId", vendorId);
                addIntent.putExtra("mAppraiseName", appraiseName);
                // The designer is only given the first range, which also serves as the current
                // state. For example, states [A, B, C] sends states [A] and current A, whatever
                // the activity's currentState is.
                ArrayList<Models.Range> itemStates = new ArrayList<>();
                itemStates.add(states.get(0));
                addIntent.putExtra("states", itemStates);

                addIntent.putExtra("mCurrentState", states.get(0));
                startActivity(addIntent);
                // Switches the pager to the designer page after launching, so the list is showing
                // on return.
                viewPager.setCurrentItem(0);
            }
        });

        leaderAppraise = (TextView) view.findViewById(R.id.leader_appraise);
        leaderIcon = (SimpleDraweeView) view.findViewById(R.id.leader_icon);
        leaderName = (TextView) view.findViewById(R.id.leader_name);
        leaderName.setText(users.get(2).name);
        leaderIcon.setImageURI(Uri.parse(users.get(2).avatarUrl));
        leaderLayout = (LinearLayout) view.findViewById(R.id.leader_layout);
        leaderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        leaderAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A current stage with min 1 blocks the foreman appraisal. Per the toast, min 1
                // marks the start stage.
                if (currentState.min == 1) {
                    ToastUtil.show(SiteAppraiseListActivity.this, "现在是开工阶段，您还不能评价工长");
                } else {
                    Intent addIntent = new Intent(SiteAppraiseListActivity.this, AddSiteAppraiseActivity.class);
                    addIntent.putExtra("buildingId", buildingId);
                    addIntent.putExtra("progressId", progressId);
                    for (ApiModels.UserInfo userInfo : users) {
                        // Role code 1703 selects the foreman. The same last-match and no-match
                        // rules as the designer handler apply.
                        if (userInfo.roleCode.equals("1703")) {
                            vendorId = userInfo.vendorId;
                            appraiseName = userInfo.name + "（工长）";
                            addIntent.putExtra("user", userInfo);
                        }
                    }
                    addIntent.putExtra("vendorId", vendorId);
                    addIntent.putExtra("mAppraiseName", appraiseName);
                    ArrayList<Models.Range> itemStates = new ArrayList<>();
                    // Copies every range after the first. For example, [A, B, C] gives [B, C] and
                    // a single range gives an empty list. An empty states list makes subList
                    // throw.
                    itemStates.addAll(states.subList(1, states.size()));
                    addIntent.putExtra("states", itemStates);
                    // Unlike the designer handler, this passes the activity's actual current
                    // stage.
                    addIntent.putExtra("mCurrentState", currentState);
                    startActivity(addIntent);
                    viewPager.setCurrentItem(1);
                }
            }
        });

        listenerAppraise = (TextView) view.findViewById(R.id.listener_appraise);
        listenerIcon = (SimpleDraweeView) view.findViewById(R.id.listener_icon);
        listenerName = (TextView) view.findViewById(R.id.listener_name);
        // The supervisor row reads users index 1, which matches the third page.
        listenerName.setText(users.get(1).name);
        listenerIcon.setImageURI(Uri.parse(users.get(1).avatarUrl));
        listenerLayout = (LinearLayout) view.findViewById(R.id.listener_layout);
        listenerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(2);
            }
        });
        listenerAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same start-stage gate as the foreman handler, with its own message.
                if (currentState.min == 1) {
                    ToastUtil.show(SiteAppraiseListActivity.this, "现在是开工阶段，您还不能评价监理管家");
                } else {
                    Intent addIntent = new Intent(SiteAppraiseListActivity.this, AddSiteAppraiseActivity.class);
                    for (ApiModels.UserInfo userInfo : users) {
                        // Role code 1702 selects the supervisor.
                        if (userInfo.roleCode.equals("1702")) {
                            vendorId = userInfo.vendorId;
                            appraiseName = userInfo.name + "（监理管家）";
                            addIntent.putExtra("user", userInfo);
                        }
                    }
                    addIntent.putExtra("buildingId", buildingId);
                    addIntent.putExtra("progressId", progressId);
                    addIntent.putExtra("vendorId", vendorId);
                    addIntent.putExtra("mAppraiseName", appraiseName);
                    ArrayList<Models.Range> itemStates = new ArrayList<>();
                    itemStates.addAll(states.subList(1, states.size()));
                    addIntent.putExtra("states", itemStates);

                    addIntent.putExtra("mCurrentState", currentState);
                    startActivity(addIntent);
                    viewPager.setCurrentItem(2);
                }
            }
        });
    }

    /**
     * The activity registers itself as the tab layout's page listener, but all three callbacks are
     * empty.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
