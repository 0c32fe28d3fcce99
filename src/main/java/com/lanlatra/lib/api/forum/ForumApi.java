/*
 * Forum client that turns caller parameter maps into signed requests, parses the JSON replies into
 * model objects and passes results to listeners through deliver. Each public request method fixes
 * the m, c and a entries of the map, signs it with signParams, and sends it with request, or with
 * post for new threads. The inherited handleResponse then calls back into a ResponseCallback
 * override, which builds ItemDetail, HouseDetail, DataBundle or Options objects. Results and
 * failures alike are keyed by a fixed request id per call, so one listener can tell the calls
 * apart. One shared instance comes from getInstance, and the home feed list is also kept in
 * PrefsHelper for use when there is no network.
 */
package com.lanlatra.lib.api.forum;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lanlatra.lib.api.BaseApi;
import com.lanlatra.lib.api.RequestCallbacks;
import com.lanlatra.lib.api.common.Pager;
import com.lanlatra.lib.api.model.DataBundle;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;

/**
 * Model field names do not follow the JSON keys they hold. Across the parsers,
 * ItemDetail.HouseInfo.ownerPhone takes "author", createTime takes "authorid", subtitle takes
 * "tid", owner takes "fid", status takes "subject" and district takes "views". When tracing what a
 * screen shows, go by the key passed to optString, not by the target field. Field reads use the
 * opt methods throughout, so a missing key yields an empty string or 0 rather than a
 * JSONException.
 */
public class ForumApi extends BaseApi implements HouseApi {

    /**
     * Created lazily and written only inside getInstance while lock is held.
     */
    private static ForumApi instance;

    /**
     * Monitor for getInstance; no other code here synchronizes on it.
     */
    private static Object lock = new Object();

    /**
     * Private, so getInstance is the only way to obtain an instance; the Context goes straight to
     * BaseApi.
     */
    private ForumApi(Context context) {
        super(context);
    }

