/*
 * Locates the device once, matches the located city to a local city id, and lets the user pick a
 * city from a dropdown list. startLocation writes the result into preferences and the application
 * object, sets the bound city text, and posts a Response2 with code 2042 on EventBus.
 * showPopWindow offers the located city and every city from the local list; either choice stores
 * the selected city in preferences and the application, notifies the listener and sets the text.
 * Both paths use the text view, anchor and listener held by the shared instance, so cityTextView
 * must be set before any popup choice or dismissal, and the anchor before the popup can appear.
 */
package com.lanlatra.galaxy.home.citybudget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.bean.City;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.LogUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 城市选择工具类
 */

public class CityPicker {

    /**
     * Created on the first getInstance call and shared by every caller, so the views and listener
     * set by one screen stay until another call replaces them.
     */
    public static CityPicker instance;
    private PopupWindow popupWindow;
    private View anchorView;//锚点，即PopuWindow依据哪个view进行展示
    private TextView cityTextView;//显示当前城市名称的文本框
    /**
     * Notified of each city chosen in the popup; may be null, in which case only the stored state
     * and text change.
     */
    private OnCitySelectedListener listener;
    public static Object LOCK = new Object();

    private CityPicker() {

    }

    public static CityPicker getInstance() {
        if (instance == null) {
            instance = new CityPicker();
        }
        return instance;
    }

    public void setCityTextView(TextView cityTextView) {
        this.cityTextView = cityTextView;
    }

