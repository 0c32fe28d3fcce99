/*
 * Shows one forum post in a WebView loaded from the URL passed in the launching Intent, with
 * reply, delete, collect, share and report actions in a dropdown popup under the title bar button.
 * onCreate wires the views and binds a command service, then loadPage either loads the URL or,
 * with no network, shows a retry view; a failed page load shows that same view through
 * DetailWebViewClient. Delete, collect and report send service commands 265, 224 and 236, each
 * with encoded parameters in a Bundle. Replies arrive as Messages on ReplyHandler, which passes
 * collect and report results to JSON parsers that toast a message. The nested helper classes hold
 * the activity through a WeakReference, so a pending callback does not keep a destroyed activity
 * reachable.
 */
package com.lanlatra.galaxy.home.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.activity.MessengerServiceConnection;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.util.RequestParams;
import com.lanlatra.galaxy.common.util.AgentUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.community.activity.ReplyPostrActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * 帖子详情界面
 *
 * @see BaseActivity
 * @see View.OnClickListener
 */
public class PostsDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 进度条
     */
    ProgressBar progressBar;

    /**
     * 加载数据的 WebView
     */
    private WebView webView;

    /**
     * 错误布局的 ViewStub
     */
    private ViewStub loadingStub;

    /**
     * 返回按钮
     */
    private Button backButton;

    /**
     * 标题右边的按钮
     */
    private ImageView moreButton;

    /**
     * 弹出窗口
     */
    private View popupView;

    /**
     * 布局填充器
     */
    private LayoutInflater inflater;

    /**
     * popup 框
     */
    private PopupWindow popupWindow;

    /**
     * 屏幕宽度
     */
    private int screenWidth;

    /**
     * popup 横向偏移
     */
    private int popupXOffset;

    /**
     * 删除按钮
     */
    private TextView deleteView;

    /**
     * 评论按钮
     */
    private TextView replyView;

    /**
     * 收藏按钮
     */
    private TextView collectView;

    /**
     * 分享按钮
     */
    private TextView shareView;

    /**
     * 举报按钮
     */
    private TextView reportView;

    /**
     * 重试按钮
     */
    private DrawableCenterTextView retryButton;

    /**
     * 错误布局
     */
    private View errorView;

    /**
     * Set once from the "key_url" extra. loadPage loads it on first open and on every retry, and
     * showShareDialog uses it as the share link.
     */
    private String url;

    /**
     * Passed to the reply screen as "key_name". Falls back to "楼主" when the launching Intent has
     * no such extra.
     */
    private String authorName;

    /**
     * 分享的详情标题
     */
    private String detailTitle;

    /**
     * 分享封面
     */
    private String imageUrl;

    /**
     * Read from the "news_id" extra and 0 when that extra is absent. The same id goes into the
     * reply Intent and into the delete, collect and report parameters.
     */
    int postId;

    /**
     * Kept in a field so the handler and the Messenger built on it live as long as the activity
     * does.
     */
    private ReplyHandler handler;

    /**
     * 类名, 绑定服务时使用
     */
    private static final String CLASS_NAME = PostsDetailActivity.class.getCanonicalName();

    /**
     * 处理的服务命令
     */
    private static final int[] SERVICE_COMMANDS = {105, 224, 236, 265, 270};

    /**
     * 服务连接
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(this, CLASS_NAME, SERVICE_COMMANDS);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置内容布局
        setContentView(R.layout.activity_my_reply_posts_detail);

        // The Messenger wraps ReplyHandler, so any Message sent to it is handled by
        // ReplyHandler.handleMessage on the main looper. Both exist before bindCommandService is
        // called.
        handler = new ReplyHandler(this);
        mMessenger = new Messenger(handler);

        // 绑定服务
        bindCommandService(serviceConnection);
        // 显示帖子的 WebView
        webView = (WebView) findViewById(R.id.tie_zi_detail_web_view);

        // ViewStub 布局
        loadingStub = (ViewStub) findViewById(R.id.tie_zi_detail_loading_stub);

        // 返回按钮
        backButton = (Button) findViewById(R.id.back_head_bar);
        // 右边按钮
        moreButton = (ImageView) findViewById(R.id.collection_detail);
        backButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // 弹出窗口
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent and never attached to the activity layout; it becomes the
        // content of popupWindow below, and the popup's listeners are set on its children.
        popupView = inflater.inflate(R.layout.popup_window_collection_detail, null);

        // 删除按钮
        deleteView = (TextView) popupView.findViewById(R.id.group_delete);
        deleteView.setOnClickListener(this);
        // 回复按钮
        replyView = (TextView) popupView.findViewById(R.id.reply_post);
        replyView.setOnClickListener(this);
        // 收藏按钮
        collectView = (TextView) popupView.findViewById(R.id.favorite_post);
        collectView.setOnClickListener(this);

        // 分享按钮
        shareView = (TextView) popupView.findViewById(R.id.share_post);
        shareView.setOnClickListener(this);

        // 举报按钮
        reportView = (TextView) popupView.findViewById(R.id.report_post);
        reportView.setOnClickListener(this);

        // The field is always null on a new instance, so this block runs on every onCreate and
        // builds exactly one popup per activity.
        if (popupWindow == null) {
            // 设置 popupWindow 初始值
            screenWidth = GalaxyAppliaction.getInstance().getScreenWidth();
            popupXOffset = screenWidth - popupView.getWidth() - popupView.getPaddingRight();

            // 初始化
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 使其聚焦
            popupWindow.setFocusable(true);
            // 设置允许在外点击消失
            popupWindow.setOutsideTouchable(true);
            // 这个是为了点击 "返回Back" 也能使其消失, 并且并不会影响你的背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // 设置 webview 客户端
        webView.setWebViewClient(new DetailWebViewClient(this));

        // webKit 配置
        WebSettings webSettings = webView.getSettings();

        // 允许加载 js 脚本
        webSettings.setJavaScriptEnabled(true);
        // The WebView cannot open file: URLs, so only network pages can be shown.
        webSettings.setAllowFileAccess(false);

        // 设置 WebView 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with LOAD_NO_CACHE, every load and every retry fetches the page from the
        // network again.
        webSettings.setAppCacheEnabled(false); // 禁用内置 html5 离线缓存

        // 设置加载进来的页面自适应手机屏幕
        webSettings.setUseWideViewPort(true);
        // 设置页面缩小以适应屏幕宽度
        webSettings.setLoadWithOverviewMode(true);

        // 设置支持插件
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // 适配手机, 根据终端设置 UA
        webSettings.setUserAgentString(AgentUtils.getUserAgent());

        // 设置支持横向重叠滚动条
        webView.setHorizontalScrollbarOverlay(true);
        // 设置支持纵向重叠滚动条
        webView.setVerticalScrollbarOverlay(true);

        // 设置禁用横向滚动条
        webView.setHorizontalScrollBarEnabled(false);
        // 设置禁用纵向滚动条
        webView.setVerticalScrollBarEnabled(false);

        // 获取 数据
        Intent intent = getIntent();
        // 加载的 url
        url = intent.getStringExtra("key_url");
        // Logs the received url so an empty or missing extra can be spotted when the page fails to
        // open.
        LogUtil.debug("yi", "onCreate >> url : " + url);

        // 帖子ID, 评论用
        postId = intent.getIntExtra("news_id", 0);

        // 分享的详情标题
        detailTitle = intent.getStringExtra("detail_title");

        // 分享的图片地址
        imageUrl = intent.getStringExtra("key_image");

        // 回帖数据 楼主姓名
        authorName = intent.getStringExtra("key_name");
        // 非空判断, 空的话就赋值给它
        if (authorName == null) {
            // Without this fallback the reply screen would receive a null author name.
            authorName = "楼主";
        }

        // 加载页面
        loadPage();
    }

    /**
     * Checks connectivity first. If online, it hides any earlier error view and then loads the
     * page. The progress bar is looked up before the chrome client is installed, so
     * onProgressChanged never reads a null field. If offline, it shows the retry view and leaves
     * the WebView untouched.
     */
    private void loadPage() {
        // WebView 加载网页
        if (ConnectivityUtils.isNetworkAvailable(this)) {
            // 隐藏错误布局
            hideErrorView();

            // url 不为空才加载
            if (!TextUtils.isEmpty(url)) {
                // 进度框
                progressBar = (ProgressBar) findViewById(R.id.horizontal_progress);
                // 自定义的 WebChromeClient
                webView.setWebChromeClient(new ProgressChromeClient(this));
                // 加载提供的网页内容
                webView.loadUrl(url);
            } else {
                // An empty or missing url only toasts; the error view stays hidden and there is no
                // retry button to press.
                Toast.makeText(this, "加载界面失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

        } else {
            // 显示加载错误布局, 没网络的提示框
            showErrorView();
        }
    }

    /**
     * Pairs with bindCommandService in onCreate, so the connection created for this activity is
     * released when it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 解绑服务
        unbindService(serviceConnection);
    }

    /**
     * 显示加载错误提示框
     */
    private void showErrorView() {
        // errorView 为空, 就引入 loadingStub
        if (errorView == null) {
            // A ViewStub can be inflated only once and then removes itself, so the inflated layout
            // is cached in errorView and reused by later calls.
            errorView = loadingStub.inflate();
        }

        // The retry button is looked up and wired only once; its clicks reach onClick as
        // holiday_reload, which calls loadPage again.
        if (retryButton == null) {
            retryButton = (DrawableCenterTextView) errorView.findViewById(R.id.holiday_reload);
            // 设置重试监听器
            retryButton.setOnClickListener(this);
        }

        // 显示错误信息布局
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏错误页面
     */
    private void hideErrorView() {
        // errorView stays null until the first error, so this is a no-op when no error has been
        // shown yet.
        if ((errorView != null) && (errorView.getVisibility() == View.VISIBLE)) {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the title bar buttons, the five popup items and the retry button,
        // told apart by view id.
        switch (v.getId()) {
            case R.id.back_head_bar:
                // 结束该界面
                finish();
                break;
            case R.id.collection_detail:
                // 弹出布局显示在按钮下方, 偏移量
                popupWindow.showAsDropDown(moreButton, 150, 0);
                break;
            case R.id.reply_post:
                // 回贴
                if (GalaxyAppliaction.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(this, ReplyPostrActivity.class);
                    // 楼主的用户名
                    intent.putExtra("key_name", authorName);
                    //主题ID
                    intent.putExtra("key_user_id", postId);

                    startActivity(intent);
                    // 消失
                    dismissPopup();
                } else {
                    // 登陆窗口
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            // The connectivity check comes first and requestDelete checks the login. The popup is
            // dismissed in both the online and offline branches.
            case R.id.group_delete:
                // 删除
                if (ConnectivityUtils.isNetworkAvailable(this)) {
                    requestDelete();
                } else {
                    Toast.makeText(this, "网络无连接请稍后再试", Toast.LENGTH_SHORT).show();
                }
                // 消失
                dismissPopup();
                break;
            // Same flow as delete: network check here, login check inside requestCollect, and the
            // popup is always dismissed.
            case R.id.favorite_post:
                // 收藏按钮
                if (ConnectivityUtils.isNetworkAvailable(this)) {
                    requestCollect();
                } else {
                    Toast.makeText(this, "网络无连接请稍后再试", Toast.LENGTH_SHORT).show();
                }
                // 消失
                dismissPopup();
                break;
            case R.id.share_post:
                // 分享到 社交平台
                if (ConnectivityUtils.isNetworkAvailable(this)) {

                    // Opens the share dialog with no platform preselected, so the user picks one.
                    showShareDialog(false, null);
                } else {
                    Toast.makeText(this, "网络无连接请稍后再试", Toast.LENGTH_SHORT).show();
                }

                // 消失
                dismissPopup();
                break;
            // Unlike delete and collect, the popup is dismissed only when online, and no login is
            // checked. The result comes back as command 236 and is handled by onReportResult.
            case R.id.report_post:
                // 需要联网
                if (ConnectivityUtils.isNetworkAvailable(this)) {
                    // 举报
                    Bundle bundle = new Bundle();
                    // 帖子ID
                    bundle.putString("key_params", RequestParams.encode(RequestParams.buildReportParams(postId, detailTitle)));
                    // 处理
                    sendServiceCommand(236, bundle);
                    // 消失
                    dismissPopup();
                } else {
                    Toast.makeText(this, "网络无连接请稍后再试", Toast.LENGTH_SHORT).show();
                }
                break;
            // Retry button inside the inflated error layout.
            case R.id.holiday_reload:
                // 重新加载
                loadPage();
                break;
        }
    }

    /**
     * 使弹出窗口消失
     */
    private void dismissPopup() {
        // Guards dismiss so that calling this after the popup has already closed does nothing.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 请求删除
     */
    private void requestDelete() {
        // Logged-out users are sent to the login screen and no command is sent.
        if (GalaxyAppliaction.getInstance().isLoggedIn()) {
            LogUtil.error("yi", " >> tid : " + postId);
            // 请求删除
            Bundle bundle = new Bundle();

            // 用户令牌
            String token = GalaxyAppliaction.getInstance().getToken();

            // The post id and the current user token are encoded into one string under
            // "key_params", the key the report and collect requests also use.
            bundle.putString("key_params", RequestParams.encode(RequestParams.buildDeleteParams(postId, token)));

            // 处理
            sendServiceCommand(265, bundle);
        } else {
            // 登陆窗口
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * 请求收藏
     */
    private void requestCollect() {
        // Requires login like delete. The Umeng event below is counted only when the request is
        // actually sent.
        if (GalaxyAppliaction.getInstance().isLoggedIn()) {
            // 请求收藏,发送数据包
            Bundle bundle = new Bundle();

            Params params = new Params();
            String token = GalaxyAppliaction.getInstance().getToken();
            // The same collect parameters travel twice: as a map inside the parcelable Params
            // under "key_post_data" and as an encoded string under "key_params".
            params.data.putAll(RequestParams.buildCollectParams(postId, 2, token));
            bundle.putString("key_params", RequestParams.encode(RequestParams.buildCollectParams(postId, 2, token)));
            bundle.putParcelable("key_post_data", params);

            // 处理
            sendServiceCommand(224, bundle);
            // 收藏事件
            MobclickAgent.onEvent(this, "CollectionTieZi");
        } else {
            // 登陆窗口
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * 分享方法
     *
     * @param silent   静默分享
     * @param platform 分享平台
     */
    private void showShareDialog(boolean silent, final String platform) {
        // Builds a OnekeyShare request from the post's title, url and cover, plus a fixed text and
        // the app name, then shows it and counts a share event.
        OnekeyShare oks = new OnekeyShare();

        // title标题
        oks.setTitle(detailTitle);
        // 链接，分享地址
        final String url = this.url;
        oks.setTitleUrl(url);

        // text是分享文本
        oks.setText("来自示例App业主的经验分享");

        // imageUrl是图片的网络路径, 没有则使用默认图片
        // 分享图片
        if (imageUrl == null || imageUrl.equals("")) {
            // The fallback cover is written back into the imageUrl field, so later shares from
            // this screen reuse it without checking again.
            imageUrl = "http://img.decor.example/app/images/yusuanbiao/01_2x.png";
        }
        oks.setImageUrl(imageUrl);

        // 分享的评论
        oks.setComment(getString(R.string.share));

        // 分享链接
        oks.setUrl(url);

        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));

        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://m.decor.example");

        // 地址的纬度, -1 表示没有
        float latitude = GalaxyAppliaction.getInstance().getLatitude();
        // -1 marks an unknown latitude. For example, a stored -1 skips setLatitude, while any
        // other value such as 31.2 is passed on.
        if (!(latitude == -1)) {
            oks.setLatitude(latitude);
        }
        // 地址的经度, -1 表示没有
        float longitude = GalaxyAppliaction.getInstance().getLongitude();
        if (!(longitude == -1)) {
            oks.setLongitude(longitude);
        }
        // 是否静默分享
        oks.setSilent(silent);

        // 不需要QQ授权后再分享
        oks.setShareFromQQAuthSupport(false);

        oks.setTheme(OnekeyShareTheme.CLASSIC);

        // The only caller in this class passes null, so no platform is ever preset here.
        if (platform != null) {
            oks.setPlatform(platform);
        }

        oks.setDialogMode();

        // 禁用掉SSO方式
        oks.disableSSOWhenAuthorize();

        // 启动分享GUI
        oks.show(this);

        // 统计分享帖子事件
        MobclickAgent.onEvent(this, "ShareTieZi");
    }

    /**
     * 处理获取收藏结果
     */
    private void onCollectResult(String result) {
        // Expects JSON like {"message":"ok","data":{"msg":"done","collected":1}}. A message equal
        // to OK in any case toasts data.msg, here "done". Any other message is toasted as-is. Both
        // msg and collected are read with strict getters, so a reply missing collected still
        // throws JSONException and shows the maintenance toast.
        try {
            // json 解析
            JSONObject jsonObject = new JSONObject(result);
            // 获取返回的 msg
            String message = jsonObject.getString("message");
            // 如果请求返回成功
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("OK")) {
                // 获取 data 数据
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                // 获取返回的 msg
                String msg = dataJsonObject.getString("msg");
                int collected = dataJsonObject.getInt("collected");
                // 吐司 描述结果
                Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            } else {
                // 吐司 描述结果
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "服务器正在检修中", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            // 其他异常也先提示再抛出
            Toast.makeText(this, "服务器正在检修中", Toast.LENGTH_SHORT).show();
            // Other errors still show the maintenance toast, then propagate out of handleMessage
            // on the main thread.
            throw e;
        }
    }

    /**
     * 处理获取举报结果
     */
    final void onReportResult(String data) {
        // Here "data" is read directly as the text to show, not as an object. For example,
        // {"message":"OK","data":"received"} shows "received" as a long toast, and a missing
        // "message" key falls to the JSONException branch.
        try {
            // json 解析
            JSONObject jsonObject = new JSONObject(data);
            // 获取返回的 msg
            String message = jsonObject.getString("message");
            // 如果请求返回成功
            if (!TextUtils.isEmpty(message) && message.equalsIgnoreCase("OK")) {
                String msg = jsonObject.getString("data");
                // 吐司 描述结果
                Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
            } else {
                // 吐司 描述结果
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "服务器正在检修中,举报失败", Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            // 其他异常也先提示再抛出
            Toast.makeText(this, "服务器正在检修中,举报失败", Toast.LENGTH_LONG).show();
            // Anything other than a JSONException is toasted and then rethrown to the caller,
            // ReplyHandler.
            throw e;
        }
    }

    /**
     * Ends the "TieZi" page timing before the superclass pause; onResume starts it again, so each
     * visible period is counted once.
     */
    @Override
    public void onPause() {
        // 页面停留
        MobclickAgent.onPageEnd("TieZi");
        super.onPause();
    }

    @Override
    public void onResume() {
        // 页面停留
        MobclickAgent.onPageStart("TieZi");
        super.onResume();
    }

    /**
     * Replies of the message service: 224 is the collect result and 236 the report result, each
     * shown only when key_status is true.
     */
    private static final class ReplyHandler extends Handler {
        /**
         * The handler may outlive the activity through queued Messages, so only a weak reference
         * is held.
         */
        private final WeakReference<PostsDetailActivity> activityRef;

        public ReplyHandler(PostsDetailActivity activity) {
            activityRef = new WeakReference<PostsDetailActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has already been collected, the reply is dropped.
            PostsDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            Bundle data = msg.getData();
            // Only collect (224) and report (236) replies are acted on. Any other command, such as
            // the delete reply, is ignored, and a false "key_status" drops the reply with no
            // toast.
            switch (msg.what) {
                case 224:
                    if (data.getBoolean("key_status")) {
                        activity.onCollectResult(data.getString("key_data"));
                    }
                    break;
                case 236:
                    if (data.getBoolean("key_status")) {
                        activity.onReportResult(data.getString("key_data"));
                    }
                    break;
            }
        }
    }

    /**
     * Opens the post's links in this WebView; a page that fails to load shows the retry view.
     */
    private static final class DetailWebViewClient extends WebViewClient {
        private final WeakReference<Activity> activityRef;

        public DetailWebViewClient(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        /**
         * Returning true after loading the URL here keeps every clicked link, whatever its host,
         * inside this WebView instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error, including one for a link followed inside the page, replaces the
            // content with the retry view. The instanceof check also skips the call once the
            // activity has been collected.
            Activity activity = activityRef.get();
            if (activity instanceof PostsDetailActivity) {
                ((PostsDetailActivity) activity).showErrorView();
            }
        }
    }

    /**
     * Moves the progress bar with the page load and hides it when the page is complete.
     */
    private static final class ProgressChromeClient extends WebChromeClient {
        private final WeakReference<Activity> activityRef;

        public ProgressChromeClient(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            Activity activity = activityRef.get();
            if (activity instanceof PostsDetailActivity) {
                // loadPage assigns progressBar before installing this client, so the field is
                // already set when progress events arrive.
                ProgressBar progressBar = ((PostsDetailActivity) activity).progressBar;
                progressBar.setProgress(newProgress);
                // The bar is visible for any value below 100 and gone at 100. For example, 40
                // shows it filled to 40 and 100 hides it.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
            }
        }
    }
}
