/*
 * Turns an integer message type plus a Bundle of arguments into an HTTP call on a Volley
 * RequestQueue, then sends every outcome back to MessageService as a Message with code 124. One
 * shared instance is built lazily: its constructor creates the queue, binds MessageService and
 * fills the two header maps. Once the service connects, the instance registers by sending code 104
 * with its TAG and a reply Messenger. release() stops the queue, sends code 106 and unbinds.
 * handleRequest picks a script path and GET or POST per type; types 202, 260 and 268 build and
 * enqueue their own requests, and every other type shares one StringRequest built at the end of
 * the method.
 */
package com.lanlatra.galaxy.common.task;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.db.GalaxyDbHelper;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.galaxy.common.util.AgentUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.log.LogUtil;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.error.AuthFailureError;
import com.android.volley.VolleyError;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.SimpleMultiPartRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 请求管理
 */
public class RequestManager {

    /**
     * Sent as "key_class_name" in both the register (104) and unregister (106) messages to the
     * service, so both calls name this manager the same way.
     */
    public static final String TAG = RequestManager.class.getCanonicalName();

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built object. release() resets it to null, so the next getInstance call builds a fresh
     * manager.
     */
    private static volatile RequestManager instance = null;

    /**
     * Context from the first getInstance call. It is used for binding, building the queue,
     * database access and reading device and app values for the headers.
     */
    private final Context context;

    /**
     * Backs replyMessenger, so replies from the service are handled on the Looper of the thread
     * that built this manager.
     */
    private IncomingHandler incomingHandler;

    /**
     * Set as replyTo on the registration message so the service has a channel back into this
     * object.
     */
    private final Messenger replyMessenger;

    /**
     * One queue serves every request built here; release() stops it.
     */
    private final RequestQueue requestQueue;

    /**
     * Set to true as soon as a bind is requested, before onServiceConnected runs. Until the
     * connection arrives, bound is true but service is still null, so sendMessage drops any
     * replies in that window.
     */
    private boolean bound;

    /**
     * 普通发包header
     */
    private final HashMap<String, String> headers = new HashMap<>();

    /**
     * 上传文件专用的header
     */
    private final HashMap<String, String> fileHeaders = new HashMap<>();

    /**
     * 发包url
     */
    private String baseUrl = "https://appapi.decor.example";


    /**
     * Callbacks for the MessageService binding. A connect stores the service Messenger and
     * registers; a disconnect clears it.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the binder so this side can post Messages to the service. The same Messenger
            // is later used by sendMessage and unbindService.
            RequestManager.this.service = new Messenger(service);
            Bundle bundle = new Bundle();
            bundle.putString("key_class_name", TAG);
            // Code 104 with this TAG and replyMessenger registers the manager with the service;
            // unbindService sends the matching code 106 with the same TAG.
            Message msg = Message.obtain(null, 104);
            msg.setData(bundle);
            msg.replyTo = replyMessenger;
            // A RemoteException here is swallowed and registration is not retried, so the service
            // may never learn of this manager even though service is set.
            try {
                RequestManager.this.service.send(msg);
            } catch (RemoteException e) {
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing service makes sendMessage and unbindService skip their sends until the next
            // connect; bound stays true, so unbindService will still call unbindService on the
            // context.
            RequestManager.this.service = null;
        }
    };

    /**
     * 用于发送消息到Service的Messenger
     */
    private Messenger service = null;


    /**
     * Private so getInstance is the only way in. Steps run in order: handler and reply Messenger
     * first, then the queue, then the bind, then the headers. This means both Messengers exist
     * before any connection callback can use them.
     */
    private RequestManager(Context context) {
        this.context = context;
        // Handler's no-argument constructor attaches to the calling thread's Looper, so the first
        // getInstance call must come from a thread that has one, such as the main thread;
        // otherwise construction throws.
        incomingHandler = new IncomingHandler();
        replyMessenger = new Messenger(incomingHandler);
        // The queue is created before bindService so handleRequest can enqueue work even before
        // the service is connected; only the replies depend on the binding.
        requestQueue = Volley.newRequestQueue(context);
        bindService();

        ////设置两个HDader,一个专供普通request,一个专供文件上传request;
        headers.put("model", ToastUtil.getBrand() + ToastUtil.getModel());
        // "uuid" and "location" start as empty strings, and nothing shown here fills them later.
        headers.put("uuid", "");
        // "deviceId", "appVersion" and "channel" are read once here; a later change on the device
        // or in preferences is not reflected until a new instance is built.
        headers.put("deviceId", AgentUtils.getDeviceId(context));
        headers.put("appVersion", ToastUtil.getAppVersion(context));
        headers.put("location", "");
        headers.put("channel", ToastUtil.getString(context, "key_channel", ""));
        headers.put("platform", "Android");

        // Copies the finished header set into fileHeaders. Later writes to headers do not reach
        // it. The upload branches copy fileHeaders per request and add Content-Length.
        fileHeaders.putAll(headers);
    }


