/*
 * Lets the user change their password with old, new and confirm fields. Each field has a toggle
 * that switches between masked and plain text. The toggle is hidden while its field is empty. The
 * submit button runs local checks in a fixed order and then sends code 219 through the bound
 * messenger service. PasswordHandler reads the JSON reply, closes the screen on error 0, and
 * otherwise shows a toast. Binding happens in onCreate with a reply Messenger around the handler,
 * and unbinding happens in onDestroy with the same name and codes.
 */
package com.lanlatra.galaxy.my.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.log.LogUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseWhiteActivity implements View.OnClickListener {

    /**
     * Identifies this screen to the service connection and to doUnbindService.
     */
    private static final String className = ChangePasswordActivity.class.getCanonicalName();
    
    /**
     * Codes given to the connection and to doUnbindService; the handler acts only on 219, and 105
     * falls through to its default case.
     */
    private static final int messageCodes[] = {105, 219};
    
    private EditText oldPasswordEditor;
    private ImageButton oldPasswordToggle;
    private EditText newPasswordEditor;
    private ImageButton newPasswordToggle;
    private EditText confirmPasswordEditor;
    private ImageButton confirmPasswordToggle;
    private Button submitButton;
    
    private Animation shakeAnimation;
    
    private PasswordHandler handler;
    
    /**
     * Built at field initialisation, which works because className and messageCodes are static.
     */
    private ServiceConnection serviceConnection = new MessengerServiceConnection(className, messageCodes);
    
    /**
     * A true value means the next tap on the matching toggle switches the field to plain text;
     * each tap flips the flag after the input type and icon are swapped.
     */
    private boolean oldPasswordVisible = true;
    private boolean newPasswordVisible = true;
    private boolean confirmPasswordVisible = true;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        
        handler = new PasswordHandler(this);
        // replyMessenger is assigned before doBindService, so replies can reach PasswordHandler
        // from the moment binding starts.
        replyMessenger = new Messenger(handler);
        doBindService(serviceConnection);
        
        shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
        //初始化头部元素
        initHeaderLayout("", getString(R.string.change_password), "");
        oldPasswordEditor = (EditText) findViewById(R.id.old_password);
        oldPasswordToggle = (ImageButton) findViewById(R.id.action_view_old_psd);
        oldPasswordToggle.setOnClickListener(this);
        newPasswordEditor = (EditText) findViewById(R.id.new_password);
        newPasswordToggle = (ImageButton) findViewById(R.id.action_view_new_psd);
        newPasswordToggle.setOnClickListener(this);
        confirmPasswordEditor = (EditText) findViewById(R.id.sure_password);
        confirmPasswordToggle = (ImageButton) findViewById(R.id.action_view_sure_psd);
        confirmPasswordToggle.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.action_change);
        submitButton.setOnClickListener(this);
        
        // Each of the three watchers ties a toggle's visibility to whether its field has text.
        // INVISIBLE keeps the button's layout space, so the field doesn't shift as text appears or
        // disappears.
        oldPasswordEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					// The visibility check skips redundant setVisibility calls on keystrokes that
					// don't cross between empty and non-empty.
					if (oldPasswordToggle.getVisibility() != View.INVISIBLE) {
						oldPasswordToggle.setVisibility(View.INVISIBLE);
					}
				} else {
					if (oldPasswordToggle.getVisibility() != View.VISIBLE) {
						oldPasswordToggle.setVisibility(View.VISIBLE);
					}
				}
			}
		});
        
        // Same empty/non-empty rule as the old-password watcher, applied to the new-password field
        // and its toggle.
        newPasswordEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					if (newPasswordToggle.getVisibility() != View.INVISIBLE) {
						newPasswordToggle.setVisibility(View.INVISIBLE);
					}
				} else {
					if (newPasswordToggle.getVisibility() != View.VISIBLE) {
						newPasswordToggle.setVisibility(View.VISIBLE);
					}
				}
			}
		});
        
        // Same rule again for the confirm field and its toggle.
        confirmPasswordEditor.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (TextUtils.isEmpty(str)) {
					if (confirmPasswordToggle.getVisibility() != View.INVISIBLE) {
						confirmPasswordToggle.setVisibility(View.INVISIBLE);
					}
				} else {
					if (confirmPasswordToggle.getVisibility() != View.VISIBLE) {
						confirmPasswordToggle.setVisibility(View.VISIBLE);
					}
				}
			}
		});
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
        // Unbinds with the same class name and codes that the connection was created with.
        doUnbindService(serviceConnection, className, messageCodes);
    }
    
    @Override
    public void onClick(View v) {
        Bundle data;
        Params rp;
        int cursorPos;
        int vId = v.getId();
        switch(vId) {
            case R.id.action_view_old_psd:
                // The reveal branch combines the visible-password variation with TYPE_CLASS_TEXT,
                // and the masking branch combines the password variation with TYPE_CLASS_TEXT. The
                // icon is swapped in both branches.
                if (oldPasswordVisible) {
                    oldPasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | 
                            InputType.TYPE_CLASS_TEXT);
                    oldPasswordToggle.setImageResource(R.drawable.ic_hide_password);
                } else {
                    oldPasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | 
                            InputType.TYPE_CLASS_TEXT);
                    oldPasswordToggle.setImageResource(R.drawable.ic_view_password);
                }
                //edittext的光标移动到文本框末尾
                Editable etable = oldPasswordEditor.getText();
                if (etable != null) {
                    cursorPos = etable.length();
                    oldPasswordEditor.setSelection(cursorPos);
                }
                // The flag is flipped only after the swap, so the branch above always reflects the
                // state before this tap.
                oldPasswordVisible = !oldPasswordVisible;
                
                break;
                
            case R.id.action_view_new_psd:
                // Same reveal/mask logic as the old-password case, for the new-password field and
                // its own flag.
                if (newPasswordVisible) {
                    newPasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | 
                            InputType.TYPE_CLASS_TEXT);
                    newPasswordToggle.setImageResource(R.drawable.ic_hide_password);
                } else {
                    newPasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | 
                            InputType.TYPE_CLASS_TEXT);
                    newPasswordToggle.setImageResource(R.drawable.ic_view_password);
                }
                //edittext的光标移动到文本框末尾
                etable = newPasswordEditor.getText();
                if (etable != null) {
                    cursorPos = etable.length();
                    newPasswordEditor.setSelection(cursorPos);
                }
                newPasswordVisible = !newPasswordVisible;
                
                break;
                
            case R.id.action_view_sure_psd:
                // Same reveal/mask logic for the confirm field and its own flag.
                if (confirmPasswordVisible) {
                    confirmPasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | 
                            InputType.TYPE_CLASS_TEXT);
                    confirmPasswordToggle.setImageResource(R.drawable.ic_hide_password);
                } else {
                    confirmPasswordEditor.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | 
                            InputType.TYPE_CLASS_TEXT);
                    confirmPasswordToggle.setImageResource(R.drawable.ic_view_password);
                }
                //edittext的光标移动到文本框末尾
                etable = confirmPasswordEditor.getText();
                if (etable != null) {
                    cursorPos = etable.length();
                    confirmPasswordEditor.setSelection(cursorPos);
                }
                confirmPasswordVisible = !confirmPasswordVisible;
                
                break;
                
            case R.id.action_change:
                // The checks run in order: old present, new present, confirm present, new equals
                // confirm, new passes ToastUtil.isValidPassword. The first failure shows its
                // toast, shakes the offending field(s) and returns, so nothing is sent.
                String oldPassword = oldPasswordEditor.getText().toString().trim();
                if (TextUtils.isEmpty(oldPassword)) {
                	ToastUtil.showToast(this, "旧密码不能空");
                    oldPasswordEditor.startAnimation(shakeAnimation);
                    return;
                }
                
                String newPassword = newPasswordEditor.getText().toString().trim();
                if (TextUtils.isEmpty(newPassword)) {
                	ToastUtil.showToast(this, "新密码不能空");
                    newPasswordEditor.startAnimation(shakeAnimation);
                    return;
                }
                
                String confirmPassword = confirmPasswordEditor.getText().toString().trim();
                if (TextUtils.isEmpty(confirmPassword)) {
                	ToastUtil.showToast(this, "请确认密码");
                    confirmPasswordEditor.startAnimation(shakeAnimation);
                    return;
                }
                
                // The comparison uses trimmed values, so "pass1 " and "pass1" count as matching.
                if (!newPassword.equals(confirmPassword)) {
                	ToastUtil.showToast(this, "密码不一致");
                    confirmPasswordEditor.startAnimation(shakeAnimation);
                    return;
                }
                
                //判断是否是有效的密码
                if (!ToastUtil.isValidPassword(newPassword)) {
                	// Both new and confirm fields shake, because they hold the same value at this
                	// point.
                	ToastUtil.showToast(this, "你输入的验证码不正确，请重新输入");
                    newPasswordEditor.startAnimation(shakeAnimation);
                    confirmPasswordEditor.startAnimation(shakeAnimation);
                    return;
                }
                
                data = new Bundle();
                rp = new Params();
                // The post body carries the new password, the old password and the session code;
                // the auth query goes separately in key_params.
                rp.values.putAll(ApiParams.buildNewPassword(newPassword, oldPassword, 
                		GalaxyAppliaction.getInstance().getSessionCode()));
                data.putString("key_params", ApiParams.toQueryString(ApiParams.buildEditPwdAuth()));
                data.putParcelable("key_post_data", rp);
                // The outcome arrives later as message 219 in PasswordHandler.
                sendMessage(219, data);
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Static with a weak reference so pending replies don't keep the activity alive; replies that
     * arrive after it is collected are ignored.
     */
    private final static class PasswordHandler extends Handler {
        
        private final WeakReference<ChangePasswordActivity> activityRef;
        
        public PasswordHandler(ChangePasswordActivity activity) {
            super();
            
            activityRef = new WeakReference<>(activity);
        }
        
        @Override
        public void handleMessage(Message msg) {
            ChangePasswordActivity theActivity = activityRef.get();
            if (theActivity != null) {
                Bundle data = msg.getData();
                boolean status;
                switch(msg.what) {
                
                    // Error 0 closes the screen, and any other code shows the server's "message".
                    // A false status or an empty body shows the retry toast. Parse errors or
                    // missing fields are logged and also show the retry toast.
                    case 219:
                        // Bundle.getBoolean returns false when "key_status" is absent, which leads
                        // to the retry toast below.
                        status = data.getBoolean("key_status");
                        String jsonStr = data.getString("key_data");
                        if (status) {
                        	LogUtil.info("yi", "content for [" + msg.what + "] " + jsonStr);
                        	if (ToastUtil.isNotEmpty(jsonStr)) {
                        		try {
                        			JSONObject jsonObject = new JSONObject(jsonStr);
                        			int errorCode = jsonObject.getInt("error");
                        			String errorMessage = jsonObject.getString("message");
                        			// Only error 0 finishes the screen; any other code leaves the
                        			// fields filled so the user can correct them and resubmit.
                        			if (errorCode == 0) {
                        				ToastUtil.showToast(theActivity, "成功修改密码");
                        				theActivity.finish();
                        			} else {
                        				ToastUtil.showToast(theActivity, errorMessage);
                        			}
                        		} catch (Exception e) {
                        			LogUtil.error("yi", "can not parse json: " + e.getMessage());
                        			ToastUtil.showToast(theActivity, "修改密码失败，请稍后重试");
                        		}
                        	} else {
                        		ToastUtil.showToast(theActivity, "修改密码失败，请稍后重试");
                        	}
                        	
                        } else {
                        	ToastUtil.showToast(theActivity, "修改密码失败，请稍后重试");
                        }
                        
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
