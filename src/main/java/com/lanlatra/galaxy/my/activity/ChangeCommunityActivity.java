/*
 * Edits the user's community name through a bound message service. The activity registers for
 * codes 105 and 259, and a 105 from the service sets ready. Before that, the header's finish
 * button does nothing. Once ready, a non-empty trimmed name is sent with the stored city id and
 * the session code as a 259 request. The 259 reply is parsed as JSON: error 0 saves the name,
 * returns it with RESULT_OK and finishes, and any other error shows the server message.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeCommunityActivity extends BaseWhiteActivity implements View.OnClickListener{


	/**
	 * The same name and codes are passed again when unbinding in onDestroy.
	 */
	private static final String className = ChangeCommunityActivity.class.getCanonicalName();
	/**
	 * 105 marks the service as ready; 259 carries both the edit request and its reply.
	 */
	private static final int[] messageCodes = new int[]{
		105,259
	};
	
	private ChangeCommunityHandler handler;
	private EditText communityEditor;
	
	private Animation shakeAnimation;
	
	//变量
	private int cityId;
	private String communityName;//从上一个页面传递过来
	
	//connection
	private ServiceConnection serviceConnection = 
			new MessengerServiceConnection(className, messageCodes);
	/**
	 * Stays false until the handler receives 105, so taps on finish are ignored until then.
	 */
	private boolean ready = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_community);
		// Setting RESULT_CANCELED first means leaving without a successful save reports a cancel;
		// only the success path replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);
		
		//initHandler
		handler = new ChangeCommunityHandler(this);
		// Wraps the handler so the service's replies reach it; it is created before binding.
		replyMessenger = new Messenger(handler);
		// bind service
		doBindService(serviceConnection);
		
		// 取出上一个页面传递过来的数据信息
		Intent intent = getIntent();
		if (intent != null) {
			// 获取小区名称
			communityName = intent.getStringExtra("key_user_community");
		}
		
		// load anima
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		// Falls back to -1 when no city is stored, and that value is sent unchanged.
		cityId = PreferenceHelper.getInstance().getInt2("key_city_local_id", -1);
		
		initHeaderLayout("", getString(R.string.change_community), getString(R.string.finish));
		communityEditor = (EditText)this.findViewById(R.id.community_name_editor);	
		rightView.setOnClickListener(this);
		
		if(!TextUtils.isEmpty(communityName)){
			communityEditor.setText(communityName);
			// Places the cursor after the prefilled text, e.g. at index 5 for a five-character
			// name.
			communityEditor.setSelection(communityName.length());
		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService(serviceConnection, className, messageCodes);
	}
	
	
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_right_textview:
			if(ready){
				// Trimming makes a name of only spaces count as empty, which triggers the shake
				// and toast without sending anything.
				communityName = communityEditor.getText().toString().trim();
				if(TextUtils.isEmpty(communityName)){
					ToastUtil.showToast(this, "小区名称不能空");
					communityEditor.startAnimation(shakeAnimation);
					// Leaves the switch early, so no request is built or sent.
					break;
				}
				//发送数据
				Bundle data = new Bundle();
				Params params = new Params();
				Map<String, String> postData = 
						ApiParams.buildCommunity(cityId , communityName, GalaxyAppliaction.getInstance().getSessionCode());
				// The POST fields go into the parcelable Params under "key_post_data"; the
				// endpoint's query string goes as text under "key_params".
				params.values.putAll(postData);
				HashMap<String, String> queryString = ApiParams.buildEditCommunity();
				data.putString("key_params", ApiParams.toQueryString(queryString));
				data.putParcelable("key_post_data", params);
				sendMessage(259, data);
			}
			break;
		}
	}
	
	private static final class ChangeCommunityHandler extends Handler {

		private final WeakReference<ChangeCommunityActivity> activity;

		public ChangeCommunityHandler(ChangeCommunityActivity activity) {
			this.activity = new WeakReference<ChangeCommunityActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ChangeCommunityActivity activity = this.activity.get();
			if (activity != null) {
				//data
				Bundle data = msg.getData();
				switch (msg.what) {
				case 105:
					activity.ready  = true;
					break;
				case 259:
					// A false or missing "key_status" means the request itself failed and the body
					// under "key_data" is not read.
					boolean status = data.getBoolean("key_status",false);
					String content = data.getString("key_data");
					if(status){
						LogUtil.debug("yi", "content for ["+msg.what+"] " + content);
						if(ToastUtil.isValidJson(content)){
							try{
								JSONObject jsonObject = new JSONObject(content);
								// A missing "error" or "message" key throws, and the exception is
								// caught below, logged, and no toast is shown.
								int error = jsonObject.getInt("error");
								String message = jsonObject.getString("message");
								if(error == 0){
									ToastUtil.showToast(activity,"修改成功");
									//存到本地
									PreferenceHelper.getInstance().putValue("key_user_community", activity.communityName);
									Intent intent = new Intent();
									intent.putExtra("key_user_community",activity.communityName);
									activity.setResult(RESULT_OK,intent);
									activity.finish();
								}else{
									ToastUtil.showToast(activity,message);
								}
							}catch(Exception e){
								LogUtil.e("yi", "can not parse json: " + e.getMessage());
							}
						}else{
							ToastUtil.showToast(activity,"修改小区名称失败，请稍后重试");
						}
					}else{
						ToastUtil.showToast(activity,"修改小区名称失败，请稍后重试");
					}
					break;
				}
			}
		}
	}

}
