/*
 * Runs a bound Android service that acts as a message hub: clients bind, get the Messenger that
 * wraps IncomingHandler, and post Message objects whose what code picks the route. Code 104 stores
 * a client's reply Messenger under its class name, along with the codes it wants, and 106 removes
 * them. Most other codes either go to the RequestManager as requests or are sent to interested
 * clients through dispatchToClients. Storage, network and home-key receivers are built on the same
 * handler, registered in onCreate and unregistered in onDestroy.
 */
package com.lanlatra.galaxy.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.monitor.HomeKeyMonitor;
import com.lanlatra.galaxy.common.monitor.NetworkMonitor;
import com.lanlatra.galaxy.common.monitor.StorageMonitor;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.task.RequestManager;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.home.citybudget.BudgetUtils;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class MessageService extends Service {

    /**
     * Maps a client name (the key_class_name a client sends with code 104) to the Messenger taken
     * from that message's replyTo; every send in this class looks the target up here by name.
     */
    private final ConcurrentHashMap<String, Messenger> clientMessengers = new ConcurrentHashMap<String, Messenger>();
    /**
     * Maps a message code to the set of client names that asked for it. A client receives a code
     * only if its name is in that code's set and its messenger is still in clientMessengers.
     */
    private final SparseArray<HashSet<String>> clientInterests = new SparseArray<HashSet<String>>();

    /**
     * Each filter is filled in onCreate. Only storage, network and dialog filters are passed to
     * registerReceiver there.
     */
    private final IntentFilter storageFilter = new IntentFilter();
    private final IntentFilter packageFilter = new IntentFilter();
    private final IntentFilter dialogFilter = new IntentFilter();
    private final IntentFilter networkFilter = new IntentFilter();

    /**
     * Created in onCreate and shared: the Messenger, the three monitors and incoming client calls
     * all feed this one handler.
     */
    private IncomingHandler incomingHandler;
    private Messenger messenger;
    private StorageMonitor storageMonitor;
    private RequestManager taskDispatcher;
    private NetworkMonitor networkMonitor;
    private HomeKeyMonitor homeKeyMonitor;

    /**
     * Builds the handler before the Messenger and the monitors, because each of them takes it as a
     * constructor argument. Only after that are the receivers registered, so any broadcast that
     * arrives already has a handler to use.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.error("yi", "MessageService -> onCreate");
        // A no-argument Handler binds to the Looper of the thread running onCreate, so
        // handleMessage runs on that thread, and the table updates made in it happen on that one
        // thread.
        incomingHandler = new IncomingHandler(this);
        messenger = new Messenger(incomingHandler);
        storageMonitor = new StorageMonitor(incomingHandler);
        networkMonitor = new NetworkMonitor(incomingHandler);
        homeKeyMonitor = new HomeKeyMonitor(this, incomingHandler);
        taskDispatcher = RequestManager.getInstance(this);
        // A filter that declares a data scheme matches only intents whose data has that scheme.
        // Media intents carry a file URI, so without "file" the eject broadcast would never match.
        storageFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        storageFilter.addDataScheme("file");
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Package added and removed broadcasts carry a package: URI, so this filter needs the
        // "package" scheme to match them.
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addDataScheme("package");
        // ACTION_CLOSE_SYSTEM_DIALOGS is the broadcast the HomeKeyMonitor receiver is registered
        // for.
        dialogFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // These three registrations must be undone in onDestroy. Unregistering a receiver that was
        // never registered throws IllegalArgumentException, so the two lists have to stay paired.
        registerReceiver(storageMonitor, storageFilter);
        registerReceiver(networkMonitor, networkFilter);
        registerReceiver(homeKeyMonitor, dialogFilter);
    }

    /**
     * Handles startService calls. The only command acted on is key_message_type 103, which stops
     * the service; any other value, including the default -1 when the extra is missing, is
     * ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // With START_STICKY the system may restart the service after a kill and call this with a
        // null intent, so the null check is needed before reading extras.
        if (intent != null) {
            int action = intent.getIntExtra("key_message_type", -1);
            LogUtil.error("yi", "MessageService -> onStartCommand -> action: " + action);
            switch (action) {
                case 103:
                    stopSelf();
                    break;
                default:
                    break;
            }
        }
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // brings onCreate back and rebuilds the receivers and the handler.
        return START_STICKY;
    }

    /**
     * Clears the client table, releases the request manager, and unregisters the same three
     * receivers that onCreate registered. clientInterests is left as it is, since the instance is
     * going away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.error("yi", "MessageService -> onDestroy");
        clientMessengers.clear();
        taskDispatcher.release();
        unregisterReceiver(storageMonitor);
        unregisterReceiver(networkMonitor);
        unregisterReceiver(homeKeyMonitor);
    }

    /**
     * Every bound client gets the binder of the same Messenger, so all clients share one handler.
     * A client's own Messenger becomes known only when it sends code 104 with replyTo set.
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.error("yi", "MessageService -> onBind");
        // The Messenger wraps incomingHandler, so whatever a client sends through this binder ends
        // up in IncomingHandler.handleMessage.
        return messenger.getBinder();
    }


    /**
     * Sends a message code to clients registered for it. If data has no key_class_name, every
     * interested client gets the message. If data names a client, only that client gets it, and
     * only if it is in the code's interest set. Example: interests for 400 are {A, B}; data
     * without a name reaches A and B; data naming B reaches only B; data naming C reaches nobody.
     */
    private final void dispatchToClients(int message, Bundle data) {
        HashSet<String> clients = clientInterests.get(message);
        // Returns early when no client registered the code, or when every registrant was removed
        // by 106. Sets emptied by 106 stay in the SparseArray, which is why the empty case is
        // checked too.
        if (clients == null || clients.isEmpty()) {
            return;
        }
        // The prototype message carries the caller's Bundle. For a broadcast it is never sent
        // itself; each client is sent its own copy.
        Message msg = Message.obtain(null, message);
        msg.setData(data);
        String clientName = data.getString("key_class_name");
        if (TextUtils.isEmpty(clientName)) {
            // 尝试向所有向Service注册过消息意向的发送广播
            for (String client : clients) {
                try {
                    Messenger receiver = clientMessengers.get(client);
                    // Message.obtain(msg) gives each client a fresh copy, so the same Message
                    // object is never handed to send more than once. A name with no messenger left
                    // makes get return null, and the resulting exception lands in the catch below.
                    receiver.send(Message.obtain(msg));
                    LogUtil.error("yi", "sending message " + message + " to " + client);
                } catch (Exception e) {
                    // On any failure, including a RemoteException from a dead client process, only
                    // the messenger entry is dropped. The name stays in clientInterests, so later
                    // sends to it end in this same catch until the client registers again.
                    clientMessengers.remove(client);
                }
            }
        } else {
            // 仅向参数中指定的对象发送单播消息
            if (clients.contains(clientName)) {
                try {
                    // Unicast sends the prototype itself, because exactly one recipient is
                    // possible here.
                    clientMessengers.get(clientName).send(msg);
                    LogUtil.error("yi", "sending message " + message + " to " + clientName + " directly!");
                } catch (Exception e) {
                    clientMessengers.remove(clientName);
                }
            }
        }
    }


    /**
     * Sends one code to one named client. Nothing is sent if the name is empty, if the client
     * never registered interest in that code, or if its messenger is gone. For example, the 105
     * reply after registration reaches only clients that listed 105 among their interests.
     */
    private final void sendToClient(int message, String clientName, Bundle data) {
        if (TextUtils.isEmpty(clientName)) {
            return;
        }
        HashSet<String> clients = clientInterests.get(message);
        if (clients == null || !clients.contains(clientName)) {
            return;
        }
        Message msg = Message.obtain(null, message);
        // Unlike dispatchToClients, a null Bundle is allowed here; the message then goes out with
        // no data.
        if (data != null) {
            msg.setData(data);
        }
        try {
            Messenger receiver = clientMessengers.get(clientName);
            receiver.send(msg);
            LogUtil.error("yi", "sending message " + message + " to " + clientName);
        } catch (Exception e) {
            // Same failure rule as in dispatchToClients: the messenger entry is removed, and the
            // interest entries stay.
            clientMessengers.remove(clientName);
        }
    }


    /**
     * Builds a request from stored preferences: key_session_code and key_session_budget become the
     * POST map through ApiParams.buildBudgetSession, and ApiParams.buildGetBudget becomes the
     * query string. The request is then passed straight to the RequestManager under code 256, not
     * through the handler.
     */
    private void sendSessionParams() {
        String code = PreferenceHelper.getInstance().getString2("key_session_code", "");
        LogUtil.error("yi", "");
        String sign = PreferenceHelper.getInstance().getString2("key_session_budget", "");
        Bundle data = new Bundle();
        // Params is put into the Bundle as a Parcelable under key_post_data. The query string goes
        // under key_params, the pair of keys these request bundles use.
        Params params = new Params();
        params.map.putAll(ApiParams.buildBudgetSession(code, sign));
        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildGetBudget()));
        data.putParcelable("key_post_data", params);
        // The Message is only a holder for the code 256. It is never sent; only its what value
        // reaches handleRequest.
        Message message = new Message();
        message.what = 256;
        taskDispatcher.handleRequest(message.what, data);
    }


    /**
     * Builds a budget upload from BudgetUtils.buildBudgetJson, the application's session code and
     * the stored key_session_budget signature. It then hands the Bundle to dispatchToClients under
     * code 255 and records an analytics event. Since data has no key_class_name, every client
     * registered for 255 receives it.
     */
    private void sendBudgetParams() {
        String json = BudgetUtils.buildBudgetJson(MessageService.this);
        Bundle data = new Bundle();
        Params params = new Params();
        String code = GalaxyAppliaction.getInstance().getSessionCode();
        String sign = PreferenceHelper.getInstance().getString2("key_session_budget", "");
        params.map.putAll(ApiParams.buildBudgetJson(json, code, sign));
        data.putString("key_params", ApiParams.toQueryString(ApiParams.buildActionBudget()));
        data.putParcelable("key_post_data", params);
        // Clients get this payload through dispatchToClients; the RequestManager is not called
        // here.
        dispatchToClients(255, data);
        MobclickAgent.onEvent(this, "YuSuanBiaoKeep");
    }


    /**
     * Called from the 181 branch of handleMessage, after 181 has been sent to clients, so the
     * session request always follows that dispatch.
     */
    private void requestSessionParams() {
        sendSessionParams();
    }


    /**
     * 处理从服务端获得的预算数据
     */
    private void forwardToHome(Bundle data, int requestType) {
        // Lets BudgetUtils parse and store the result for the given request type (254 or 256, from
        // the 124 branch). Then it posts code 413 through the RequestManager; parsing comes first,
        // so whatever handles 413 sees the parsed data.
        BudgetUtils.parseBudgetResponse(this, data, requestType);
        Message msgUpgrade = new Message();
        msgUpgrade.what = 413;
        taskDispatcher.sendMessage(msgUpgrade);
    }

    /**
     * 处理从各种途径接收到的消息请求，并作出响应
     */
    private static final class IncomingHandler extends Handler {

        /**
         * The handler holds the service only weakly. A message that arrives after the service is
         * gone is dropped without any action, and the handler does not keep a destroyed service
         * alive.
         */
        private final WeakReference<MessageService> serviceRef;

        public IncomingHandler(final MessageService service) {
            serviceRef = new WeakReference<MessageService>(service);
        }

        /**
         * Routes each incoming code. 104 and 106 manage the client tables, 125 sets the base URL,
         * and 124 unwraps a nested code. Other known codes either go to
         * taskDispatcher.handleRequest, which starts work, or to dispatchToClients, which passes
         * results and events out. Unknown codes fall to the base Handler, which does nothing with
         * them.
         */
        @Override
        public void handleMessage(final Message msg) {
            MessageService service = serviceRef.get();
            if (null != service) {
                // getData returns an empty Bundle rather than null when none was set, so the null
                // checks in the branches below are a guard only.
                Bundle data = msg.getData();
                LogUtil.debug("yi", "MessageService -> handleMessage, received a message " + msg.what);
                switch (msg.what) {
                    // Registration. The sender's replyTo is stored under key_class_name, replacing
                    // any earlier entry of the same name. Each code in key_interested_messages
                    // then gets the name added to its set. Example: client A sends interests {400,
                    // 105}; sets 400 and 105 each gain A, and the 105 reply below reaches A.
                    case 104:
                        if (data != null) {
                            String name = data.getString("key_class_name");
                            if (name != null) {
                                if (service.clientMessengers.containsKey(name)) {
                                    LogUtil.error("yi", "re-register client: " + name);
                                    // Removing and then putting leaves the same result as a single
                                    // put: the newest replyTo wins, so a client that rebinds with
                                    // a new Messenger is reached at the new one.
                                    service.clientMessengers.remove(name);
                                    service.clientMessengers.put(name, msg.replyTo);
                                } else {
                                    LogUtil.error("yi", "register new client: " + name);
                                    service.clientMessengers.put(name, msg.replyTo);
                                }
                            }
                            if (data.containsKey("key_interested_messages")) {
                                int[] messages = data.getIntArray("key_interested_messages");
                                for (int m : messages) {
                                    HashSet<String> clients = service.clientInterests.get(m);
                                    // The first client for a code creates that code's set. Later
                                    // clients are added to the existing set, and the contains
                                    // check keeps each name in it once.
                                    if (clients == null) {
                                        HashSet<String> newClients = new HashSet<String>();
                                        newClients.add(name);
                                        LogUtil.error("yi", "[1] add message " + m + " for " + name);
                                        service.clientInterests.put(m, newClients);
                                    } else {
                                        if (!clients.contains(name)) {
                                            clients.add(name);
                                            LogUtil.error("yi", "[2] add message " + m + " for " + name);
                                        }
                                    }
                                }
                            }
                            // 发送一次注册成功的消息来通知客户端
                            service.sendToClient(105, name, null);
                        }
                        break;
                    // Unregistration. It only takes effect when key_interested_messages is
                    // present: the messenger entry is removed, and then the name is taken out of
                    // each listed code's set. Codes the client does not list keep its name in
                    // their sets.
                    case 106:
                        if (data != null) {
                            String name = data.getString("key_class_name");
                            if (data.containsKey("key_interested_messages")) {
                                int[] messages = data.getIntArray("key_interested_messages");
                                if (name != null && service.clientMessengers.containsKey(name)) {
                                    LogUtil.error("yi", "unregister client: " + name);
                                    service.clientMessengers.remove(name);
                                }
                                for (int m : messages) {
                                    HashSet<String> clients = service.clientInterests.get(m);
                                    if (clients != null && clients.contains(name)) {
                                        // An emptied set stays in clientInterests;
                                        // dispatchToClients checks isEmpty, so an empty set acts
                                        // the same as an absent one.
                                        clients.remove(name);
                                        LogUtil.error("yi", "remove message " + m + " for " + name);
                                    }
                                }
                            }
                        }
                        break;
                    case 120:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 121:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 122:
                        service.dispatchToClients(msg.what, data);
                        break;
                    // Sent to clients like its neighbours, and a network-unavailable toast is also
                    // shown in the service context, whether or not any client is registered.
                    case 123:
                        service.dispatchToClients(msg.what, data);
                        ToastUtil.show(service, R.string.network_unavailable);
                        break;
                    // A wrapper: the real code is in data under key_message_type. For 254 and 256,
                    // forwardToHome runs first; then the data is sent to clients under the inner
                    // code, not under 124. Example: inner 256 calls forwardToHome(data, 256), then
                    // dispatchToClients(256, data).
                    case 124: {
                        // 转发的消息类型放在数据中，预算相关的结果需要先行处理
                        int type = data.getInt("key_message_type", -1);
                        if (type == 254 || type == 256) {
                            service.forwardToHome(data, type);
                        }
                        // With no key_message_type the inner code is -1; unless a client
                        // registered -1, dispatchToClients finds no set and returns.
                        service.dispatchToClients(type, data);
                        break;
                    }
                    // Sets the RequestManager base URL from key_file_name. An empty or missing
                    // value leaves the current URL unchanged.
                    case 125:
                        if (data != null) {
                            String baseUrl = data.getString("key_file_name");
                            if (!TextUtils.isEmpty(baseUrl)) {
                                service.taskDispatcher.setBaseUrl(baseUrl);
                            }
                        }
                        break;
                    case 126:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 129:
                        service.dispatchToClients(msg.what, data);
                        break;
                    // Codes from 179 to 270 that reach taskDispatcher are handed over with the
                    // caller's Bundle unchanged. The RequestManager decides what each code
                    // fetches.
                    case 179:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 180:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    // Sends 181 to clients first, then starts the session request, which goes to
                    // the RequestManager as code 256.
                    case 181:
                        service.dispatchToClients(msg.what, data);
                        service.requestSessionParams();
                        break;
                    case 182:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 183:
                        service.dispatchToClients(msg.what, data);
                        break;
                    // Every code from 202 through 270 is passed to handleRequest with the same
                    // arguments. Adding a request code means adding a case here, or it falls to
                    // the default branch and is dropped.
                    case 202:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 203:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 204:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 205:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 206:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 207:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 208:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 209:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 210:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 211:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 212:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 213:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 214:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 215:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 216:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 217:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 218:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 219:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 220:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 221:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 222:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 223:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 224:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 225:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 226:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 227:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 228:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 229:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 230:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 231:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 232:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 233:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 234:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 235:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 236:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 237:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 238:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 239:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 240:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 241:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 242:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 243:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 244:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 245:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 246:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 247:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 248:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 249:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 250:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 251:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 252:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 253:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    // 254 and 256 enter the RequestManager here as requests. Their results come
                    // back wrapped in 124, and the 124 branch sends them to forwardToHome.
                    case 254:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 255:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 256:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 257:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 258:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 259:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 260:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 261:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 262:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 263:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 264:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 265:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 266:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 267:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 268:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 269:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 270:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    // 281 to 283 are requests too; codes 271 to 280 have no case and end up in the
                    // default branch.
                    case 281:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 282:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 283:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    // The 400-range codes are split. Most go to clients; 411, 414, 428, 429, 432
                    // to 435 and 437 to 440 go to handleRequest instead.
                    case 400:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 401:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 403:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 404:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 405:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 406:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 407:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 408:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 409:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 410:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 411:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 412:
                        service.dispatchToClients(msg.what, data);
                        break;
                    // 413 is the code forwardToHome posts through the RequestManager; when it
                    // arrives here, it goes to every client registered for 413.
                    case 413:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 414:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 415:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 421:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 422:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 424:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 425:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 426:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 427:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 428:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 429:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 430:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 431:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 432:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 433:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 434:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 435:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 436:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 437:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 438:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 439:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 440:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    case 441:
                        service.dispatchToClients(msg.what, data);
                        break;
                    case 442:
                        service.dispatchToClients(msg.what, data);
                        break;
                    // 1000 is a request code handled like the 2xx requests.
                    case 1000:
                        service.taskDispatcher.handleRequest(msg.what, data);
                        break;
                    // Handler.handleMessage in the base class does nothing, so an unlisted code is
                    // ignored and no client is told.
                    default:
                        super.handleMessage(msg);
                        break;
                }
            }
        }

    }

}
