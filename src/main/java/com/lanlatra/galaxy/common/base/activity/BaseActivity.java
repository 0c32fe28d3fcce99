/*
 * Activity base that gives subclasses a background task thread, share helpers, a title bar, a
 * Messenger link to MessageService, a day/hour/minute wheel picker and a permission request
 * wrapper. onCreate starts the HandlerThread that post() uses and fetches the ShareUtil that every
 * share method calls, and onDestroy stops that thread. Service use runs in this order:
 * doBindService, then onServiceConnected of the connection stores mService and sends message 104,
 * then any sendMessage calls, then doUnbindService sends 106 and unbinds. mService and mIsBound
 * are the shared state that gates sending. The picker fills the dateList field through getDayList,
 * and its confirm button turns wheel positions into a millisecond time for the
 * DateSelectedListener.
 */
package com.lanlatra.galaxy.common.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.decoration.lib.share.ShareUtil;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.service.MessageService;
import com.lanlatra.galaxy.common.util.TintManager;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PermissionUtil;
import com.amo.wheelview.ArrayWheelAdapter;
import com.amo.wheelview.OnWheelChangedListener;
import com.amo.wheelview.WheelView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 基础 Activity，提供头部、分享、消息服务及日期选择等功能
 */
@Deprecated
public class BaseActivity extends Activity {
    /**
     * Filled by initHeaderLayout, so these stay null until it runs, or if the layout lacks those
     * ids.
     */
    public TextView mHeadLeftView, mHeadMiddleView, mHeadRightView;
    public RelativeLayout mHeader;
    protected ShareUtil socialShareUtil;
    private Dialog dialog;
    protected TintManager mTintManager;
    protected int mStatusBarBackground = R.drawable.bg_status_bar_exceed;

    /**
     * Receives the confirm result of showDateTimePicker; while null, a confirmed pick is only
     * logged.
     */
    private DateSelectedListener mSelectedDateListener;

    /**
     * Set by onServiceConnected and cleared by onServiceDisconnected; sendMessage and
     * doUnbindService talk to the service only while it is non-null.
     */
    protected Messenger mService = null;
    /**
     * This class only reads it, as the replyTo of the 104 and 106 messages.
     */
    protected Messenger mMessenger;
    /**
     * True from the bind request until doUnbindService, so it marks the request rather than a live
     * connection; that is why sendMessage also checks mService.
     */
    protected boolean mIsBound;
    /**
     * Background looper thread and its handler behind post(); both are created in onCreate and are
     * null before it.
     */
    private HandlerThread mHandlerThread;
    private Handler mChildHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The thread name is "#" plus this base class's canonical name, so every subclass uses the
        // same name.
        mHandlerThread = new HandlerThread("#" + BaseActivity.class.getCanonicalName());
        mHandlerThread.start();
        mChildHandler = new Handler(mHandlerThread.getLooper());
        socialShareUtil = ShareUtil.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics page session, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Quitting drops any pending tasks, and tasks posted after this are not run.
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands results to the Umeng share SDK, so share screens that return to this activity
        // reach its callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the task on the background thread, not the UI thread; before onCreate the handler is
     * null and the task is silently dropped.
     */
    protected void post(Runnable task) {
        if (mChildHandler != null) {
            mChildHandler.post(task);
        }
    }

    /*****
     * 分享图文内容
     ******/
    protected void shareImageAndContent(final String newsTitlte, final String newsWebUrl, final String currentNewsId, final String des_target, final String imgURL) {

        LogUtil.error("yi", "shareImageAndContent >> newsTitlte : " + newsTitlte + " ; newsWebUrl ： " + newsWebUrl
                + " ;  currentNewsId : " + currentNewsId + " ; imgURL : " + imgURL
                + "; des : " + des_target);

        // The icon is always the launcher icon; showShareDialog lets the user pick the platform.
        ShareBean shareBean = new ShareBean();
        shareBean.id = currentNewsId;
        shareBean.imageUrl = imgURL;
        shareBean.description = des_target;
        shareBean.text = des_target;
        shareBean.targetUrl = newsWebUrl;
        shareBean.shareIcon = R.mipmap.ic_launcher;
        shareBean.title = newsTitlte;

        socialShareUtil.showShareDialog(this, shareBean);
    }

