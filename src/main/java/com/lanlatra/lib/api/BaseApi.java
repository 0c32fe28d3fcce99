package com.lanlatra.lib.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.HashUtil;
import com.lanlatra.lib.log.PrefsHelper;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the API clients. Every URL is the base URL followed by a path; the base URL is the one
 * given to setBaseUrl, else the "key_test_host" preference (the same setting the payment client
 * reads), else DEFAULT_BASE_URL. Results are posted on EventBus as Response2 (status 0 = success).
 */
public class BaseApi {

    public static final String DEFAULT_BASE_URL = "https://appapi.decor.example";

    public static final String KEY_BASE_URL = "key_test_host";

    /**
     * Path of the forum endpoint; its query carries m, c and a plus the request's own keys.
     */
    public static final String FORUM_PATH = "/api.php";

    private static String baseUrl;

    protected Context context;

    protected HttpClient httpClient = new HttpClient();

    public BaseApi(Context context) {
        this.context = context;
    }

    /**
     * Points every client at another server, for example "http://127.0.0.1:8080"; null falls
     * back to the preference and the default.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    protected String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        String url = PrefsHelper.getInstance(context).getString(KEY_BASE_URL, "");
        return TextUtils.isEmpty(url) ? DEFAULT_BASE_URL : url;
    }

    protected String buildUrl(String path) {
        return getBaseUrl() + path;
    }

    /**
     * path must already hold the '?', since the query is appended as "&key=value" pairs.
     */
    protected String buildUrl(Context context, String path, HashMap<String, String> params) {
        return buildUrl(path) + buildQueryString(context, params);
    }

    protected String buildUserApiUrl(String path) {
        return buildUrl(path);
    }

    protected String getApiUrl(String path) {
        return buildUrl(path);
    }

    protected String getPhpApiUrl(String path) {
        return buildUrl(path);
    }