    /**
     * The null check and the construction both sit inside the synchronized block, so two threads
     * calling at once still produce a single instance. Only the first caller's Context reaches the
     * constructor. Later calls return the existing object and never use their Context argument.
     */
    public static ForumApi getInstance(Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ForumApi(context);
            }
            return instance;
        }
    }

    @Override
    public void requestBanner(Context context, HashMap<String, String> params) {
        // A null map is replaced with an empty one. A non-null map is changed in place, so after
        // the call the routing and mode entries below remain in the caller's map, and they
        // overwrite any values the caller had under the same keys.
        if (null == params) {
            params = new HashMap<String, String>();
        }

        params.put("m", "forum");
        params.put("c", "forumThreadList");
        params.put("a", "allThread");
        params.put("mode", "digest");

        // Parsing and delivery happen in loadFeeds, and listeners receive the result under 2000.
        // requestDistrictList sends the same query plus type=tag under 2001.
        loadFeeds(context, params, 2000);
    }

    @Override
    public void requestDistrictList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        params.put("m", "forum");
        params.put("c", "forumThreadList");
        params.put("a", "allThread");
        params.put("mode", "digest");
        // This entry is the only difference from requestBanner's query. The separate id 2001 lets
        // a listener route the two responses apart, even though loadFeeds parses both the same
        // way.
        params.put("type", "tag");

        loadFeeds(context, params, 2001);

    }

    /**
     * There is no null replacement here: the first put dereferences params, so callers must pass a
     * map. The map is read again inside the callbacks for its orderby entry. Any change the caller
     * makes to it before the response arrives therefore changes the featured flag that is
     * delivered.
     */
    @Override
    public void requestCategoryList(Context context, HashMap<String, String> params) {
        params.put("m", "forum");
        params.put("c", "forumTag");
        params.put("a", "tag");

        // The transport listener's onFailure and the onFailure passed to handleResponse both
        // deliver 2009 with a null payload. Listeners therefore see the same shape for either kind
        // of failure, and only the code and message differ.
        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray listJson) {
                        super.onArray(listJson);

                        LogUtil.error("yi", "getFeedListByTag >> jsonArray : " + listJson);

                        if (null != listJson) {
                            int length = listJson.length();
                            LogUtil.error("yi", "getFeedListByTag >> length : " + length);

                            // A non-empty unpaged array delivers nothing. The caller only hears
                            // back on 2009 in this empty case or in the paged case. The empty
                            // placeholder uses mode "1" and layout "0": page 1 of 0.
                            if (length == 0) {
                                ItemDetail feed = new ItemDetail();
                                feed.mode = "1";
                                feed.layout = "0";
                                // featured is true only when orderby is present and equals "new"
                                // exactly; TextUtils.equals accepts a null value without throwing.
                                // With orderby=new it is true; with orderby=hot or no orderby key
                                // it is false.
                                boolean isRecommend = params.containsKey("orderby") && TextUtils.equals("new", params.get("orderby"));
                                feed.featured = isRecommend;

                                deliver(2009, feed, 0, "");
                            }
                        }
                    }

                    @Override
                    public void onArrayPage(JSONArray listJson, String mode, String layout) {
                        super.onArrayPage(listJson, mode, layout);

                        ItemDetail feed = new ItemDetail();

                        if (null != listJson) {
                            if (null != listJson) {
                                int length = listJson.length();
                                ArrayList<ItemDetail.HouseInfo> blocks = new ArrayList<>();
                                // optJSONObject returns null for entries that are not objects, and
                                // those entries are skipped. An array like [{...}, 7, {...}]
                                // therefore yields two blocks, and list positions no longer match
                                // array indexes.
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemJson = listJson.optJSONObject(i);

                                    if (null != itemJson) {
                                        ItemDetail.HouseInfo block = new ItemDetail.HouseInfo();
                                        // Besides the keys noted on the class, "avtUrl" goes into
                                        // updateTime, "dateline" into city, "digest" into price
                                        // and "replies" into area.
                                        block.subtitle = itemJson.optString("tid");
                                        block.owner = itemJson.optString("fid");
                                        block.ownerPhone = itemJson.optString("author");
                                        block.createTime = itemJson.optString("authorid");
                                        block.updateTime = itemJson.optString("avtUrl");
                                        block.city = itemJson.optString("dateline");
                                        block.price = itemJson.optString("digest");
                                        block.status = itemJson.optString("subject");
                                        block.area = itemJson.optString("replies");
                                        block.district = itemJson.optString("views");

                                        // tags is set only when the item has an attachments array;
                                        // otherwise it keeps the model's default. Each entry is
                                        // read with optString, so a non-string entry is stored as
                                        // its text form.
                                        JSONArray attachments = itemJson.optJSONArray("attachments");
                                        if (null != attachments) {
                                            ArrayList<String> attachmentList = new ArrayList<String>();

                                            int attachmentSize = attachments.length();
                                            for (int j = 0; j < attachmentSize; j++) {
                                                String image = attachments.optString(j);
                                                attachmentList.add(image);
                                            }
                                            block.tags = attachmentList;
                                        }

                                        blocks.add(block);
                                    }
                                }

                                feed.sections = blocks;
                            }

                            feed.layout = layout;
                            feed.mode = mode;
                            boolean isRecommend = params.containsKey("orderby") && TextUtils.equals("new", params.get("orderby"));
                            feed.featured = isRecommend;
                        }

                        // Delivered once per paged response however many items were parsed,
                        // including none.
                        deliver(2009, feed, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2009, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2009, null, errorCode, errorMessage);
            }
        });
    }


    /**
     * Fetches the viewthreadlist action and reports under 2008. Two success shapes are handled. An
     * empty plain array yields the same mode "1", layout "0" placeholder that requestCategoryList
     * uses, and a paged object carries its items in a "forumlist" array. A non-empty plain array
     * delivers nothing from this code. As in requestCategoryList, params must be non-null, and its
     * orderby entry is read again when the response arrives.
     */
    @Override
    public void requestAgentList(final Context context, HashMap<String, String> params) {
        params.put("m", "forum");
        params.put("c", "forumThreadList");
        params.put("a", "viewthreadlist");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray listJson) {
                        super.onArray(listJson);

                        ItemDetail feed = new ItemDetail();
                        LogUtil.error("yi", "getFeedListByBlock >> jsonArray : " + listJson);

                        if (null != listJson) {
                            int length = listJson.length();
                            LogUtil.error("yi", "getFeedListByBlock >> length : " + length);

                            if (length == 0) {

                                feed.layout = "0";
                                feed.mode = "1";
                                boolean isRecommend = params.containsKey("orderby") && TextUtils.equals("new", params.get("orderby"));
                                feed.featured = isRecommend;

                                deliver(2008, feed, 0, "");
                            }
                        }
                    }

                    @Override
                    public void onObjectPage(JSONObject localObject, String mode, String layout) {
                        super.onObjectPage(localObject, mode, layout);

                        ArrayList<ItemDetail.HouseInfo> blocks;

                        ItemDetail feed = new ItemDetail();

                        if (null != localObject) {
                            // A missing or non-array "forumlist" leaves sections at whatever
                            // ItemDetail starts with, instead of an empty list, so listeners must
                            // handle that case.
                            JSONArray jsonArray = localObject.optJSONArray("forumlist");

                            if (null != jsonArray) {
                                blocks = new ArrayList<ItemDetail.HouseInfo>();
                                int length = jsonArray.length();
                                for (int i = 0; i < length; i++) {
                                    JSONObject itemObject = jsonArray.optJSONObject(i);

                                    if (null != itemObject) {
                                        ItemDetail.HouseInfo block = new ItemDetail.HouseInfo();
                                        // Same key mapping as requestCategoryList's blocks, except
                                        // that attachments are not read here, so tags keeps its
                                        // default.
                                        block.ownerPhone = itemObject.optString("author");
                                        block.createTime = itemObject.optString("authorid");
                                        block.subtitle = itemObject.optString("tid");
                                        block.owner = itemObject.optString("fid");
                                        block.updateTime = itemObject.optString("avtUrl");
                                        block.status = itemObject.optString("subject");
                                        block.price = itemObject.optString("digest");
                                        block.district = itemObject.optString("views");
                                        block.area = itemObject.optString("replies");
                                        block.city = itemObject.optString("dateline");

                                        blocks.add(block);
                                    }
                                }

                                feed.sections = blocks;
                            }
                        }

                        feed.layout = layout;
                        feed.mode = mode;
                        boolean isRecommend = params.containsKey("orderby") && TextUtils.equals("new", params.get("orderby"));
                        feed.featured = isRecommend;

                        deliver(2008, feed, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2008, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2008, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Shared parser for thread-list endpoints. requestBanner, requestDistrictList,
     * requestCommentList, requestVersionCheck and requestAdvertList each set their routing entries
     * and pass their own id here. The map is signed as given, so every routing entry must already
     * be in it. Only onArray and onArrayPage are overridden for success, and this path never sets
     * featured, unlike the tag-based feeds.
     */
    public void loadFeeds(Context context, final HashMap<String, String> params, final int requestId) {

        // Captured before the request is sent. Both success branches log the elapsed milliseconds:
        // a call started at 1000 and answered at 1350 logs 350.
        final long startTime = System.currentTimeMillis();
        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        long endTime = System.currentTimeMillis();
                        LogUtil.error("yi", ".........." + (endTime - startTime));

                        super.onArray(localArray);
                        // An empty unpaged array delivers a placeholder with mode "1" (page 1) and layout
                        // "0" (no items). A null or non-empty unpaged array delivers nothing.
                        if (null != localArray && localArray.length() == 0) {
                            ItemDetail detail = new ItemDetail();
                            detail.layout = "0";
                            detail.mode = "1";
                            deliver(requestId, detail, 0, "");
                        }
                    }

                    @Override
                    public void onArrayPage(JSONArray localArray, String mode, String layout) {
                        super.onArrayPage(localArray, mode, layout);
                        long endTime = System.currentTimeMillis();
                        LogUtil.error("yi", ".........." + (endTime - startTime));
                        ItemDetail detail = new ItemDetail();

                        if (null != localArray) {
                            int length = localArray.length();
                            ArrayList<ItemDetail.HouseInfo> houseList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject houseObject = localArray.optJSONObject(i);

                                if (null != houseObject) {
                                    ItemDetail.HouseInfo houseInfo = new ItemDetail.HouseInfo();
                                    houseInfo.status = houseObject.optString("subject");
                                    houseInfo.ownerPhone = houseObject.optString("author");
                                    houseInfo.createTime = houseObject.optString("authorid");
                                    houseInfo.updateTime = houseObject.optString("avtUrl");
                                    houseInfo.city = houseObject.optString("dateline");
                                    houseInfo.owner = houseObject.optString("fid");
                                    houseInfo.subtitle = houseObject.optString("tid");
                                    houseInfo.title = houseObject.optString("pid");
                                    houseInfo.address = houseObject.optString("fname");
                                    houseInfo.visibility = houseObject.optString("fstatus");
                                    houseInfo.district = houseObject.optString("views");
                                    houseInfo.unit = houseObject.optString("zan");
                                    houseInfo.phone = houseObject.optString("favtimes");
                                    houseInfo.price = houseObject.optString("digest");
                                    houseInfo.area = houseObject.optString("replies");
                                    // isfavorite, isfollow and iszan are stored as ints in
                                    // bathrooms, halls and liked; optInt gives 0 when a key is
                                    // absent.
                                    houseInfo.bathrooms = houseObject.optInt("isfavorite");
                                    houseInfo.halls = houseObject.optInt("isfollow");
                                    houseInfo.liked = houseObject.optInt("iszan");

                                    // optJSONObject already returns either a JSONObject or null,
                                    // so the instanceof test is false exactly when "houseInfo" is
                                    // missing or is not an object. In that case decorationInfo is
                                    // set to null explicitly.
                                    Object householdJson = houseObject.optJSONObject("houseInfo");
                                    if (householdJson instanceof JSONObject) {
                                        HouseDescriptor descriptor = new HouseDescriptor();
                                        JSONObject descriptorJson = (JSONObject) householdJson;

                                        if (descriptorJson != null) {
                                            // HouseDescriptor fields come from address, area,
                                            // budget, stage, style and layout. The same mapping is
                                            // repeated in requestFeedback and parseThreadDetail,
                                            // so a key change has to be made in all three places.
                                            descriptor.name = descriptorJson.optString("address");
                                            descriptor.area = descriptorJson.optString("area");
                                            descriptor.totalPrice = descriptorJson.optString("budget");
                                            descriptor.workType = descriptorJson.optString("stage");
                                            descriptor.houseStyle = descriptorJson.optString("style");
                                            descriptor.roomLayout = descriptorJson.optString("layout");
                                            houseInfo.decorationInfo = descriptor;
                                        }
                                    } else {
                                        houseInfo.decorationInfo = null;
                                    }

                                    // Each "tags" element is an object whose tagid and tagname are
                                    // copied into an Option's key and title; non-object elements
                                    // are skipped. pictures is assigned only when the tags array
                                    // exists, so an empty array gives an empty list and a missing
                                    // one leaves pictures unassigned.
                                    ArrayList<Options.Option> options = new ArrayList<Options.Option>();

                                    JSONArray photoJson = houseObject.optJSONArray("tags");
                                    if (photoJson != null) {
                                        int size = photoJson.length();
                                        for (int j = 0; j < size; j++) {
                                            JSONObject tagJson = photoJson.optJSONObject(j);
                                            if (tagJson != null) {
                                                Options.Option option = new Options.Option();
                                                option.key = tagJson.optString("tagid");
                                                option.title = tagJson.optString("tagname");
                                                options.add(option);
                                            }
                                        }
                                        houseInfo.pictures = options;
                                    }

                                    // Mentioned users from "atlist" go into extras with only uid
                                    // and username. As with tags, a missing array leaves extras
                                    // unassigned.
                                    ArrayList<ApiModels.UserInfo> atusers = new ArrayList<ApiModels.UserInfo>();
                                    JSONArray atuserArray = houseObject.optJSONArray("atlist");
                                    if (atuserArray != null) {
                                        int userSize = atuserArray.length();
                                        for (int j = 0; j < userSize; j++) {
                                            JSONObject userJson = atuserArray.optJSONObject(j);

                                            if (userJson != null) {
                                                ApiModels.UserInfo userInfo = new ApiModels.UserInfo();
                                                userInfo.uid = userJson.optString("uid");
                                                userInfo.username = userJson.optString("username");
                                                atusers.add(userInfo);
                                            }
                                        }
                                        houseInfo.extras = atusers;
                                    }

                                    // Attachment entries are plain strings and are kept in array
                                    // order in tags.
                                    ArrayList<String> attachments = new ArrayList<String>();
                                    JSONArray attachmentsJson = houseObject.optJSONArray("attachments");
                                    if (attachmentsJson != null) {
                                        int attachmentSize = attachmentsJson.length();
                                        for (int j = 0; j < attachmentSize; j++) {
                                            attachments.add(attachmentsJson.optString(j));
                                        }
                                        houseInfo.tags = attachments;
                                    }

                                    houseList.add(houseInfo);
                                }
                                // assigned on every pass, so an empty array leaves sections unset
                                detail.sections = houseList;
                            }

                            // Set only when the array is non-null, so a null page array delivers
                            // an ItemDetail with neither mode nor layout.
                            detail.layout = layout;
                            detail.mode = mode;
                        }

                        deliver(requestId, detail, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(requestId, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(requestId, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Thread detail fetch; all the work is done in loadThreadDetail, which delivers under 2002.
     */
    @Override
    public void requestAgentDetail(Context context, HashMap<String, String> params) {
        loadThreadDetail(context, params, 2002);
    }

    /**
     * Sends the same viewThread routing as loadThreadDetail but handles array replies. Each object
     * is turned into a HouseDetail by parseThreadDetail, and the list is wrapped in a
     * HouseListResponse delivered under 2003. There is no object-reply override here, so this
     * method's callback delivers nothing for an object reply.
     */
    @Override
    public void requestOrderList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumThread");
        params.put("a", "viewThread");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {

                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        HouseDetail.HouseListResponse response = new HouseDetail.HouseListResponse();
                        if (localArray != null) {
                            int length = localArray.length();
                            ArrayList<HouseDetail> houseList = new ArrayList<HouseDetail>();
                            for (int i = 0; i < length; i++) {
                                JSONObject houseObject = localArray.optJSONObject(i);
                                HouseDetail detailBean = null;

                                if (houseObject != null) {
                                    // Non-object entries are skipped, so houses can be shorter
                                    // than the array. parseThreadDetail always returns an object,
                                    // so every element added is a HouseDetail, never null.
                                    detailBean = parseThreadDetail(houseObject);
                                    houseList.add(detailBean);
                                }
                            }
                            response.houses = houseList;
                        }

                        // Unpaged form: currentPage and totalCount keep their defaults. A null
                        // array leaves houses unassigned but the response is still delivered.
                        deliver(2003, response, 0, "");
                    }

                    // The second and third callback arguments, read as mode and layout elsewhere,
                    // are taken as current page and total count here.
                    @Override
                    public void onArrayPage(JSONArray localArray, String currentPage, String totalCount) {
                        super.onArrayPage(localArray, currentPage, totalCount);

                        HouseDetail.HouseListResponse response = new HouseDetail.HouseListResponse();
                        if (localArray != null) {
                            int length = localArray.length();
                            ArrayList<HouseDetail> houseList = new ArrayList<HouseDetail>();
                            for (int i = 0; i < length; i++) {
                                JSONObject houseObject = localArray.optJSONObject(i);
                                HouseDetail detailBean = null;

                                if (houseObject != null) {
                                    detailBean = parseThreadDetail(houseObject);
                                    houseList.add(detailBean);
                                }
                            }
                            response.houses = houseList;
                        }

                        // Page strings are converted with Pager.parseInt, the same conversion the
                        // user list and the home feed use.
                        response.currentPage = Pager.parseInt(currentPage);
                        response.totalCount = Pager.parseInt(totalCount);

                        deliver(2003, response, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2003, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2003, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Called only by requestAgentDetail. A null map becomes an empty one before the viewThread
     * routing is added. Only an object reply and failures are handled. The object goes through
     * parseThreadDetail, which returns an empty HouseDetail for a null input, so a successful
     * delivery always carries a non-null payload.
     */
    private void loadThreadDetail(Context context, HashMap<String, String> params, final int requestId) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumThread");
        params.put("a", "viewThread");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        LogUtil.error("yi", "resolveFeedDetail >> json : " + localObject);

                        HouseDetail detailBean = null;
                        detailBean = parseThreadDetail(localObject);

                        deliver(requestId, detailBean, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(requestId, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(requestId, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Maps one thread JSON object onto a HouseDetail and is shared by loadThreadDetail and both
     * branches of requestOrderList. It always returns a new object, and when the input is null
     * every field keeps its default. Nested parts are built in order: tags, attachments, activity
     * gallery, house descriptor, message segments and mentioned users.
     */
    private HouseDetail parseThreadDetail(JSONObject localObject) {
        HouseDetail detailBean = new HouseDetail();

        if (localObject != null) {
            detailBean.floorText = localObject.optString("title");
            detailBean.tid = localObject.optString("tid");
            detailBean.pid = localObject.optString("pid");

            detailBean.author = localObject.optString("author");
            detailBean.authorId = localObject.optString("authorid");
            detailBean.avatarUrl = localObject.optString("avtUrl");
            // As with HouseInfo, names here do not match the keys: userSpaceUrl goes to houseNo,
            // replyUrl to houseName, nofollowUrl to communityName, floor to houseTypeText and urls
            // to orientation.
            detailBean.houseNo = localObject.optString("userSpaceUrl");
            detailBean.dateline = localObject.optString("dateline");
            detailBean.houseName = localObject.optString("replyUrl");

            detailBean.communityName = localObject.optString("nofollowUrl");
            detailBean.houseTypeText = localObject.optString("floor");
            detailBean.orientation = localObject.optString("urls");
            // The flags isfavorite, isfollow and iszan are stored in roomCount, hallCount and
            // toiletCount through optInt, which gives 0 when a key is absent.
            detailBean.roomCount = localObject.optInt("isfavorite");

            detailBean.hallCount = localObject.optInt("isfollow");
            detailBean.toiletCount = localObject.optInt("iszan");
            detailBean.decorationText = localObject.optString("block");
            detailBean.buildYear = localObject.optString("locationFloor");

            // Forum identity and status go into the owner and agent fields: fid, fname, address
            // and fstatus are stored in ownerName, ownerContact, agentContact and agentName.
            detailBean.ownerName = localObject.optString("fid");
            detailBean.ownerContact = localObject.optString("fname");
            detailBean.agentContact = localObject.optString("address");
            detailBean.agentName = localObject.optString("fstatus");

            // tags is assigned after the loop whether or not the key exists, so it is an empty
            // list when there are no tags. Attachments below are different and stay unassigned
            // when their array is missing.
            ArrayList<Options.Option> options = new ArrayList<Options.Option>();
            JSONArray optionsJson = localObject.optJSONArray("tags");
            if (optionsJson != null) {
                int optionSize = optionsJson.length();
                for (int j = 0; j < optionSize; j++) {
                    JSONObject optionJson = optionsJson.optJSONObject(j);
                    Options.Option option = new Options.Option();
                    option.key = optionJson.optString("tagid");
                    option.title = optionJson.optString("tagname");
                    options.add(option);
                }
            }
            detailBean.tags = options;

            ArrayList<String> attachments = new ArrayList<String>();
            JSONArray attchisummentsJson = localObject.optJSONArray("attachments");
            if (attchisummentsJson != null) {
                int attachmentSize = attchisummentsJson.length();
                for (int j = 0; j < attachmentSize; j++) {
                    String image = attchisummentsJson.optString(j);
                    attachments.add(image);
                }
                detailBean.attachments = attachments;
            }

            // When present, the "activitydata" object becomes a Gallery: its attachments string
            // becomes title, activityclose becomes the int type and sourceurl becomes caption.
            // gallery stays unassigned when the object is missing.
            JSONObject jsonArray = localObject.optJSONObject("activitydata");
            Gallery photo = new Gallery();

            if (null != jsonArray) {
                photo.title = jsonArray.optString("attachments");
                photo.type = jsonArray.optInt("activityclose");
                photo.caption = jsonArray.optString("sourceurl");
                // Each itemlist entry stores item_title in url and item_value in thumbnailUrl.
                // items is assigned only when itemlist exists, so a gallery without it keeps the
                // default list.
                JSONArray itemsArray = jsonArray.optJSONArray("itemlist");
                ArrayList<Gallery.GalleryItem> items = new ArrayList<>();

                if (null != itemsArray) {
                    int listSize = itemsArray.length();
                    for (int i = 0; i < listSize; i++) {
                        JSONObject itemObject = itemsArray.optJSONObject(i);
                        Gallery.GalleryItem item = new Gallery.GalleryItem();
                        item.url = itemObject.optString("item_title");
                        item.thumbnailUrl = itemObject.optString("item_value");
                        items.add(item);
                    }

                    photo.items = items;
                }
                detailBean.gallery = photo;
            }

            //房产对象相关的
            Object householdJson = localObject.optJSONObject("houseInfo");
            // houseInfo is null when the key is missing or is not an object. Otherwise the same
            // six-key descriptor mapping as in the list parsers applies.
            if (householdJson instanceof JSONObject) {
                JSONObject descriptorJson = (JSONObject) householdJson;
                HouseDescriptor descriptor = new HouseDescriptor();

                if (descriptorJson != null) {
                    descriptor.name = descriptorJson.optString("address");
                    descriptor.area = descriptorJson.optString("area");
                    descriptor.totalPrice = descriptorJson.optString("budget");
                    descriptor.workType = descriptorJson.optString("stage");
                    descriptor.houseStyle = descriptorJson.optString("style");
                    descriptor.roomLayout = descriptorJson.optString("layout");
                    detailBean.houseInfo = descriptor;
                }
            } else {
                detailBean.houseInfo = null;
            }

            // Message segments from "message" become MessageContent entries with msgType, msg,
            // imgType, width and height, in array order. Each raw entry is logged before the null
            // check, and non-object entries are then skipped. The result is stored in labels
            // below, always as a list, which is empty when the array is missing.
            ArrayList<HouseDetail.MessageContent> msgs = new ArrayList<HouseDetail.MessageContent>();
            JSONArray msgListJson = localObject.optJSONArray("message");
            if (msgListJson != null) {
                int size = msgListJson.length();

                LogUtil.error("yi", "detailBean.author : " + detailBean.author + " ; msgListJson : " + msgListJson + " ; size : " + size);

                for (int j = 0; j < size; j++) {
                    JSONObject msgJson = msgListJson.optJSONObject(j);
                    LogUtil.error("yi", "index : " + j + " ; detailBean.author : " + detailBean.author + " ; msgJson : " + msgJson);

                    if (msgJson != null) {
                        HouseDetail.MessageContent msg = new HouseDetail.MessageContent();
                        msg.msgType = msgJson.optInt("msgType");
                        msg.msg = msgJson.optString("msg");
                        msg.imgType = msgJson.optInt("imgType");
                        msg.width = msgJson.optInt("width");
                        msg.height = msgJson.optInt("height");
                        msgs.add(msg);
                    }
                }
            }

            // atUsers is always assigned, and it is empty when "atlist" is absent. In the list
            // parsers, by contrast, a missing atlist leaves extras unassigned.
            ArrayList<ApiModels.UserInfo> atusers = new ArrayList<ApiModels.UserInfo>();
            JSONArray atuserArray = localObject.optJSONArray("atlist");
            if (atuserArray != null) {
                int userSize = atuserArray.length();
                for (int j = 0; j < userSize; j++) {
                    JSONObject userJson = atuserArray.optJSONObject(j);

                    if (userJson != null) {
                        ApiModels.UserInfo userInfo = new ApiModels.UserInfo();
                        userInfo.uid = userJson.optString("uid");
                        userInfo.username = userJson.optString("username");
                        atusers.add(userInfo);
                    }
                }
            }

            detailBean.atUsers = atusers;
            detailBean.labels = msgs;
        }
        return detailBean;
    }

    /**
     * Reuses the forumTag/tag routing of requestCategoryList but expects a single object, which is
     * mapped onto DataBundle.ExtendedInfo and delivered under 2007. The info object is delivered
     * even when the reply object is null, with every field at its default.
     */
    @Override
    public void requestCityList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumTag");
        params.put("a", "tag");
        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        LogUtil.error("yi", "getFeedSpecialTag >> json : " + localObject);

                        DataBundle.ExtendedInfo info = new DataBundle.ExtendedInfo();

                        if (null != localObject) {
                            info.description = localObject.optString("desc");
                            info.headline = localObject.optString("fid");
                            info.imageUrl = localObject.optString("icon");
                            // The counts stay strings: postsnum goes to category and threadsnum to
                            // owner, while tagid goes to status and fid to headline.
                            info.category = localObject.optString("postsnum");
                            info.status = localObject.optString("tagid");
                            info.owner = localObject.optString("threadsnum");
                            info.subheadline = localObject.optString("title");

                            // The optional rating object supplies four strings, the delivery,
                            // install, global and service ratings, stored in notice, source, memo
                            // and channel. Without that object those four fields keep their
                            // defaults.
                            JSONObject rateJson = localObject.optJSONObject("rating");

                            if (null != rateJson) {
                                String delivery_rate = rateJson.optString("delivery_rating");
                                String installRate = rateJson.optString("install_rating");
                                String locateRate = rateJson.optString("global_rating");
                                String serviceRate = rateJson.optString("service_rating");
                                info.notice = delivery_rate;
                                info.source = installRate;
                                info.memo = locateRate;
                                info.channel = serviceRate;
                            }
                        }

                        deliver(2007, info, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2007, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2007, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Loads one forum's summary and its threads under 2006. Here the reply holds "forumlist" as an
     * object, not as the array requestAgentList reads, along with a "threads" array. Each part is
     * optional, and a missing one only leaves its fields unassigned.
     */
    @Override
    public void requestFavorite(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumList");
        params.put("a", "forumList");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        DataBundle.BaseInfo baseInfo = new DataBundle.BaseInfo();

                        if (null != localObject) {
                            JSONObject infoJson = localObject.optJSONObject("forumlist");
                            if (null != infoJson) {
                                String description = infoJson.optString("desc");
                                String headline = infoJson.optString("fid");
                                String imageUrl = infoJson.optString("icon");
                                String category = infoJson.optString("postsnum");
                                String status = infoJson.optString("tagid");
                                String owner = infoJson.optString("threadsnum");
                                String subheadline = infoJson.optString("title");
                                // type is the only int read here and is stored in count.
                                int count = infoJson.optInt("type");

                                baseInfo.description = description;
                                baseInfo.headline = headline;

                                baseInfo.imageUrl = imageUrl;
                                baseInfo.category = category;
                                baseInfo.status = status;

                                baseInfo.owner = owner;
                                baseInfo.subheadline = subheadline;
                                baseInfo.count = count;
                            }

                            // Each thread contributes only fid, tid and subject. The attachments
                            // field of BaseInfo holds these HouseInfo entries, not image strings.
                            ArrayList<ItemDetail.HouseInfo> houseBases = new ArrayList<>();
                            JSONArray houseBaseArray = localObject.optJSONArray("threads");
                            if (null != houseBaseArray) {
                                int count = houseBaseArray.length();

                                for (int i = 0; i < count; i++) {
                                    JSONObject listJson;
                                    listJson = houseBaseArray.optJSONObject(i);

                                    ItemDetail.HouseInfo listHouseInfo = new ItemDetail.HouseInfo();
                                    listHouseInfo.owner = listJson.optString("fid");
                                    listHouseInfo.subtitle = listJson.optString("tid");
                                    listHouseInfo.status = listJson.optString("subject");

                                    houseBases.add(listHouseInfo);
                                }

                                baseInfo.attachments = houseBases;
                            }
                        }

                        // baseInfo is delivered even when the reply object is null, and then
                        // carries only defaults.
                        deliver(2006, baseInfo, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2006, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2006, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Same allThread query as requestBanner but without the mode=digest entry, so any mode value
     * the caller put in the map is sent unchanged. Results go through loadFeeds as 2004.
     */
    @Override
    public void requestCommentList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        params.put("m", "forum");
        params.put("c", "forumThreadList");
        params.put("a", "allThread");

        loadFeeds(context, params, 2004);
    }

    /**
     * Sets m and a but not c, so whatever c the caller put in the map, if any, is sent. The reply
     * is an array of up to three arrays read by position: index 0 fills primaryItems, 1 fills
     * secondaryItems and 2 fills tertiaryItems. Each inner object becomes a DataBundle.Address,
     * and the whole record is delivered under 2005.
     */
    @Override
    public void requestCommentSubmit(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("m", "misc");
        params.put("a", "miscForum");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        DataBundle record = null;

                        // A null or empty outer array delivers a null record with code 0, so a
                        // null payload here still means success.
                        if (null != localArray && localArray.length() > 0) {
                            record = new DataBundle();
                            DataBundle.Address address;

                            // The loop counter is declared once and reset by each of the three
                            // loops.
                            int i;
                            JSONArray provinceArray = localArray.optJSONArray(0);
                            if (null != provinceArray) {
                                int size = provinceArray.length();
                                ArrayList<DataBundle.Address> items = new ArrayList<>();

                                for (i = 0; i < size; i++) {
                                    JSONObject provinceObject = provinceArray.optJSONObject(i);
                                    if (null != provinceObject) {
                                        address = new DataBundle.Address();
                                        // At every level, id, icon, title, tagid, postsnum and
                                        // threadsnum map to province, city, room, street, district
                                        // and building. Only the third level also reads sopid into
                                        // postcode.
                                        address.province = provinceObject.optString("id");
                                        address.city = provinceObject.optString("icon");
                                        address.room = provinceObject.optString("title");
                                        address.street = provinceObject.optString("tagid");
                                        address.district = provinceObject.optString("postsnum");
                                        address.building = provinceObject.optString("threadsnum");
                                        items.add(address);
                                    }
                                }
                                record.primaryItems = items;
                            }

                            // When the outer array has fewer than two entries, or index 1 is not
                            // an array, secondaryItems stays unassigned. Index 2 behaves the same
                            // way for tertiaryItems.
                            JSONArray cityArray = localArray.optJSONArray(1);
                            if (null != cityArray) {
                                int size = cityArray.length();
                                ArrayList<DataBundle.Address> items = new ArrayList<>();

                                for (i = 0; i < size; i++) {
                                    JSONObject cityObject = cityArray.optJSONObject(i);
                                    if (null != cityObject) {
                                        address = new DataBundle.Address();
                                        address.province = cityObject.optString("id");
                                        address.city = cityObject.optString("icon");
                                        address.room = cityObject.optString("title");
                                        address.district = cityObject.optString("postsnum");
                                        address.street = cityObject.optString("tagid");
                                        address.building = cityObject.optString("threadsnum");
                                        items.add(address);
                                    }
                                }
                                record.secondaryItems = items;
                            }

                            JSONArray areaArray = localArray.optJSONArray(2);
                            if (null != areaArray) {
                                int size = areaArray.length();
                                ArrayList<DataBundle.Address> items = new ArrayList<>();

                                for (i = 0; i < size; i++) {
                                    JSONObject areaObject = areaArray.optJSONObject(i);
                                    if (null != areaObject) {
                                        address = new DataBundle.Address();
                                        address.city = areaObject.optString("icon");
                                        address.street = areaObject.optString("tagid");
                                        address.province = areaObject.optString("id");
                                        address.district = areaObject.optString("postsnum");
                                        address.room = areaObject.optString("title");
                                        address.building = areaObject.optString("threadsnum");
                                        address.postcode = areaObject.optString("sopid");
                                        items.add(address);
                                    }
                                }
                                record.tertiaryItems = items;
                            }

                        }

                        deliver(2005, record, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2005, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2005, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Fetches hot tags under 2051. The reply is an array of strings, each becoming an Option with
     * only its title set. A null array delivers an empty list.
     */
    @Override
    public void requestHouseList(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumTag");
        params.put("a", "hotTags");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        ArrayList<Options.Option> options = new ArrayList<>();

                        if (null != localArray) {
                            int size = localArray.length();

                            for (int i = 0; i < size; i++) {
                                Options.Option option = new Options.Option();
                                option.title = localArray.optString(i);
                                options.add(option);
                            }
                        }

                        deliver(2051, options, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2051, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2051, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Tag search under 2052. An empty reply delivers an empty list through onEmpty, and onArray
     * always builds a list, so every successful delivery here carries a list and never null.
     */
    @Override
    public void requestHouseDetail(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumTag");
        params.put("a", "searchTags");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onEmpty() {
                        super.onEmpty();

                        ArrayList<Options.Option> options = new ArrayList<>();

                        deliver(2052, options, 0, "");
                    }

                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);
                        ArrayList<Options.Option> options = new ArrayList<>();

                        if (null != localArray) {
                            int size = localArray.length();

                            for (int i = 0; i < size; i++) {
                                Options.Option option = new Options.Option();
                                String optionTitle = localArray.optString(i);
                                StringBuilder builder = new StringBuilder();
                                // Each title is wrapped in hash marks: "kitchen" becomes
                                // "#kitchen#", and an empty entry becomes "##".
                                builder.append("#").append(optionTitle).append("#");
                                option.title = builder.toString();
                                options.add(option);
                            }
                        }

                        deliver(2052, options, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2052, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2052, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Fetches two option lists under 2053. The reply must be an array of exactly two arrays: index
     * 0 becomes the "complain" list and index 1 the "praise" list, each entry an Option with only
     * a title. Any other length, three for example, delivers an empty map. A non-array entry at
     * either index only leaves that key out of the map.
     */
    @Override
    public void requestHouseSearch(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("m", "misc");
        params.put("c", "optionType");
        params.put("a", "praise");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        HashMap<String, ArrayList<Options.Option>> list;
                        list = new HashMap<>();

                        if ((null != localArray) && (localArray.length() == 2)) {
                            JSONArray reportJson = localArray.optJSONArray(0);
                            if (null != reportJson) {
                                int reportSize = reportJson.length();
                                ArrayList<Options.Option> reportList = new ArrayList<>();

                                for (int i = 0; i < reportSize; i++) {
                                    String option = reportJson.optString(i);
                                    Options.Option reportOption = new Options.Option();

                                    reportOption.title = option;
                                    reportList.add(reportOption);
                                }

                                list.put("complain", reportList);
                            }

                            JSONArray eduWishJson = localArray.optJSONArray(1);
                            if (null != eduWishJson) {
                                int eduWishSize = eduWishJson.length();
                                ArrayList<Options.Option> eduWishList = new ArrayList<>();

                                for (int j = 0; j < eduWishSize; j++) {
                                    String option1 = eduWishJson.optString(j);
                                    Options.Option svaluate = new Options.Option();

                                    svaluate.title = option1;
                                    eduWishList.add(svaluate);
                                }

                                list.put("praise", eduWishList);
                            }
                        }

                        deliver(2053, list, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2053, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2053, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Loads activity threads under 2055 from a paged object reply whose "forumlist" array holds
     * the schedules. The two extra strings from the callback are stored as booking.enabled and
     * booking.visible. Success is delivered with a null message rather than the empty string most
     * methods here pass.
     */
    @Override
    public void requestHouseCollect(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumThreadList");
        params.put("a", "activityThreadlist");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObjectPage(JSONObject localObject, String enabledCity, String visibleCity) {
                        super.onObject(localObject);

                        Booking booking = new Booking();

                        if (null != localObject) {
                            JSONArray jsonArray = localObject.optJSONArray("forumlist");
                            if (null != jsonArray) {
                                int size = jsonArray.length();
                                ArrayList<Booking.Schedule> schedules = new ArrayList<>();

                                for (int i = 0; i < size; i++) {
                                    JSONObject scheduleObject = jsonArray.optJSONObject(i);
                                    if (null != scheduleObject) {
                                        // Mapping: attachments goes to title, fid to location, tid
                                        // to note, activityclose to priority and groupon_urls to
                                        // organizer.
                                        String title = scheduleObject.optString("attachments");
                                        String site = scheduleObject.optString("fid");
                                        String tid = scheduleObject.optString("tid");
                                        // starttimefrom and expiration are read as longs and are 0
                                        // when absent. They are stored as received, with no unit
                                        // conversion.
                                        long startTime = scheduleObject.optLong("starttimefrom");
                                        long stopTime = scheduleObject.optLong("expiration");
                                        int level = scheduleObject.optInt("activityclose");
                                        String producer = scheduleObject.optString("groupon_urls");

                                        Booking.Schedule schedule = new Booking.Schedule();
                                        schedule.title = title;
                                        schedule.location = site;
                                        schedule.note = tid;

                                        schedule.startTime = startTime;
                                        schedule.endTime = stopTime;
                                        schedule.priority = level;
                                        schedule.organizer = producer;

                                        schedules.add(schedule);
                                    }
                                }
                                // enabled and visible are set only when forumlist exists. A reply
                                // without it therefore delivers a Booking with neither the
                                // schedules nor the page strings.
                                booking.schedules = schedules;
                                booking.enabled = enabledCity;
                                booking.visible = visibleCity;
                            }
                        }

                        deliver(2055, booking, 0, null);
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2055, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2055, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Sends activityApplies. On an object reply it only logs the reply and delivers a null payload
     * with code 0 under 2057, so the reply content does not reach the listener.
     */
    @Override
    public void requestHouseShare(Context context, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        params.put("m", "forum");
        params.put("c", "forumNewThread");
        params.put("a", "activityApplies");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        LogUtil.error("yi", "joinActivity >> json : " + localObject);

                        deliver(2057, null, 0, null);
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2057, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2057, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Tag-based feed under 2010, shaped like requestCategoryList. An empty plain array gives the
     * mode "1", layout "0" placeholder, and a paged array gives the items. params must be
     * non-null, and its orderby entry decides featured when the response arrives.
     */
    @Override
    public void requestHouseReport(Context context, HashMap<String, String> params) {
        params.put("m", "forum");
        params.put("c", "forumTag");
        params.put("a", "getAppTags");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        ItemDetail feed = new ItemDetail();
                        LogUtil.error("yi", "getAppraiseFeedListByTag >> jsonArray : " + localArray);

                        if (null != localArray) {
                            int length = localArray.length();
                            LogUtil.error("yi", "getAppraiseFeedListByTag >> length : " + length);

                            if (length == 0) {
                                feed.layout = "0";
                                feed.mode = "1";
                                boolean isRecommend = params.containsKey("orderby") && TextUtils.equals("new", params.get("orderby"));
                                feed.featured = isRecommend;

                                deliver(2010, feed, 0, "");
                            }
                        }
                    }

                    @Override
                    public void onArrayPage(JSONArray localArray, String mode, String layout) {
                        super.onArrayPage(localArray, mode, layout);

                        ItemDetail feed = new ItemDetail();
                        ArrayList<ItemDetail.HouseInfo> feeds;

                        if (null != localArray) {
                            LogUtil.error("yi", "onJsonArrayWidthPageSuccess listJson" + localArray);
                            feeds = new ArrayList<ItemDetail.HouseInfo>();
                            ItemDetail.HouseInfo base;

                            int length = localArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject itemJson = localArray.optJSONObject(i);

                                if (null != itemJson) {
                                    base = new ItemDetail.HouseInfo();
                                    base.ownerPhone = itemJson.optString("author");
                                    base.createTime = itemJson.optString("authorid");
                                    base.subtitle = itemJson.optString("tid");
                                    base.owner = itemJson.optString("fid");
                                    base.updateTime = itemJson.optString("avtUrl");
                                    base.status = itemJson.optString("subject");
                                    // Keys beyond those of the category feed: "message" goes into
                                    // remark and "manyi" into unit.
                                    base.remark = itemJson.optString("message");
                                    base.price = itemJson.optString("digest");
                                    base.district = itemJson.optString("views");
                                    base.area = itemJson.optString("replies");
                                    base.city = itemJson.optString("dateline");
                                    base.unit = itemJson.optString("manyi");

                                    JSONArray attachments = itemJson.optJSONArray("attachments");
                                    // tags is set only for a non-empty attachments array. An empty
                                    // array therefore leaves it unassigned here, whereas the other
                                    // parsers store an empty list.
                                    if (null != attachments && attachments.length() > 0) {
                                        ArrayList<String> attachmentList = new ArrayList<String>();

                                        int attachmentSize = attachments.length();
                                        for (int j = 0; j < attachmentSize; j++) {
                                            String image = attachments.optString(j);
                                            attachmentList.add(image);
                                        }
                                        base.tags = attachmentList;
                                    }

                                    feeds.add(base);
                                }
                            }
                            feed.sections = feeds;
                        }

                        // mode, layout and featured are set even when the array is null.
                        feed.layout = layout;
                        feed.mode = mode;
                        boolean isRecommend = params.containsKey("orderby") && TextUtils.equals("new", params.get("orderby"));
                        feed.featured = isRecommend;

                        deliver(2010, feed, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2010, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2010, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Forum search under 2022. An empty reply delivers a null payload with code 0. A paged array
     * is parsed with the same HouseInfo mapping as loadFeeds, including the descriptor, tags,
     * mentioned users and attachments.
     */
    @Override
    public void requestFeedback(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "search");
        params.put("c", "search");
        params.put("a", "searchForum");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onEmpty() {
                        super.onEmpty();

                        deliver(2022, null, 0, "");
                    }

                    @Override
                    public void onArrayPage(JSONArray localArray, String mode, String layout) {
                        super.onArrayPage(localArray, mode, layout);
                        ItemDetail detail = new ItemDetail();

                        if (null != localArray) {
                            int length = localArray.length();
                            ArrayList<ItemDetail.HouseInfo> houseList = new ArrayList<>();
                            for (int i = 0; i < length; i++) {
                                JSONObject houseObject = localArray.optJSONObject(i);

                                if (null != houseObject) {
                                    ItemDetail.HouseInfo houseInfo = new ItemDetail.HouseInfo();
                                    houseInfo.status = houseObject.optString("subject");
                                    houseInfo.ownerPhone = houseObject.optString("author");
                                    houseInfo.createTime = houseObject.optString("authorid");
                                    houseInfo.updateTime = houseObject.optString("avtUrl");
                                    houseInfo.city = houseObject.optString("dateline");
                                    houseInfo.owner = houseObject.optString("fid");
                                    houseInfo.subtitle = houseObject.optString("tid");
                                    houseInfo.title = houseObject.optString("pid");
                                    houseInfo.address = houseObject.optString("fname");
                                    houseInfo.district = houseObject.optString("views");
                                    houseInfo.unit = houseObject.optString("zan");
                                    houseInfo.phone = houseObject.optString("favtimes");
                                    houseInfo.price = houseObject.optString("digest");
                                    houseInfo.area = houseObject.optString("replies");
                                    houseInfo.bathrooms = houseObject.optInt("isfavorite");
                                    houseInfo.halls = houseObject.optInt("isfollow");
                                    houseInfo.liked = houseObject.optInt("iszan");
                                    houseInfo.visibility = houseObject.optString("fstatus");

                                    Object householdJson = houseObject.optJSONObject("houseInfo");
                                    if (householdJson instanceof JSONObject) {
                                        HouseDescriptor descriptor = new HouseDescriptor();
                                        JSONObject descriptorJson = (JSONObject) householdJson;

                                        if (descriptorJson != null) {
                                            descriptor.name = descriptorJson.optString("address");
                                            descriptor.area = descriptorJson.optString("area");
                                            descriptor.totalPrice = descriptorJson.optString("budget");
                                            descriptor.workType = descriptorJson.optString("stage");
                                            descriptor.houseStyle = descriptorJson.optString("style");
                                            descriptor.roomLayout = descriptorJson.optString("layout");
                                            houseInfo.decorationInfo = descriptor;
                                        }
                                    } else {
                                        houseInfo.decorationInfo = null;
                                    }

                                    ArrayList<Options.Option> options = new ArrayList<Options.Option>();

                                    JSONArray photoJson = houseObject.optJSONArray("tags");
                                    if (photoJson != null) {
                                        int size = photoJson.length();
                                        for (int j = 0; j < size; j++) {
                                            JSONObject tagJson = photoJson.optJSONObject(j);
                                            if (tagJson != null) {
                                                Options.Option option = new Options.Option();
                                                option.key = tagJson.optString("tagid");
                                                option.title = tagJson.optString("tagname");
                                                options.add(option);
                                            }
                                        }
                                        houseInfo.pictures = options;
                                    }

                                    ArrayList<ApiModels.UserInfo> atusers = new ArrayList<ApiModels.UserInfo>();
                                    JSONArray atuserArray = houseObject.optJSONArray("atlist");
                                    if (atuserArray != null) {
                                        int userSize = atuserArray.length();
                                        for (int j = 0; j < userSize; j++) {
                                            JSONObject userJson = atuserArray.optJSONObject(j);

                                            if (userJson != null) {
                                                ApiModels.UserInfo userInfo = new ApiModels.UserInfo();
                                                userInfo.uid = userJson.optString("uid");
                                                userInfo.username = userJson.optString("username");
                                                atusers.add(userInfo);
                                            }
                                        }
                                        houseInfo.extras = atusers;
                                    }

                                    ArrayList<String> attachments = new ArrayList<String>();
                                    JSONArray attchisummentsJson = houseObject.optJSONArray("attachments");
                                    if (attchisummentsJson != null) {
                                        int attachmentSize = attchisummentsJson.length();
                                        for (int j = 0; j < attachmentSize; j++) {
                                            String image = attchisummentsJson.optString(j);
                                            attachments.add(image);
                                        }
                                        houseInfo.tags = attachments;
                                    }

                                    houseList.add(houseInfo);
                                }
                            }
                            // Assigned once after the loop, so an empty result array delivers an
                            // empty sections list instead of leaving it unassigned as loadFeeds
                            // does.
                            detail.sections = houseList;
                        }

                        // Set outside the null check, so a null array still carries the page
                        // strings.
                        detail.layout = layout;
                        detail.mode = mode;

                        deliver(2022, detail, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2022, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2022, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Lists the forumMyThread/myThread threads through loadFeeds as 2029.
     */
    @Override
    public void requestVersionCheck(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumMyThread");
        params.put("a", "myThread");

        loadFeeds(context, params, 2029);
    }

    /**
     * Sends the home/favorite/favoriteList routing through loadFeeds as 2030, so the reply is
     * parsed as a thread list.
     */
    @Override
    public void requestAdvertList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "home");
        params.put("c", "favorite");
        params.put("a", "favoriteList");

        loadFeeds(context, params, 2030);
    }

    /**
     * Paged user list under 2019. Each object gives uid, username and avtUrl for an
     * ApiModels.UserInfo, and these are collected in record.users, with the page strings converted
     * by Pager.parseInt.
     */
    @Override
    public void requestNewsList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "forum");
        params.put("c", "forumThread");
        params.put("a", "threadZan");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArrayPage(JSONArray listJson, String currentPage, String totalCount) {
                        super.onArrayPage(listJson, currentPage, totalCount);

                        ApiModels record = new ApiModels();
                        if (listJson != null) {
                            ArrayList<ApiModels.UserInfo> items = new ArrayList<ApiModels.UserInfo>();

                            int length = listJson.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject itemJson = listJson.optJSONObject(i);
                                if (itemJson != null) {
                                    ApiModels.UserInfo item = new ApiModels.UserInfo();
                                    item.uid = itemJson.optString("uid");
                                    item.username = itemJson.optString("username");
                                    item.avatarUrl = itemJson.optString("avtUrl");
                                    items.add(item);
                                }
                            }

                            record.users = items;
                        }

                        // The page fields are set even when the array is null; in that case users
                        // stays unassigned.
                        record.currentPage = Pager.parseInt(currentPage);
                        record.totalCount = Pager.parseInt(totalCount);

                        deliver(2019, record, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2019, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2019, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Option strings under 2011, each wrapped as an Option title. A null array delivers an empty
     * list.
     */
    @Override
    public void requestNewsDetail(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "misc");
        params.put("c", "optionType");
        params.put("a", "complain");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        ArrayList<Options.Option> items = new ArrayList<>();

                        if (null != localArray) {
                            int size = localArray.length();
                            for (int i = 0; i < size; i++) {
                                String option = localArray.optString(i);
                                Options.Option item = new Options.Option();
                                item.title = option;

                                items.add(item);
                            }
                        }

                        deliver(2011, items, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2011, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2011, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Two-level option tree under 2012. Top-level objects become Options.Branch entries with id,
     * title and type 1, and their "children" objects become Branch entries with id and title but
     * no type. Children are added to an Option list, so Branch must be a subtype of
     * Options.Option.
     */
    @Override
    public void requestHotWords(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "misc");
        params.put("c", "optionType");
        params.put("a", "riji");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        ArrayList<Options.Branch> items = new ArrayList<>();

                        if (null != localArray) {
                            int size = localArray.length();
                            for (int i = 0; i < size; i++) {

                                JSONObject jsonObject = localArray.optJSONObject(i);
                                if (null != jsonObject) {
                                    Options.Branch tree = new Options.Branch();
                                    tree.key = jsonObject.optString("id");
                                    tree.title = jsonObject.optString("title");
                                    tree.type = 1;

                                    ArrayList<Options.Option> trees = new ArrayList<>();
                                    JSONArray jsonArray = jsonObject.optJSONArray("children");
                                    if (null != jsonArray) {
                                        int childSize = jsonArray.length();
                                        for (int j = 0; j < childSize; j++) {
                                            JSONObject jsonData = jsonArray.optJSONObject(j);
                                            if (null != jsonData) {
                                                Options.Branch child = new Options.Branch();
                                                child.key = jsonData.optString("id");
                                                child.title = jsonData.optString("title");
                                                trees.add(child);
                                            }
                                        }
                                        // children is assigned only when the array exists; a
                                        // top-level entry without it keeps its default.
                                        tree.children = trees;
                                    }

                                    items.add(tree);
                                }
                            }
                        }

                        deliver(2012, items, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2012, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2012, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Plain strings under 2013. The payload is a list of String, not of Options, and a null array
     * gives an empty list.
     */
    @Override
    public void requestSubscribe(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "misc");
        params.put("c", "optionType");
        params.put("a", "shareOrder");

        request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onArray(JSONArray localArray) {
                        super.onArray(localArray);

                        ArrayList<String> items = new ArrayList<String>();

                        if (null != localArray) {
                            int size = localArray.length();
                            for (int i = 0; i < size; i++) {
                                items.add(localArray.optString(i));
                            }
                        }

                        deliver(2013, items, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2013, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2013, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Home feed under 2034, with an offline path. When ConnectivityUtils reports no network, no
     * request is sent and the cached list text from PrefsHelper is parsed instead. An empty cache
     * or unparsable text delivers error -1 with a null payload. When online, an array-plus-object
     * reply is parsed, and its list is cached for the next offline call.
     */
    @Override
    public void requestUnsubscribe(Context context, HashMap<String, String> params) {
        LogUtil.error("yi", "getHomeFeedList---------------------------------------");
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("m", "misc");
        params.put("c", "index");
        params.put("a", "appindex");

        // offline: answer from the last cached home feed
        if (!ConnectivityUtils.isNetworkAvailable(context)) {
            String city = PrefsHelper.getInstance(context).getHomeFeedCache();

            if (!TextUtils.isEmpty(city)) {
                try {
                    // The constructor throws on malformed text, which is caught below. The cache
                    // holds only the list, so parseHomeFeed gets no page data and the offline
                    // response has no page counts.
                    JSONArray listJson = new JSONArray(city);
                    HouseSearchResult.SearchResponse response = null;
                    response = parseHomeFeed(listJson, null);
                    deliver(2034, response, 0, "");
                } catch (JSONException e) {
                    LogUtil.error("yi", "", e);
                    deliver(2034, null, -1, "");
                }
            } else {
                deliver(2034, null, -1, "");
            }
        } else {
            request(context, signParams(context, params), new RequestCallbacks.ResultListener<String>() {
                @Override
                public void onSuccess(String responseText) {
                    LogUtil.error("yi", "homeListSize---->--" + responseText);
                    handleResponse(responseText, new ResponseCallback() {
                        @Override
                        public void onArrayObject(JSONArray listJson, JSONObject pageJson) {
                            super.onArrayObject(listJson, pageJson);

                            HouseSearchResult.SearchResponse response = null;
                            response = parseHomeFeed(listJson, pageJson);

                            // Stored after parsing and only for this reply shape. Each successful
                            // online load replaces the previous cache, and a failed load leaves it
                            // as it was.
                            PrefsHelper.getInstance(context).saveHomeFeedCache(listJson.toString());

                            deliver(2034, response, 0, "");
                        }

                        @Override
                        public void onFailure(int errorCode, String reason) {
                            deliver(2034, null, errorCode, reason);
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    deliver(2034, null, errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Sends favoriteThreadAdd through requestAndNotify under 2017, so the listener learns only
     * whether it succeeded.
     */
    @Override
    public void requestMessageList(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        params.put("m", "home");
        params.put("c", "favorite");
        params.put("a", "favoriteThreadAdd");

        requestAndNotify(context, params, 2017);
    }

    /**
     * The routing entries go into a separate map that is signed into the URL, while the caller's
     * map is posted as the body without routing keys added. The new thread's tid comes back under
     * 2014.
     */
    @Override
    public void requestOrderCreate(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        HashMap<String, String> postParam = new HashMap<String, String>();
        postParam.put("m", "forum");
        postParam.put("c", "forumNewThread");
        postParam.put("a", "newThread");
        String signedParams = signParams(context, postParam);

        postThread(context, signedParams, params, 2014);
    }

    /**
     * POSTs postParam to the signed URL. An object reply delivers its "tid" string, which is empty
     * if the key is missing. A null object delivers a null payload with code 0.
     */
    private void postThread(Context context, final String signedUrl, final HashMap<String, String> postParam, final int requestId) {

        post(context, signedUrl, postParam, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        String orederId = null;

                        if (null != localObject) {
                            //解析orderId
                            String tid = localObject.optString("tid");
                            orederId = tid;
                        }

                        deliver(requestId, orederId, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(requestId, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(requestId, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Posts a reply through requestAndNotify under 2016.
     */
    @Override
    public void requestOrderCancel(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        params.put("m", "forum");
        params.put("c", "forumPostReply");
        params.put("a", "reply");

        requestAndNotify(context, params, 2016);
    }

    /**
     * Signs params and reports only the outcome. An empty reply and an object reply both deliver a
     * null payload with code 0, and failures deliver the code and message. Listeners can tell
     * success from failure by the error code alone.
     */
    private void requestAndNotify(Context context, HashMap<String, String> params, final int requestId) {
        String signedUrl = signParams(context, params);
        request(context, signedUrl, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onEmpty() {
                        super.onEmpty();

                        deliver(requestId, null, 0, "");
                    }

                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        deliver(requestId, null, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(requestId, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(requestId, null, errorCode, errorMessage);
            }
        });
    }


    /**
     * Likes a thread under 2018. tid and position are read from params before signing and sent
     * back to the listener together with the server's count.
     */
    @Override
    public void requestMessageRead(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        params.put("m", "forum");
        params.put("c", "forumThread");
        params.put("a", "zan");

        final String position = params.get("position");
        final String tid = params.get("tid");

        String signedUrl = signParams(context, params);
        request(context, signedUrl, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onObject(JSONObject localObject) {
                        super.onObject(localObject);

                        if (null != localObject) {
                            // count comes from optInt, 0 if missing, and is delivered as a string,
                            // so 12 becomes "12". A null reply object delivers nothing at all.
                            int count = localObject.optInt("count");

                            HashMap<String, String> result = new HashMap<>();
                            result.put("tid", tid);
                            result.put("position", position);
                            result.put("count", String.valueOf(count));

                            deliver(2018, result, 0, "");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2018, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2018, null, errorCode, errorMessage);
            }
        });
    }

    @Override
    public void requestUserProfile(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }

        // Only a is set, so m and c must come from the caller. On success the reply string itself
        // is the payload under 2020.
        params.put("a", "uploadImg");
        // A failure is delivered with the picture's path, which PrePostFeedActivity then drops.
        final String originFilePath = params.get("origin_file_path");

        String signedUrl = signParams(context, params);
        request(context, signedUrl, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onString(String content) {
                        super.onString(content);

                        deliver(2020, content, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2020, originFilePath, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2020, originFilePath, errorCode, errorMessage);
            }
        });
    }

    /**
     * Sets only a, so m and c come from the caller. Only an empty reply counts as success,
     * delivering a null payload with code 0 under 2021; no other success shape is handled here.
     */
    @Override
    public void requestUserUpdate(Context context, HashMap<String, String> params) {
        if (null == params) {
            params = new HashMap<String, String>();
        }
        params.put("a", "delImg");

        String signedUrl = signParams(context, params);
        request(context, signedUrl, new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String responseText) {
                handleResponse(responseText, new ResponseCallback() {
                    @Override
                    public void onEmpty() {
                        super.onEmpty();

                        deliver(2021, null, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(2021, null, errorCode, reason);
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                deliver(2021, null, errorCode, errorMessage);
            }
        });
    }

    /**
     * Converts the home feed list and the optional page object into a SearchResponse, for both the
     * online reply and the offline cache. A null list leaves items unassigned, and a null pageJson
     * leaves the counts unassigned.
     */
    private HouseSearchResult.SearchResponse parseHomeFeed(JSONArray listJson, JSONObject pageJson) {
        HouseSearchResult.SearchResponse homeFeed = new HouseSearchResult.SearchResponse();

        if (null != listJson) {
            int length = listJson.length();

            ArrayList<HouseSearchResult.SearchItem> feeds;
            feeds = new ArrayList<HouseSearchResult.SearchItem>();

            for (int i = 0; i < length; i++) {
                JSONObject itemJson = listJson.optJSONObject(i);

                if (null != itemJson) {
                    HouseSearchResult.SearchItem feed;
                    feed = new HouseSearchResult.SearchItem();

                    // Keys map to fields whose names do not match them: id goes to sortLabel, type
                    // to sortOrder, sort to filterLabel, followed to pageNo and like_num to
                    // filterType. title is read twice, into title and pageLabel, so the two always
                    // match.
                    String sortLabel = itemJson.optString("id");
                    int sortOrder = itemJson.optInt("type");
                    String title = itemJson.optString("title");
                    String author = itemJson.optString("author");
                    String uid = itemJson.optString("uid");
                    String avatarUrl = itemJson.optString("avtUrl");
                    String filterLabel = itemJson.optString("sort");
                    int pageNo = itemJson.optInt("followed");
                    String pageLabel = itemJson.optString("title");

                    // paths always holds exactly one entry, the "path" string, which is empty when
                    // the key is missing.
                    ArrayList<String> paths = new ArrayList<String>();
                    String path = itemJson.optString("path");
                    paths.add(path);

                    JSONObject objectForum = itemJson.optJSONObject("forum");
                    // fid and forumName are set only when a "forum" object is present.
                    if (null != objectForum) {
                        String fid = objectForum.optString("fid");
                        String forumName = objectForum.optString("name");
                        feed.fid = fid;
                        feed.forumName = forumName;

                    }
                    String views = itemJson.optString("views");
                    int filterType = itemJson.optInt("like_num");
                    String replies = itemJson.optString("replies");
                    String dateline = itemJson.optString("dateline");

                    feed.sortLabel = sortLabel;
                    feed.sortOrder = sortOrder;

                    feed.title = title;
                    feed.author = author;
                    feed.uid = uid;

                    feed.avatarUrl = avatarUrl;
                    feed.filterLabel = filterLabel;
                    feed.pageNo = pageNo;
                    feed.pageLabel = pageLabel;

                    feed.paths = paths;
                    feed.views = views;
                    feed.filterType = filterType;
                    feed.replies = replies;
                    feed.dateline = dateline;

                    feeds.add(feed);
                }
            }

            homeFeed.items = feeds;
        }

        if (null != pageJson) {
            // newCount is stored in total, while currentPage and totalCount go to their own
            // fields, all converted with Pager.parseInt.
            String currentPage = pageJson.optString("currentPage");
            String totalCount = pageJson.optString("totalCount");
            String newCount = pageJson.optString("newCount");

            homeFeed.totalCount = Pager.parseInt(totalCount);
            homeFeed.currentPage = Pager.parseInt(currentPage);
            homeFeed.total = Pager.parseInt(newCount);
        }

        return homeFeed;
    }
}