    /*****
     * 分享到指定平台
     ******/
    protected void shareImageAndContent(final String newsTitlte, final String newsWebUrl, final String currentNewsId, final String des_target, final String imgURL, int shareType) {

        LogUtil.error("yi", "shareImageAndContent >> newsTitlte : " + newsTitlte + " ; newsWebUrl ： " + newsWebUrl
                + " ;  currentNewsId : " + currentNewsId + " ; imgURL : " + imgURL + "; des : " + des_target);

        ShareBean shareBean = new ShareBean();
        shareBean.id = currentNewsId;
        shareBean.imageUrl = imgURL;
        // Only this overload sets extra, to an empty string.
        shareBean.extra = "";
        shareBean.description = des_target;
        shareBean.text = des_target;
        shareBean.title = newsTitlte;
        shareBean.targetUrl = newsWebUrl;
        shareBean.shareIcon = R.mipmap.ic_launcher;
        // Types 1, 2 and 3 choose among the three platform calls; any other value builds the bean
        // but shares nothing.
        if (shareType == 1) {
            //分享到微信
            socialShareUtil.shareToWeixin(this, shareBean);
        } else if (shareType == 2) {
            //分享到朋友圈
            socialShareUtil.shareToWeixinCircle(this, shareBean);
        } else if (shareType == 3) {
            //分享到QQ
            socialShareUtil.shareToQQ(this, shareBean);
        }
    }

    /**
     * 只需要分享图片
     */
    protected void shareOnlyPictureTo(String currentNewsId, String imgURL) {
        // The image URL doubles as the link target, and the id fills title, description and text;
        // no icon is set.
        ShareBean shareBean = new ShareBean();
        shareBean.targetUrl = imgURL;
        shareBean.imageUrl = imgURL;
        shareBean.title = currentNewsId;
        shareBean.description = currentNewsId;
        shareBean.text = currentNewsId;
        socialShareUtil.showShareDialog(this, shareBean);
    }


    /**
     * 分享连接
     */
    protected void shareLink(ShareBean shareBean) {
        // A null bean is ignored rather than opening an empty dialog.
        if (shareBean != null) {
            socialShareUtil.showShareDialog(this, shareBean);
        }
    }

    /**
     * 绑定Service
     *
     * @param conn 监听 Service 连接
     */
    protected final void doBindService(ServiceConnection conn) {
        // BIND_AUTO_CREATE starts the service if needed; mIsBound turns true at once, before
        // onServiceConnected has delivered mService.
        bindService(new Intent(this, MessageService.class), conn, Context.BIND_AUTO_CREATE);
        mIsBound = true;
    }

