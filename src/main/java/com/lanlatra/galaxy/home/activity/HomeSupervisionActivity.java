/*
 * Presents a supervision page with a styled headline, a top image, a fixed list of eight worry
 * entries and three recommended people, and runs sign-up requests through a bound messenger
 * service. onCreate picks a density-specific image URL pattern, builds the list data, then the
 * views; every request goes out through sendMessage with a code, and its reply comes back into
 * SupervisionHandler. The sign-up button sends code 429 with the session when logged in, and
 * otherwise opens the login screen. A second chain, started by showSignupDialog, fetches user info
 * (code 250); parseUserInfo then picks a phone number and sends the real sign-up (code 207), whose
 * reply fills the dialog built there, while the login and set-phone screens resume this chain
 * through onActivityResult.
 */
package com.lanlatra.galaxy.home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.MyListView;
import com.lanlatra.galaxy.home.adapter.ActivityPersonAdapter;
import com.lanlatra.galaxy.home.adapter.WorryAdapter;
import com.lanlatra.galaxy.home.bean.HomeConfig;
import com.lanlatra.galaxy.home.bean.KeyValue;
import com.lanlatra.galaxy.home.bean.Profile;
import com.lanlatra.galaxy.login.activity.BindMobileActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.picture.activity.SetPhoneActivity;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeSupervisionActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String URL_FORMAT_2X = "http://s1.static-images.example/app/images/jianli/%s_2x.png";
	private static final String URL_FORMAT_15X = "http://s1.static-images.example/app/images/jianli/%s_1.5x.png";
	private static final String URL_FORMAT_3X = "http://s1.static-images.example/app/images/jianli/%s_3x.png";
	
	/**
	 * Request code for SetPhoneActivity; onActivityResult compares against this static field,
	 * while the login screen uses the literal 4.
	 */
	private static int requestCode = 3;

	public static final String CANONICAL_NAME = HomeSupervisionActivity.class.getCanonicalName();

	// 消息队列需要的定义的变量
	private static final int[] serviceCodes = new int[] { 105, 250, 207, 429 };
	/**
	 * The same codes are passed when binding and to doUnbindService in onDestroy; the handler acts
	 * on 250, 207 and 429.
	 */
	private ServiceConnection serviceConnection = new BaseActivity.MessengerServiceConnection(
			CANONICAL_NAME, serviceCodes);
	private SupervisionHandler handler;

	// json解析类的变量
	private ArrayList<HomeConfig> itemList;

	// 推荐人和关注问题
	private ArrayList<Profile> personList;
	private ArrayList<KeyValue> worryList;
	private ActivityPersonAdapter personAdapter;
	private WorryAdapter worryAdapter;
	
	private MyListView worryListView;
	private MyListView extraListView;
	private MyListView personListView;

	// 换行字符串
	private SpannableString headlineText;
	
	// 视图
	private TextView topTextView;
	private TextView bottomTextView;
	private ImageView topImage;
	private LinearLayout topLayout;
	private DrawableCenterTextView signupButton;
	private DrawableCenterTextView counselButton;

	// 提交申请时用到的变量：用户名、手机号和小区名称
	private String userName;
	private String mobile;
	private String community;
	private int cityId;

	// submit signup dialog
	private AlertDialog.Builder signupDialog;
	
	private View loadingView;
	private ViewStub loadingStub;
	private ProgressBar loadingBar;

	/**
	 * Chosen once in onCreate and used as the String.format pattern for every image URL; null
	 * until then.
	 */
	private String imageUrlFormat = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_supervision);

		handler = new SupervisionHandler(this);
		mMessenger = new Messenger(handler);
		doBindService(serviceConnection);

		PreferenceHelper prefs = PreferenceHelper.getInstance();
		// Falls back to 2 when no local city id is stored; sent as the city in real sign-up
		// requests.
		cityId = prefs.getInt("key_city_local_id", 2);

		float density = GalaxyAppliaction.getInstance().getDensity();
		// Picks the image scale by screen density: 1.5 gives the 1.5x set, 2.0 the 2x set and 3.0
		// the 3x set.
		if (density < 1.8) {
			imageUrlFormat = URL_FORMAT_15X;
		} else if (density > 1.8 && density < 2.4) {
			imageUrlFormat = URL_FORMAT_2X;
		} else if (density > 2.4) {
			imageUrlFormat = URL_FORMAT_3X;
		}

		// Must run after the URL pattern is chosen, because the person entries format their image
		// URLs with it, and before initViews, which hands both adapters to their lists.
		initWorryAndPersonData();
		initViews();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("MianFeiJianLi_LieBiaoYe"); //统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		MobclickAgent.onPageEnd("MianFeiJianLi_LieBiaoYe"); // 保证 onPageEnd 在onPause 之前调用
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService(serviceConnection, CANONICAL_NAME, serviceCodes);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 with result 18 comes back from the SetPhoneActivity started in
		// parseUserInfo: the returned phone is used with the userName already parsed to send the
		// real sign-up (207). Request code 4 matches the login started in showSignupDialog, and
		// result 19 restarts the user-info request.
		if (requestCode == this.requestCode && resultCode == 18) {
			String weixinPhone = data.getStringExtra("key_weixin_phoneNum");

			Bundle in = new Bundle();
			in.putString("key_params", ApiParams.toQueryString(ApiParams.buildRealSignup(userName, weixinPhone, String.valueOf(cityId))));
			sendMessage(207, in);
		} else if (requestCode == 4 && resultCode == 19) {
			requestUserInfo();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.tv_act_supervision_baoming:
				submitSignup();
				break;
				
			case R.id.tv_act_supervision_tel_counseing:
				PreferenceHelper prefs = PreferenceHelper.getInstance();
				// Uses the stored hotline, else the built-in default; ACTION_CALL places the call
				// directly instead of opening the dialer.
				String hotline = prefs.getString("key_hot_line", "4001234567");
				Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + hotline));
				startActivity(intentCall);
				
				break;
				
			default:
				;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		default:
			;
		}
	}
	
	private void initWorryAndPersonData () {
		// 标题字符串设置
		headlineText = new SpannableString(getString(R.string.jl_sp_01));
		// Characters 4 to 7 of the headline (end index 8 is exclusive) are drawn 1.2 times larger
		// and recoloured; the string needs at least 8 characters, or setSpan throws.
		headlineText.setSpan(new RelativeSizeSpan(1.2f), 4, 8,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		headlineText.setSpan(new ForegroundColorSpan(Color.parseColor("#feb846")), 
				4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Each worry pairs a display string (key) with a two-digit code (value), 02 to 09 in
		// order, for WorryAdapter.
		worryList = new ArrayList<KeyValue>();
		KeyValue keyValue;
		keyValue = new KeyValue();
		keyValue.value = "02";
		keyValue.key = getString(R.string.jl_worry_01);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "03";
		keyValue.key = getString(R.string.jl_worry_02);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "04";
		keyValue.key = getString(R.string.jl_worry_03);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "05";
		keyValue.key = getString(R.string.jl_worry_04);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "06";
		keyValue.key = getString(R.string.jl_worry_05);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "07";
		keyValue.key = getString(R.string.jl_worry_06);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "08";
		keyValue.key = getString(R.string.jl_worry_07);
		worryList.add(keyValue);

		keyValue = new KeyValue();
		keyValue.value = "09";
		keyValue.key = getString(R.string.jl_worry_08);
		worryList.add(keyValue);

		worryAdapter = new WorryAdapter(this, worryList);
		
		// Each person's first field is an image URL made by filling the chosen pattern with a
		// fixed name (10, 11, 12); second, third and fourth take that person's three string
		// resources.
		personList = new ArrayList<Profile>();
		
		Profile profile;
		profile = new Profile();
		profile.second = getString(R.string.jl_person_one);
		profile.third = getString(R.string.jl_person_one_exp);
		profile.fourth = getString(R.string.jl_person_one_des);
		profile.first = String.format(imageUrlFormat, "10");
		personList.add(profile);

		profile = new Profile();
		profile.second = getString(R.string.jl_person_two);
		profile.third = getString(R.string.jl_person_two_exp);
		profile.fourth = getString(R.string.jl_person_two_des);
		profile.first = String.format(imageUrlFormat, "11");
		personList.add(profile);

		profile = new Profile();
		profile.second = getString(R.string.jl_person_three);
		profile.third = getString(R.string.jl_person_three_exp);
		profile.fourth = getString(R.string.jl_person_three_des);
		profile.first = String.format(imageUrlFormat, "12");
		personList.add(profile);

		personAdapter = new ActivityPersonAdapter(personList, this);
	}

	private void initViews() {
		initHeaderLayout("", getString(R.string.supervision), "");

		loadingStub = (ViewStub)findViewById(R.id.loading_view_stub);
		
		signupButton = (DrawableCenterTextView)findViewById(R.id.tv_act_supervision_baoming);
		counselButton = (DrawableCenterTextView)findViewById(R.id.tv_act_supervision_tel_counseing);
		
		signupButton.setOnClickListener(this);
		counselButton.setOnClickListener(this);

		// 含换行字符串设置
		topTextView = (TextView) findViewById(R.id.tv_act_supervision_top_top);
		bottomTextView = (TextView) findViewById(R.id.tv_act_supervision_top_bottom);
		topTextView.setText(headlineText);
		bottomTextView.setText(getString(R.string.fif_points));

		topImage = (ImageView) findViewById(R.id.iv_act_supervision_top_pic);
		// The top image uses the same density pattern, filled with 01.
		String topImageUrl = String.format(imageUrlFormat, "01");
		topImage.setImageURI(Uri.parse(topImageUrl));

		// 给监理条目添加点击事件
		topLayout = (LinearLayout) findViewById(R.id.ll_act_supervision_top);
		topLayout.setOnClickListener(this);

		// 大家关注的问题 ListView
		worryListView = (MyListView) findViewById(R.id.lv_act_supervision_worry_problem);
		
		worryListView.setAdapter(worryAdapter);
		worryListView.setOnItemClickListener(this);

		// 给监理推荐人 ListView
		personListView = (MyListView)findViewById(R.id.lv_act_supervision_person);
		personListView.setAdapter(personAdapter);	
	}

	/**
	 * Inflates the ViewStub on first call only and reuses loadingView afterwards, since a stub can
	 * be inflated just once.
	 */
	private void showLoading () {
		if (loadingView == null) {
			loadingView = loadingStub.inflate();
		}
		
		if (loadingBar == null) {
			loadingBar = (ProgressBar)loadingView.findViewById(R.id.rotate_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
	}
	
	private void hideLoading () {
		// Does nothing until showLoading has run, because loadingBar is null before then; the
		// bar's visibility is checked, but the whole loading view is what gets hidden.
		if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	private void showSignupDialog () {
		
		// Builds a fresh non-cancelable builder on each call; the 207 reply later sets its message
		// and shows it. Logged-in users go straight to requestUserInfo, and others go to login
		// with request code 4, which onActivityResult turns back into requestUserInfo.
		signupDialog = new AlertDialog.Builder(this);
		signupDialog.setCancelable(false);
		signupDialog.setPositiveButton(getString(R.string.yf_know), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		signupDialog.create();
		if (GalaxyAppliaction.getInstance().isLogin()) {
			requestUserInfo();
		} else {
			startActivityForResult(new Intent(this, LoginActivity.class), 4);
		}
	}
	
	/**
	 * Shows the loader, puts the session in a Params parcelable under key_post_data and the
	 * user-info query string under key_params, and sends them as code 250; the reply reaches
	 * parseUserInfo through the handler.
	 */
	public void requestUserInfo () {
		showLoading();
		Bundle in = new Bundle();
		Params urlParam = new Params();

		String sessionId = GalaxyAppliaction.getInstance().getSessionCode();

		urlParam.values.putAll(ApiParams.buildSessionOnly(sessionId));
		in.putString("key_params", ApiParams.toQueryString(ApiParams.buildUserInfo()));
		in.putParcelable("key_post_data", urlParam);
		sendMessage(250, in);
	}
	
	/**
	 * Parses the code-250 reply. Error 0 reads userName, mobile and community and moves on to the
	 * real sign-up; 402 sends code 183 and shows the failure toast; any other code shows the same
	 * toast. The loader stays up while a 207 request is pending and is hidden on every other path.
	 */
	public void parseUserInfo (String userInfo) {
		boolean dataExisted = false;
		
		try {
			JSONObject ary = new JSONObject(userInfo);
			// error 错误码，0-成功
			int error = ary.getInt("error");
			String message = ary.getString("message");

			if (error == 0) {

				JSONObject data = ary.getJSONObject("data");
				userName = data.getString("userName");
				mobile = data.getString("mobile");
				community = data.getString("community");
				String weixinPhone = PreferenceHelper.getInstance()
						.getString("key_weixin_phoneNum", "error");

				// "error" is the default when no weixin phone is stored, so matching it means none
				// is saved.
				boolean noPhone = weixinPhone.equals("error");

				// Weixin logins sign up with the stored weixin phone, or first collect one through
				// SetPhoneActivity (request code 3); other logins use the mobile from the reply.
				if (GalaxyAppliaction.getInstance().isWeixinLogin()) {
					if (noPhone) {
					
						hideLoading();
						Intent intent = new Intent(this, SetPhoneActivity.class);
						startActivityForResult(intent, requestCode);
						
					} else {
						Bundle out = new Bundle();
						out.putString("key_params", ApiParams.toQueryString(ApiParams.buildRealSignup(userName, weixinPhone, String.valueOf(cityId))));
						sendMessage(207, out);
					}
				} else {
					Bundle out = new Bundle();
					out.putString("key_params", ApiParams.toQueryString(ApiParams.buildRealSignup(userName, mobile, String.valueOf(cityId))));
					sendMessage(207, out);
				}
			} else if (error == 402) {
				sendMessage(183, null);
				ToastUtil.show(this, getString(R.string.fail_shenqing));
				hideLoading();
			} else {
				ToastUtil.show(this, getString(R.string.fail_shenqing));
				hideLoading();
			}

			// Set only after every branch has run without a JSONException, so the finally block
			// shows the service-failure toast and hides the loader when parsing fails partway.
			dataExisted = true;
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (!dataExisted) {
				hideLoading();
				ToastUtil.show(this, getString(R.string.fail_shenqing_due_to_svc));
			}
		}
	}
	
	private void submitSignup () {
		
		// Logged-in users get the auth request (code 429) with type 677 and the session as post
		// data. Others are sent to login with startActivity, so no request resumes when they
		// return.
		if (GalaxyAppliaction.getInstance().isLogin()) {
			Bundle in = new Bundle();
			Params urlParam = new Params();
			String id = GalaxyAppliaction.getInstance().getSessionCode();
			
			urlParam.values.putAll(ApiParams.buildTypeSession(677, id));
			in.putString("key_params", ApiParams.toQueryString(ApiParams.buildSignupAuth()));
			in.putParcelable("key_post_data", urlParam);
			sendMessage(429, in);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	public void openBindMobile() {
		// The stored openid, or "0" if none is stored, is passed to BindMobileActivity under
		// key_id.
		String id = PreferenceHelper.getInstance().getString("key_weixin_openid", "0"); 
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setClass(this, BindMobileActivity.class);
		intent.putExtra("key_id", id);
		startActivity(intent);
	}
	
	private static final class SupervisionHandler extends Handler {

		/**
		 * Weak reference, so pending replies do not keep a finished activity alive; messages are
		 * dropped once it is cleared.
		 */
		private final WeakReference<HomeSupervisionActivity> activityRef;

		public SupervisionHandler(HomeSupervisionActivity activity) {
			activityRef = new WeakReference<HomeSupervisionActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			HomeSupervisionActivity target = activityRef.get();
			if (target == null) {
				return;
			}

			Bundle extras = msg.getData();

			switch (msg.what) {
			case 250: {
				
				// Each reply bundle carries a success flag under key_status and the response body
				// under key_data.
				boolean loadStatus = extras.getBoolean("key_status");
				String content = extras.getString("key_data");
				if (loadStatus) {
					target.parseUserInfo(content);
					LogUtil.error("yi", "content for [" + msg.what + "] " + content);
				} else {
					target.hideLoading();
					ToastUtil.show(target, target.getString(R.string.fail_shenqing));
				}
			} break;
			
			case 207: {

				boolean signupStatus = extras.getBoolean("key_status");
				String content = extras.getString("key_data");
				if (signupStatus) {
					// The loader is hidden before parsing. Error 0 shows the data string in the
					// dialog, and any other code shows the server message; both need signupDialog
					// to have been built by showSignupDialog.
					target.hideLoading();

					boolean dataExisted = false;
					
					try {
						JSONObject ary = new JSONObject(content);
						// error 错误码，0-成功
						int errorCode = ary.getInt("error");
						String message = ary.getString("message");
						// data is read only for error 0, because other replies may lack it and
						// getString would throw.
						String data = errorCode == 0 ? ary.getString("data") : null;
						
						if (errorCode == 0) {
							// request successfully
							target.signupDialog.setMessage(data);
							target.signupDialog.show();
						} else {
							target.signupDialog.setMessage(message);
							target.signupDialog.show();
						}

						dataExisted = true;
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// A parse failure hides the loader again and shows the service-failure
						// toast.
						if (!dataExisted) {
							target.hideLoading();
							ToastUtil.show(target, target.getString(R.string.fail_shenqing_due_to_svc));
						}
					}
					
					LogUtil.error("yi", "content for [" + msg.what + "] " + content);
				} else {
					target.hideLoading();
					ToastUtil.show(target.getApplicationContext(), target.getString(R.string.fail_shenqing));
				}
			} break;
			
			case 429: {
				
				boolean signupStatus = extras.getBoolean("key_status");
				String content = extras.getString("key_data");
				if (signupStatus) {
					
					// Answers the auth request from submitSignup: 0 shows the success toast, 402
					// sends code 183 with the failure toast, and other codes show the server
					// message as given.
					target.hideLoading();
					
					LogUtil.error("yi", "content for [" + msg.what + "] " + content);
					// A null body is ignored, and JSON errors here show the service-failure
					// toast, as in code 207.
					if (content != null) {
						try {
							JSONObject ary = new JSONObject(content);
							// error 错误码，0-成功
							int errorCode = ary.getInt("error");
							// optString yields an empty string when message is missing, where
							// getString would throw.
							String message = ary.optString("message");
							
							if (errorCode == 0) {
								ToastUtil.show(target, target.getString(R.string.sqsji_success));
							} else if (errorCode == 402) {
								target.sendMessage(183, null);
								target.hideLoading();
								ToastUtil.show(target, target.getString(R.string.fail_shenqing));
							} else {
								ToastUtil.show(target, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtil.show(target, target.getString(R.string.fail_shenqing_due_to_svc));
						}
					}
				} else {
					// A failed request shows the failure toast and leaves the loader as it is.
					ToastUtil.show(target, target.getString(R.string.fail_shenqing));
				}
			} break;
			}
		}// end-handleMessage
	}// end-handler
}
