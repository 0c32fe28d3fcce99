/*
 * Shared string constants for pay channel, payment method, terminal type and trade type values;
 * JsonValidator and PaymentClient inherit them.
 */
package com.lanlatra.galaxy.discount.base;

/**
 * 商户和支付相关常量
 */
public class PaymentConstants {
    public static final String CHANNEL_KEY = "pay_channel";

    /**
     * 支付方式
     */
    public static class PayWay {
        public static final String WEIXIN = "weixin";
        public static final String ALIPAY = "alipay";
        /**
         * Same value as ClientType.POS, so a pos string alone does not say which group it came
         * from.
         */
        public static final String POS = "pos";
        public static final String YIQIQIANBAO="yiqiqianbao";
        public static final String ONLINE = "online";
    }

    /**
     * 要交易的终端类型
     */
    public static class ClientType {
        /**
         * These values are lowercase, while TradeType values are uppercase.
         */
        public static final String ANDROID = "android";
        public static final String POS = "pos";
    }

    /**
     * 交易类型
     */
    public static class TradeType {
        public static final String JSAPI = "JSAPI";//公众号支付
        public static final String NATIVE = "NATIVE";//原生扫码支付
        public static final String APP = "APP";//app支付
        public static final String MICROPAY = "MICROPAY";//刷卡支付
    }
}
