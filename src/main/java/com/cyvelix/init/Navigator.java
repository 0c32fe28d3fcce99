/*
 * Single-instance entry point that starts the SDK, forwards data loading to SdkApi and opens the
 * SDK's screens. init sets up SdkPrefs, saves the user and initializes SdkApi with the user's
 * details. The load methods pass their callback straight to the matching SdkApi call. Each open
 * method builds an intent and starts it only when SdkPrefs.canStart allows; otherwise it shows a
 * dialog with SdkPrefs' error message. release hands cleanup to ApiClient.
 */
package com.cyvelix.init;

import android.content.Context;
import android.content.Intent;

import com.valvavia.cyvelix.FeedBackActivity;
import com.valvavia.cyvelix.HelpCenterActivity;
import com.valvavia.cyvelix.HelpCenterTypeActivity;
import com.valvavia.cyvelix.HelpCenterTypeChildActivity;
import com.valvavia.cyvelix.ZaldaRixActivity;
import com.valvavia.cyvelix.LookFeedBackActivity;
import com.cyvelix.api.ApiClient;
import com.cyvelix.api.SdkApi;
import com.cyvelix.callback.KfCallback;
import com.cyvelix.callback.TicketFieldsListener;
import com.cyvelix.utils.SdkPrefs;
import com.cyvelix.view.MessageDialog;

public enum Navigator {
    /**
     * An enum with one constant makes Navigator.INSTANCE the only instance.
     */
    INSTANCE;

    /**
     *初始化sdk
     * @param context
     */
    public void init(Context context, KfUser user, KfCallback kFCallback){
        // SdkPrefs is initialized before the user is saved into it. The open methods later consult
        // SdkPrefs, which this call sets up.
        SdkPrefs.init(context);
        SdkPrefs.saveUser(user,context);
        SdkApi.initialize(context,kFCallback,user.getHost(), user.getAppKey(),user.getAccount(),user.getUserName());
    }

    /**
     * 加载配置
     * @param context
     * @param callback 回调
     */
    public void loadConfig(Context context,KfCallback callback){
        SdkApi.loadConfig(context,callback);
    }

    /**
     * 加载会话信息
     * @param context
     * @param callback 回调
     */
    public void loadSessionInfo(Context context, KfCallback callback){
        SdkApi.loadSessionInfo(context,callback);
    }

    /**
     * 打开帮助中心页面
     * @param context
     * @param type 界面类型
     */
    public void openHelpCenterPage(Context context,int type){
        Intent intent = new Intent();
        // Types 0 and 1 both open HelpCenterActivity, 2 opens HelpCenterTypeActivity and 3 opens
        // HelpCenterTypeChildActivity; any other value leaves the intent without a target class.
        switch (type) {
            case 0:
                intent.setClass(context, HelpCenterActivity.class);
                break;
            case 1:
                intent.setClass(context, HelpCenterActivity.class);
                break;
            case 2:
                intent.setClass(context, HelpCenterTypeActivity.class);
                break;
            case 3:
                intent.setClass(context, HelpCenterTypeChildActivity.class);
                break;
        }
        // The intent is built before the check but started only when SdkPrefs.canStart passes.
        // Otherwise a MessageDialog shows SdkPrefs' error text, with a null listener on its
        // positive button.
        if (SdkPrefs.canStart(context)) {
            context.startActivity(intent);
        } else {
            new MessageDialog(context).setTitle("温馨提示")
                    .setMessage(SdkPrefs.getErrorMessage(context)).setPositiveButton("确定", null).show();
        }
    }

    /**
     * 进入新建反馈
     * @param context
     */
    public void openFeedBack(Context context){
        Intent i = new Intent(context, FeedBackActivity.class);
        // Follows the same start-or-explain pattern as openHelpCenterPage, here for the
        // new-feedback screen.
        if (SdkPrefs.canStart(context)) {
            context.startActivity(i);
        } else {
            new MessageDialog(context).setTitle("温馨提示")
                    .setMessage(SdkPrefs.getErrorMessage(context)).setPositiveButton("确定", null).show();
        }
    }

    /**
     * 在线聊天
     * @param context
     */
    public void openChat(Context context){
        Intent i = new Intent(context, ZaldaRixActivity.class);
        if (SdkPrefs.canStart(context)) {
            context.startActivity(i);
        } else {
            new MessageDialog(context).setTitle("温馨提示")
                    .setMessage(SdkPrefs.getErrorMessage(context)).setPositiveButton("确定", null).show();
        }
    }

    /**
     * 查看反馈
     * @param context
     */
    public void openLookFeedBack(Context context){
        Intent i = new Intent(context, LookFeedBackActivity.class);
        if (SdkPrefs.canStart(context)) {
            context.startActivity(i);
        } else {
            new MessageDialog(context).setTitle("温馨提示")
                    .setMessage(SdkPrefs.getErrorMessage(context)).setPositiveButton("确定", null).show();
        }
    }

    /**
     * 刷新工单字段
     * @param context
     * @param listener
     */
    public void loadTicketFields(Context context, TicketFieldsListener listener){
        SdkApi.loadTicketFields(context,listener);
    }

    /**
     * 消息提醒
     * @param context
     * @param callback
     */
    public void loadUnreadCount(Context context,KfCallback callback){
        SdkApi.loadUnreadCount(context,callback);
    }

    /**
     * 清除数据
     */
    public void release(){
        // The enum holds no fields of its own, so releasing is left entirely to ApiClient.clear.
        ApiClient.clear();
    }

}