    public void setListener(OnCitySelectedListener listener) {
        this.listener = listener;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    /**
     * Requests a single high-accuracy fix with address data; the result arrives later on the
     * listener, not within this call.
     */
    public void startLocation(final Context context) {
        LogUtil.error("yi", "AMapLocationUtil startLocation ");
        // The application context is passed, so the client keeps no reference to the calling
        // activity.
        final AMapLocationClient mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation amapLocation) {
                LogUtil.error("yi", "AMapLocationUtil onLocationChanged ................");
                // One-shot fix: release the client once its single result has arrived.
                mLocationClient.stopLocation();
                mLocationClient.onDestroy();
                // A null result does nothing: no state is written and no event is posted.
                if (amapLocation != null) {
                    LogUtil.error("yi", "AMapLocationUtil onLocationChanged " + amapLocation);
                    // Id 2 is the fallback whenever the city cannot be matched in the local table
                    // or the fix fails.
                    int cityId = 2;
                    String cityName = "";
                    String city = amapLocation.getCity();
                    if (!TextUtils.isEmpty(city)) {
                        // The 市 character is stripped, and the stripped name is what gets looked
                        // up in ct_city_name.
                        city = city.replace("市", "");
                    }

                    // Error code 0 marks a successful fix, and only then are preferences written.
                    // On failure the name falls back to the city_beijing string with id 2, yet the
                    // application state, text and event below are still updated.
                    if (amapLocation.getErrorCode() == 0) {
                        PreferenceHelper.getInstance().putValue("is_first_loading", false);
                        PreferenceHelper.getInstance().putValue("key_baidu_city_code", amapLocation.getCityCode());
                        if (!TextUtils.isEmpty(city)) {
                            ArrayList<City> cityList = City.queryCities(context, "ct_city_name = ?", new String[]{city}, null);
                            if (cityList == null || cityList.size() == 0) {
                                cityId = 2;
                            } else {
                                City cityItem = cityList.get(0);
                                cityId = cityItem.cityId;
                            }
                        } else {
                            // A fix without a city name falls back to the city_beijing string and
                            // id 2.
                            city = context.getResources().getString(R.string.city_beijing);
                            cityId = 2;
                        }
                        // The hotline comes from the CityBean row for the chosen id, including the
                        // fallback id.
                        CityBean queryCity = CityBean.queryCity(context, "ch_tab_city_id=?", new String[]{String.valueOf(cityId)}, null);
                        PreferenceHelper.getInstance().putValue("key_hot_line", queryCity.hotline);
                        String province = amapLocation.getProvince();               // 省信息
                        String district = amapLocation.getDistrict();               // 区县信息
                        String addrStr = amapLocation.getRoad();                // 街道信息
                        final float latitude = (float) amapLocation.getLatitude();
                        final float longitude = (float) amapLocation.getLongitude();
                        LogUtil.error("LOCATION", latitude + ">>>" + longitude);
                        GalaxyAppliaction.getInstance().setLatitude(latitude);
                        GalaxyAppliaction.getInstance().setLongitude(longitude);
                        cityName = city.replace("市", "");
                        // One id and name are written as the GPS, selected and current city, so a
                        // fresh fix also replaces any earlier manual choice.
                        PreferenceHelper.getInstance().putValue("key_gps_city_id", cityId);
                        PreferenceHelper.getInstance().putValue("key_gps_city_name", cityName);
                        PreferenceHelper.getInstance().putValue("key_selected_city_id", cityId);
                        PreferenceHelper.getInstance().putValue("key_selected_city_name", cityName);
                        //locate city name and local id
                        PreferenceHelper.getInstance().putValue("key_city_local_id", cityId);
                        PreferenceHelper.getInstance().putValue("key_current_city_name", cityName);
                        PreferenceHelper.getInstance().putValue("key_baidu_province", province);
                        PreferenceHelper.getInstance().putValue("key_baidu_distriction", district);
                        PreferenceHelper.getInstance().putValue("key_baidu_addrstr", addrStr);
                        PreferenceHelper.getInstance().putValue("key_current_latitude", latitude);
                        PreferenceHelper.getInstance().putValue("key_current_longitude", longitude);
                    } else {
                        cityName = context.getResources().getString(R.string.city_beijing);
                    }
                    GalaxyAppliaction.getInstance().setCityLocalId(cityId);
                    GalaxyAppliaction.getInstance().setCityName(cityName);
                    GalaxyAppliaction.getInstance().setSelectedCityId(cityId);
                    GalaxyAppliaction.getInstance().setSelectedCityName(cityName);
                    if (cityTextView != null) {
                        cityTextView.setText(cityName);
                    }
                    // Subscribers receive the outcome as code 2042, with city_id and cityName as
                    // strings in a map.
                    Response2 response2 = new Response2();
                    response2.code = 2042;
                    HashMap<String, String> res = new HashMap<>();
                    res.put("city_id", String.valueOf(cityId));
                    res.put("cityName", String.valueOf(cityName));
                    response2.data = res;
                    EventBus.getDefault().post(response2);
                }
            }
        });

        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setNeedAddress(true);
        // Once mode returns a single result, which matches the release done in the listener when
        // that result arrives.
        option.setOnceLocation(true);
        option.setWifiActiveScan(true);
        option.setMockEnable(false);
        option.setInterval(2000);
        mLocationClient.setLocationOption(option);

        mLocationClient.startLocation();
    }

    /**
     * Builds a fresh popup whenever none is showing; while one is showing, the call does nothing.
     */
    public void showPopWindow(final Activity activity) {
        LogUtil.error("yi", "showPopWindow >> mCityPopupWindow : " + popupWindow);
        if (popupWindow == null || !popupWindow.isShowing()) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.actitity_nearby_city_pop_layout, null);
            view.measure(0, 0);
            popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Dismissal puts the location flag icon back on the right of the city text.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    cityTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_title_location_flag, 0);
                }
            });
            TextView lv_city = (TextView) view.findViewById(R.id.tv_act_nearby_city_gps);
            // The header row offers the located city; choosing it copies the located id and name
            // into the selected city.
            lv_city.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int cityId = GalaxyAppliaction.getInstance().getCityLocalId();
                    String cityName = GalaxyAppliaction.getInstance().getCityName();
                    PreferenceHelper.getInstance().putValue("key_selected_city_id", cityId);
                    PreferenceHelper.getInstance().putValue("key_selected_city_name", cityName);
                    GalaxyAppliaction.getInstance().setSelectedCityId(cityId);
                    GalaxyAppliaction.getInstance().setSelectedCityName(cityName);
                    if (listener != null) {
                        listener.onCitySelected(cityId, cityName);
                    }
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    cityTextView.setText(cityName);
                }
            });
            // Labelled with the located name held by the application, not with the current
            // selection.
            lv_city.setText(GalaxyAppliaction.getInstance().getCityName());

            ListView listView = (ListView) view.findViewById(R.id.lv_pop_city);
            // Lists every city from the local CityBean table through NearbyCityAdapter.
            ArrayList<CityBean> cityList = CityBean.queryCityList(activity);
            NearbyCityAdapter adapter = new NearbyCityAdapter(cityList, activity);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A null item is ignored and the popup stays open.
                    CityBean item = (CityBean) parent.getItemAtPosition(position);
                    if (item != null) {
                        String name = item.cityName;
                        int selectedCityId = item.cityId;
                        GalaxyAppliaction.getInstance().setSelectedCityId(selectedCityId);
                        GalaxyAppliaction.getInstance().setSelectedCityName(name);
                        PreferenceHelper.getInstance().putValue("key_selected_city_id", selectedCityId);
                        PreferenceHelper.getInstance().putValue("key_selected_city_name", name);
                        if (listener != null) {
                            listener.onCitySelected(selectedCityId, name);
                        }
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                        cityTextView.setText(name);
                    }

                }
            });
            // Without an anchor the popup is built but not shown, and the next call builds it
            // again.
            if (!popupWindow.isShowing() && anchorView != null) {
                popupWindow.showAsDropDown(anchorView, 0, 0);
            }
        }
    }

    /**
     * Receives the id and name of a city chosen in the popup, after that choice has already been
     * stored in preferences and the application.
     */
    public interface OnCitySelectedListener {
        void onCitySelected(final int cityId, final String cityName);
    }

}
