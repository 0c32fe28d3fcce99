/*
 * Shows building vendors in three role tabs and offers two actions: signing up with the team, and
 * opening a customer-service chat. Sign-up goes through showSignUpDialog. It posts a ParamsResult
 * with code 2065 to the EventBus, either at once or after a form, and onEvent reacts to a
 * Response2 carrying that same code. The name and phone sent are taken from stored pre-order
 * values first, falling back to the account's name and mobile. onResume and onPause bracket the
 * screen as the Umeng page Team.
 */
package com.lanlatra.galaxy.decoration;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.api.base.BaseFragmentActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.CustomFragmentPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class YiQiGroupActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private SmartTabLayout tabLayout;
    private CustomFragmentPagerAdapter pagerAdapter;

    /**
     * Pages in tab order, passed to the adapter together with the titles list at the same indices.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        initTitleBar(0);
        getTitleView().setText("一起团队");
        getRightView().setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.act_yiqi_group_layout, null);

        initViews(view);
        return view;
    }

    @Override
    protected void handleMessage(int what, Object obj) {
    }

    private void initViews(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        List<String> titles = new ArrayList<>();
        titles.add("设计师");
        titles.add("工长");
        titles.add("监理管家");

        // Each BuildingVendorFragment gets user_type equal to its tab index: 0 designer, 1
        // foreman, 2 supervisor.
        for (int i = 0; i < titles.size(); i++) {
            BuildingVendorFragment fragment = new BuildingVendorFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("user_type", i);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        pagerAdapter = new CustomFragmentPagerAdapter<>(getSupportFragmentManager(), fragments, titles);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (SmartTabLayout) view.findViewById(R.id.smart_tab);
        tabLayout.setOnPageChangeListener(this);
        tabLayout.setViewPager(viewPager);

        // The sign-up button, which leads to the login screen or the confirmation dialog.
        view.findViewById(R.id.join_yiqi_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSignUpDialog();
            }
        });

        view.findViewById(R.id.zixun_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the chat user. The mobile is read with an empty-string default, so it is
                // never null here.
                com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
                kfUser.mobile = PrefsHelper.getInstance(YiQiGroupActivity.this).getString("key_user_mobile", "");
                if(TextUtils.isEmpty(kfUser.mobile)){ // 电话为空时改用用户名
                    // The name is set only when no mobile is stored, so the user carries either
                    // the mobile or the stored name, and both may be empty.
                    kfUser.name = PrefsHelper.getInstance(YiQiGroupActivity.this).getString("key_user_name","");
                }

                // The chat opens only from onSuccess. On failure the message is only logged and
                // the user sees nothing.
                com.valvavia.cyvelix.KfUserSetup.setUp(YiQiGroupActivity.this,kfUser, new com.cyvelix.callback.KfCallback() {
                    @Override
                    public void onSuccess(String s) {
                        com.cyvelix.init.Navigator.INSTANCE.openChat(YiQiGroupActivity.this);
                    }

                    @Override
                    public void onFailure(String s) {
                        LogUtil.e("yi","initKFUser onFailure " + s);
                    }
                });
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Only responses with code 2065 are handled here, the code this screen puts on its sign-up
     * requests; every other code is ignored.
     */
    @Override
    public void onEvent(Response2 response2) {
        if (response2.code == 2065) {
            // The loading state is dismissed for every status before the outcome is shown.
            dismissLoading();
            // Status 0 means success and also counts an analytics event. Status 5 means already
            // signed up. Any other status shows the server's message.
            if (response2.status == 0) {
                ToastUtil.show(this, "报名成功!");
                MobclickAgent.onEvent(getApplication(), "WoYaoYuYue_Team");
            } else if(response2.status == 5){
                ToastUtil.show(this, "您已经报过名了，稍后会有工作人员与您联系！");
            }else {
                ToastUtil.show(this,response2.message);
            }

        }
    }

    private void showSignUpDialog() {

        // Counted on every tap, including when the user is sent to log in instead.
        MobclickAgent.onEvent(this.getApplicationContext(), "WoYaoYuYue");

        // A user who is not logged in goes to LoginActivity and gets no dialog. Signing up
        // afterwards takes another tap.
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
        } else {
            // The confirmation dialog shows an empty title and its message from a string resource.
            // Cancel just closes it.
            final Dialog dialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);
            ((TextView) dialog.findViewById(R.id.dialog_title)).setText("");
            ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(R.string.join_yiqi_aciton);
            dialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirmation closes first; the form or the direct request follows.
                    dialog.dismiss();

                    // Values saved by an earlier form submission take priority. The account name
                    // and mobile fill in only where those are empty.
                    String cookie_name = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
                    String cookie_phone = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);
                    String apiName = PreferenceHelper.getInstance().getString2("key_user_name", null);
                    String apiPhone = PreferenceHelper.getInstance().getString2("key_user_mobile", null);
                    if (TextUtils.isEmpty(cookie_name) && !TextUtils.isEmpty(apiName)) {
                        cookie_name = apiName;
                    }

                    // The account mobile is used only if it passes isMobile. The account name has
                    // no such check.
                    if(TextUtils.isEmpty(cookie_phone) && !TextUtils.isEmpty(apiPhone) && StringUtils.isMobile(apiPhone)){
                        cookie_phone = apiPhone;
                    }

                    // The form appears when either value is still empty or the phone is not valid.
                    // Otherwise the request is sent at once without asking.
                    if (TextUtils.isEmpty(cookie_name) || TextUtils.isEmpty(cookie_phone) || !StringUtils.isMobile(cookie_phone)) {
                        // This form dialog shadows the confirmation dialog, so the dismiss call
                        // below closes the form.
                        final Dialog dialog = DialogUtil.showDialogWithStyle(YiQiGroupActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);

                        final EditText phoneEdit = (EditText) dialog.findViewById(R.id.free_dialog_phone);
                        final EditText nameEdit = (EditText) dialog.findViewById(R.id.free_dialog_name);
                        // Only non-empty values are prefilled. For example, a stored name with an
                        // invalid phone prefills both fields, so the phone can be corrected.
                        if(!TextUtils.isEmpty(cookie_name)){
                            nameEdit.setText(cookie_name);
                        }
                        if (!TextUtils.isEmpty(cookie_phone)) {
                            phoneEdit.setText(cookie_phone);
                        }
                        TextView requestBtn = (TextView) dialog.findViewById(R.id.free_apply);
                        requestBtn.setText("我要预约");
                        requestBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String phoneValue = phoneEdit.getText().toString();
                                String nameValue = nameEdit.getText().toString();

                                // Both values are saved before validation. Even rejected input is
                                // therefore prefilled on the next attempt.
                                PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
                                PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);
                                LogUtil.e("yi", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);
                                // The name is checked first, so a tap shows at most one error
                                // toast.
                                if (TextUtils.isEmpty(nameValue)) {
                                    ToastUtil.show(YiQiGroupActivity.this, "姓名不能为空");
                                } else if (!StringUtils.isMobile(phoneValue)) {
                                    ToastUtil.show(YiQiGroupActivity.this, "手机号码不正确");
                                } else {
                                    ParamsResult result = new ParamsResult();
                                    result.code = 2065;
                                    HashMap<String, String> map = new HashMap<>();
                                    // Name and mobile are read back through PrefsHelper under the
                                    // keys just written through PreferenceHelper, not taken from
                                    // the local values.
                                    map.put("name", PrefsHelper.getInstance(YiQiGroupActivity.this).getString("pre_order_user_name", null));
                                    map.put("mobile", PrefsHelper.getInstance(YiQiGroupActivity.this).getString("pre_order_phone_num", ""));
                                    // The channel fields are fixed for this screen. The city is
                                    // the app's currently selected city.
                                    map.put("channelFirst", "App");
                                    map.put("channelSecond", "一起团队");
                                    map.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                                    result.params = map;
                                    // The form closes only on valid input; after a rejected tap it
                                    // stays open.
                                    dialog.dismiss();
                                    // The outcome comes back through onEvent as a Response2 with
                                    // code 2065.
                                    EventBus.getDefault().post(result);
                                }
                            }
                        });

                        TextView titlae = (TextView) dialog.findViewById(R.id.free_dialog_title);
                        titlae.setText("请填写报名信息");
                    } else {
                        // Both values are present and the phone is valid, so the same request is
                        // built from the resolved values without showing the form.
                        ParamsResult result = new ParamsResult();
                        result.code = 2065;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("name", cookie_name);
                        map.put("mobile",cookie_phone);
                        map.put("channelFirst", "App");
                        map.put("channelSecond", "一起团队");
                        map.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
                        result.params = map;
                        EventBus.getDefault().post(result);
                    }


                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page session that onResume started under the same name.
        MobclickAgent.onPageEnd("Team");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Team");
        // Besides timing the page, this counts a Team event on every resume, including returns
        // from the login or chat screens.
        MobclickAgent.onEvent(this, "Team");
    }

}
