/*
 * Sends merchant, groupon, shop, product, comment and city-package requests through the inherited
 * BaseApi helpers and turns each JSON reply into model objects. Each public method builds a URL or
 * POST body from the caller's parameter map and calls get or post with a ResultListener. Both
 * callbacks end by calling notifyResult with the method's own RequestCodes constant, a payload, a
 * status code and a message. The PHP endpoints report an integer error field with 0 as success,
 * while the others nest a code inside baseOutput. Parse failures caught in a callback are reported
 * as '数据异常' with a nonzero code rather than rethrown.
 */
package com.lanlatra.lib.api.merchant;

import android.content.Context;
import android.text.TextUtils;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.RequestCallbacks.ResultListener;
import com.lanlatra.lib.api.event.RequestCodes;
import com.lanlatra.lib.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MerchantApi extends BaseApi implements MerchantCallbacks {
    /**
     * Single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static MerchantApi instance;
    /**
     * Monitor guarding the creation of instance so concurrent first calls build only one object.
     */
    private static Object lock = new Object();
    
    private MerchantApi(Context context) {
        super(context);
    }
    
    /**
     * Returns the shared instance; only the context from the first call reaches the BaseApi
     * constructor, and contexts passed later are ignored here. Holding lock for the whole check
     * keeps two threads from each seeing null and constructing twice.
     */
    public static MerchantApi getInstance(Context context) {
        synchronized (lock) {
            if(instance == null) {
                instance = new MerchantApi(context);
            }
            return instance;
        }
    }
    
    /**
     * Posts the comment parameters to /user/addComment after buildPostParams prepares them. When
     * the baseOutput code passes isSuccess, the raw reply string itself, not a parsed object, goes
     * to notifyResult with code 0; otherwise the server code and message are forwarded.
     */
    @Override
    public void addComment(Context cx, HashMap<String, String> params) {
        HashMap<String, String> localParams = buildPostParams(cx, params);
        post(cx, getApiUrl("/user/addComment"), localParams, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // getJSONObject throws JSONException when baseOutput is missing, and the catch
                    // turns that into code -1.
                    JSONObject baseOutput = object.getJSONObject("baseOutput");
                    // The message is read before the code check so it is at hand for the failure
                    // branch.
                    String msg = baseOutput.optString("message");
                    if (baseOutput != null) {
                        // getInt throws when code is absent or not numeric, so such replies also
                        // end in the catch.
                        int code = baseOutput.getInt("code");
                        if (isSuccess(code)) {
                            notifyResult(RequestCodes.ADD_COMMENT, result, 0, "");
                        } else {
                            notifyResult(RequestCodes.ADD_COMMENT, null, code, msg);
                        }
                    }
                } catch (Exception e) {
                    LogUtil.error("yi", "register user error.", e);
                    // Any exception here, including a reply that is not JSON, is reported as -1
                    // with '数据异常'.
                    notifyResult(RequestCodes.ADD_COMMENT, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport-level failures pass their code and message through unchanged.
                notifyResult(RequestCodes.ADD_COMMENT, null, code, msg);
            }
        });      
    }




    /**
     * Fetches groupon categories from the PHP GrouponApi endpoint with the parameters appended as
     * a query string, and reports an ArrayList of BusinessCategory under GROUPON_LIST.
     */
    @Override
    public void getGrouponCategories(Context cx, HashMap<String, String> params) {
        String url = "/GrouponApi.php?version=1";
        // The PHP-style endpoints go through getPhpApiUrl; addComment, getProductItem and
        // getCityPackages use getApiUrl instead, and their replies carry a baseOutput block.
        url = getPhpApiUrl(url + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                // content stays null unless data is a JSON array.
                ArrayList<BusinessCategory> content = null;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt returns 0 when error is absent, so a reply without that field is
                    // treated as success.
                    int error = jsonObject.optInt("error");
                    if(jsonObject != null) {
                        String message = jsonObject.optString("message");
                        // A zero error is success even when data is missing: content then stays
                        // null and GROUPON_LIST is reported with a null list and code 0.
                        if( error == 0) {
                            JSONArray data = jsonObject.optJSONArray("data");
                            if (data != null) {
                                content = new ArrayList<BusinessCategory>();
                                // Each element becomes one BusinessCategory; getJSONObject throws
                                // if an element is not an object, which discards the whole list
                                // through the catch.
                                for (int i = 0, s = data.length(); i < s; i++) {
                                    JSONObject cate = data.getJSONObject(i);
                                    //build category
                                    BusinessCategory category = new BusinessCategory();
                                    category.id = cate.optString("id");
                                    category.name = cate.optString("name");
                                    //build businesses
                                    ArrayList<Business> businesses = new ArrayList<Business>();
                                    // A category whose own data array is absent keeps businesses
                                    // null rather than an empty list.
                                    JSONArray businessArray = cate.optJSONArray("data");
                                    if(businessArray != null) {
                                        for(int j = 0, ss = businessArray.length(); j < ss; j++) {
                                            Business business = null;
                                            JSONObject businessJson = businessArray.optJSONObject(j);
                                            // Entries in a category's array that are not objects
                                            // are skipped without error.
                                            if(businessJson != null) {
                                                business = new Business();
                                                business.businessId = businessJson.optString("business_id");
                                                business.brandId = businessJson.optString("new_brand_id");
                                                String score = businessJson.optString("brand_score");
                                                // A missing or empty brand_score defaults to 4.6. A
                                                // non-numeric value makes parseFloat throw
                                                // NumberFormatException, which the catch below
                                                // reports as a data error.
                                                if (TextUtils.isEmpty(score)) {
                                                    score = "4.6"; 
                                                }
                                                business.score = Float.parseFloat(score);
                                                business.name = businessJson.optString("business_name");
                                                business.cityName = businessJson.optString("cityname");
                                                business.discountInfo = businessJson.optString("discount_info");
                                                // isPublish is read as an integer and becomes 0 when
                                                // missing.
                                                business.publish = businessJson.optInt("isPublish");
                                                business.logo = businessJson.optString("logo");
                                                business.grouponName = businessJson.optString("groupon_name");
                                                businesses.add(business);
                                            }
                                        }
                                        category.businesses = businesses;                                        
                                    }
                                    // Categories are added even when they hold no businesses.
                                    content.add(category);
                                    // Logs the running list size at error level once per category.
                                    LogUtil.error("yi", "content----->size; " + content.size());
                                }
                            }
                            notifyResult(RequestCodes.GROUPON_LIST, content, 0, "");
                        } else {
                            notifyResult(RequestCodes.GROUPON_LIST, null, error, message);
                        }
                    } else {
                        notifyResult(RequestCodes.GROUPON_LIST, null, error, "数据异常");
                    }
                } catch (Exception e) {
                    // Any exception, including NumberFormatException from brand_score, ends with
                    // code -1 and no partial list.
                    e.printStackTrace();
                    notifyResult(RequestCodes.GROUPON_LIST, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(RequestCodes.GROUPON_LIST, null, code, msg);
            }
        });
    }
    
    /**
     * Calls the same GrouponApi URL form as getGrouponCategories but expects data to be an object
     * with header fields and a list array of categories, each parsed as in getGrouponCategories.
     */
    @Override
    public void getGrouponDetail(Context cx, HashMap<String, String> params) {
        String url = "/GrouponApi.php?version=1";
        url = getPhpApiUrl(url + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.optInt("error");
                    ArrayList<BusinessCategory> content = null;
                    if(jsonObject != null) {
                        String message = jsonObject.optString("message");
                        // info carries the groupon header to the listener through the message
                        // argument of notifyResult.
                        String info = "";
                        if( error == 0) {
                            // optJSONObject returns null when data is absent; the optString calls
                            // below then throw and the catch reports -1.
                            JSONObject data = jsonObject.optJSONObject("data");
                            // The header is joined as id,date,address,url; a missing field
                            // contributes an empty string, so id 7 with only a url u gives
                            // '7,,,u'.
                            info = data.optString("groupon_id") 
                                            + "," + data.optString("groupon_date")
                                            + "," + data.optString("groupon_address")
                                            + "," + data.optString("groupon_url");
                            // The category list sits under data.list here, not directly under data
                            // as in the category request.
                            JSONArray dataArray = data.optJSONArray("list");
                            if(dataArray != null) {
                                content = new ArrayList<BusinessCategory>();
                                for (int i = 0, s = dataArray.length(); i < s; i++) {
                                    JSONObject cate = dataArray.getJSONObject(i);
                                    //build category
                                    BusinessCategory category = new BusinessCategory();
                                    category.id = cate.optString("id");
                                    category.name = cate.optString("name");
                                    //build businesses
                                    ArrayList<Business> businesses = new ArrayList<Business>();
                                    JSONArray businessArray = cate.optJSONArray("data");
                                    if(businessArray != null) {
                                        for(int j = 0, ss = businessArray.length(); j < ss; j++) {
                                            Business business = null;
                                            JSONObject businessJson = businessArray.optJSONObject(j);
                                            if(businessJson != null) {
                                                business = new Business();
                                                business.businessId = businessJson.optString("business_id");
                                                business.brandId = businessJson.optString("new_brand_id");
                                                String score = businessJson.optString("brand_score");
                                                // Same 4.6 default and parse rule for brand_score as
                                                // in getGrouponCategories.
                                                if (TextUtils.isEmpty(score)) {
                                                    score = "4.6"; 
                                                }
                                                business.score = Float.parseFloat(score);
                                                business.name = businessJson.optString("business_name");
                                                business.cityName = businessJson.optString("cityname");
                                                business.discountInfo = businessJson.optString("discount_info");
                                                business.publish = businessJson.optInt("isPublish");
                                                business.logo = businessJson.optString("logo");
                                                business.grouponName = businessJson.optString("groupon_name");
                                                businesses.add(business);
                                            }
                                        }
                                        category.businesses = businesses;                                        
                                    }
                                    content.add(category);
                                    LogUtil.error("yi", "content----->size; " + content.size());
                                }
                            }
                            // On success the joined header travels as the message while content
                            // holds the categories, or null when list is absent.
                            notifyResult(RequestCodes.GROUPON_DETAIL, content, 0, info);
                        } else {
                            notifyResult(RequestCodes.GROUPON_DETAIL, null, error, message);
                        }
                    } else {
                        notifyResult(RequestCodes.GROUPON_DETAIL, null, error, "数据异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(RequestCodes.GROUPON_DETAIL, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(RequestCodes.GROUPON_DETAIL, null, code, msg);
            }
        });
    }
    
    /**
     * Requests a shop rating from the PHP ShopApi endpoint and reports it as a one-decimal string
     * under SHOP_RATING.
     */
    @Override
    public void getShopRating(Context cx, HashMap<String, String> params) {
        String url = getPhpApiUrl("/ShopApi.php?version=1" + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.optInt("error");
                    if (jsonObject != null) {
                        String message = jsonObject.optString("message");
                        if (error == 0) {
                            // Starts at 100 so a missing data object and a zero global_rating both
                            // end up as the top score.
                            int rate = 100;
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                int g_r = data.optInt("global_rating");
                                // A rating of 0 is taken as no rating, not as the lowest score.
                                if(g_r != 0) {
                                    rate = g_r;
                                }
                            }
                            // convert the 0-100 rating to a five-point score
                            String brandScore = rate / 20 + "." + (rate % 20) / 2;
                            // The payload is a String, not a number; a caller needing a float has
                            // to parse it.
                            notifyResult(RequestCodes.SHOP_RATING, brandScore, 0, "");
                        } else {
                            notifyResult(RequestCodes.SHOP_RATING, null, error, message);
                        }
                    } else {
                        notifyResult(RequestCodes.SHOP_RATING, null, error, "数据异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyResult(RequestCodes.SHOP_RATING, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(RequestCodes.SHOP_RATING, null, code, msg);
            }
        });
    }
    
    /**
     * Requests a shop list from the PHP ShopApi endpoint and reports an ArrayList of Merchant
     * under NEARBY_SHOPS.
     */
    @Override
    public void getNearbyShops(Context cx, HashMap<String, String> params) {
        String url = getPhpApiUrl("/ShopApi.php?version=1" + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.optInt("error");
                    if(jsonObject != null) {
                        String message = jsonObject.optString("message");
                        if(error == 0) {
                            // getJSONObject and getJSONArray throw JSONException if data or
                            // data.list is missing, which the catch reports as -1.
                            JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                            ArrayList<Merchant> shops = new ArrayList<Merchant>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Merchant shop = new Merchant();
                                // Fields read with getString are required, so one missing key in
                                // any shop fails the whole request with -1; web_detail_url and the
                                // coordinates are optional.
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                
                                // distance and orderCount are kept as the strings received.
                                shop.distance = jsonObject2.getString("distance");
                                shop.orderCount = jsonObject2.getString("orderCount");
                                shop.id = jsonObject2.getString("id");
                                shop.title = jsonObject2.getString("title");
                                shop.address = jsonObject2.getString("address");

                                shop.busLines = jsonObject2.getString("bus_lines");
                                shop.subwayLines = jsonObject2.getString("subway_lines");
                                shop.businessHours = jsonObject2.getString("business_hours");
                                shop.img = jsonObject2.getString("img");
                                shop.webDetailUrl = jsonObject2.optString("web_detail_url");
                                String coo_lng = jsonObject2.optString("coordinates_lng");
                                // An absent or empty coordinate becomes 0 rather than failing the
                                // entry.
                                if(TextUtils.isEmpty(coo_lng)) {
                                    shop.longitude = 0;
                                } else {
                                    shop.longitude = Double.parseDouble(coo_lng);
                                }
                                String coo_lat = jsonObject2.optString("coordinates_lat");
                                if(TextUtils.isEmpty(coo_lat)) {
                                    shop.latitude = 0;
                                } else {
                                    shop.latitude = Double.parseDouble(coo_lat);
                                }
                                shops.add(shop);
                            }
                            // A present but empty list still reports success with an empty
                            // ArrayList.
                            notifyResult(RequestCodes.NEARBY_SHOPS, shops, 0, "");
                        } else {
                            notifyResult(RequestCodes.NEARBY_SHOPS, null, error, message);
                        }
                    } else {
                        notifyResult(RequestCodes.NEARBY_SHOPS, null, error, "数据异常");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyResult(RequestCodes.NEARBY_SHOPS, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(RequestCodes.NEARBY_SHOPS, null, code, msg);
            }
        });
    }
    
    /**
     * Loads a product item from /product/loadProductItems with the user token added, and reports a
     * Business holding only product fields under PRODUCT_ITEM.
     */
    @Override
    public void getProductItem(Context cx, HashMap<String, String> params) {
        // Writes the token into the caller's own map, so the map passed in is changed and any
        // token the caller supplied is overwritten.
        params.put("token", getToken(cx));
        String url = "/product/loadProductItems?model=android";
        url = getApiUrl(url + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                // The whole reply is written to the error log before parsing.
                LogUtil.error("yi", "getProductItemInfo >> result : " + result);
                JSONObject data;
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(result);
                    JSONObject baseOutput = jsonObject.optJSONObject("baseOutput");
                    // Unlike addComment, success is tested below as code == 0 directly; optInt
                    // yields 0 when code is absent, so a baseOutput without code counts as
                    // success.
                    int code = baseOutput.optInt("code");
                    if(jsonObject != null) {
                        String message = baseOutput.optString("message");
                        if(code == 0) {
                            // getJSONObject throws JSONException when data is missing, which the
                            // catch reports as -1.
                            data = jsonObject.getJSONObject("data");
                            if(data != null) {
                                JSONObject item = data.optJSONObject("productItem");
                                Business business = new Business();
                                // A missing productItem still yields a Business, with the product
                                // fields left at their defaults.
                                if(item != null) {
                                    business.skuId = item.optString("skuId");
                                    business.itemName = item.optString("itemName");
                                    // optLong gives 0 when groupValidTime is missing or not
                                    // numeric.
                                    business.groupValidTime = item.optLong("groupValidTime");
                                    business.grouponName = item.optString("groupName");
                                    business.selfSupport = item.optInt("selfSupport");
                                }
                                JSONArray brandArray = data.optJSONArray("brandList");
                                // Only the first brandList entry is read, for the picture URL;
                                // further entries are ignored.
                                if(brandArray != null && brandArray.length() > 0) {
                                    JSONObject brandObject = brandArray.getJSONObject(0);
                                    if(brandObject != null) {
                                        business.pictureUrl = brandObject.optString("pictureUrl");
                                    }
                                }
                                notifyResult(RequestCodes.PRODUCT_ITEM, business, 0, "");
                            } else {
                                notifyResult(RequestCodes.PRODUCT_ITEM, null, code, message);
                            }
                        } else {
                            // Non-zero codes forward the code and message from baseOutput.
                            notifyResult(RequestCodes.PRODUCT_ITEM, null, code, message);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.error("yi", "get produce info error.",e);
                    notifyResult(RequestCodes.PRODUCT_ITEM, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(RequestCodes.PRODUCT_ITEM, null, code, msg);
            }
        });
    }
    
    /**
     * Requests one business's details from the PHP ShopApi endpoint and merges business_info,
     * groupon_info, nearshop_info and score_info into a single Business reported under
     * BUSINESS_INFO.
     */
    @Override
    public void getBusinessInfo(Context cx, HashMap<String, String> params) {
        String url = getPhpApiUrl("/ShopApi.php?version=1" + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject data;
                    JSONObject jsonObject = new JSONObject(result);
                    int error = jsonObject.optInt("error");
                    if(jsonObject != null) {
                        String message = jsonObject.optString("message");
                        if( error == 0) {
                            data = jsonObject.optJSONObject("data");
                            Business business = new Business();
                            // When data is absent the reported Business keeps all defaults,
                            // including score 0.
                            if(data != null) {
                                // business_info and groupon_info must both be present: if either
                                // is missing the dereference throws and the catch reports -1.
                                JSONObject business_info = data.optJSONObject("business_info");
                                business.brandId = business_info.optString("new_brand_id");
                                business.businessId = business_info.optString("business_id");
                                // The logo is taken from the img field here, not from a logo field
                                // as in the groupon parsers.
                                business.logo = business_info.optString("img");
                                business.name = business_info.optString("business_name");
                                JSONObject groupon_info = data.optJSONObject("groupon_info");
                                business.discountInfo = groupon_info.optString("discount_info");
                                JSONObject nearshop_info = data.optJSONObject("nearshop_info");
                                // business.shops is set only when nearshop_info is a non-empty
                                // object; otherwise it stays null.
                                if(nearshop_info != null && nearshop_info.length() > 0) {
                                    JSONArray shop_arrays = nearshop_info.optJSONArray("list");
                                    ArrayList<Merchant> shops = new ArrayList<Merchant>();
                                    // Shop fields are read with optString here, so missing keys
                                    // give empty strings instead of failing the request as in
                                    // getNearbyShops.
                                    for(int i = 0, s = shop_arrays.length(); i < s; i++) {
                                        Merchant shop = new Merchant();
                                        JSONObject json = shop_arrays.optJSONObject(i);
                                        shop.distance = json.optString("distance");
                                        shop.orderCount = json.optString("orderCount");
                                        shop.id = json.optString("id");
                                        shop.title = json.optString("title");
                                        shop.address = json.optString("address");
                                        shop.busLines = json.optString("bus_lines");
                                        shop.subwayLines = json.optString("subway_lines");
                                        shop.businessHours = json.optString("business_hours");
                                        shop.img = json.optString("img");
                                        shop.webDetailUrl = json.optString("web_detail_url");
                                        String coo_lng = json.optString("coordinates_lng");
                                        if(TextUtils.isEmpty(coo_lng)) {
                                            shop.longitude = 0;
                                        } else {
                                            shop.longitude = Double.parseDouble(coo_lng);
                                        }
                                        String coo_lat = json.optString("coordinates_lat");
                                        if(TextUtils.isEmpty(coo_lat)) {
                                            shop.latitude = 0;
                                        } else {
                                            shop.latitude = Double.parseDouble(coo_lat);
                                        }
                                        shops.add(shop);
                                    }
                                    business.shops = shops;
                                }
                                // Missing score_info or a zero global_rating give score 5;
                                // otherwise the 0-100 rating goes through the same string
                                // conversion as getShopRating, so 93 gives 93/20 = 4 and 13/2 = 6,
                                // '4.6', then 4.6f.
                                JSONObject score_info = data.optJSONObject("score_info");
                                if(score_info != null) {
                                    int g_r = score_info.optInt("global_rating");
                                    if(g_r == 0) {
                                        business.score = 5;
                                    } else {
                                        business.score = Float.parseFloat(g_r / 20 + "." + ((g_r % 20) / 2));
                                    }
                                } else {
                                    business.score = 5;                                 
                                }
                            }
                            notifyResult(RequestCodes.BUSINESS_INFO, business, 0, "");
                        } else {
                            notifyResult(RequestCodes.BUSINESS_INFO, null, error, message);
                        }
                    } else {
                        notifyResult(RequestCodes.BUSINESS_INFO, null, error, "数据异常");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyResult(RequestCodes.BUSINESS_INFO, null, -1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyResult(RequestCodes.BUSINESS_INFO, null, code, msg);
            }
        });
    }

    /**
     * Fetches city packages from /housekeep/cityPackage and reports a CityPackageList under
     * CITY_PACKAGE.
     */
    @Override
    public void getCityPackages(Context cx, HashMap<String, String> params) {
        
        String url = "/housekeep/cityPackage?";
        url = getApiUrl(url + buildQueryString(cx, params));
        get(cx, url, new ResultListener<String>() {

            @Override
            public void onSuccess(String result) {                  
                try {
                    JSONObject jobj = new JSONObject(result);
                    // getJSONObject throws when baseOutput is missing, which ends in the catch
                    // with code 1.
                    JSONObject baseOutput = jobj.getJSONObject("baseOutput");
                    String msg = baseOutput.optString("message");

                    // Created before the code check so a failing code still delivers an empty list
                    // object rather than null.
                    CityPackageList cityPackageList = new CityPackageList();
                    if (baseOutput != null) {
                        int code = baseOutput.getInt("code");
                        // Success uses the inherited isSuccess, as in addComment.
                        if (isSuccess(code)) {
                            JSONArray arry = jobj.optJSONArray("data");
                            int size = arry.length();
                            // An empty data array leaves items null, and success is still reported
                            // with code 0.
                            if( arry != null && size > 0) {
                                ArrayList<CityPackageList.CityPackage> cityPackages = new ArrayList<CityPackageList.CityPackage>();
                                for (int i = 0; i < size; i++) {
                                    JSONObject obj = arry.getJSONObject(i);
                                    if( obj != null) {
                                        String name = obj.optString("name");
                                        String price = obj.optString("price");
                                        // This url shadows the outer one only inside the loop; the
                                        // request URL is unaffected.
                                        String url = obj.optString("url");

                                        CityPackageList.CityPackage cPack = new CityPackageList.CityPackage();
                                        cPack.name = name;
                                        cPack.price = price;
                                        cPack.url = url;

                                        cityPackages.add(cPack);
                                    }
                                }
                                cityPackageList.items = cityPackages;
                            }
                            notifyResult(RequestCodes.CITY_PACKAGE, cityPackageList, 0, "");
                        } else {
                            // A failing code sends the empty CityPackageList together with the
                            // server code and message.
                            notifyResult(RequestCodes.CITY_PACKAGE, cityPackageList, code, msg);
                        }
                    }
                } catch (Exception e) {
                    // Parse errors here report code 1, where the other methods use -1.
                    notifyResult(RequestCodes.CITY_PACKAGE, null, 1, "数据异常");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Transport failures report code 1 and keep only the incoming message, dropping
                // its code.
                notifyResult(RequestCodes.CITY_PACKAGE, null, 1, msg);
            }
        });
    
    }
    
}
