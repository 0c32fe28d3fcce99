/*
 * Serializable merchant record filled by MerchantApi: the groupon parsers set brand, name and
 * score fields, getBusinessInfo adds nearby shops, and getProductItem fills only skuId through
 * pictureUrl.
 */
package com.lanlatra.lib.api.merchant;

import java.io.Serializable;
import java.util.ArrayList;

public class Business implements Serializable {
    public String grouponName;
    public String businessId;
    public String name;
    public String brandId;
    public String logo;
    public String cityName;
    public String discountInfo;
    public int publish;
    public float score;

    public boolean flagged;
    public int rank;

    public ArrayList<Merchant> shops;
    // 商品id
    public String skuId;
    // 商品名字
    public String itemName;
    // 预约有效期
    public long groupValidTime;
    // 是否自营
    public int selfSupport;
    public String pictureUrl;
}
