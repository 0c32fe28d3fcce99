/*
 * Shows a bottom share board as a PopupWindow with buttons for WeChat, Moments, QQ, QZone, Weibo
 * and a WeChat mini program, and sends the chosen content through the Umeng ShareAction API. The
 * caller builds it with an Activity and either a ShareBeans holding one bean per channel, or,
 * through the one-argument constructor, a single ShareBean passed to setShareBean before the user
 * taps. applyShareMode then hides the buttons a mode excludes. onClick picks the bean, stamps its
 * platform and hands it to shareWithPlatform or shareMiniProgram, which build a UMImage, UMWeb or
 * UMMin and share it. shareListener reports start, success, failure and cancel with toasts and
 * closes the popup once a share ends.
 */
package com.lanlatra.decoration.lib.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends PopupWindow implements View.OnClickListener{

    //表示所有平台
    public static final int SHARE_ALL = 0;
    /**
     * Hides QQ, QZone, Weibo and the mini program button, leaving only WeChat and Moments.
     */
    public static final int SHARE_WECHAT_ONLY = 1;
    //分享仅微信和小程序
    public static final int SHARE_WECHAT_AND_PROGRAM = 2;
    //分享仅QQ和QQ空间
    public static final int SHARE_QQ_AND_QZONE = 3;
    //分享仅微博
    public static final int SHARE_SINA_ONLY = 4;
    //分享仅微信和微博
    public static final int SHARE_WECHAT_AND_SINA = 5;
    //不分享小程序
    public static final int SHARE_WITHOUT_PROGRAM = 6;
    //不分享QQ和QQ空间
    public static final int SHARE_WITHOUT_QQ_QZONE_PROGRAM = 7;
    //分享仅微博和小程序
    public static final int SHARE_SINA_AND_PROGRAM = 8;

    public View wechatButton;
    public View wechatCircleButton;
    public View qqButton;
    public View qzoneButton;
    public View sinaButton;
    public View programButton;
    /**
     * Context used for inflating the layout, building UMImage objects and posting listener work to
     * the UI thread.
     */
    private Activity activity;
    /**
     * Per-channel beans; when null, every button shares the single shareBean instead.
     */
    private ShareBeans shareBeans;


    public ShareBean getShareBean() {
        return shareBean;
    }

    public void setShareBean(ShareBean shareBean) {
        this.shareBean = shareBean;
    }

    /**
     * Bean used by every button when shareBeans is null; in that case it must be set before the
     * user taps, because onClick writes its platform field directly.
     */
    private ShareBean shareBean;

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    private String shareText;
    private static final String TAG = ShareDialog.class.getName();

    /**
     * Inflates and configures the board right away, so all button fields are non-null once
     * construction returns.
     */
    public ShareDialog(Activity activity, ShareBeans shareBeans) {
        super(activity);
        this.activity = activity;
        this.shareBeans = shareBeans;
        initView(activity);
    }

    /**
     * Single-bean form: callers must supply the content through setShareBean.
     */
    public ShareDialog(Activity activity) {
        this(activity, null);
    }

    private void initView(Context context) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        // Inflated without a parent because setContentView below hands the view to the
        // PopupWindow.
        View mView = mLayoutInflater.inflate(R.layout.share_custom_board, null);
        wechatButton = mView.findViewById(R.id.wechat);
        wechatButton.setOnClickListener(this);

        wechatCircleButton = mView.findViewById(R.id.wechat_circle);
        wechatCircleButton.setOnClickListener(this);

        qqButton = mView.findViewById(R.id.qq);
        qqButton.setOnClickListener(this);

        qzoneButton = mView.findViewById(R.id.qzone);
        qzoneButton.setOnClickListener(this);

        sinaButton = mView.findViewById(R.id.sinaweibo);
        sinaButton.setOnClickListener(this);

        programButton = mView.findViewById(R.id.program);
        programButton.setOnClickListener(this);

        // Both the cancel button and the dismiss area fall through to the closing branch in
        // onClick.
        mView.findViewById(R.id.share_cannel).setOnClickListener(this);
        mView.findViewById(R.id.dissmiss).setOnClickListener(this);

        this.setContentView(mView);
        this.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
        // Spans the full width, with the height sized to the board's content.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A non-null background together with setFocusable lets the popup close on outside taps
        // and the back key.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setTouchable(true);
    }

    /**
     * Only hides buttons and never makes any visible again, so calling it twice combines the
     * hidden sets. An unknown mode leaves the board as SHARE_ALL does. For example,
     * SHARE_SINA_AND_PROGRAM keeps only Weibo and the mini program button.
     */
    public void applyShareMode(int shareMode) {
        switch (shareMode) {
            case SHARE_ALL:
                //不做任何处理
                break;
            case SHARE_WECHAT_ONLY:
                qzoneButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                sinaButton.setVisibility(View.GONE);
                programButton.setVisibility(View.GONE);

                break;
            case SHARE_WECHAT_AND_PROGRAM:

                qzoneButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                sinaButton.setVisibility(View.GONE);

                break;
            case SHARE_QQ_AND_QZONE:

                wechatButton.setVisibility(View.GONE);
                wechatCircleButton.setVisibility(View.GONE);
                programButton.setVisibility(View.GONE);
                sinaButton.setVisibility(View.GONE);

                break;
            case SHARE_SINA_ONLY:

                qzoneButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                wechatButton.setVisibility(View.GONE);
                wechatCircleButton.setVisibility(View.GONE);
                programButton.setVisibility(View.GONE);

                break;
            case SHARE_WECHAT_AND_SINA:

                qzoneButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                programButton.setVisibility(View.GONE);

                break;
            case SHARE_WITHOUT_PROGRAM:

                programButton.setVisibility(View.GONE);

                break;
            case SHARE_WITHOUT_QQ_QZONE_PROGRAM:

                qzoneButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                programButton.setVisibility(View.GONE);

                break;
            case SHARE_SINA_AND_PROGRAM:

                qzoneButton.setVisibility(View.GONE);
                qqButton.setVisibility(View.GONE);
                wechatButton.setVisibility(View.GONE);
                wechatCircleButton.setVisibility(View.GONE);

                break;
        }
    }

    /**
     * Resolves the bean for the tapped button, from shareBeans when it was given or else from
     * shareBean. It overwrites that bean's platform field in place, so the same object may be
     * stamped with a different platform on a later tap.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        ShareBean bean = null;

        if (id == R.id.wechat) {

            if (shareBeans == null) {
                bean = shareBean;
            } else {
                bean = shareBeans.wxShare;
            }
            bean.platform = SHARE_MEDIA.WEIXIN;

        } else if (id == R.id.wechat_circle) {
            if (shareBeans == null) {
                bean = shareBean;
            } else {
                bean = shareBeans.circleShare;
            }
            bean.platform = SHARE_MEDIA.WEIXIN_CIRCLE;

        } else if (id == R.id.qq) {
            if (shareBeans == null) {
                bean = shareBean;
            } else {
                bean = shareBeans.wxShare;
            }
            bean.platform = SHARE_MEDIA.QQ;

        } else if (id == R.id.qzone) {
            if (shareBeans == null) {
                bean = shareBean;
            } else {
                bean = shareBeans.wxShare;
            }
            bean.platform = SHARE_MEDIA.QZONE;

        } else if (id == R.id.sinaweibo) {
            if (shareBeans == null) {
                bean = shareBean;
            } else {
                bean = shareBeans.sinaShare;
            }
            bean.platform = SHARE_MEDIA.SINA;

        } else {

            // The mini program always goes to WeChat through shareMiniProgram and returns early,
            // skipping shareWithPlatform.
            if (id == R.id.program) {
                ShareBean programBean;
                if (shareBeans == null) {
                    programBean = shareBean;
                } else {
                    programBean = shareBeans.sinaShare;
                }
                programBean.platform = SHARE_MEDIA.WEIXIN;
                shareMiniProgram(programBean);
                return;
            }

            // Any other id, such as cancel or the dismiss area, only closes the popup.
            if (isShowing()) {
                this.dismiss();
            }
        }

        // A null bean here means no platform button was matched.
        if (bean != null) {
            shareWithPlatform(bean);
        } else Log.e(TAG, "app 内部错误");

    }

    /**
     * The six listed platforms share one path; any other platform only shows an error toast. The
     * thumbnail is the remote imageUrl, or the local shareIcon resource when imageUrl is empty.
     */
    private void shareWithPlatform(ShareBean shareBean) {
        switch (shareBean.platform) {
            case QQ:
            case QZONE:
            case WEIXIN:
            case SINA:
            case WEIXIN_CIRCLE:
            case WEIXIN_FAVORITE:{

                UMImage thumb;
                if (TextUtils.isEmpty(shareBean.imageUrl)) {
                    thumb = new UMImage(activity, shareBean.shareIcon);
                } else {
                    thumb = new UMImage(activity, shareBean.imageUrl);
                }
                // shareStyle 为 2 时直接分享图片，否则分享网页
                if (shareBean.shareStyle == 2) {
                    UMImage image;
                    if (TextUtils.isEmpty(shareBean.imageUrl)) {
                        image = new UMImage(activity, shareBean.shareIcon);
                    } else {
                        // The attached thumb uses the same URL with a fixed suffix appended, while
                        // the main image keeps the plain URL.
                        image = new UMImage(activity, shareBean.imageUrl + "!w150xh150");
                    }
                    thumb.setThumb(image);
                    new ShareAction(activity).withMedia(thumb)
                            .setPlatform(shareBean.platform)
                            .setCallback(shareListener)
                            .share();
                } else {
                    // Moments uses circleTitle and every other platform uses title; for example, a
                    // WEIXIN_CIRCLE share shows circleTitle even when title is also set.
                    String title = shareBean.platform == SHARE_MEDIA.WEIXIN_CIRCLE ? shareBean.circleTitle : shareBean.title;
                    // The card links to targetUrl; the title, thumbnail and description only
                    // decorate it.
                    UMWeb web = new UMWeb(shareBean.targetUrl);
                    web.setTitle(title);
                    web.setThumb(thumb);
                    web.setDescription(shareBean.description);
                    new ShareAction(activity)
                            .withMedia(web)
                            .setPlatform(shareBean.platform)
                            .setCallback(shareListener)
                            .share();
                }


            }
            break;

            default: {
                ToastUtil.show(activity, "分享渠道有误");
                Log.e(TAG, "分享渠道有误");
            }
            break;
        }
    }

    /**
     * Builds a WeChat mini program card. targetUrl goes to UMMin, the cover falls back to
     * shareIcon when imageUrl is empty, and the page path and user name come from miniPath and
     * miniUserName.
     */
    private void shareMiniProgram(ShareBean bean) {

        UMImage umImage;
        if (TextUtils.isEmpty(bean.imageUrl)) {
            umImage = new UMImage(activity, bean.shareIcon);
        } else {
            umImage = new UMImage(activity, bean.imageUrl);
        }

        UMMin umMin = new UMMin(bean.targetUrl);
        // 小程序消息封面图片
        umMin.setThumb(umImage);
        // 小程序消息title
        umMin.setTitle(bean.title);
        // 小程序消息描述
        umMin.setDescription(bean.description);
        // 小程序页面路径
        umMin.setPath(bean.miniPath);
        // 小程序原始id
        umMin.setUserName(bean.miniUserName);

        // The platform is fixed to WEIXIN, whatever bean.platform holds.
        new ShareAction(activity).withMedia(umMin)
                .setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener)
                .share();
    }


    /**
     * Shared by all three share paths. Each ending callback (result, error, cancel) closes the
     * popup if it is still showing and toasts a message built from getPlatformName.
     */
    protected UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            String platformName = getPlatformName(activity, platform);
            ToastUtil.show(activity, "开始分享到" + platformName);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            // 用户点击分享完成后，dismiss
            if (ShareDialog.this.isShowing()) {
                // The dismiss is posted through runOnUiThread so it runs on the activity's main
                // thread, whichever thread delivers the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareDialog.this.dismiss();
                    }
                });
            }

            String platformName = getPlatformName(activity, share_media);
            ToastUtil.show(activity, platformName + "分享成功");
        }

        @Override
        public void onError(SHARE_MEDIA platform, final Throwable t) {
            // 分享结束后，dismiss
            if (ShareDialog.this.isShowing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareDialog.this.dismiss();
                    }
                });
            }

            String platformName = getPlatformName(activity, platform);
            final String message = platformName + "分享失败";
            // The failure toast is also posted to the UI thread, unlike the toasts in onStart,
            // onResult and onCancel.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(activity, message);
                }
            });

            // Only the throwable's message is logged, and only when a throwable was passed.
            if (t != null) {
                LogUtil.error("yi", "throw:" + t.getMessage());
            }

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // 分享结束后，dismiss
            if (ShareDialog.this.isShowing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareDialog.this.dismiss();
                    }
                });
            }

            String platformName = getPlatformName(activity, platform);
            ToastUtil.show(activity, "取消了" + platformName + "分享");
        }
    };

    /**
     * Maps a platform to its display name from string resources; unlisted platforms return the
     * empty string, so their toasts read without a name.
     */
    protected static String getPlatformName(Context context, SHARE_MEDIA platform) {
        String platformName = "";
        switch (platform) {
            case WEIXIN:
                platformName = context.getResources().getString(R.string.share_wechat);
                break;
            case WEIXIN_CIRCLE:
                platformName = context.getResources().getString(R.string.share_wechatmoments);
                break;
            case QQ:
                platformName = context.getResources().getString(R.string.share_qq);
                break;
            case QZONE:
                platformName = context.getResources().getString(R.string.share_qzone);
                break;
            case SINA:
                platformName = context.getResources().getString(R.string.share_sinaweibo);
                break;
            case WEIXIN_FAVORITE:
                platformName = context.getResources().getString(R.string.share_wechatmoments);
                break;
        }
        return platformName;
    }
}
