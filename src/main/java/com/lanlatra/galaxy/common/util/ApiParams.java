/*
 * Builds the key-value parameter maps for the app's server calls and turns any such map into an
 * ampersand-joined string. Every builder is static and returns a new HashMap on each call, so a
 * caller may add or remove entries without affecting later calls. Many builders hold an action key
 * naming the server operation together with its values, while others hold only the action key, or
 * only values with no action key at all. Wherever sessionToken appears it is left out when
 * TextUtils.isEmpty reports it null or empty; most other values go in as given, null included. The
 * methods after the divider only forward to earlier methods under other names.
 */
package com.lanlatra.galaxy.common.util;

import android.text.TextUtils;

import com.lanlatra.lib.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数拼接
 *
 * @deprecated 不推荐使用
 */
@Deprecated
public class ApiParams {

    /**
     * The private constructor keeps other classes from creating instances; every member is static,
     * so no instance is ever needed.
     */
    private ApiParams() {
    }

    /**
     * 拼接字符串
     */
    public final static String toQueryString(HashMap<String, String> map) {
        // The builder starts empty, so a null or empty map returns the empty string rather than
        // null.
        StringBuilder reqParam = new StringBuilder();
        if (map != null && map.size() > 0) {
            // Each entry adds &key=value with key and value appended exactly as stored, so the
            // result starts with & whenever the map has entries: {action=tagList} gives
            // &action=tagList. The order follows HashMap iteration, which is not fixed, and a null
            // value is appended as the text null.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                reqParam.append("&").append(entry.getKey()).append("=").append(entry.getValue());
            }
        }
        return reqParam.toString();
    }

    // 图片详情
    public final static HashMap<String, String> buildImageDetail(String imageId) {
        // imageId goes under id as given; a null imageId is stored as a null value, which
        // toQueryString would print as null.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "imageDetail");
        map.put("id", imageId);
        return map;
    }

    // 图片列表
    public final static HashMap<String, String> buildImageList(String tagId, int page, int pageSize, String tag, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "imageList2");
        // A null or empty tagId is sent as 0, so tagid is always present: tagId null, page 2,
        // pageSize 20 gives action=imageList2, tagid=0, page=2, pageSize=20.
        if (TextUtils.isEmpty(tagId)) {
            map.put("tagid", "0");
        } else {
            map.put("tagid", tagId);
        }
        // The token is added only when it is neither null nor of length zero; the same check
        // guards every sessionToken entry in this class.
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    // 标签列表
    public final static HashMap<String, String> buildTagList() {
        // The map holds only the action key, so every call returns an equal map.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "tagList");
        return map;
    }

    // 增加点赞
    public final static HashMap<String, String> buildAddThreadZan(int tid, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        // tid is always sent, converted with String.valueOf, so tid 15 becomes the string 15,
        // while the token is optional.
        map.put("action", "addThreadZanAuth");
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("tid", String.valueOf(tid));
        return map;
    }

    // 门店信息
    public final static HashMap<String, String> buildShopInfo(String businessId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // businessId is stored as given, with no default and no empty check.
        map.put("action", "shopInfo");
        map.put("businessId", businessId);
        return map;
    }

    // 图集详情
    public final static HashMap<String, String> buildAlbumDetail(String albumId, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "albumDetail");
        // albumId goes under id, the same key buildImageDetail uses for an image.
        map.put("id", albumId);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    // 轮播图列表
    public final static HashMap<String, String> buildBannerList() {
        // Only the action key is set; nothing in the map depends on the caller.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getBannerList");
        return map;
    }

    // 评论列表
    public final static HashMap<String, String> buildCommentList(String dataId, String page, String limit) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "commentList");
        // String.valueOf on a String argument picks the Object overload, so a null dataId becomes
        // the four-letter text null instead of a null value; page and limit are already strings
        // and go in unchanged.
        map.put("dataId", String.valueOf(dataId));
        map.put("limit", limit);
        map.put("page", page);
        return map;
    }

    // 图集列表
    public final static HashMap<String, String> buildAlbumList(String tagId, int page, int pageSize, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Unlike buildImageList, tagId here has no default of 0 and is stored even when null or
        // empty.
        map.put("action", "albumList2");
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("tagid", tagId);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    // 真实姓名报名
    public final static HashMap<String, String> buildRealSignup(String userName, String phoneNumber, String cityId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Only these three fields go into the map; no sessionToken key is ever added here.
        map.put("action", "realSigup");
        map.put("userName", userName);
        map.put("phoneNumber", phoneNumber);
        map.put("cityId", cityId);
        return map;
    }

    // 报名保存
    public final static HashMap<String, String> buildSignupSave(String userName, String phoneNumber, String cityId, String groupOnId, String communityName) {
        HashMap<String, String> map = new HashMap<String, String>();
        // communityName goes under villageName, while buildCommunity stores it under
        // communityName; all five values are stored as given, nulls included.
        map.put("action", "signupSave");
        map.put("userName", userName);
        map.put("phoneNumber", phoneNumber);
        map.put("cityId", cityId);
        map.put("groupOnId", groupOnId);
        map.put("villageName", communityName);
        return map;
    }

    // 团购门店列表
    public final static HashMap<String, String> buildGrouponShop(String groupOnId) {
        HashMap<String, String> map = new HashMap<String, String>();
        // The key is groupOnId, matching buildSignupSave but not the grouponId key used by
        // buildSignGroupon.
        map.put("action", "getGrouponShop");
        map.put("groupOnId", groupOnId);
        return map;
    }

    // 搜索
    public final static HashMap<String, String> buildSearch(String query, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        // query is sent under keyword; page and pageSize are converted from int, so page 1 with
        // pageSize 10 gives page=1 and pageSize=10.
        map.put("action", "search");
        map.put("keyword", query);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    // 资讯详情
    public final static HashMap<String, String> buildNewsDetail(String articleId, int page, int num, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "newsDetail");
        // articleId is already a String, so String.valueOf keeps it unchanged except that null
        // becomes the text null; num is sent under relatedNum.
        map.put("newsId", String.valueOf(articleId));
        map.put("page", String.valueOf(page));
        map.put("relatedNum", String.valueOf(num));
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Holds only the action key, while buildCategoryPage holds the category paging values with no
     * action key.
     */
    public final static HashMap<String, String> buildNewsByCategory() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getNewsByCategoryId");
        return map;
    }

    /**
     * No action key is set here: categoryId 3, page 1 and pageSize 20 give the three string
     * entries 3, 1 and 20.
     */
    public final static HashMap<String, String> buildCategoryPage(int categoryId, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("categoryId", String.valueOf(categoryId));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }


    // 创建校验手机号参数
    public final static HashMap<String, String> buildCheckMobile(String phoneNumber) {
        HashMap<String, String> map = new HashMap<String, String>();
        // phoneNumber is stored as given, with no format or empty check.
        map.put("action", "checkMobile");
        map.put("phoneNumber", phoneNumber);
        return map;
    }

    // 创建获取验证码参数
    public final static HashMap<String, String> buildPhoneCode() {
        // Holds only the action key; the phone number itself comes from buildPhoneNumber or
        // buildPhoneType, which carry no action.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getPhoneCode");
        return map;
    }

    /**
     * The map has the single key phoneNumber and no action key.
     */
    public final static HashMap<String, String> buildPhoneNumber(String phoneNumber) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phoneNumber);
        return map;
    }

    /**
     * Both values go in as given under phoneNumber and type, with no action key.
     */
    public final static HashMap<String, String> buildPhoneType(String phoneNumber, String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phoneNumber);
        map.put("type", type);
        return map;
    }

    // 创建注册参数
    public final static HashMap<String, String> buildRegByMobile() {
        // Holds only the action key; the registration values come from buildRegister, which has no
        // action.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "regByMobile");
        return map;
    }

    /**
     * No action key is set, mobile is stored under phoneNumber, and sessionCode is kept even when
     * null, unlike buildMobilePasswordReset, which drops an empty one.
     */
    public final static HashMap<String, String> buildRegister(String userName, String password, String mobile, String code, String sessionCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("userName", userName);
        map.put("password", password);
        map.put("phoneNumber", mobile);
        map.put("code", code);
        map.put("sessionCode", sessionCode);
        return map;
    }

    // 创建校验参数：手机号或者邮箱号校验
    public final static HashMap<String, String> buildCheckMobileOrEmail(String emailOrPhone) {
        // The single input goes under the all-lowercase key mobileoremail, whether it holds a
        // phone number or an email.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "checkMobileOrEmail");
        map.put("mobileoremail", emailOrPhone);
        return map;
    }

    // 创建密码登录参数
    public final static HashMap<String, String> buildLoginByPwd() {
        // Holds only the action key; the credentials come from buildPwdLogin.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "loginByPwd");
        return map;
    }

    /**
     * Both values are stored as given, with no action key and no sessionToken.
     */
    public final static HashMap<String, String> buildPwdLogin(String phoneNumber, String password) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phoneNumber);
        map.put("password", password);
        return map;
    }

    // 创建验证码登录参数
    public final static HashMap<String, String> buildLoginByCode() {
        // Holds only the action key; the code values come from buildCodeLogin.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "loginByCode");
        return map;
    }

    /**
     * All three values go in as given, and sessionCode is stored even when null.
     */
    public final static HashMap<String, String> buildCodeLogin(String phoneNumber, String code, String sessionCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phoneNumber);
        map.put("code", code);
        map.put("sessionCode", sessionCode);
        return map;
    }

    // 构建修改用户名参数
    public final static HashMap<String, String> buildEditUserNameAuth() {
        // Holds only the action key; the new name comes from buildNewUserName.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "editUserNameAuth");
        return map;
    }

    /**
     * userName is sent under newUserName and is always present; only the token is optional.
     */
    public final static HashMap<String, String> buildNewUserName(String userName, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("newUserName", userName);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    // 创建修改密码参数
    public final static HashMap<String, String> buildEditPwdAuth() {
        // Holds only the action key; the passwords come from buildNewPassword.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "editPwdAuth");
        return map;
    }

    /**
     * Both passwords are stored as given, nulls included; only the token may be left out.
     */
    public final static HashMap<String, String> buildNewPassword(String newPassword, String oldPassword, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("newPassword", newPassword);
        map.put("oldPassword", oldPassword);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    // 创建登出参数
    public final static HashMap<String, String> buildLoginOutAuth() {
        // Holds only the action key; checkLoginQuery returns this same map.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "loginOutAuth");
        return map;
    }

    /**
     * Same body as buildSessionAuth, buildSessionOnly and buildTokenOnly: a null or empty token
     * gives an empty map, otherwise a map with one entry.
     */
    public final static HashMap<String, String> buildSessionToken(String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    // 业主信息
    public final static HashMap<String, String> buildOwnerInfoAuth() {
        // Holds only the action key; buildOwnerInfoAuthWithToken gives the same action together
        // with the token.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getOwnerInfoAuth");
        return map;
    }

    /**
     * An empty token yields an empty map, with no action and no other key.
     */
    public final static HashMap<String, String> buildSessionAuth(String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    // 用户信息
    public final static HashMap<String, String> buildUserInfo() {
        // Holds only the action key; userInfoQuery and signUpParams both return this map.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getUserInfo");
        return map;
    }

    /**
     * userInfoParams and sessionParams forward here, so they share its empty-map result for an
     * empty token.
     */
    public final static HashMap<String, String> buildSessionOnly(String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * uid is always stored, even when null, while the token is optional.
     */
    public final static HashMap<String, String> buildUserSession(String sessionToken, String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("uid", uid);
        return map;
    }

    /**
     * ownerStage goes under the capitalized key Stage; HashMap keys are case sensitive, so Stage
     * and stage would be separate entries.
     */
    public final static HashMap<String, String> buildEditOwnerStage(int ownerStage) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "editOwnerAuth");
        map.put("Stage", String.valueOf(ownerStage));
        return map;
    }

    /**
     * Puts the action of buildOwnerInfoAuth and the optional token into one map.
     */
    public final static HashMap<String, String> buildOwnerInfoAuthWithToken(String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getOwnerInfoAuth");
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * postId is a String, so a null one becomes the text null through String.valueOf; type 2
     * becomes the string 2.
     */
    public final static HashMap<String, String> buildAddCollect(String postId, int type, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "addCollectAuth");
        map.put("postId", String.valueOf(postId));
        map.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Takes postId as an int and sets no action key, unlike buildAddCollect; postId 42 becomes the
     * string 42.
     */
    public final static HashMap<String, String> buildPostCollect(int postId, int type, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("postId", String.valueOf(postId));
        map.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * dataId passes through String.valueOf, so null becomes the text null; the comment text goes
     * under content as given.
     */
    public final static HashMap<String, String> buildAddComment(String comment, String dataId, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "addCommentAuth");
        map.put("dataId", String.valueOf(dataId));
        map.put("content", comment);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * The int dataId variant with no action key; content is stored as given and the token is
     * optional.
     */
    public final static HashMap<String, String> buildCommentContent(String content, int dataId, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("dataId", String.valueOf(dataId));
        map.put("content", content);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Holds only the action key; the paging values come from buildCollectPage.
     */
    public final static HashMap<String, String> buildCollectList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "collectListAuth");
        return map;
    }

    /**
     * type, page and pageSize are always sent as decimal strings; buildPageParams forwards here
     * unchanged.
     */
    public final static HashMap<String, String> buildCollectPage(int type, int page, int pageSize, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Holds only the action key, with its value exactly as written.
     */
    public final static HashMap<String, String> buildSignupAuth() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "singupAuth");
        return map;
    }

    /**
     * type is always sent as a string; with an empty token the map holds type alone.
     */
    public final static HashMap<String, String> buildTypeSession(int type, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("type", String.valueOf(type));
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Holds only the action key; buildGalleryCollectUpdate also sets this same action.
     */
    public final static HashMap<String, String> buildUpdateGalleryCollect() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "updateGalleryCollectAuth");
        return map;
    }

    public final static HashMap<String, String> buildGalleryCollect(String isCancel, String pic, String sessionToken, String type) {
        HashMap<String, String> map = new HashMap<String, String>();
        // isCancel is checked only for null, so an empty string is still sent under iscannel,
        // whereas buildGalleryCollectUpdate drops an empty one.
        if (isCancel != null) {
            map.put("iscannel", isCancel);
        }
        LogUtil.error("yi", "isCannel--->" + isCancel + "---pid----;" + pic + "-----type-----: " + type);
        // The image id goes under pic here, not pid as in buildGalleryCollectUpdate; pic and type
        // are stored even when null.
        map.put("pic", pic);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("type", type);
        return map;
    }

    /**
     * Holds only the action key; the post values come from buildPostTypeAuth.
     */
    public final static HashMap<String, String> buildIsCollect() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "isCollect");
        return map;
    }

    /**
     * postId and type are Strings stored as given, with no String.valueOf step, so null stays a
     * null value.
     */
    public final static HashMap<String, String> buildPostTypeAuth(String postId, String type, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("postId", postId);
        map.put("type", type);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Only the action and paging values are set; page 0 is sent as 0, since no value is treated as
     * missing.
     */
    public final static HashMap<String, String> buildNewThreads(int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getNewThreads");
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * uid is stored as given, even when null.
     */
    public final static HashMap<String, String> buildThreadsByUid(String uid, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getThreadsByUid");
        map.put("uid", uid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key; buildThreadsPage supplies the token and paging values.
     */
    public final static HashMap<String, String> buildThreadsByUidAuth() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getThreadsByUidAuth");
        return map;
    }

    /**
     * With an empty token the map holds only page and pageSize, with no action and no uid.
     */
    public final static HashMap<String, String> buildThreadsPage(String sessionToken, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * The same shape as buildThreadsByUid with a different action value.
     */
    public final static HashMap<String, String> buildDigestsByUid(String uid, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getDigestsByUid");
        map.put("uid", uid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key; buildDigestsPage supplies the rest.
     */
    public final static HashMap<String, String> buildDigestsByUidAuth() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getDigestsByUidAuth");
        return map;
    }

    /**
     * The same body as buildThreadsPage and buildPostsPage: optional token plus the two paging
     * values.
     */
    public final static HashMap<String, String> buildDigestsPage(String sessionToken, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * The same shape as buildThreadsByUid and buildDigestsByUid: action, uid as given, and paging.
     */
    public final static HashMap<String, String> buildPostsByUid(String uid, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getPostsByUid");
        map.put("uid", uid);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key; buildPostsPage supplies the rest.
     */
    public final static HashMap<String, String> buildPostsByUidAuth() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getPostsByUidAuth");
        return map;
    }

    /**
     * With an empty token only page and pageSize remain.
     */
    public final static HashMap<String, String> buildPostsPage(String sessionToken, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * The int cityid goes under cityId, with a capital I.
     */
    public final static HashMap<String, String> buildGrouponByCity(int cityid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getGrouponDataByCityid");
        map.put("cityId", String.valueOf(cityid));
        return map;
    }

    /**
     * thirdid is sent under businessId as a decimal string and written to the log before the map
     * is returned.
     */
    public final static HashMap<String, String> buildInfoByBusiness(int thirdid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getinfoByBusinessId");
        map.put("businessId", String.valueOf(thirdid));
        LogUtil.error("yi", "thirdid----->" + thirdid);
        return map;
    }

    /**
     * Unlike buildGrouponByCity and buildPostersByCity, the key here is the all-lowercase cityid.
     */
    public final static HashMap<String, String> buildCityByMobile(int cityId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getCityidByMobileUrl");
        map.put("cityid", String.valueOf(cityId));
        return map;
    }

    /**
     * The int cityid goes under cityId, as in buildGrouponByCity.
     */
    public final static HashMap<String, String> buildPostersByCity(int cityid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getPostersByCityid");
        map.put("cityId", String.valueOf(cityid));
        return map;
    }

    /**
     * Only the action and paging values are set.
     */
    public final static HashMap<String, String> buildHotThreads(int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getHotThreads");
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * tid is sent under postId, not tid, and reason goes under content.
     */
    public final static HashMap<String, String> buildReportThread(int tid, String reason) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "reportThreadByTid");
        map.put("postId", String.valueOf(tid));
        map.put("content", reason);
        return map;
    }

    /**
     * The keys match buildSearch, with a different action value.
     */
    public final static HashMap<String, String> buildSearchByKeyword(String keyword, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "searchByKeyword");
        map.put("keyword", keyword);
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key; resetPasswordAction returns this map.
     */
    public final static HashMap<String, String> buildEditPwdByMobile() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "editPwdByMobile");
        return map;
    }

    public final static HashMap<String, String> buildMobilePasswordReset(String phoneNumber, String password, String code, String sessionCode) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("phoneNumber", phoneNumber);
        map.put("password", password);
        map.put("code", code);
        // sessionCode is dropped when null or empty, while phoneNumber, password and code are
        // always stored.
        if (!TextUtils.isEmpty(sessionCode)) {
            map.put("sessionCode", sessionCode);
        }
        return map;
    }

    public final static HashMap<String, String> buildNearbyShop(int provinceId, float lat, float lng, int categoryId, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "NearbyShop");
        // A provinceId of 0 drops location and a categoryId of 0 drops categoryId, so 0 means no
        // filter; lat and lng are always sent, with 31.23f becoming 31.23 through Float's shortest
        // round-trip text.
        if (provinceId != 0) {
            map.put("location", String.valueOf(provinceId));
        }
        map.put("lat", String.valueOf(lat));
        map.put("lng", String.valueOf(lng));
        if (categoryId != 0) {
            map.put("categoryId", String.valueOf(categoryId));
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    public final static HashMap<String, String> buildNearbyShopByLocation(int provinceId, int categoryId, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "NearbyShop");
        // Unlike buildNearbyShop, location is always sent here, so a provinceId of 0 goes in as 0;
        // only categoryId 0 is dropped.
        map.put("location", String.valueOf(provinceId));
        if (categoryId != 0) {
            map.put("categoryId", String.valueOf(categoryId));
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key, NearbyShops, which differs by one letter from the NearbyShop
     * action of the two builders above.
     */
    public final static HashMap<String, String> buildNearbyShops() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "NearbyShops");
        return map;
    }

    /**
     * No action key is set, and all three values are always present, including a provinceId of 0.
     */
    public final static HashMap<String, String> buildLocation(int provinceId, float lat, float lng) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("location", String.valueOf(provinceId));
        map.put("lat", String.valueOf(lat));
        map.put("lng", String.valueOf(lng));
        return map;
    }

    /**
     * id, page and pageSize are all converted from int with String.valueOf.
     */
    public final static HashMap<String, String> buildUserHot(int id, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getUserHotById");
        map.put("id", String.valueOf(id));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key; buildThreadPost supplies the post values.
     */
    public final static HashMap<String, String> buildAddThreadAuth() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "addThreadAuth");
        return map;
    }

    public final static HashMap<String, String> buildThreadPost(int fid, String title, String content, String tag, int cate, String sessionToken) {
        HashMap<String, String> publishParams = new HashMap<String, String>();
        publishParams.put("fid", String.valueOf(fid));
        publishParams.put("title", title);
        publishParams.put("content", content);
        // tags is left out when tag is null or empty; title and content are always stored.
        if (!TextUtils.isEmpty(tag)) {
            publishParams.put("tags", tag);
        }
        // Only -1 marks a missing category, so a cate of 0 is still sent as sortid 0.
        if (cate != -1) {
            publishParams.put("sortid", String.valueOf(cate));
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            publishParams.put("sessionToken", sessionToken);
        }
        // 日志中不输出会话令牌
        HashMap<String, String> loggedParams = new HashMap<String, String>(publishParams);
        // The token is removed from a copy so that the map handed back still carries it; removing
        // it from publishParams itself would drop it from the returned map.
        loggedParams.remove("sessionToken");
        LogUtil.error("yi", "send post:" + loggedParams.toString());
        return publishParams;
    }

    /**
     * Holds only the action key; buildReplyPost supplies the reply values.
     */
    public final static HashMap<String, String> buildAddPostAuth() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "addPostAuth");
        return map;
    }

    public final static HashMap<String, String> buildReplyPost(int tid, String content, String sessionToken) {
        HashMap<String, String> publishParams = new HashMap<String, String>();
        // Concatenating with the empty string turns the int into its decimal text, so tid 42 gives
        // 42, the same as String.valueOf.
        publishParams.put("tid", "" + tid);
        publishParams.put("content", content);
        if (!TextUtils.isEmpty(sessionToken)) {
            publishParams.put("sessionToken", sessionToken);
        }
        return publishParams;
    }

    /**
     * stageId goes under stage; page and pageSize are always sent.
     */
    public final static HashMap<String, String> buildNewsByStage(int stageId, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getNewsByStage");
        map.put("stage", String.valueOf(stageId));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Only the action and stage keys are set.
     */
    public final static HashMap<String, String> buildTagsByStage(int stageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getTagsByStage");
        map.put("stage", String.valueOf(stageId));
        return map;
    }

    /**
     * The same keys as buildTagsByStage with a different action value.
     */
    public final static HashMap<String, String> buildRemind(int stageId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getRemind");
        map.put("stage", String.valueOf(stageId));
        return map;
    }

    public final static HashMap<String, String> buildNearGroupon(int cityId, int shopId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getNearGrouponByCityId");
        // A cityId or shopId of 0 leaves its key out, so with both at 0 the map holds only the
        // action.
        if (cityId != 0) {
            map.put("cityId", String.valueOf(cityId));
        }
        if (shopId != 0) {
            map.put("businessId", String.valueOf(shopId));
        }
        return map;
    }

    /**
     * The single int tag goes under the plural key tagIds.
     */
    public final static HashMap<String, String> buildNewsByTag(int tag, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getNewsByTagId");
        map.put("tagIds", String.valueOf(tag));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * cityId is sent as a decimal string and written to the log before the map is returned.
     */
    public final static HashMap<String, String> buildSupplementInfo(int cityId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getSingleSupplementInfo");
        map.put("cityId", String.valueOf(cityId));
        LogUtil.error("yi", "cityId----->" + cityId);
        return map;
    }

    /**
     * tid is always sent; no sessionToken key is added here.
     */
    public final static HashMap<String, String> buildThreadDetail(int tid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getThreadDetailById");
        map.put("tid", String.valueOf(tid));
        return map;
    }

    /**
     * Holds only the action key; buildWeChatUser supplies the profile values.
     */
    public final static HashMap<String, String> buildWeChatLogin() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "loginByWeChat");
        return map;
    }

    /**
     * No action key is set, and all six values are stored as given, nulls included; profileImage
     * goes under headImg.
     */
    public final static HashMap<String, String> buildWeChatUser(String openid, String nickname, String profileImage, String sex, String city, String province) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openId", openid);
        map.put("nickName", nickname);
        map.put("headImg", profileImage);
        map.put("sex", sex);
        map.put("city", city);
        map.put("province", province);
        return map;
    }

    /**
     * Only the action and tid keys are set.
     */
    public final static HashMap<String, String> buildDeleteThread(int tid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "deleteThreadByTid");
        map.put("tid", String.valueOf(tid));
        return map;
    }

    public final static HashMap<String, String> buildUserSayByType(int postType, int sort, int cityId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "userSayByType");
        map.put("type", String.valueOf(postType));
        // Only -1 marks sort or cityId as missing, so 0 is still sent; postType is always sent
        // under type.
        if (sort != -1) {
            map.put("sort", String.valueOf(sort));
        }
        if (cityId != -1) {
            map.put("cityid", String.valueOf(cityId));
        }
        return map;
    }

    /**
     * Holds only the action key; buildBudget supplies the values.
     */
    public final static HashMap<String, String> buildSubmitInfo() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "submitInfo");
        return map;
    }

    /**
     * Floats use Float's text form, so an area of 100f gives 100.0 and 85.5f gives 85.5;
     * livingStage is sent under layout and ownerStage under stage.
     */
    public final static HashMap<String, String> buildBudget(float area, float budget, int style, int livingStage, int ownerStage, String sessionToken, String json) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("area", String.valueOf(area));
        map.put("budget", String.valueOf(budget));
        map.put("style", String.valueOf(style));
        map.put("layout", String.valueOf(livingStage));
        map.put("stage", String.valueOf(ownerStage));
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Holds only the action key; buildBudgetJson supplies the values.
     */
    public final static HashMap<String, String> buildActionBudget() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "actionBudget");
        return map;
    }

    /**
     * json and sessionBudget are always stored, even when null; only sessionToken is optional.
     */
    public final static HashMap<String, String> buildBudgetJson(String json, String sessionToken, String budget) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("json", json);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("sessionBudget", budget);
        return map;
    }

    /**
     * Holds only the action key; buildBudgetSession supplies the values.
     */
    public final static HashMap<String, String> buildGetBudget() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getBudget");
        return map;
    }

    /**
     * sessionBudget is always stored, while the token is left out when empty.
     */
    public final static HashMap<String, String> buildBudgetSession(String sessionToken, String sessionBudget) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        map.put("sessionBudget", sessionBudget);
        return map;
    }

    /**
     * Holds only the action key; buildBudgetOnly supplies the value.
     */
    public final static HashMap<String, String> buildBudgetList() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getBudgetList");
        return map;
    }

    /**
     * The map has the single key sessionBudget, stored even when null.
     */
    public final static HashMap<String, String> buildBudgetOnly(String budget) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sessionBudget", budget);
        return map;
    }

    /**
     * budgetId goes under id and uid under uid, both as decimal strings.
     */
    public final static HashMap<String, String> buildOtherBudget(int budgetId, int uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getOtherBudget");
        map.put("id", String.valueOf(budgetId));
        map.put("uid", String.valueOf(uid));
        return map;
    }

    /**
     * Holds only the action key; buildCommunity supplies the values.
     */
    public final static HashMap<String, String> buildEditCommunity() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "editCommunityAuth");
        return map;
    }

    /**
     * The int cityId is always converted and sent, so 0 goes in as 0; communityName is stored as
     * given.
     */
    public final static HashMap<String, String> buildCommunity(int cityId, String communityName, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("cityId", String.valueOf(cityId));
        map.put("communityName", communityName);
        // sessionToken is stored under the sessionToken key and is left out when it is null or empty.
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * Holds only the action key.
     */
    public final static HashMap<String, String> buildAddBbsImage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "addBbsImgAuth");
        return map;
    }

    /**
     * Holds only the action key; buildTokenOnly can supply the token.
     */
    public final static HashMap<String, String> buildHomeNotify() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getHomeNotifyAuth");
        return map;
    }

    /**
     * An empty token yields an empty map, the same result as buildSessionToken, buildSessionAuth
     * and buildSessionOnly.
     */
    public final static HashMap<String, String> buildTokenOnly(String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sessionToken)) {
            // sessionToken goes under sessionToken, so an empty sessionToken returns an empty map.
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    public final static HashMap<String, String> buildThreadByTag(String tagId, String tag, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getThreadByTagid");
        // tagId and tag are each optional, so with both empty the map holds only action, page and
        // pageSize.
        if (!TextUtils.isEmpty(tagId)) {
            map.put("tagId", tagId);
        }
        if (!TextUtils.isEmpty(tag)) {
            map.put("tagName", tag);
        }
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Unlike buildNewsByStage, no stage key is set here; only action and paging.
     */
    public final static HashMap<String, String> buildAllNewsByStage(int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getAllNewsByStage");
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * Holds only the action key; buildBindMobile supplies the values.
     */
    public final static HashMap<String, String> buildBindWechat() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "bindWechat");
        return map;
    }

    /**
     * phoneNumber is sent under mobile, not phoneNumber, and openId is stored as given.
     */
    public final static HashMap<String, String> buildBindMobile(String openId, String phoneNumber, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("openId", openId);
        map.put("mobile", phoneNumber);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * forumId is sent under tid, not under a forum key.
     */
    public final static HashMap<String, String> buildForumZanCount(int forumId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getForumZanCount");
        map.put("tid", String.valueOf(forumId));
        return map;
    }

    /**
     * Holds only the action key.
     */
    public final static HashMap<String, String> buildGalleryBrand() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getGalleryBrand");
        return map;
    }

    /**
     * Holds only the action key.
     */
    public final static HashMap<String, String> buildAddBbsHeadImage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "addBbsHeadImgAuth");
        return map;
    }

    /**
     * uid is stored as given; orderType, type, page and pageSize are all converted from int.
     */
    public final static HashMap<String, String> buildBbsListByUid(String uid, int orderType, int type, int page, int pageSize) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "getBbsListByUid");
        map.put("uid", uid);
        map.put("type", String.valueOf(type));
        map.put("orderType", String.valueOf(orderType));
        map.put("page", String.valueOf(page));
        map.put("pageSize", String.valueOf(pageSize));
        return map;
    }

    /**
     * The key is grouponId, while buildGrouponShop and buildSignupSave use groupOnId; keys are
     * case sensitive.
     */
    public final static HashMap<String, String> buildSignGroupon(String grouponId, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "sign");
        map.put("grouponId", grouponId);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    public final static HashMap<String, String> buildGalleryCollectUpdate(String isCancel, String picId, String type, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "updateGalleryCollectAuth");
        // Unlike buildGalleryCollect, an empty isCancel is left out here as well as a null one.
        if (!TextUtils.isEmpty(isCancel)) {
            map.put("iscannel", isCancel);
        }
        // picId is sent under the pid key, and a null is stored as is.
        map.put("pid", picId);
        // type is stored even when null, and the token is optional.
        map.put("type", type);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * page and limit are already strings and are stored as given, nulls included.
     */
    public final static HashMap<String, String> buildAlbumCollectList(String page, String limit, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "albumListcollectListAuth");
        map.put("page", page);
        map.put("limit", limit);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    /**
     * The same keys as buildAlbumCollectList with a different action value.
     */
    public final static HashMap<String, String> buildImageCollectList(String page, String limit, String sessionToken) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action", "imagelistcollectListAuth");
        map.put("page", page);
        map.put("limit", limit);
        if (!TextUtils.isEmpty(sessionToken)) {
            map.put("sessionToken", sessionToken);
        }
        return map;
    }

    // ---- toQueryString and the builders above under the names some screens call

    public final static String encode(HashMap<String, String> map) {
        // encode, buildParams, buildQuery and toParamString all return toQueryString(map)
        // unchanged, so they share its empty-string result for a null or empty map.
        return toQueryString(map);
    }

    public final static String buildParams(HashMap<String, String> map) {
        // Adds no behavior over toQueryString.
        return toQueryString(map);
    }

    public final static String buildQuery(HashMap<String, String> map) {
        // Adds no behavior over toQueryString.
        return toQueryString(map);
    }

    public final static String toParamString(HashMap<String, String> map) {
        // Adds no behavior over toQueryString.
        return toQueryString(map);
    }

    public final static HashMap<String, String> userInfoQuery() {
        // Returns the map holding only the getUserInfo action.
        return buildUserInfo();
    }

    public final static HashMap<String, String> userInfoParams(String sessionToken) {
        // Returns buildSessionOnly's result, so an empty token gives an empty map.
        return buildSessionOnly(sessionToken);
    }

    public final static HashMap<String, String> sessionParams(String sessionToken) {
        // The same delegation as userInfoParams, with the same empty-map result for an empty
        // token.
        return buildSessionOnly(sessionToken);
    }

    public final static HashMap<String, String> checkLoginQuery() {
        // Returns the map from buildLoginOutAuth, whose action is loginOutAuth.
        return buildLoginOutAuth();
    }

    public final static HashMap<String, String> checkLoginParams(String sessionToken) {
        // Returns buildSessionToken's result: the token alone, or an empty map.
        return buildSessionToken(sessionToken);
    }

    public final static HashMap<String, String> signUpParams() {
        // Returns the same getUserInfo action map as userInfoQuery.
        return buildUserInfo();
    }

    public final static HashMap<String, String> signUpInfoParams(String userName, String phoneNumber, String cityId, String groupOnId, String communityName) {
        // Passes all five values through unchanged, so communityName ends up under villageName.
        return buildSignupSave(userName, phoneNumber, cityId, groupOnId, communityName);
    }

    public final static HashMap<String, String> acquireCodeAction() {
        // Returns the map holding only the getPhoneCode action.
        return buildPhoneCode();
    }

    public final static HashMap<String, String> acquireCodeParams(String phoneNumber) {
        // Returns a map with phoneNumber alone and no action key.
        return buildPhoneNumber(phoneNumber);
    }

    public final static HashMap<String, String> resetPasswordAction() {
        // Returns the map holding only the editPwdByMobile action.
        return buildEditPwdByMobile();
    }

    public final static HashMap<String, String> resetPasswordParams(String phoneNumber, String password, String code, String sessionCode) {
        // Keeps the rule of buildMobilePasswordReset that an empty sessionCode is left out.
        return buildMobilePasswordReset(phoneNumber, password, code, sessionCode);
    }

    public final static HashMap<String, String> loginAction() {
        // Returns the map holding only the loginByPwd action.
        return buildLoginByPwd();
    }

    public final static HashMap<String, String> loginParams(String phoneNumber, String password) {
        // Returns phoneNumber and password with no action key.
        return buildPwdLogin(phoneNumber, password);
    }

    public final static HashMap<String, String> buildPageParams(int type, int page, int pageSize, String sessionToken) {
        // Passes the four values straight to buildCollectPage, so its optional-token rule applies
        // unchanged.
        return buildCollectPage(type, page, pageSize, sessionToken);
    }
}
