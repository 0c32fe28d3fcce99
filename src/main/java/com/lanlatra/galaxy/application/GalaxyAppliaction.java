/*
 * The application singleton. On create it stores itself for getInstance(), initialises Fresco and
 * Universal Image Loader, and copies login, session, stage, city and location values from
 * PreferenceHelper into fields. Screens then read and change those fields through getters and
 * setters. The setters change only memory; this class never writes them back to PreferenceHelper,
 * so a change is lost when the process restarts. Several methods are aliases over the same field.
 */
package com.lanlatra.galaxy.application;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: sets up the image loaders and keeps the login, session and city state that the
 * screens share. The state starts from what the screens stored in PreferenceHelper.
 */
public class GalaxyAppliaction extends Application {

    /**
     * Null until onCreate runs.
     */
    private static GalaxyAppliaction instance;

    private boolean login;
    private boolean weixinLogin;
    private boolean umengLogin;
    private boolean firstEnter;
    private String sessionCode;
    private int stage;
    // The city picked for content, and the city found by location.
    private int selectedCityId;
    private String selectedCityName;
    private int cityLocalId;
    private String cityName;
    private float latitude;
    private float longitude;

    public static GalaxyAppliaction getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Both image loaders are set up before any screen can use them.
        Fresco.initialize(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        PreferenceHelper prefs = PreferenceHelper.getInstance();
        // Default values apply when a key was never stored: not logged in, empty session, stage 0.
        login = prefs.getBoolean2("key_is_login", false);
        weixinLogin = prefs.getBoolean2("key_weixin_login", false);
        sessionCode = prefs.getString2("key_session_code", "");
        stage = prefs.getInt2("key_stage", 0);
        // Both city ids default to 2 when nothing was stored.
        selectedCityId = prefs.getInt2("key_selected_city_id", 2);
        selectedCityName = prefs.getString2("key_selected_city_name", "");
        cityLocalId = prefs.getInt2("key_city_local_id", 2);
        cityName = prefs.getString2("key_current_city_name", "");
        // 0f for both coordinates means no location has been stored.
        latitude = prefs.getFloat2("key_current_latitude", 0f);
        longitude = prefs.getFloat2("key_current_longitude", 0f);
    }

    public boolean isLogin() {
        return login;
    }

    /**
     * Same field as isLogin.
     */
    public boolean isLoggedIn() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * Same as setLogin.
     */
    public void setLoggedIn(boolean login) {
        this.login = login;
    }

    public boolean isWeixinLogin() {
        return weixinLogin;
    }

    /**
     * Same field as isWeixinLogin.
     */
    public boolean isWechatLogin() {
        return weixinLogin;
    }

    public void setWeixinLogin(boolean weixinLogin) {
        this.weixinLogin = weixinLogin;
    }

    public void setUmengLogin(boolean umengLogin) {
        this.umengLogin = umengLogin;
    }

    public void setFirstEnter(boolean firstEnter) {
        this.firstEnter = firstEnter;
    }

    public String getSessionCode() {
        return sessionCode;
    }

    public String getSessionKey() {
        return sessionCode;
    }

    /**
     * getSessionCode, getSessionKey and getToken all return the one sessionCode field.
     */
    public String getToken() {
        return sessionCode;
    }

    public void setSessionCode(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    /**
     * Same as setSessionCode.
     */
    public void setSessionToken(String sessionCode) {
        this.sessionCode = sessionCode;
    }

    public String getSessionBudget() {
        // Unlike the other values, this is read from PreferenceHelper on every call rather than
        // cached at start.
        return PreferenceHelper.getInstance().getString2("key_session_budget", "");
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public float getDensity() {
        // Pixels per dp: 3.0 means a 10 dp view is 30 px wide.
        return getResources().getDisplayMetrics().density;
    }

    public int getScreenWidth() {
        // Read on each call, so it follows the current orientation.
        return getResources().getDisplayMetrics().widthPixels;
    }

    public int getScreenHeight() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    public int getSelectedCityId() {
        return selectedCityId;
    }

    public void setSelectedCityId(int selectedCityId) {
        // Changes only the picked city; the located city id is separate.
        this.selectedCityId = selectedCityId;
    }

    public String getSelectedCityName() {
        return selectedCityName;
    }

    public void setSelectedCityName(String selectedCityName) {
        this.selectedCityName = selectedCityName;
    }

    public int getCityLocalId() {
        return cityLocalId;
    }

    /**
     * Returns the located city (cityLocalId), not the selected one.
     */
    public int getCityId() {
        return cityLocalId;
    }

    public void setCityLocalId(int cityLocalId) {
        this.cityLocalId = cityLocalId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