    /**
     * 解绑 Service
     *
     * @param conn         监听 Service 连接
     * @param className    当前页面的类名
     * @param messageTypes 关注的消息类型
     */
    protected final void doUnbindService(ServiceConnection conn, String className, int[]
            messageTypes) {
        // When not bound this does nothing, so a second call sends nothing and does not unbind
        // again.
        if (mIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService != null) {
                // Same keys as the handshake in onServiceConnected, so the service gets the page
                // name and message types it got on connect.
                Bundle bundle = new Bundle();
                bundle.putString("key_class_name", className);
                bundle.putIntArray("key_interested_messages", messageTypes);

                // Message 106 carries that bundle with mMessenger as replyTo; it is skipped if the
                // service never connected, but unbinding still happens.
                Message msg = Message.obtain(
                        null, 106);
                msg.setData(bundle);
                msg.replyTo = mMessenger;
                try {
                    mService.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service
                    // has crashed.
                }
            }
            // Detach our existing connection.
            unbindService(conn);
            mIsBound = false;
        }
    }

    /**
     * 向消息中心 {@link MessageService} 发送消息
     *
     * @return 是否发送成功
     */
    public final boolean sendMessage(int messageType, Bundle data) {
        // Returns false before onServiceConnected, after a disconnect, or after unbinding; null
        // data sends a message with only its what code.
        if (!mIsBound || mService == null) return false;
        try {
            Message msg = Message.obtain(null, messageType);
            if (data != null) {
                msg.setData(data);
            }
            mService.send(msg);
        } catch (RemoteException e) {
            // A RemoteException here means the service process is gone, reported as a failed send.
            return false;
        }
        return true;
    }

    /**
     * doBindService, doUnbindService and sendMessage under the names some screens call.
     */
    protected final void bindMessageService(ServiceConnection conn) {
        doBindService(conn);
    }

    protected final void bindMessengerService(ServiceConnection conn) {
        doBindService(conn);
    }

    protected final void bindCommandService(ServiceConnection conn) {
        doBindService(conn);
    }

    protected final void unbindMessageService(ServiceConnection conn, String className, int[] messageTypes) {
        doUnbindService(conn, className, messageTypes);
    }

    protected final void unbindMessengerService(ServiceConnection conn, String className, int[] messageTypes) {
        doUnbindService(conn, className, messageTypes);
    }

    protected final boolean sendServiceRequest(int messageType, Bundle data) {
        return sendMessage(messageType, data);
    }

    protected final boolean sendServiceCommand(int messageType, Bundle data) {
        return sendMessage(messageType, data);
    }

    /**
     * Only one listener is held, and a later call replaces it.
     */
    public void setSelectedDateListener(DateSelectedListener listener) {
        this.mSelectedDateListener = listener;
    }


    /**
     * Non-static inner class, so its callbacks write the enclosing activity's mService. Pass it to
     * doBindService, and give doUnbindService the same className and types.
     */
    public class MessengerServiceConnection implements ServiceConnection {
        private final String className;
        private final int[] messageIds;

        public MessengerServiceConnection(String className, int[] messageIds) {
            this.className = className;
            this.messageIds = messageIds;
        }

        /**
         * The host is this activity, which the inner class already holds.
         */
        public MessengerServiceConnection(BaseActivity host, String className, int[] messageIds) {
            // The host argument is not used; the result is the same as the two-argument form.
            this(className, messageIds);
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            // This is called when the connection with the service has been
            // established; wrap the binder in a Messenger to talk to the service.
            mService = new Messenger(service);

            Bundle bundle = new Bundle();
            bundle.putString("key_class_name", className);
            bundle.putIntArray("key_interested_messages", messageIds);

            // We want to monitor the service for as long as we are
            // connected to it.
            try {
                // The 104 message carries the page name, its message types and mMessenger as
                // replyTo; if sending throws, mService stays set until onServiceDisconnected
                // clears it.
                Message msg = Message.obtain(null,
                        104);
                msg.setData(bundle);
                msg.replyTo = mMessenger;
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could even
                // do anything with it; we can count on soon being
                // disconnected (and then reconnected if it can be restarted)
                // so there is no need to do anything here.
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    }

    /**
     * MessengerServiceConnection under the names some screens use.
     */
    public class MessageServiceConnection extends MessengerServiceConnection {
        /**
         * Adds nothing to MessengerServiceConnection; the same holds for MessengerConnection.
         */
        public MessageServiceConnection(String className, int[] messageIds) {
            super(className, messageIds);
        }
    }

    public class MessengerConnection extends MessengerServiceConnection {
        public MessengerConnection(String className, int[] messageIds) {
            super(className, messageIds);
        }
    }

    public interface DateSelectedListener {

        /**
         * date is selectedTime formatted by IdGenerator, selectedTime is epoch milliseconds, and
         * requestType echoes the showDateTimePicker argument so one listener can tell pickers
         * apart.
         */
        public abstract void onDateSelected(int requestType, String date, long selectedTime);
    }


    public void initHeaderLayout(String leftText, String midText, String rightText) {
        // Looks up the shared header ids; any view that is null is skipped below.
        mHeader = (RelativeLayout) findViewById(R.id.head_layout);
        mHeadLeftView = (TextView) findViewById(R.id.header_left_textview);
        mHeadMiddleView = (TextView) findViewById(R.id.header_middle_title);

        mHeadRightView = (TextView) findViewById(R.id.header_right_textview);

        // The right view is hidden first and nothing here shows it again, so rightText lands on a
        // hidden view unless the caller changes its visibility.
        if (mHeadRightView != null) {
            mHeadRightView.setVisibility(View.GONE);
        }

        if (mHeadLeftView != null) {

            // Null or empty text keeps whatever the layout set.
            if (!TextUtils.isEmpty(leftText)) {
                mHeadLeftView.setText(leftText);
            }

            mHeadLeftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The hook runs before finish, so an override can act first but cannot stop
                    // the close.
                    onHeadLeftClick();
                    finish();
                }
            });

        }
        if (mHeadMiddleView != null && !TextUtils.isEmpty(midText)) {
            mHeadMiddleView.setText(midText);
        }
        if (mHeadRightView != null && !TextUtils.isEmpty(rightText)) {
            mHeadRightView.setText(rightText);
        }


    }

    public void onHeadLeftClick() {

    }

    /*弹出日期时间选择框*/
    protected void showDateTimePicker(int requestType) {
        // Current time when the dialog opens; MONTH is zero-based, hence the m + 1 passed to
        // getDayList.
        Calendar calendar = Calendar.getInstance();
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        int d = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);


        String date1[] = {"1", "3", "5", "7", "8", "10", "12"};
        String date2[] = {"4", "6", "9", "11"};


        // Each call makes a new dialog and overwrites the field that the buttons dismiss.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(this.LAYOUT_INFLATER_SERVICE);

        View dialogview = inflater.inflate(R.layout.time_layout, null);

        final WheelView day = (WheelView) dialogview.findViewById(R.id.day);
        day.setCyclic(false);
        // 对话框可能被返回键关闭而未清空，先清掉旧数据
        dateList.clear();
        // Thirty day labels starting tomorrow, so index 0 is tomorrow. On the 20th of a 31-day
        // month: 21st to 31st (11 labels), then the 1st to 19th of the next month.
        String[] days = getDayList(y, m + 1, d, 30);
        day.setAdapter(new ArrayWheelAdapter<String>(days, days.length));
        day.setCurrentItem(0);


        final WheelView hour = (WheelView) dialogview.findViewById(R.id.hour);
        String[] hours = getHourList();
        hour.setAdapter(new ArrayWheelAdapter<String>(hours, hours.length));
        hour.setCyclic(false);
        // Hour labels are 00 to 23 in index order, so the index equals the hour. The minute wheel
        // below works the same way with 00 to 59.
        hour.setCurrentItem(h);


        final WheelView mins = (WheelView) dialogview.findViewById(R.id.mins);
        String[] fens = getFenList(mins);
        mins.setAdapter(new ArrayWheelAdapter<String>(fens, fens.length));
        mins.setCyclic(false);
        mins.setCurrentItem(minute);


        day.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });

        // Dimensions come back in pixels as floats and are truncated to int; both sizes go to all
        // three wheels.
        int normalSize = (int) getResources().getDimension(R.dimen.text_size_normal);
        int bigSize = (int) getResources().getDimension(R.dimen.text_size_big);
        day.normalTextSize = normalSize;
        hour.normalTextSize = normalSize;
        mins.normalTextSize = normalSize;

        day.bigTextSize = bigSize;
        hour.bigTextSize = bigSize;
        mins.bigTextSize = bigSize;

        TextView dialogCancel = (TextView) dialogview.findViewById(R.id.btn_datetime_cancel);
        TextView dialogSure = (TextView) dialogview.findViewById(R.id.btn_datetime_sure);

        dialogSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time is read again at click time, not taken from when the dialog opened.
                Calendar calendar = Calendar.getInstance();

                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                int seconds = calendar.get(Calendar.SECOND);
                
                LogUtil.error("yi","############################");
                // 次日零点的时间戳，日期列表从次日开始
                long selectedTime = System.currentTimeMillis() + ((23 - currentHour) * 60 * 60 * 1000) + ((59 - currentMinute) * 60 * 1000) + ((60 - seconds) * 1000);
                // The base computed above is the next midnight after the click: at 14:25:10 it
                // adds 9h 34m 50s to reach 00:00:00 tomorrow, plus the current milliseconds.
                // Because day index 0 is tomorrow, the three wheel indexes add directly as days,
                // hours and minutes.
                int dayOffset = day.getCurrentItem();
                int hourOffset = hour.getCurrentItem();
                int minuteOffset = mins.getCurrentItem();
                // Long.valueOf makes the product a long. Day index 29 gives 2,505,600,000 ms,
                // which is past the int maximum of 2,147,483,647.
                selectedTime += (Long.valueOf(dayOffset) * 24 * 60 * 60 * 1000);

                selectedTime += (Long.valueOf(hourOffset) * 60 * 60 * 1000);
                selectedTime += (Long.valueOf(minuteOffset) * 60 * 1000);
                LogUtil.error("yi", "setOnClickListener >> selectedTime : " + IdGenerator.formatDateTime(selectedTime));
                LogUtil.error("yi","############################");

                // Without a listener nothing is reported, but the list is still cleared and the
                // dialog closed.
                if (mSelectedDateListener != null) {
                    mSelectedDateListener.onDateSelected(requestType, IdGenerator.formatDateTime(selectedTime), selectedTime);
                }
                dateList.clear();
                dialog.dismiss();
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateList.clear();
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogview);
        dialog.show();
    }

    /**
     * Shared accumulator that getDayList appends to across its recursive calls and then returns as
     * an array, so it has to be empty before each build.
     */
    private ArrayList<String> dateList = new ArrayList<>();

    /**
     * Returns labels in the 年月日 form for the days from day to days inclusive, e.g. 21 to 31 gives
     * 11 labels. The local list shadows the field.
     */
    private ArrayList<String> getDataArrayList(int yy, int mm, int day, int days) {
        ArrayList<String> dateList = new ArrayList<>();
        for (int i = day; i <= days; i++) {
            String yearString;
            String monGoString;
            if (mm > 12) {
                yearString = String.valueOf(yy + 1);
                monGoString = "1";
            } else {
                yearString = String.valueOf(yy);
                monGoString = String.valueOf(mm);
            }
            dateList.add(yearString + "年" + monGoString + "月" + String.valueOf(i) + "日");

        }

        return dateList;
    }

    /**
     * mm is 1-based. Each level appends days of one month, starting after day, then recurses into
     * the next month with day 0 (so it starts at the 1st) and the remaining count until that
     * reaches 0. December rolls to January of the next year. The recursive return value is
     * ignored; the result is read from the field.
     */
    private String[] getDayList(int yy, int mm, int day, int dCount) {

        if (dCount > 0) {
            int days = getDayOfMonth(yy, mm);
            int sizeBefore = dateList.size();
            // If the remaining count fits, it takes day+1 to day+dCount; otherwise it takes the
            // rest of the month. Day 1 of a 31-day month with count 30: 30 <= 29 fails, so it adds
            // the 2nd to the 31st (30 labels), leaving 0.
            if ((dCount <= (days - day - 1))) {
                dateList.addAll(getDataArrayList(yy, mm, day + 1, dCount + day));
            } else {
                dateList.addAll(getDataArrayList(yy, mm, day + 1, days));

            }

            if (mm + 1 > 12) {

                yy = yy + 1;
            }

            mm = mm + 1 > 12 ? 1 : mm + 1;

            // Counts what this level appended as the change in list size and recurses with the
            // rest.
            getDayList(yy, mm, 0, dCount - (dateList.size() - sizeBefore));
        } else {

            return dateList.toArray(new String[0]);
        }


        return dateList.toArray(new String[0]);
    }

    /**
     * Days in a 1-based month, with month 13 read as January of the next year. February uses the
     * Gregorian leap rule: 2024 gives 29, 1900 gives 28, 2000 gives 29.
     */
    private int getDayOfMonth(int yy, int mm) {


        String[] months = {"1", "3", "5", "7", "8", "10", "12"};
        String[] mongos = {"4", "6", "9", "11"};
        List<String> daylist = Arrays.asList(months);
        List<String> dayGos = Arrays.asList(mongos);

        if (mm > 12) {
            yy = yy + 1;
            mm = 1;
        }
        if (daylist.contains(String.valueOf(mm))) {

            return 31;
        } else if (dayGos.contains(String.valueOf(mm))) {

            return 30;

        } else {
            if ((yy % 4 == 0 && yy % 100 != 0) || yy % 400 == 0) {


                return 29;

            } else {

                return 28;
            }


        }


    }


    /**
     * Sixty labels, 00 to 59, each a two-digit number plus a suffix, so the index equals the
     * minute.
     */
    private String[] getFenList(WheelView view) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 60; i++) {

            if (i < 10) {
                arrayList.add(String.format("%02d", i) + "\u5206");
            } else {
                arrayList.add(String.format("%02d", i) + "\u5206");
            }

        }

        return (String[]) arrayList.toArray(new String[0]);
    }

    /**
     * Twenty-four labels, 00 to 23, each a two-digit hour plus a suffix.
     */
    private String[] getHourList() {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < 24; i++) {

            if (i < 10) {
                arrayList.add(String.format("%02d", i) + "点");
            } else {
                arrayList.add(String.format("%02d", i) + "点");
            }

        }

        return (String[]) arrayList.toArray(new String[0]);
    }


    public static interface PermissionResultCallback {
        void onPermissionResult(boolean isComplete);
    }

    /**
     * true comes only from onComplete and false from onDenied. A null callback is allowed.
     */
    protected void checkPermission(String[] permissions, final PermissionResultCallback callback) {
        PermissionUtil.getInstance().requestPermissions(this, permissions, new PermissionUtil.PermissionCallback() {

            @Override
            public void onComplete() {
                if (callback != null)
                    callback.onPermissionResult(true);
            }

            @Override
            public void onDenied(String p) {
                if (callback != null)
                    callback.onPermissionResult(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the grant results to PermissionUtil, so it sees the outcome of requests made
        // through checkPermission; requestCode is not forwarded.
        PermissionUtil.onRequestPermissionsResult(permissions, grantResults);
    }
}
