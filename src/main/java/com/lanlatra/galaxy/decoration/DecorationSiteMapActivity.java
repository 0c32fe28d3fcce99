/*
 * Shows construction sites near the user on an AMap 2D map and lets the user pick one to view its
 * details, reserve a visit or open a chat. onCreateContentView wires the views, takes coordinates
 * from the application, draws the user-position marker through initMap and asks for location
 * permission. Site lists come back through onEvent under request code 2048 and are drawn by
 * showSitesOnMap, with each marker carrying its ProductDetail. Tapping a marker fills the bottom
 * panel and sets channelKey, which both the detail page and the reservation request read.
 * Reservations are posted on EventBus under code 2065, and their replies return to onEvent.
 * MapView lifecycle calls are forwarded from the activity's lifecycle methods, starting with
 * mapView.onCreate in onCreateContentView.
 */
package com.lanlatra.galaxy.decoration;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.citybudget.CityPicker;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.api.base.BaseActivity;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.util.tool.DeviceInfo;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class DecorationSiteMapActivity extends BaseActivity implements AMap.OnMarkerClickListener {
    private MapView mapView;
    /**
     * Defaults only. onCreateContentView replaces both with the application's coordinates, and a
     * 2042 event in onEvent replaces them again before reloading sites. These values centre the
     * camera and go into every site request.
     */
    private double longitude = 113.625367;
    private double latitude = 34.746600;
    private AMap aMap;
    private LinearLayout bottomInfo;
    private TextView siteNameView;
    private TextView houseLayoutView;
    private TextView houseAreaView;
    private TextView siteLeaderView;

    /**
     * Links the callback in onRequestPermissionsResult to the request made in onCreateContentView.
     */
    private final int permissionRequestCode = 1000;
    /**
     * Holds one marker per site that has a payload and is rebuilt by showSitesOnMap. It stays null
     * until the first non-empty site list is drawn, and onMarkerClick treats null as nothing to
     * select.
     */
    private ArrayList<Marker> siteMarkers;
    /**
     * Code of the selected site, empty until a site marker is tapped. The reservation button
     * refuses to go on while it is empty, and the detail page URL is built from it.
     */
    private String channelKey = "";
    private TextView refreshTextView = null;
    private Bundle savedState;
    /**
     * Last site list from a successful 2048 response. initMap draws it if it arrived before the
     * map existed.
     */
    private ArrayList<Models.ProductDetail> sites;
    private RelativeLayout headerLayout = null;
    private ViewStub viewStub;
    private RelativeLayout contentLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored for onCreateContentView, which passes it to mapView.onCreate. It is assigned
        // before super.onCreate so that it is already set if the content view is built during that
        // call.
        savedState = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    private void initMap() {
        // The null guard makes this setup run once; later calls do nothing.
        if (aMap == null) {
            aMap = mapView.getMap();
            aMap.setOnMarkerClickListener(this);
            // Default-icon marker at the current latitude and longitude. It is kept apart from
            // siteMarkers, so showSitesOnMap never removes it.
            MarkerOptions options = new MarkerOptions();
            options.icon(BitmapDescriptorFactory.defaultMarker());
            options.draggable(false);
            options.anchor(0.5f, 0.5f);
            options.visible(true);
            Marker marker0 = aMap.addMarker(options);
            marker0.setVisible(true);
            LatLng point0 = new LatLng(latitude, longitude);
            marker0.setPosition(point0);

            // Covers a site list that arrived before the map was ready; otherwise onEvent draws
            // the sites itself.
            if (null != sites && !sites.isEmpty()) {
                showSitesOnMap();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume (), 重新绘制加载地图
        mapView.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so the analytics page
        // timing pairs up.
        MobclickAgent.onEvent(this, "KanXianChang");
        MobclickAgent.onPageStart("KanXianChang");
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause (), 暂停地图的绘制
        mapView.onPause();
        MobclickAgent.onPageEnd("KanXianChang");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState), 保存地图当 前的状态
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater) {
        setTitleMode(0);
        View view = inflater.inflate(R.layout.activity_decoration_site_map, null);
        refreshTextView = (TextView) view.findViewById(com.lanlatra.galaxy.R.id.tv_show_refresh);
        getTitleView().setText("看现场");
        getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // mapView must exist before initMap calls getMap below, and mapView.onCreate must come
        // before the other MapView lifecycle calls.
        mapView = (MapView) view.findViewById(R.id.map);
        mapView.onCreate(savedState);

        // Read before initMap, so the user marker and later requests use the application's
        // position instead of the field defaults.
        this.latitude = GalaxyAppliaction.getInstance().getLatitude();
        this.longitude = GalaxyAppliaction.getInstance().getLongitude();

        siteNameView = (TextView) view.findViewById(com.lanlatra.galaxy.R.id.site_name);
        bottomInfo = (LinearLayout) view.findViewById(com.lanlatra.galaxy.R.id.bottom_info);
        // Opens the detail page of the selected site, built from channelKey, and closes this
        // screen. channelKey is empty if no site marker has been tapped yet.
        bottomInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(DecorationSiteMapActivity.this, WebActivity.class);
                intent.putExtra(ExtraKeys.AppConfig.EXTRA_WEB_TITLE, "工地详情");

                String channelKey = DecorationSiteMapActivity.this.channelKey;
                intent.putExtra(ExtraKeys.AppConfig.EXTRA_WEB_TYPE, ExtraKeys.AppConfig.WEB_TYPE_DEFAULT);
                intent.putExtra("key_web_url", "http://m.decoration.example/appgongdidetail/" + channelKey);
                startActivity(intent);
                finish();
            }
        });
        houseLayoutView = (TextView) view.findViewById(com.lanlatra.galaxy.R.id.house_layout);
        houseAreaView = (TextView) view.findViewById(com.lanlatra.galaxy.R.id.house_area);
        siteLeaderView = (TextView) view.findViewById(com.lanlatra.galaxy.R.id.site_leader);

        // Reserving is allowed only after a site is selected, because channelKey goes into the
        // 2065 request.
        view.findViewById(com.lanlatra.galaxy.R.id.join_yiqi_action).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(channelKey)) {
                    ToastUtil.show(DecorationSiteMapActivity.this, "请选择您要预约的工地");
                } else {
                    submitReservation();
                }
            }
        });
        view.findViewById(com.lanlatra.galaxy.R.id.zixun_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored mobile is always set on the user. The stored name is read only when
                // no mobile is saved, so a user with a mobile is set up without a name.
                final com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
                kfUser.mobile = PrefsHelper.getInstance(DecorationSiteMapActivity.this).getString("key_user_mobile", "");
                if (TextUtils.isEmpty(kfUser.mobile)) {
                    kfUser.name = PrefsHelper.getInstance(DecorationSiteMapActivity.this).getString("key_user_name", "");
                }
                // On success the chat screen opens. A failure is only logged, so the user sees no
                // message.
                com.valvavia.cyvelix.KfUserSetup.setUp(DecorationSiteMapActivity.this, kfUser, new com.cyvelix.callback.KfCallback() {

                    @Override
                    public void onSuccess(String data) {
                        LogUtil.error("yi", "initKFUser onSuccess " + data);
                        com.cyvelix.init.Navigator.INSTANCE.openChat(DecorationSiteMapActivity.this);
                    }

                    @Override
                    public void onFailure(String error) {
                        LogUtil.error("yi", "initKFUser onFailure " + error);
                    }
                });
            }
        });
        initMap();

        // Permission is asked for only on SDK 23 and above, and only when coarse location is not
        // granted. Coarse and fine are requested together, and the answer arrives in
        // onRequestPermissionsResult.
        if (DeviceInfo.getSdkInt() >= 23) {
            //判断是否已有定位权限，在高版本中，每次使用危险权限时都需要进行权限检测
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // 请求定位权限Manifest.permission.ACCESS_COARSE_LOCATION,如果需要使用Gps则加上Manifest.permission.ACCESS_FINE_LOCATION
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, permissionRequestCode);
            }
        }
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each granted coarse or fine permission leads to the check below; denied ones are
        // skipped.
        if (requestCode == permissionRequestCode) {
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                //这里只判断定位权限
                if( (TextUtils.equals(permission, Manifest.permission.ACCESS_COARSE_LOCATION) || TextUtils.equals(permission, Manifest.permission.ACCESS_FINE_LOCATION)) && grantResult ==  PackageManager.PERMISSION_GRANTED){
                    // Location through CityPicker is started only when both coordinates equal -1;
                    // any other pair skips it.
                    if(latitude == -1 && longitude == -1) {
                        CityPicker.getInstance().startLocation(this);
                    }

                }
            }

        }
    }

    /**
     * Builds the nearby-sites request from the current coordinates, the city name and a distance
     * of 10. requestSites builds the same parameter set by hand and sends it itself.
     */
    @Override
    protected ParamsResult buildRequest(ParamsResult request) {
        // nearby construction sites
        request.code = 2048;

        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("cityName", GalaxyAppliaction.getInstance().getCityName());
        params.put("distance", String.valueOf(10));
        request.params = params;
        return request;
    }

    /**
     * Sends the same request that buildRequest prepares. It is used after a city change so that
     * the list matches the new coordinates.
     */
    private void requestSites() {
        ParamsResult request = new ParamsResult();
        request.code = 2048;

        HashMap<String, String> params = new HashMap<>();
        params.put("longitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("cityName", GalaxyAppliaction.getInstance().getCityName());
        params.put("distance", String.valueOf(10));
        request.params = params;
        sendRequest(request);
    }

    // Removes the fixed offset and the xPi correction, storing the result in longitude and latitude
    private void convertCoordinates(double lat, double lng) {
        lng -= 0.0065D;
        lat -= 0.006D;
        double radius = Math.sqrt(lng * lng + lat * lat) - 2.0E-5D * Math.sin(lat * xPi);
        double angle = Math.atan2(lat, lng) - 3.0E-6D * Math.cos(lng * xPi);
        this.longitude = radius * Math.cos(angle);
        this.latitude = radius * Math.sin(angle);
    }

    @Override
    public void onEvent(Response2 response) {

        // Dispatches by request code: 2048 is the site list, 2065 the reservation reply and 2042 a
        // coordinate refresh. Other codes are ignored.
        if (null != response) {
            if (response.code == 2048) {
                hideLoading();
                if (response.status == 0) {
                    // sites is overwritten even when the result is null or empty, but in that case
                    // the old markers and the refresh text stay unchanged.
                    sites = (ArrayList<Models.ProductDetail>) response.data;
                    if (null != sites && !sites.isEmpty()) {
                        if (sites.size() > 0) {
                            refreshTextView.setText(getString(R.string.refresh_site_num, sites.size()) );
                        }

                        showSitesOnMap();
                    }
                } else {
                    ToastUtil.show(this, response.message);
                }
            } else if (response.code == 2065) {
                hideLoading();
                // Status 0 is success and 5 means the user already signed up. Any other status
                // shows the server's message.
                if (response.status == 0) {
                    MobclickAgent.onEvent(getApplication(), "WoYaoYuYue_KanXianChang");
                    ToastUtil.show(this, "报名成功!");
                } else if (response.status == 5) {
                    ToastUtil.show(this, "您已经报过名了，稍后会有工作人员与您联系！");
                } else {
                    ToastUtil.show(this, response.message);
                }


            } else if(response.code == 2042) {
                //城市切换了，矫正经纬度信息
                this.latitude = GalaxyAppliaction.getInstance().getLatitude();
                this.longitude = GalaxyAppliaction.getInstance().getLongitude();
                LogUtil.error("yi", "ResponseEvent.TYPE_SERVER_CITY_CHANGED >> mCoordinatesLat :  "+latitude + " ; mCoordinatesLng : "+longitude);
                // Reloads sites around the refreshed coordinates; the reply comes back to this
                // method under 2048.
                requestSites();
            }

        }
    }

    @Override
    protected void onResult(int code, Object data) {


    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The panel is shown for any marker tap, including on the user-position marker, before the
        // null check.
        if (!this.bottomInfo.isShown()) {
            this.bottomInfo.setVisibility(View.VISIBLE);
        }
        if (siteMarkers == null) {
            return false;
        }

        // Example: with three site markers, tapping the second gives it the selected icon and
        // resets the other two. Tapping the user marker resets all three and leaves channelKey and
        // the panel text as they were.
        for (Marker tempMarker : siteMarkers) {
            if (marker.getId().equals(tempMarker.getId())) {
                tempMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.site_selected_icon));
                // The object was attached in showSitesOnMap, which adds markers only for sites
                // with a payload, so payload is non-null here.
                Models.ProductDetail product = (Models.ProductDetail) marker.getObject();
                siteNameView.setText(product.cover);
                houseAreaView.setText(product.payload.code);
                houseLayoutView.setText(product.payload.range.name);
                siteLeaderView.setText(product.couponInfo.name);
                channelKey = product.code;
            } else {
                tempMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.site_normal_icon));
            }
        }
        // Returning false leaves the tap unconsumed, so the map's default marker handling still
        // runs.
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with mapView.onCreate in onCreateContentView.
        mapView.onDestroy();
    }

    private void showSitesOnMap() {
        // Old site markers are removed first, so a new list replaces the previous one instead of
        // adding to it. The user-position marker is not in this list and stays.
        if (siteMarkers != null) {
            for (Marker oldMarker : siteMarkers) {
                oldMarker.remove();
            }
        }
        siteMarkers = new ArrayList<>();
        int num = sites.size();
        for (int i = 0; i < num; i++) {
            Models.ProductDetail product = sites.get(i);
            // Sites without a payload get no marker, so siteMarkers can be shorter than sites.
            if (null != product.payload) {
                MarkerOptions options = new MarkerOptions();
                Marker marker = aMap.addMarker(options.anchor(0.5f, 0.5f).position(new LatLng(product.payload.location.latitude, product.payload.location.longitude)).draggable(false).icon(BitmapDescriptorFactory.fromResource(R.drawable.site_normal_icon)));
                siteMarkers.add(marker);
                marker.setObject(product);
            }
        }
        // The camera centres on the user's coordinates at zoom 13, not on the sites.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 13.0f);
        aMap.moveCamera(update);
    }

    private double xPi = 52.35987755982988;

    /**
     * 处理用户点击的递交预约按钮事件
     */
    private void submitReservation() {
        MobclickAgent.onEvent(getApplicationContext(), "WoYaoYuYue");
        // A logged-out user is sent to login and nothing is submitted; the button has to be tapped
        // again afterwards.
        if (!GalaxyAppliaction.getInstance().isLogin()) {
            Intent intent = new Intent();
            intent.setClass(DecorationSiteMapActivity.this, LoginActivity.class);
            startActivity(intent);
        } else {

            final Dialog confirmDialog = DialogUtil.createDialog(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);
            ((TextView) confirmDialog.findViewById(R.id.dialog_title)).setText("");
            ((TextView) confirmDialog.findViewById(R.id.dialog_msg)).setText(R.string.join_yiqi_aciton);
            confirmDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();

                    // Values typed into the apply form earlier, saved further down under these
                    // keys.
                    final String preOrderName = PreferenceHelper.getInstance().getString("pre_order_user_name", null);
                    final String preOrderPhone = PreferenceHelper.getInstance().getString("pre_order_phone_num", null);

                    String userName = PreferenceHelper.getInstance().getString("key_user_name", null);
                    String userPhone = PreferenceHelper.getInstance().getString("key_user_mobile", null);

                    // A saved pre-order name wins whenever it is present, and the account name is
                    // used only when none exists. Example: with no pre-order name and an account
                    // name set, the account name is kept; with a pre-order name set, that name is
                    // used whatever the account holds.
                    if (!TextUtils.isEmpty(preOrderName) || TextUtils.isEmpty(userName)) {
                        userName = preOrderName;
                    }

                    // The account phone is kept only when no pre-order phone is saved and the
                    // account phone is non-empty and a valid mobile. Otherwise the pre-order phone
                    // is used, which may be null.
                    if (!TextUtils.isEmpty(preOrderPhone) || TextUtils.isEmpty(userPhone) || !StringUtils.isMobileNumber(userPhone)) {
                        userPhone = preOrderPhone;
                    }

                    // The form opens only when a name or phone is still missing or the phone is not
                    // valid, and it is prefilled with whatever was found.
                    if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPhone) || !StringUtils.isMobileNumber(userPhone)) {
                        final Dialog applyDialog = DialogUtil.createDialog(DecorationSiteMapActivity.this, R.layout.dialog_free_apply, R.style.selectorDialog);
                        final EditText nameView = (EditText) applyDialog.findViewById(R.id.free_dialog_name);
                        final EditText phoneView = (EditText) applyDialog.findViewById(R.id.free_dialog_phone);
                        if (!TextUtils.isEmpty(userName)) {
                            nameView.setText(userName);
                        }

                        if (!TextUtils.isEmpty(userPhone)) {
                            phoneView.setText(userPhone);
                        }
                        TextView applyButton = (TextView) applyDialog.findViewById(R.id.free_apply);
                        applyButton.setText("我要预约");
                        applyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String name = nameView.getText().toString();
                                String phoneValue = phoneView.getText().toString();

                                // Saved before validation, so even rejected input fills the form
                                // the next time.
                                PreferenceHelper.getInstance().put("pre_order_user_name", name);
                                PreferenceHelper.getInstance().put("pre_order_phone_num", phoneValue);
                                LogUtil.error("yi", "phoneValue : " + phoneValue + " ; nameValue : " + name);
                                if (TextUtils.isEmpty(name)) {
                                    ToastUtil.show(DecorationSiteMapActivity.this, "姓名不能为空");
                                } else if (!StringUtils.isMobileNumber(phoneValue)) {
                                    ToastUtil.show(DecorationSiteMapActivity.this, "手机号码不正确");
                                } else {
                                    ParamsResult request = new ParamsResult();
                                    request.code = 2065;
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put("name", name);
                                    params.put("mobile", phoneValue);
                                    params.put("channelFirst", "App");
                                    params.put("channelSecond", "看现场");
                                    params.put("channelKey", channelKey);
                                    params.put("cityName", GalaxyAppliaction.getInstance().getCityName());
                                    request.params = params;
                                    applyDialog.dismiss();
                                    // Posted on EventBus rather than sent with sendRequest; the
                                    // reply is handled in onEvent under code 2065.
                                    EventBus.getDefault().post(request);
                                }
                            }
                        });
                        TextView title = (TextView) applyDialog.findViewById(R.id.free_dialog_title);
                        title.setText("请填写报名信息");
                    } else {
                        // Both values are present and the phone is valid, so the request is posted
                        // without showing the form.
                        ParamsResult request = new ParamsResult();
                        request.code = 2065;
                        HashMap<String, String> params = new HashMap<>();
                        params.put("name", userName);
                        params.put("mobile", userPhone);
                        params.put("channelFirst", "App");
                        params.put("channelSecond", "看现场");
                        params.put("channelKey", channelKey);
                        params.put("cityName", GalaxyAppliaction.getInstance().getCityName());
                        request.params = params;
                        EventBus.getDefault().post(request);
                    }
                }

            });
        }
    }

}