    /**
     * "&key=value" for every entry, URL-encoded; a null value is sent empty. A null map gives "".
     */
    protected String buildQueryString(Context context, Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append('&').append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
            }
        }
        return query.toString();
    }

    private static String encode(String value) {
        if (TextUtils.isEmpty(value)) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * The forum URL: FORUM_PATH with the params (and the token, when there is one) sorted by key,
     * then "sign", the SHA-512 hex of that sorted query.
     */
    protected String signParams(Context context, HashMap<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>(params);
        String token = getToken(context);
        if (!TextUtils.isEmpty(token)) {
            sorted.put("token", token);
        }
        String query = buildQueryString(context, sorted).substring(1);
        return buildUrl(FORUM_PATH + "?" + query + "&sign=" + HashUtil.sha512(query));
    }

    /**
     * The login token, kept in the "api_token" preference; "" when logged out.
     */
    protected String getToken(Context context) {
        return PrefsHelper.getInstance(context).getString("api_token", "");
    }

    /**
     * A copy of params, so what the caller adds to it later stays out of the caller's map; an empty
     * map for a request sent without params.
     */
    protected HashMap<String, String> buildPayParams(Context context, HashMap<String, String> params) {
        return params == null ? new HashMap<String, String>() : new HashMap<String, String>(params);
    }

    /**
     * A copy of params with the token added.
     */
    protected HashMap<String, String> buildPostParams(Context context, HashMap<String, String> params) {
        HashMap<String, String> postParams = buildPayParams(context, params);
        postParams.put("token", getToken(context));
        return postParams;
    }

    /**
     * A copy of params with the token and the user id ("api_uid" preference) added.
     */
    protected HashMap<String, String> buildUserParams(Context context, HashMap<String, String> params) {
        HashMap<String, String> userParams = buildPostParams(context, params);
        userParams.put("uid", PrefsHelper.getInstance(context).getString("api_uid", ""));
        return userParams;
    }

    protected boolean isSuccess(int code) {
        return code == 0;
    }

    /**
     * GETs url; a call whose query names a compress_file_path (the forum's picture upload) POSTs
     * that file instead, as a multipart body (see HttpClient.upload).
     */
    protected void request(Context context, String url, RequestCallbacks.ResultListener<String> listener) {
        String file = Uri.parse(url).getQueryParameter("compress_file_path");
        if (TextUtils.isEmpty(file)) {
            httpClient.requestString(context, url, null, listener);
        } else {
            httpClient.upload(context, url, file, listener);
        }
    }

    protected void get(Context context, String url, RequestCallbacks.ResultListener<String> listener) {
        httpClient.requestString(context, url, null, listener);
    }

    protected void post(Context context, String url, HashMap<String, String> params,
                        RequestCallbacks.ResultListener<String> listener) {
        httpClient.requestString(context, url, params, listener);
    }

    protected void sendRequest(Context context, String url, HashMap<String, String> params,
                               RequestCallbacks.ResultListener<String> listener) {
        post(context, url, params, listener);
    }

    protected void sendRequest(Context context, String url, RequestCallbacks.ResultListener<String> listener) {
        request(context, url, listener);
    }

    /**
     * Posts the result as a Response2 on the default EventBus.
     */
    protected void deliver(int code, Object data, int status, String message) {
        Response2 response = new Response2();
        response.code = code;
        response.data = data;
        response.status = status;
        response.message = message;
        EventBus.getDefault().post(response);
    }

    protected void notifyResult(int code, Object data, int status, String message) {
        deliver(code, data, status, message);
    }

    protected void dispatchResult(int code, Object data, int status, String message) {
        deliver(code, data, status, message);
    }

    /**
     * Reads a PHP reply, {"error":0,"message":"..","data":..}: a nonzero error goes to onFailure
     * with the message, else data goes to the ParseCallback.
     */
    protected void parseResult(String result, ParseCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            int error = json.optInt("error");
            if (error != 0) {
                callback.onFailure(error, json.optString("message"));
            } else {
                callback.onData(json.opt("data"));
            }
        } catch (JSONException e) {
            callback.onFailure(-1, "数据异常");
        }
    }

    /**
     * Reads a Java-service reply, {"baseOutput":{"code":0,"message":".."},"data":..}; success is
     * decided by isSuccess.
     */
    protected void parsePayResult(String result, ParseCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            JSONObject baseOutput = json.getJSONObject("baseOutput");
            int code = baseOutput.getInt("code");
            if (!isSuccess(code)) {
                callback.onFailure(code, baseOutput.optString("message"));
            } else {
                callback.onData(json.opt("data"));
            }
        } catch (JSONException e) {
            callback.onFailure(-1, "数据异常");
        }
    }

    /**
     * Reads a PHP reply like parseResult, handing the whole object to onSuccess.
     */
    protected void parseResponse(String result, JsonCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            int error = json.optInt("error");
            if (error != 0) {
                callback.onFailure(error, json.optString("message"));
            } else {
                callback.onSuccess(json);
            }
        } catch (JSONException e) {
            callback.onFailure(-1, "数据异常");
        }
    }

    /**
     * Reads a forum reply, {"error":0,"message":"..","data":..,"page":{"currentPage":..,
     * "totalCount":..}}: an array goes to onArrayObject (with the page object or null), an object to
     * onObjectPage when a page object came with it, else to onObject; a string to onString, a
     * missing, null or "" data to onEmpty.
     */
    protected void handleResponse(String result, ResponseCallback callback) {
        try {
            JSONObject json = new JSONObject(result);
            int error = json.optInt("error");
            if (error != 0) {
                callback.onFailure(error, json.optString("message"));
                return;
            }
            Object data = json.opt("data");
            JSONObject page = json.optJSONObject("page");
            if (data instanceof JSONArray) {
                callback.onArrayObject((JSONArray) data, page);
            } else if (data instanceof JSONObject && page != null) {
                callback.onObjectPage((JSONObject) data, page.optString("currentPage"), page.optString("totalCount"));
            } else if (data instanceof JSONObject) {
                callback.onObject((JSONObject) data);
            } else if (data == null || data == JSONObject.NULL || "".equals(data)) {
                callback.onEmpty();
            } else {
                callback.onString(data.toString());
            }
        } catch (JSONException e) {
            callback.onFailure(-1, "数据异常");
        }
    }

    /**
     * Requests path with the token added to params (GET in the query, or POST as the form body) and
     * delivers under code the forum reply's data: an object as a new type, an array as an
     * ArrayList of type (see parseModel), a string as is, no data as null.
     */
    protected void requestModel(Context context, String path, HashMap<String, String> params, boolean post,
                                final int code, final Class<?> type) {
        RequestCallbacks.ResultListener<String> listener = new RequestCallbacks.ResultListener<String>() {
            @Override
            public void onSuccess(String result) {
                handleResponse(result, new ResponseCallback() {
                    @Override
                    public void onArrayObject(JSONArray listJson, JSONObject pageJson) {
                        onModel(listJson);
                    }

                    @Override
                    public void onObject(JSONObject object) {
                        onModel(object);
                    }

                    @Override
                    public void onObjectPage(JSONObject object, String currentPage, String totalCount) {
                        onModel(object);
                    }

                    @Override
                    public void onString(String content) {
                        deliver(code, content, 0, "");
                    }

                    @Override
                    public void onEmpty() {
                        deliver(code, null, 0, "");
                    }

                    @Override
                    public void onFailure(int errorCode, String reason) {
                        deliver(code, null, errorCode, reason);
                    }

                    private void onModel(Object json) {
                        try {
                            deliver(code, parseModel(json, type), 0, "");
                        } catch (Exception e) {
                            deliver(code, null, -1, "数据异常");
                        }
                    }
                });
            }

            @Override
            public void onFailure(int errorCode, String message) {
                deliver(code, null, errorCode, message);
            }
        };
        HashMap<String, String> tokenParams = buildPostParams(context, params);
        if (post) {
            post(context, buildUrl(path), tokenParams, listener);
        } else {
            request(context, buildUrl(context, path + "?", tokenParams), listener);
        }
    }

    /**
     * Maps JSON onto a model: an array becomes an ArrayList of type; an object a new type whose
     * public fields take the values of the same-named keys (String, int, long, float, double,
     * boolean, lists by their element type, other classes as nested objects; other keys and
     * fields are skipped); a HashMap takes every key as text. A value that already is a type
     * (JSONObject, String) is kept, and an array wanted as a String is kept as its JSON text.
     */
    protected static Object parseModel(Object json, Class<?> type) throws Exception {
        if (type.isInstance(json)) {
            return json;
        }
        if (type == String.class) {
            return json.toString();
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<Object>();
            for (int i = 0; i < array.length(); i++) {
                list.add(parseModel(array.get(i), type));
            }
            return list;
        }
        JSONObject object = (JSONObject) json;
        if (type == HashMap.class) {
            HashMap<String, String> map = new HashMap<String, String>();
            for (java.util.Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
            return map;
        }
        Object model = type.newInstance();
        for (Field field : type.getFields()) {
            String name = field.getName();
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()) || object.isNull(name)) {
                continue;
            }
            Class<?> fieldType = field.getType();
            if (fieldType == String.class) {
                field.set(model, object.getString(name));
            } else if (fieldType == int.class) {
                field.setInt(model, object.getInt(name));
            } else if (fieldType == long.class) {
                field.setLong(model, object.getLong(name));
            } else if (fieldType == float.class) {
                field.setFloat(model, (float) object.getDouble(name));
            } else if (fieldType == double.class) {
                field.setDouble(model, object.getDouble(name));
            } else if (fieldType == boolean.class) {
                field.setBoolean(model, object.getBoolean(name));
            } else if (List.class.isAssignableFrom(fieldType)) {
                Class<?> itemType = (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0];
                // Item by item: a whole array asked for as String would come back as its text.
                JSONArray items = object.getJSONArray(name);
                ArrayList<Object> list = new ArrayList<Object>();
                for (int i = 0; i < items.length(); i++) {
                    list.add(parseModel(items.get(i), itemType));
                }
                field.set(model, list);
            } else if (object.get(name) instanceof JSONObject) {
                field.set(model, parseModel(object.get(name), fieldType));
            }
        }
        return model;
    }

    /**
     * Receives parseResult's and parsePayResult's data. Only the most specific onSuccess is
     * called: an array goes to onSuccess(JSONArray), other data to onSuccess(String), no data to
     * onSuccess(). Those not overridden pass on to the next: JSONArray to String to none.
     */
    public abstract static class ParseCallback {

        void onData(Object data) {
            if (data instanceof JSONArray) {
                onSuccess((JSONArray) data);
            } else if (data == null || data == JSONObject.NULL) {
                onSuccess();
            } else {
                onSuccess(data.toString());
            }
        }

        public void onSuccess() {
        }

        public void onSuccess(String data) {
            onSuccess();
        }

        public void onSuccess(JSONArray data) {
            onSuccess(data.toString());
        }

        public abstract void onFailure(int code, String msg);
    }

    public abstract static class JsonCallback {

        public void onSuccess(JSONObject result) {
        }

        public abstract void onFailure(int errorCode, String message);
    }

    /**
     * Receives handleResponse's data. onArrayObject passes on to onArrayPage with the page's
     * currentPage and totalCount, or to onArray when there is no page object.
     */
    public abstract static class ResponseCallback {

        public void onArray(JSONArray listJson) {
        }

        public void onArrayPage(JSONArray listJson, String currentPage, String totalCount) {
        }

        public void onArrayObject(JSONArray listJson, JSONObject pageJson) {
            if (pageJson != null) {
                onArrayPage(listJson, pageJson.optString("currentPage"), pageJson.optString("totalCount"));
            } else {
                onArray(listJson);
            }
        }

        public void onObject(JSONObject object) {
        }

        public void onObjectPage(JSONObject object, String currentPage, String totalCount) {
        }

        public void onEmpty() {
        }

        public void onString(String content) {
        }

        public abstract void onFailure(int errorCode, String reason);
    }
}
