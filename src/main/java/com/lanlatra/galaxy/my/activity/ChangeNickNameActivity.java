/*
 * Lets the user edit a nickname and submit it to the server through a bound messenger service.
 * onCreate binds the service with a reply Messenger that wraps NickNameHandler, and pre-fills the
 * editor from the "key_user_name" intent extra. Tapping the header's right view trims and checks
 * the input, then sends code 218 with an auth query string and a Params post body. The handler
 * parses the 218 reply as JSON. On error 0 it stores the name in preferences, sends code 400 and
 * finishes the screen. onDestroy unbinds using the same class name and code list given to the
 * connection.
 */
package com.lanlatra.galaxy.my.activity;

import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.log.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ChangeNickNameActivity extends BaseWhiteActivity implements View.OnClickListener {
    
    /**
     * Identifies this screen both to the service connection and to doUnbindService in onDestroy.
     */
    private static final String className = ChangeNickNameActivity.class.getCanonicalName();
    
    /**
     * Codes given to the connection when binding and to doUnbindService when unbinding; the
     * handler treats 105 as the service-ready signal and 218 as the nickname-update reply.
     */
    private static final int messageCodes[] = {105, 218};
    
    private NickNameHandler handler;
    
    private EditText nickNameEditor;
    private Animation shakeAnimation;
    
    /**
     * Starts as the intent's name and is overwritten with the trimmed text on each submit; the
     * handler reads it after a successful reply to decide what to store.
     */
    private String userName;
    
    /**
     * Built at field initialisation, which works because className and messageCodes are static and
     * already set.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, messageCodes);
    
    //判断服务是否成功绑定
    private boolean serviceReady = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        
        handler = new NickNameHandler(this);
        // replyMessenger is assigned before doBindService is called, so the Messenger around this
        // handler is already in place when binding starts.
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        
        Intent data = getIntent();
        // When the extra is missing, userName stays null, and the isEmpty check below leaves the
        // editor blank.
        if (data != null) {
        	this.userName = data.getStringExtra("key_user_name");
        }
        
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        //初始化头部元素
        initHeaderLayout("", getString(R.string.my_infor), getString(R.string.finish));
        nickNameEditor = (EditText) findViewById(R.id.nick_name_editor);
        // rightView is only usable after initHeaderLayout; its clicks reach onClick, whose only
        // handled case is R.id.header_right_textview.
        rightView.setOnClickListener(this);
        
        if (!TextUtils.isEmpty(userName)) {
        	nickNameEditor.setText(userName);
        	// Puts the caret after the pre-filled text, e.g. a 3-character name gets selection 3.
        	nickNameEditor.setSelection(userName.length());
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        doUnbindService(serviceConnection, className, messageCodes);
    }
    
    @Override
    public void onClick(View v) {
        Bundle data;
        Params rp;
        int vId = v.getId();
        switch(vId) {
            case R.id.header_right_textview:
            	// The field is overwritten before validation, so "  Tom " becomes "Tom", and a
            	// whitespace-only entry becomes empty and is rejected below.
            	userName = nickNameEditor.getText().toString().trim();
                if (TextUtils.isEmpty(userName)) {
                	ToastUtil.showToast(this, "昵称不能空");
                    nickNameEditor.startAnimation(shakeAnimation);
                    return;
                } else {
                    data = new Bundle();
                    rp = new Params();
                    // The post body carries the new name and the current session code, while
                    // key_params carries the separate auth query string.
                    rp.values.putAll(ApiParams.buildNewUserName(userName, 
                    		GalaxyAppliaction.getInstance().getSessionCode()));
                    data.putString("key_params", ApiParams.toQueryString(ApiParams.buildEditUserNameAuth()));
                    data.putParcelable("key_post_data", rp);
                    // The result comes back asynchronously as message 218 to NickNameHandler, not
                    // as a return value.
                    sendMessage(218, data);
                }
                
                break;
        }
    }
    
    /**
     * 通知用户昵称已更改
     */
    private final void notifyNickNameChanged() {
    	// Sends code 400 with no payload; it is called only after a successful save and before
    	// finish.
    	sendMessage(400, null);
    }
    
    /**
     * Static with a weak reference, so queued messages don't keep the activity alive; if it has
     * already been collected, incoming messages are dropped.
     */
    private final static class NickNameHandler extends Handler {
        
        private final WeakReference<ChangeNickNameActivity> activityRef;
        
        public NickNameHandler(ChangeNickNameActivity activity) {
            super();
            
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ChangeNickNameActivity theActivity = activityRef.get();
            if (theActivity != null) {
                Bundle data = msg.getData();
                boolean status;
                switch(msg.what) {
                    case 105:
                        theActivity.serviceReady = true;
                        break;
                        
                    case 218:
                        // Bundle.getBoolean returns false when the key is absent, which takes the
                        // same failure branch as an explicit false status.
                        status = data.getBoolean("key_status");
                        String jsonStr = data.getString("key_data");
                        if (status) {
                        	LogUtil.info("yi", "content for [" + msg.what + "] " + jsonStr);
                        	if (ToastUtil.isNotEmpty(jsonStr)) {
                        		try {
                        			JSONObject jsonObject = new JSONObject(jsonStr);
                        			// getInt and getString throw when "error" or "message" is
                        			// missing; that exception is caught below and only logged.
                        			int errorCode = jsonObject.getInt("error");
                        			String errorMessage = jsonObject.getString("message");
                        			if (errorCode == 0) {
                        				ToastUtil.showToast(theActivity, "成功修改昵称");
                        				String sanitiseStr = null;
                        				// The stored name is replaced by ToastUtil.sanitize's
                        				// result only when ToastUtil.needsSanitize reports true;
                        				// otherwise the trimmed text is kept.
                        				if (ToastUtil.needsSanitize(theActivity.userName)) {
                        					sanitiseStr = ToastUtil.sanitize(theActivity.userName);
                        					theActivity.userName = sanitiseStr;
                        				}
                        				// The name is saved before the change notice is sent and
                        				// the screen finishes, so the stored value is already
                        				// updated when code 400 goes out.
                        				PreferenceHelper.getInstance().putValue("key_user_name", theActivity.userName);
                        				theActivity.notifyNickNameChanged();
                        				theActivity.finish();
                        			} else {
                        				ToastUtil.showToast(theActivity, errorMessage);
                        			}
                        		} catch (Exception e) {
                        			LogUtil.error("yi", "can not parse json: " + e.getMessage());
                        		}
                        	} else {
                        		ToastUtil.showToast(theActivity, "修改昵称失败，请稍后重试");
                        	}
                        	
                        } else {
                        	ToastUtil.showToast(theActivity, "修改昵称失败，请稍后重试");
                        }
                        
                        break;
                        
                    default:
                        break;
                }
            }
        }
        
    }

}
