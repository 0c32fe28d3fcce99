/*
 * Declares ten account operations: SMS code sending and checking, code login in two forms,
 * password change by mobile, mobile registration, and identity check and payment, each of the last
 * two with a Jzgj form.
 */
package com.lanlatra.lib.api.account;

import android.content.Context;

import java.util.HashMap;

/**
 * Every method takes a Context and a string map and returns void; AccountApi delivers outcomes
 * through notifyResult instead.
 */
public interface AccountService {
    /**
     * 提交验证码进行认证
     */
    void verifyPayCode(Context context, HashMap<String, String> params);

    /**
     * 发送短信验证码
     */
    void sendMsgCode(Context context, HashMap<String, String> params);

    /**
     * 通过短信验证码登录
     */
    void loginByCode(Context context, HashMap<String, String> params);
    /**
     * 通过手机号修改密码
     */
    void editPwdByMobile(Context context, HashMap<String, String> params);
    /**
     * 通过短信验证码登陆
     */
    void loginByCodeList(Context context, HashMap<String, String> params);
    /**
     * 手机号注册
     */
    void regByMobile(Context context, HashMap<String, String> params);
    /**
     * 用户认证
     */
    void userIdentify(Context context, HashMap<String, String> params);
    /**
     * 用户支付
     */
    void userPay(Context context, HashMap<String, String> params);

    /**
     * 用户认证（Jzgj）
     */
    void userIdentifyJzgj(Context context, HashMap<String, String> params);
    /**
     * 用户支付（Jzgj）
     */
    void userPayJzgj(Context context, HashMap<String, String> params);

}
