/*
 * Groups the app keys, ids and secrets that the Umeng share SDK and the Sina Weibo, QQ and WeChat
 * platforms are configured with; it holds only static string constants and no logic.
 */
package com.lanlatra.decoration.lib.share;

/**
 * 分享相关配置参数
 */
public class ShareConfig {
    /*保存友盟相关配置信息*/
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    /*
     * 新浪微博
     */
    public static final String SINA_APP_ID = "YOUR_SINA_APP_ID";
    public static final String SINA_APP_SECRET = "YOUR_SINA_APP_SECRET";
    /**
     * Redirect address used for Sina Weibo authorisation, kept alongside the Weibo app id and
     * secret.
     */
    public static final String SINA_REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";


    /*qq 配置*/
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";


    /*
     * 微信配置
     */
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

    //微信小程序appid和secret
    public static final String WECHAT_MINI_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String WECHAT_MINI_APP_SECRET = "YOUR_WECHAT_APP_SECRET";

}
