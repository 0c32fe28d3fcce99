/*
 * Confirms a phone call. The number comes from the "key_phone_number" extra and is shown on
 * screen. The call button starts a direct call to that number and closes the screen, while cancel
 * just closes it. Resume and pause are reported to the analytics agent so it can track sessions.
 * The nested handler holds the activity weakly and acts on no code.
 */
package com.lanlatra.galaxy.my.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

public class CallActivity extends Activity implements View.OnClickListener {

	private TextView phoneNumberView;
	
	private String phoneNumber;
	private Button callButton;
	private Button cancelButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call);
		
		//receive params
		Intent intent = this.getIntent();
		if(intent != null){
			// If the extra is missing, phoneNumber stays null and the number text ends up empty.
			phoneNumber = intent.getStringExtra("key_phone_number");
		}
		
		phoneNumberView = (TextView)findViewById(R.id.phone_number);
		
		//点击拨打电话
		callButton = (Button)this.findViewById(R.id.action_call);
		callButton.setOnClickListener(this);
		cancelButton = (Button)this.findViewById(R.id.action_cancel);
		cancelButton.setOnClickListener(this);
		
		
		phoneNumberView.setText(phoneNumber);
	}

	@Override
	protected void onResume(){
		super.onResume();
		// Must stay paired with the onPause call below so the analytics session is opened and
		// closed.
		MobclickAgent.onResume(this);//友盟统计
	}

	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);//友盟统计
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			//拨打电话
			case R.id.action_call:
				// ACTION_CALL dials immediately without opening the dialer first, and Android
				// requires the CALL_PHONE permission for it.
				Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+phoneNumber));
				startActivity(intent);
				// Finishing right after the call starts keeps this confirm screen off the back
				// stack.
				finish();
				break;
			
			//取消隐藏窗口
			case R.id.action_cancel:
				finish();
				break;

			//其他
			default:
				break;
		}
	
	}
	


	private static final class CallHandler extends Handler {

		private final WeakReference<CallActivity> activity;

		public CallHandler(CallActivity activity) {
			this.activity = new WeakReference<CallActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CallActivity activity = this.activity.get();
			if (activity != null) {
				msg.getData();
				switch (msg.what) {
				}
			}
		}
	}


	

}
