package com.lanlatra.lib.api.model2;

import android.content.Context;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.callback.message.MessageBean;
import com.lanlatra.lib.api.model.category.CategoryData;
import com.lanlatra.lib.api.model.user.ApiModels;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Client for the user, follow, message and forum category endpoints. Each method sends the
 * caller's params unchanged and delivers the reply's data under its own code (see requestModel).
 */
public class NetworkDelegate extends BaseApi implements RequestHandler {

    private static NetworkDelegate instance;

    private static Object lock = new Object();

    private NetworkDelegate(Context context) {
        super(context);
    }

    public static NetworkDelegate getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new NetworkDelegate(context);
            }
            return instance;
        }
    }

    /**
     * Users matching kw, delivered under 2023 as ApiModels.UserListResponse.
     */
    @Override
    public void onLogin(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/search", params, false, 2023, ApiModels.UserListResponse.class);
    }

    /**
     * A user's fans, delivered under 2026 as ApiModels.
     */
    @Override
    public void onLogout(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/fans", params, false, 2026, ApiModels.class);
    }

    /**
     * Signs up for an offer (name, mobile, city, channel), 2065.
     */
    @Override
    public void onRegister(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/signUp", params, true, 2065, Object.class);
    }

    /**
     * Binds a mobile number, delivered under 2058 as the raw JSONObject.
     */
    @Override
    public void onBindPhone(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/bindMobile", params, true, 2058, JSONObject.class);
    }

    /**
     * The users a user follows, delivered under 2027 as ApiModels.
     */
    @Override
    public void onUnbindPhone(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/follows", params, false, 2027, ApiModels.class);
    }

    /**
     * The current user's friends, delivered under 2028 as ApiModels.
     */
    @Override
    public void onResetPassword(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/friends", params, false, 2028, ApiModels.class);
    }

    /**
     * Follows (option 1) or unfollows (option 0) the user fuid, 2032.
     */
    @Override
    public void onChangeAvatar(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/follow", params, true, 2032, HashMap.class);
    }

    /**
     * Reports a post or comment (pid, rtype), 2031.
     */
    @Override
    public void onSubmitFeedback(Context context, HashMap<String, String> params) {
        requestModel(context, "/forum/report", params, true, 2031, Object.class);
    }

    /**
     * A user's profile (uid), delivered under 2024 as ApiModels.UserDetail.
     */
    @Override
    public void onLoadProfile(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/detail", params, false, 2024, ApiModels.UserDetail.class);
    }

    /**
     * Sends the local profile (uid, nickName, realName, avatar) to the server, 2067.
     */
    @Override
    public void onUpdateProfile(Context context, HashMap<String, String> params) {
        requestModel(context, "/user/syncProfile", params, true, 2067, Object.class);
    }

    /**
     * One page of messages of a type, delivered under 2035 as MessageBean.FeedListResponse.
     */
    @Override
    public void onCheckUpdate(Context context, HashMap<String, String> params) {
        requestModel(context, "/message/list", params, false, 2035, MessageBean.FeedListResponse.class);
    }

    /**
     * The home banners, delivered under 2050 as the JSON text of their array.
     */
    @Override
    public void onLoadBanner(Context context, HashMap<String, String> params) {
        requestModel(context, "/index/banners", params, false, 2050, String.class);
    }

    /**
     * The block categories of 建材家居 (titles, each followed by its blocks), delivered under 2054 as
     * a list of CategoryData.Category.
     */
    public void requestBlockCategories(Context context, HashMap<String, String> params) {
        requestModel(context, "/forum/categories", params, false, 2054, CategoryData.Category.class);
    }
}