    /**
     * 绑定Service
     */
    private final void bindService() {

        // Explicit intent to MessageService; BIND_AUTO_CREATE starts the service if it is not
        // already running, so the connection callback can arrive even on a cold start.
        Intent intent = new Intent(context, MessageService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        // Records that a bind was requested; it does not mean the connection exists yet, which is
        // why service is also checked before any send.
        bound = true;
    }


    /**
     * 反绑定Service
     */
    private final void unbindService() {

        // Without a prior bind there is nothing to undo, so a second release() is a no-op for the
        // binding.
        if (bound) {
            // The 106 notice can only go out if the connection actually arrived; otherwise the
            // code goes straight to unbinding.
            if (service != null) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("key_class_name", TAG);
                    Message msg = Message.obtain(null, 106);
                    msg.setData(bundle);
                    // Sent before unbinding so the service still receives the notice over a live
                    // connection.
                    service.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Unbinding after the send, then clearing bound, makes any later sendMessage call a
            // silent no-op.
            context.unbindService(connection);
            bound = false;
        }
    }

    /**
     * 对外获取单例接口
     */
    public static final RequestManager getInstance(Context context) {


        // Double-checked locking: the unsynchronised null check keeps later calls lock-free, and
        // the second check inside the lock stops two racing threads from building two managers.
        // The context passed on later calls is ignored, because the instance already holds the
        // context from the first call.
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager(context);
                }
            }
        }

        // May return a manager whose service connection has not arrived yet; requests can still be
        // enqueued on it.
        return instance;
    }

    /**
     * 释放资源
     *
     * @return true
     */
    public final boolean release() {
        // Stopping the queue halts its dispatcher threads, so requests still waiting are not sent
        // and their listeners do not fire.
        requestQueue.stop();

        // 反绑定Service
        unbindService();
        // Dropping the static reference lets the next getInstance build a new manager with a new
        // queue, headers and binding.
        instance = null;

        // Returns true on every path.
        return true;
    }


    /**
     * Builds and enqueues the request for messageType. data may be null on most paths;
     * "key_params" is appended directly after "version=1", so it must carry its own leading '&'.
     * For example, type 179 with key_params "&act=list" ends up as baseUrl +
     * "/ShopApi.php?version=1&act=list&model=android". Every reply repeats messageType so the
     * receiver can tell which call it answers.
     */
    public final void handleRequest(final int messageType, final Bundle data) {
        // GET unless a branch switches to POST; params is filled only by POST branches and is read
        // later by getParams of the shared request.
        int method = Request.Method.GET;
        Map<String, String> params = new HashMap<>();

        // Each branch sets this path; the shared request below prefixes it with baseUrl.
        String uri = null;

        // 已在分支中自行发出请求时为true
        boolean interrupt = false;

        // Branches fall into three shapes: GET that only sets uri; POST that also copies a Params
        // map into params; and self-sending branches (202, 260, 268) that enqueue their own
        // request and set interrupt.
        switch (messageType) {

            // GET on ShopApi.php; the query comes entirely from "key_params".
            case 179:
                uri = "/ShopApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;

            // Fetches province and city data as JSON and, the first time it succeeds, stores it in
            // the tb_province and tb_city tables. It always replies with the server's error code
            // and message rather than the JSON itself.
            case 202: {
                uri = "/CityApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                // Unlike the shared request, this URL gets no "&model=android" suffix.
                final String cityUrl = baseUrl + uri;
                LogUtil.error("yi", "url = " + cityUrl);
                // With a null request body, Volley's JsonObjectRequest issues a GET.
                JsonObjectRequest request = new JsonObjectRequest(cityUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // Defaults used in the reply when nothing better is found: status -1, no
                        // message, and not successful.
                        int status = -1;
                        String mag = null;
                        boolean success = false;
                        //init province and city flag
                        boolean inited = PreferenceHelper.getInstance().getBoolean("key_province_city_inited", false);
                        LogUtil.error("yi", "url ===== " + inited);

                        // optInt and optString fill the reply even when the import is skipped; a
                        // missing "error" field gives -1 and a missing "message" field gives null.
                        status = jsonObject.optInt("error", -1);
                        mag = jsonObject.optString("message", null);

                        // The whole import runs in one transaction, so a failure part-way through
                        // leaves the old table contents in place.
                        if (!inited) {
                            SQLiteDatabase db = GalaxyDbHelper.getInstance(context).getWritableDatabase();
                            db.beginTransaction();
                            try {
                                // Unlike the opt calls above, these getters throw JSONException
                                // when a field is missing or of the wrong type, which jumps to the
                                // catch block.
                                status = jsonObject.getInt("error");
                                mag = jsonObject.getString("message");
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject province = data.getJSONObject("province");

                                Iterator<String> keys = province.keys();
                                String key;
                                String value;
                                //clear table first
                                db.delete("tb_province", null, null);
                                db.delete("tb_city", null, null);

                                //insert provinces
                                while (keys.hasNext()) {
                                    key = keys.next();
                                    value = province.getString(key);

                                    ContentValues values = new ContentValues();
                                    values.put("pv_province_id", key);
                                    values.put("pv_province_name", value);
                                    // The second argument is SQLite's nullColumnHack, used only if
                                    // values were empty, which cannot happen here.
                                    db.insert("tb_province", "pv_province_id", values);
                                }

                                //insert citys
                                JSONObject citys = data.getJSONObject("city");
                                JSONObject cs;
                                Iterator<String> cs_keys;
                                String cs_key;
                                String cs_value;
                                String pid;
                                keys = citys.keys();
                                while (keys.hasNext()) {
                                    //get province id
                                    key = keys.next();
                                    pid = key;
                                    // getJSONObject throws if a province entry is not an object,
                                    // which aborts the whole import through the catch block.
                                    cs = citys.getJSONObject(key);

                                    //insert city
                                    cs_keys = cs.keys();
                                    while (cs_keys.hasNext()) {
                                        cs_key = cs_keys.next();
                                        cs_value = cs.getString(cs_key);

                                        ContentValues cs_values = new ContentValues();
                                        cs_values.put("ct_province_id", pid);
                                        cs_values.put("ct_city_id", cs_key);
                                        cs_values.put("ct_city_name", cs_value);
                                        db.insert("tb_city", "ct_city_id", cs_values);
                                    }
                                }

                                //set transaction successful
                                db.setTransactionSuccessful();
                                success = true;

                            } catch (JSONException je) {
                                success = false;
                                status = -1;
                                mag = je.getMessage();
                            } finally {
                                // Always runs, so the transaction is never left open whether
                                // parsing succeeds or throws.
                                db.endTransaction();
                            }
                        }
                        // Only a fresh, committed import sets the flag. A failed import leaves it
                        // false so the next 202 call tries again, and when the data was already
                        // loaded, success stays false and the flag is simply left as it is.
                        if (success) {
                            PreferenceHelper.getInstance().putValue("key_province_city_inited", true);
                        }

                        // Reply layout shared by every path: message type, optional caller class
                        // name, status flag, status code and data.
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_message_type", messageType);
                        String class_name = (null != data) ? data.getString("key_class_name") : null;
                        LogUtil.error("yi", "ClassName----->" + class_name);
                        // The class name is added only when it is non-empty, so receivers must
                        // cope with a missing "key_class_name".
                        if (!TextUtils.isEmpty(class_name)) {
                            LogUtil.error("yi", "ClassName----->" + class_name);
                            bundle.putString("key_class_name", class_name);
                        }

                        // key_status is true for any HTTP success, even if parsing failed; in that
                        // case key_error of -1 tells the receiver the import failed.
                        bundle.putBoolean("key_status", true);
                        bundle.putInt("key_error", status);
                        bundle.putString("key_data", mag);
                        bundle.putInt("key_status_code", 200);

                        // Every reply in this method, success or error, uses what = 124; the
                        // bundle fields are what tell them apart.
                        Message msg = Message.obtain(null, 124);
                        msg.setData(bundle);
                        sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // Network failure path: no database work, only a reply with key_status
                        // false.
                        Bundle bundle = new Bundle();
                        bundle.putInt("key_message_type", messageType);
                        String class_name = (null != data) ? data.getString("key_class_name") : null;
                        LogUtil.error("yi", "ClassName----->" + class_name);
                        if (!TextUtils.isEmpty(class_name)) {
                            LogUtil.error("yi", "ClassName----->" + class_name);
                            bundle.putString("key_class_name", class_name);
                        }

                        bundle.putBoolean("key_status", false);
                        // -1 stands for "no HTTP response", for example a timeout or no
                        // connection; otherwise the real status code is passed on.
                        bundle.putInt("key_status_code", null == volleyError || null == volleyError.networkResponse
                                ? -1 : volleyError.networkResponse.statusCode);
                        bundle.putString("key_data", volleyError.getMessage());
                        Message msg = Message.obtain(null, 124);
                        msg.setData(bundle);
                        sendMessage(msg);

                        LogUtil.debug("yi", "error response for url: {" + cityUrl + "} " + volleyError.getMessage(), volleyError);
                    }
                }) {
                    // Returns the shared headers map itself, not a copy.
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {

                        return headers;
                    }
                };

                // interrupt keeps the shared StringRequest at the end of the method from sending a
                // second request for this type.
                requestQueue.add(request);
                interrupt = true;
                break;
            }

            // Types 203 to 206 are identical GETs on xiaoguotuApi.php that differ only in their
            // "key_params".
            case 203:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 204:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 205:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 206:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // Types 207 to 209 are identical GETs on GrouponApi.php.
            case 207:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 208:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 209:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 210:
                uri = "/NewsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // First of the POST branches. Query text comes from "key_params" and form fields come
            // from the Params stored under "key_post_data".
            case 211: {
                String keyParams = null;
                if (null != data) {
                    // The class loader is set so getParcelable can instantiate Params when the
                    // Bundle was unparcelled without the app's loader.
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        // The Params map is copied into params, which getParams later returns as
                        // the POST form body. If data or postData is null, the body is empty.
                        params.putAll(postData.map);
                    }
                }
                // When data is null, keyParams stays null and is concatenated as it is.
                uri = "/NewsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 212: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/NewsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // Types 213 to 223 repeat the POST pattern of 211 against UserApi.php.
            case 213: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 214: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 215: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 216: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 217: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 218: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 219: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 220: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 221: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 222: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 223: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // POST to CollectsApi.php, with extra debug logging of the query and of the Params
            // object before it is used.
            case 224: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    LogUtil.debug("yi", "MSG_TIANJIA_SHOUCANG >> params : " + keyParams);
                    Params postData = data.getParcelable("key_post_data");
                    LogUtil.debug("yi", "MSG_TIANJIA_SHOUCANG >> postData : " + postData);
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/CollectsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 225: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/CollectsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // Types 226, 227, 229 and 231 are plain GETs on BbsApi.php; 228, 230 and 232 use the
            // POST pattern on the same script.
            case 226:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 227:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 228: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/BbsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 229:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 230: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/BbsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 231:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 232: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/BbsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // More plain GETs: 233 and 234 on GrouponApi.php, 235 and 236 on BbsApi.php, and 237
            // on ThreadApi.php.
            case 233:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 234:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 235:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 236:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 237:
                uri = "/ThreadApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 238: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // POST to ShopApi.php; type 179 uses the same script with GET.
            case 239: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/ShopApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 240:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 241: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/BbsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 242: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/BbsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 243:
                uri = "/NewsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // 获取标签
            case 244:
                LogUtil.debug("yi", "Constants.Message.MSG_JIEDUAN_CHAXUN_BIAOQIAN.....................");
                uri = "/StageApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // GET on StageApi.php that reads only "key_params". No class loader is set here
            // because no Parcelable is read.
            case 245: {
                String keyParams = null;
                if (null != data) {
                    keyParams = data.getString("key_params");
                }

                LogUtil.debug("yi", "Constants.Message.MSG_LAOZHONGYI_TIXING >> params : " + keyParams);
                uri = "/StageApi.php?version=1" + keyParams;
                break;
            }
            // POST pattern on CollectsApi.php, like 224 and 225 but without the logging.
            case 246: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/CollectsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 247:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 248:
                uri = "/NewsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 249:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 250: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 251: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 252:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 253:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // Types 254, 255, 256 and 258 POST to IndexApi.php; 257 is a GET on the same script.
            case 254: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/IndexApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 255: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/IndexApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 256: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/IndexApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 257:
                uri = "/IndexApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 258: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/IndexApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 259: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }

            // Multipart upload of one file to BbsApi.php. It reads the file path, an index and a
            // session code from data, and echoes the index in the reply. The index defaults to -1
            // when absent, so a caller sending several files can match each reply to its file.
            case 260: {
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                String filePath = data.getString("key_file_name");
                int index = data.getInt("key_index", -1);
                String sessionCode = data.getString("key_session_code");

                // Like 202, the upload URL gets no "&model=android" suffix.
                final String uploadUrl = baseUrl + uri;
                LogUtil.error("yi", "request url:  { "+uploadUrl+" } for file: "+filePath+"  index: "+index);

                // POST with a String listener; the raw response body is passed back unparsed as
                // "key_data".
                SimpleMultiPartRequest uploadReq = new SimpleMultiPartRequest(Request.Method.POST,
                        uploadUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("key_message_type", messageType);
                        // The listeners capture data from the enclosing call, so the caller's
                        // class name is read when the response arrives.
                        String class_name = data.getString("key_class_name");
                        if (!TextUtils.isEmpty(class_name)) {
                            bundle.putString("key_class_name", class_name);
                        }

                        bundle.putBoolean("key_status", true);
                        bundle.putString("key_data", s);
                        // key_index is sent on both success and error, so the caller can match
                        // every outcome to its file.
                        bundle.putInt("key_index", index);
                        bundle.putInt("key_status_code", 200);

                        Message msg = Message.obtain(null, 124);
                        msg.setData(bundle);
                        sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("key_message_type", messageType);
                        String class_name = data.getString("key_class_name");
                        if (!TextUtils.isEmpty(class_name)) {
                            bundle.putString("key_class_name", class_name);
                        }

                        bundle.putBoolean("key_status", false);
                        bundle.putInt("key_status_code", null == volleyError || null == volleyError.networkResponse
                                ? -1 : volleyError.networkResponse.statusCode);
                        bundle.putString("key_data", volleyError.getMessage());
                        bundle.putInt("key_index", index);
                        Message msg = Message.obtain(null, 124);
                        msg.setData(bundle);
                        sendMessage(msg);

                        LogUtil.error("yi", "error response for url: {" + uploadUrl + "} " + volleyError.getMessage() +
                                " cause: " + volleyError.getCause(), volleyError);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        //将文件大小传递给服务器
                        Map<String, String> reqHeaders = new HashMap<>(fileHeaders);
                        File uploadFile = new File(filePath);
                        if (uploadFile.exists() && uploadFile.isFile()) {
                            reqHeaders.put("Content-Length", String.valueOf(uploadFile.length()));
                        }

                        return reqHeaders;
                    }
                };

                // 添加文件和参数
                uploadReq.addFile("file", filePath);
                // The session code is sent as a text/plain part named "sessionToken" beside the
                // file.
                uploadReq.addMultipartParam("sessionToken", "text/plain", sessionCode);
                // 使用固定长度的流式上传
                uploadReq.setFixedStreamingMode(true);
                // 发送
                requestQueue.add(uploadReq);
                // Stops the shared StringRequest from also being sent for this type.
                interrupt = true;
                break;
            }
            // POST pattern on BbsApi.php.
            case 261: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/BbsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            case 262:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // 262 is a GET on BbsApi.php and 263 is a GET on NewsApi.php; 264 is a POST on
            // UserApi.php.
            case 263:
                uri = "/NewsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 264: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/UserApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // With data present this is a POST to CollectsApi.php and the break sits inside the
            // if. With data null there is no break, so control falls into case 265 and becomes a
            // GET on BbsApi.php.
            case 270:
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    String keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                    uri = "/CollectsApi.php?version=1" + keyParams;
                    method = Request.Method.POST;
                    break;
                }
                // data为空时按265处理
            case 265:
                // Also reached from case 270 when data is null, in which case "key_params" is not
                // read.
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 266:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 267:
                // Path spelled "/XiaoguotuApi.php", capitalised unlike the "/xiaoguotuApi.php"
                // used by other types; the exact spelling is what reaches the server, so keep it
                // as it is.
                uri = "/XiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;

            // Same upload flow as 260, but there is no "key_index" in the request or the reply.
            case 268: {
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);

                String imgPath = data.getString("key_file_name");
                String sessionToken = data.getString("key_session_code");

                final String requestUrl = baseUrl + uri;
                LogUtil.error("yi", "request url:  { "+requestUrl+" } for file: "+imgPath);

                SimpleMultiPartRequest multiPartRequest = new SimpleMultiPartRequest(Request.Method.POST,
                        requestUrl, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("key_message_type", messageType);
                        // Caller class name for the reply is read from the captured data when the
                        // response arrives.
                        String class_name = data.getString("key_class_name");
                        if (!TextUtils.isEmpty(class_name)) {
                            bundle.putString("key_class_name", class_name);
                        }

                        bundle.putBoolean("key_status", true);
                        bundle.putString("key_data", response);
                        bundle.putInt("key_status_code", 200);

                        Message msg = Message.obtain(null, 124);
                        msg.setData(bundle);
                        sendMessage(msg);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        Bundle bundle = new Bundle();
                        bundle.putInt("key_message_type", messageType);
                        String class_name = data.getString("key_class_name");
                        if (!TextUtils.isEmpty(class_name)) {
                            bundle.putString("key_class_name", class_name);
                        }

                        bundle.putBoolean("key_status", false);
                        bundle.putInt("key_status_code", null == volleyError || null == volleyError.networkResponse
                                ? -1 : volleyError.networkResponse.statusCode);
                        bundle.putString("key_data", volleyError.getMessage());
                        Message msg = Message.obtain(null, 124);
                        msg.setData(bundle);
                        sendMessage(msg);

                        LogUtil.error("yi", "error response for url: {" + requestUrl + "} " + volleyError.getMessage() +
                                " cause: " + volleyError.getCause(), volleyError);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        //将文件大小传递给服务器
                        Map<String, String> reqHeaders = new HashMap<>(fileHeaders);
                        File uploadFile = new File(imgPath);
                        if (uploadFile.exists() && uploadFile.isFile()) {
                            reqHeaders.put("Content-Length", String.valueOf(uploadFile.length()));
                        }

                        return reqHeaders;
                    }
                };

                // 添加文件和参数
                multiPartRequest.addFile("file", imgPath);
                multiPartRequest.addMultipartParam("sessionToken", "text/plain", sessionToken);
                // 使用固定长度的流式上传
                multiPartRequest.setFixedStreamingMode(true);
                // 发送
                requestQueue.add(multiPartRequest);
                // Stops the shared StringRequest from also being sent for this type.
                interrupt = true;
                break;
            }
            case 269:
                uri = "/BbsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // GET on DecorationCompanyApi.php.
            case 281:
                uri = "/DecorationCompanyApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 282:
                // Path spelled "/newsApi.php", in lower case, separate from the "/NewsApi.php"
                // used by other types; keep the spelling as it is.
                uri = "/newsApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // POST to "/newsApi.php" with the same debug logging as type 224.
            case 283: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    LogUtil.debug("yi", "MSG_TIANJIA_SHOUCANG >> params : " + keyParams);
                    Params postData = data.getParcelable("key_post_data");
                    LogUtil.debug("yi", "MSG_TIANJIA_SHOUCANG >> postData : " + postData);
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/newsApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // Types 411 and 428 are GETs on AppManagerApi.php.
            case 411:
                uri = "/AppManagerApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 414:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 428:
                uri = "/AppManagerApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // POST pattern on ZhuangxiuApi.php.
            case 429: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/ZhuangxiuApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // POST on xiaoguotuApi.php; the neighbouring 437 to 440 and 1000 are GETs on the same
            // script.
            case 432: {
                String keyParams = null;
                if (null != data) {
                    data.setClassLoader(Params.class.getClassLoader());
                    keyParams = data.getString("key_params");
                    Params postData = data.getParcelable("key_post_data");
                    if (null != postData) {
                        params.putAll(postData.map);
                    }
                }
                uri = "/xiaoguotuApi.php?version=1" + keyParams;
                method = Request.Method.POST;
                break;
            }
            // 登陆页面
            case 433:
                LogUtil.error("yi", ",,,MSG_LOGIN_IS_USER_REGIST,,,,,,,,,,test");
                // Plain GET on UserApi.php, even though most other UserApi types here use POST.
                uri = "/UserApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 434:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 435:
                uri = "/GrouponApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 437:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 438:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 439:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 440:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            case 1000:
                uri = "/xiaoguotuApi.php?version=1"
                        + ((null != data) ? data.getString("key_params") : null);
                break;
            // An unknown type sets nothing, so method stays GET, params stays empty and interrupt
            // stays false, and the shared request below is still built from a null uri.
            default:
                break;
        }

        // Shared path for every branch that did not send its own request.
        if (!interrupt) {
            // Adds "&model=android" last, so for uri "/BbsApi.php?version=1&id=5" the final URL is
            // baseUrl + "/BbsApi.php?version=1&id=5&model=android".
            String url = baseUrl + uri + "&model=android";
            LogUtil.error("yi", "request url:  { " + url + " }");

            // Volley delivers these listener callbacks on the main thread by default, which is
            // where sendMessage runs.
            StringRequest stringRequest = new StringRequest(method, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("key_message_type", messageType);
                    String class_name = (null != data) ? data.getString("key_class_name") : null;
                    if (!TextUtils.isEmpty(class_name)) {
                        bundle.putString("key_class_name", class_name);
                    }

                    bundle.putBoolean("key_status", true);
                    bundle.putString("key_data", s);
                    bundle.putInt("key_status_code", 200);
                    // "key_reload" from the request is echoed back; it is false when data is null
                    // or the key is absent, since Bundle.getBoolean defaults to false.
                    bundle.putBoolean("key_reload", (null != data) && data.getBoolean("key_reload"));

                    Message msg = Message.obtain(null, 124);
                    msg.setData(bundle);
                    sendMessage(msg);

                    LogUtil.error("yi", "response for url: {" + url + "} " + s);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("key_message_type", messageType);
                    String class_name = (null != data) ? data.getString("key_class_name") : null;
                    if (!TextUtils.isEmpty(class_name)) {
                        bundle.putString("key_class_name", class_name);
                    }

                    bundle.putBoolean("key_status", false);
                    // -1 when Volley got no HTTP response at all, otherwise the server's status
                    // code.
                    bundle.putInt("key_status_code", null == volleyError || null == volleyError.networkResponse
                            ? -1 : volleyError.networkResponse.statusCode);
                    bundle.putString("key_data", volleyError.getMessage());
                    // The reload flag is echoed on failure too, so the caller treats errors the
                    // same way it treats successes.
                    bundle.putBoolean("key_reload", (null != data) && data.getBoolean("key_reload"));

                    Message msg = Message.obtain(null, 124);
                    msg.setData(bundle);
                    sendMessage(msg);

                    LogUtil.error("yi", "error response for url: {" + url + "} " + volleyError.getMessage(), volleyError);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {

                    // Same shared headers map as type 202; Volley reads it when it sends the
                    // request.
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    int method = getMethod();
                    Map<String, String> postParams = null;

                    if (method == Method.POST) {
                        LogUtil.error("yi", "request post data: " + params.toString());
                        postParams = params;
                    }

                    return postParams;
                }
            };

            // Caching is turned off so every call reaches the network instead of returning a
            // stored response.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }
    }


    public final void onEvent(int messageType) {

    }

    /**
     * Static so it holds no reference to the manager. It handles replies arriving on
     * replyMessenger: it reads the message type and then leaves the rest to Handler's default
     * handling.
     */
    private static final class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.what; // 消息类型
            super.handleMessage(msg);
        }
    }

    /**
     * Forwards a reply Message to the service. It silently drops the message when unbound or not
     * yet connected, and swallows a RemoteException, so the caller gets no signal that delivery
     * failed.
     */
    public final void sendMessage(Message message) {

        if (bound) {

            if (service != null) {
                try {
                    service.send(message);
                } catch (RemoteException e) {
                }
            }
        }
    }

    /**
     * Only requests built after this call use the new base; URLs already built and queued keep the
     * old value.
     */
    public final void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

}
