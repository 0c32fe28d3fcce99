/*
 * Shows a web page in a WebView with navigation, share, booking and chat controls chosen from the
 * launching Intent. initIntentParam copies the Intent extras into fields, onCreateWebView inflates
 * the layout and picks which controls show, and onStartLoadUrl loads the page, while progress
 * callbacks drive the progress bar. onResume may replace the URL with one from a tapped push
 * notification, and onResume and onPause pair analytics page timings keyed by webType or maidian.
 * The booking button posts a request event with code 2065 on EventBus, and onEvent reacts to a
 * Response2 carrying that same code.
 */
package com.lanlatra.galaxy.web;

import android.app.Dialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.decoration.lib.share.ShareBean;
import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseWebViewActivity;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.common.constant.ExtraKeys;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.log.DialogUtil;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity2 extends BaseWebViewActivity implements View.OnClickListener {

	private Button mActBack;
	private TextView mActionWebBack;
	private TextView mActionWebForword;
	private TextView mActionRefresh;
	
	private TextView mActionFinihsh;
	private ProgressBar progressBar;
	private RelativeLayout mBottomLayout;
	private DrawableCenterTextView mShareView;

	/**
	 * Is -1 when the extra is absent; the value 100 makes the back and close buttons step back
	 * through WebView history instead of finishing.
	 */
	private int parameterType;
	private String webType;
	/**
	 * The page to load; onResume can overwrite it from a push payload, so onStartLoadUrl loads
	 * whichever value was set last.
	 */
	String url;
	/**
	 * The image for the share card; a push payload can replace it.
	 */
	private String img_url;

	private DrawableCenterTextView mYuYueView;
	private RelativeLayout mBottomLayout2;
	private DrawableCenterTextView mZiXunView;
	private TextView mTitleView;
	private String title;
	/**
	 * Only the value "package" adds the second-channel and channelKey fields to booking requests.
	 */
	private String type;
	private LinearLayout mYuYueLayout;
	private String channelKey;
	/**
	 * The channel key sent with "package" bookings, built from the extra with a fixed suffix
	 * appended.
	 */
	private String channlKeyNew;
	/**
	 * This analytics tag is checked only when webType is non-empty and matches none of the named
	 * page types; only "697" and "797" are tracked.
	 */
	private String maidian;
	/**
	 * Each string extra that is missing leaves its field null.
	 */
	protected void initIntentParam() {
		url = getIntent().getStringExtra("key_web_url");
		webType = getIntent().getStringExtra(AppConstants.PrefKeys.KEY_WEB_TYPE);
		channlKeyNew = getIntent().getStringExtra("key_channel_new");
		// The suffix is appended unconditionally, so this field is non-null after this line even
		// when the extra is absent.
		channlKeyNew = channlKeyNew+"整装套餐";
		parameterType = getIntent().getIntExtra(ExtraKeys.AppConfig.KEY_PARAMETER_TYPE, -1);
		img_url = getIntent().getStringExtra("key_web_img");
		title = getIntent().getStringExtra("key_web_title");
		type = getIntent().getStringExtra("type");
		maidian = getIntent().getStringExtra("maidian");
		channelKey = getIntent().getStringExtra("channelKey");
		LogUtil.error("yi", "initIntentParam >> url : " + url + " ;  webType : " + webType+" ; img_url : "+img_url);
	}

	protected WebView onCreateWebView() {
		setContentView(R.layout.act_web_layout);
		// onDestroy unregisters this; onEvent receives responses only while the activity is
		// registered.
		EventBus.getDefault().register(this);
		mActBack = (Button) findViewById(R.id.btn_act_web_back);
		mActBack.setOnClickListener(this);
		//关闭事件
		mActionFinihsh = (TextView) findViewById(R.id.tv_act_web_finish);
		mActionFinihsh.setOnClickListener(this);
		//分享事件
		mShareView = (DrawableCenterTextView) findViewById(R.id.detail_share);
		mShareView.setOnClickListener(this);
		
		mActionWebBack = (TextView) findViewById(R.id.tv_act_web_back);
		mActionWebBack.setOnClickListener(this);
		
		mActionWebForword = (TextView) findViewById(R.id.tv_act_web_forword);
		mActionWebForword.setOnClickListener(this);
		
		mActionRefresh = (TextView) findViewById(R.id.tv_act_web_refresh);
		mActionRefresh.setOnClickListener(this);
		
		progressBar = (ProgressBar) findViewById(R.id.pb_act_web);
		
		mBottomLayout = (RelativeLayout) findViewById(R.id.ll_act_des_company_bottom);
		mBottomLayout2 = (RelativeLayout) findViewById(R.id.bottom_layout);
		
		mWebView = (WebView) findViewById(R.id.web_detail);
		
		mTitleView = (TextView) findViewById(R.id.tv_act_fengshui_title);
		
		mYuYueView = (DrawableCenterTextView) findViewById(R.id.yuyue_lib);
		mYuYueView.setOnClickListener(this);
		
		mZiXunView = (DrawableCenterTextView) findViewById(R.id.zixun_web);
		mZiXunView.setOnClickListener(this);
		
		mYuYueLayout = (LinearLayout) findViewById(R.id.yuyue_layout);
		
		// Rereads webType from the Intent, so the layout choice below uses the extra directly.
		webType = getIntent().getStringExtra(AppConstants.PrefKeys.KEY_WEB_TYPE);
		// Build-site pages hide close, share and the second bottom bar, and show the title from
		// the Intent; the booking controls stay visible.
		if(!TextUtils.isEmpty(webType) && webType.equals(ExtraKeys.AppConfig.WEB_TYPE_BUILD_SITE)){
			mActionFinihsh.setVisibility(View.GONE);
			mShareView.setVisibility(View.GONE);
			mBottomLayout2.setVisibility(View.GONE);
			title = getIntent().getStringExtra("key_web_title");
			mTitleView.setText(title);
		}else if(TextUtils.equals(webType, ExtraKeys.AppConfig.WEB_TYPE_PLAIN)){
			mActionFinihsh.setVisibility(View.GONE);
			mShareView.setVisibility(View.GONE);
			mBottomLayout2.setVisibility(View.GONE);
			mYuYueView.setVisibility(View.GONE);
			mYuYueLayout.setVisibility(View.GONE);
			title = getIntent().getStringExtra("key_web_title");
			mTitleView.setText(title);
		}else{
			mYuYueView.setVisibility(View.GONE);
			mYuYueLayout.setVisibility(View.GONE);
		}
		
		return mWebView;
	}

	@Override
	protected void initViewStub(){
		mLoadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
		mNoNetStub = (ViewStub)findViewById(R.id.no_net_stub);
		mNoDateStub = (ViewStub)findViewById(R.id.no_data_stub);
	}
	
	@Override
    protected void onStartLoadUrl() {
        // A null or empty URL loads nothing, which leaves the page blank.
        if (!TextUtils.isEmpty(url)) {
            loadWebUrl(url);
        }
    }
	
	@Override
	protected boolean isNetworkAvabile() {
		return ConnectivityUtils.isNetworkAvailable(this);
	}
	
	@Override
	protected void showToast(String s) {
		ToastUtil.show(this, s);
	}
	
	/**
	 * At 100 the bar is hidden; otherwise it is shown again if hidden and then set to the new
	 * value, so a reload after a finished load brings the bar back.
	 */
	protected void onWebViewProgressChanged(WebView view, int newProgress) {
		if(newProgress==100){
            progressBar.setVisibility(View.INVISIBLE);
        }else{
            if(progressBar.getVisibility()==View.INVISIBLE){
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(newProgress);
        }
	}

	/**
	 * Ends the analytics page started in onResume; the branch order matches onResume, so each
	 * start has a matching end.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (!TextUtils.isEmpty(webType)) {
			if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FREE_QUOTE)) {
				MobclickAgent.onPageEnd("MianFeiBaoJia");
			} else if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FIND_DESIGNER)) {
				MobclickAgent.onPageEnd("ZhaoSheJishi");
			} else if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FIND_677)) {
				MobclickAgent.onPageEnd("Find_677");
			} else if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FIND_377)) {
				MobclickAgent.onPageEnd("Find_377");
			} else if (webType.equals("JiaoDianTu2_677")) {
				MobclickAgent.onPageEnd("JiaoDianTu2_677");
			} else if ("697".equals(maidian)) {
				MobclickAgent.onPageEnd("697");
			} else if ("797".equals(maidian)) {
				MobclickAgent.onPageEnd("797");
			}
		}
	}

	protected void onResume() {
		super.onResume();
        // If a push notification tap opened the activity, its custom content is read as a JSON
        // object whose key_web_url and key_web_img replace the current URL and image, and a
        // non-empty URL is loaded at once. A missing key gives an empty string from optString, so
        // nothing loads and the share button then does nothing.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String customContent = click.getCustomContent();
            if (!TextUtils.isEmpty(customContent)) {
                try {
                    JSONObject jsonObject = new JSONObject(customContent);
                    url = jsonObject.optString("key_web_url");
                    img_url = jsonObject.optString("key_web_img");
                    if (!TextUtils.isEmpty(url)) {
                        onStartLoadUrl();
                    }
                } catch (JSONException e) {
                    LogUtil.error("yi", "", e);
                }
            }
            LogUtil.error("yi", "onResume >> XGPushClickedResult : " + click);
        }
		// Starts the analytics page for this screen; the 697 and 797 tags also record a custom
		// event each time the screen resumes.
		if (!TextUtils.isEmpty(webType)) {
			if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FREE_QUOTE)) {
				MobclickAgent.onPageStart("MianFeiBaoJia");
			} else if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FIND_DESIGNER)) {
				MobclickAgent.onPageStart("ZhaoSheJishi");
			} else if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FIND_677)) {
				MobclickAgent.onPageStart("Find_677");
			} else if (webType.equals(AppConstants.PrefKeys.WEB_TYPE_FIND_377)) {
				MobclickAgent.onPageStart("Find_377");
			} else if (webType.equals("JiaoDianTu2_677")) {
				MobclickAgent.onPageStart("JiaoDianTu2_677");
			} else if ("697".equals(maidian)) {
				MobclickAgent.onPageStart("697");
				MobclickAgent.onEvent(this,"697");
			} else if ("797".equals(maidian)) {
				MobclickAgent.onEvent(this,"797");
				MobclickAgent.onPageStart("797");
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the community name that WebJS.loadBuildSiteByBuild may have stored, so it does
		// not outlive this screen.
		PreferenceHelper.getInstance().removeValue("key_community_name");
		EventBus.getDefault().unregister(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_act_web_back:
			case R.id.tv_act_web_finish:
				// With parameterType 100, history is probed backwards: i decreases while the
				// WebView can still move i steps, and then i++ gives the deepest step it can
				// reach. Example: with two pages behind, canGoBackOrForward(-3) fails, so i ends
				// at -2 and the WebView jumps straight to the first page; with no history i ends
				// at 0 and the activity finishes.
				if (parameterType == 100) {
					int i = -1;
					while (mWebView.canGoBackOrForward(i)) {
						i--;
					}
					i++;
					if (i < 0) {
						mWebView.goBackOrForward(i);
					} else {
						finish();
					}
				} else {
					finish();
				}
				break;
			
			case R.id.detail_share:// 分享
				// Sharing needs a URL. The target gets model=android appended, joined with & when
				// the URL already has a query; for example, a URL ending in ?id=5 becomes
				// ...?id=5&model=android.
				if(!TextUtils.isEmpty(url)){
					StringBuilder sb = new StringBuilder(url);
					if(url.contains("?")){
						sb.append("&model=android");
					}else{
						sb.append("?model=android");
					}
					ShareBean share = new ShareBean();
					share.title = title;
					// The description repeats the title.
					share.description = share.title;
					share.circleTitle = title;
					share.imageUrl = img_url;
					share.targetUrl = sb.toString();
					shareLink(share);
				}
				break;
			case R.id.tv_act_web_back:
				mWebView.goBack();
				break;
			case R.id.tv_act_web_forword:
				mWebView.goForward();
				break;
				
			case R.id.tv_act_web_refresh:
				mWebView.reload();
				break;
			case R.id.yuyue_lib:
				baoming();
				break;
			case R.id.zixun_web:
				// Builds a chat user from the stored mobile number; the stored name is set only
				// when no mobile is stored. A successful setup opens the chat screen, and a
				// failure is only logged.
				com.cyvelix.init.MobileUser kfUser = new com.cyvelix.init.MobileUser();
				kfUser.mobile = PrefsHelper.getInstance(this).getString("key_user_mobile", "");
				if(TextUtils.isEmpty(kfUser.mobile)){
					kfUser.name = PrefsHelper.getInstance(this).getString("key_user_name", "");
				}
				com.valvavia.cyvelix.KfUserSetup.setUp(this,kfUser,new com.cyvelix.callback.KfCallback() {
			        @Override
			        public void onSuccess(String s) {
			        	LogUtil.error("yi", "initKFUser onSuccess " + s);
			        	com.cyvelix.init.Navigator.INSTANCE.openChat(WebActivity2.this);
			        }

			        @Override
			        public void onFailure(String s) {
			            LogUtil.error("yi", "initKFUser onFailure " + s);
			        }
			    });
				break;
		}
	}

	/**
	 * Records the booking tap first. A logged-out user is sent to LoginActivity and no booking is
	 * made; a logged-in user gets a confirmation dialog whose confirm button builds the booking
	 * request.
	 */
	private void baoming() {
		MobclickAgent.onEvent(getApplicationContext(), "WoYaoYuYue");
		if (!GalaxyAppliaction.getInstance().isLogin()) {
			Intent i = new Intent();
			i.setClass(this, LoginActivity.class);
			startActivity(i);
		} else {
			final Dialog confirmDialog = DialogUtil.showDialogWithStyle(this, R.layout.dialog_feed_detail_activiyt_sign_confirm, R.style.selectorDialog);

			((TextView) confirmDialog.findViewById(R.id.dialog_title)).setText("");
			((TextView) confirmDialog.findViewById(R.id.dialog_msg)).setText(R.string.join_yiqi_aciton);

			confirmDialog.findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
				}
			});
			confirmDialog.findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmDialog.dismiss();
					// Cached pre-order values, written by the form below, take precedence over the
					// profile values.
					String cacheNamePreOrder = PreferenceHelper.getInstance().getString2("pre_order_user_name", null);
					String cachePhonenbrPreOrder = PreferenceHelper.getInstance().getString2("pre_order_phone_num", null);
					String name_user = PreferenceHelper.getInstance().getString2("key_user_name", null);
					String phonenbr_user = PreferenceHelper.getInstance().getString2("key_user_mobile", null);

					// The cached name replaces the profile name whenever the cached name is
					// non-empty or the profile name is empty. For example, cache "A" with profile
					// "B" gives "A", while an empty cache with profile "B" keeps "B".
					if (!TextUtils.isEmpty(cacheNamePreOrder) || TextUtils.isEmpty(name_user)) {
						name_user = cacheNamePreOrder;
					}

					// The phone follows the same rule, and a profile number that fails validation
					// is also replaced by the cached one, which may be null.
					if (!TextUtils.isEmpty(cachePhonenbrPreOrder) || TextUtils.isEmpty(phonenbr_user) || !StringUtils.isPhoneNumber(phonenbr_user)) {
						phonenbr_user = cachePhonenbrPreOrder;
					}

					// Without a name and a valid number, the user fills in a form prefilled with
					// whatever is known; otherwise the request is posted directly.
					if (TextUtils.isEmpty(name_user) || TextUtils.isEmpty(phonenbr_user) || !StringUtils.isPhoneNumber(phonenbr_user)) {
						final Dialog dialog = DialogUtil.showDialogWithStyle(WebActivity2.this, R.layout.dialog_free_apply, R.style.selectorDialog);

						final EditText nameView = (EditText) dialog.findViewById(R.id.free_dialog_name);
						final EditText phoneView = (EditText) dialog.findViewById(R.id.free_dialog_phone);

						if (!TextUtils.isEmpty(name_user)) {
							nameView.setText(name_user);
						}
						if (!TextUtils.isEmpty(phonenbr_user)) {
							phoneView.setText(phonenbr_user);
						}
						TextView apply = (TextView) dialog.findViewById(R.id.free_apply);
						apply.setText("我要预约");
						apply.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String nameValue = nameView.getText().toString();
								String phoneValue = phoneView.getText().toString();
								// Input is cached before validation, so even rejected entries
								// prefill the next attempt.
								PreferenceHelper.getInstance().putValue("pre_order_user_name", nameValue);
								PreferenceHelper.getInstance().putValue("pre_order_phone_num", phoneValue);
								LogUtil.error("yi", "phoneValue : " + phoneValue + " ; nameValue : " + nameValue);
								// The form stays open on invalid input and is dismissed only after
								// a valid name and number are entered.
								if (TextUtils.isEmpty(nameValue)) {
									ToastUtil.show(WebActivity2.this, "姓名不能为空");
								} else if (!StringUtils.isPhoneNumber(phoneValue)) {
									ToastUtil.show(WebActivity2.this, "手机号码不正确");
								} else {
									ParamsResult params = new ParamsResult();
									// Code 2065 ties this request to the Response2 that onEvent
									// handles.
									params.code = 2065;
									HashMap<String, String> paramsMap = new HashMap<>();
									paramsMap.put("name", nameValue);
									paramsMap.put("mobile", phoneValue);
									paramsMap.put("channelFirst", "App");
									// Only package pages add the second channel and channelKey.
									if(TextUtils.equals(type, "package")){
										paramsMap.put("channelSecond", "整装套餐首页");
										paramsMap.put("channelKey", channlKeyNew);
									}
									paramsMap.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
									params.params = paramsMap;
									dialog.dismiss();
									EventBus.getDefault().post(params);
								}
							}
						});

						((TextView) dialog.findViewById(R.id.free_dialog_title)).setText("请填写报名信息");

					} else {
						ParamsResult params = new ParamsResult();
						params.code = 2065;
						HashMap<String, String> paramsMap = new HashMap<>();
						paramsMap.put("name", name_user);
						paramsMap.put("mobile", phonenbr_user);
						paramsMap.put("channelFirst", "App");
						if(TextUtils.equals(type, "package")){
							paramsMap.put("channelSecond", "整装套餐首页");
							paramsMap.put("channelKey", channlKeyNew);
						}
						paramsMap.put("cityName", GalaxyAppliaction.getInstance().getSelectedCityName());
						params.params = paramsMap;
						EventBus.getDefault().post(params);
					}
				}
			});
		}
	}
	
	/**
	 * Acts only on responses with code 2065: it hides the loading view, then shows status 0 as
	 * success, 5 as already registered, and any other status with the response's message.
	 */
	@Subscribe
	public void onEvent(Response2 response) {
		if (response == null)
			return;
		if (response.code == 2065) {
			hideLoadingView();
			if (response.status == 0) {
				ToastUtil.show(WebActivity2.this, "报名成功!");
			} else if (response.status == 5) {
				ToastUtil.show(WebActivity2.this, "您已经报过名了，稍后会有工作人员与您联系！");
			} else {
				ToastUtil.show(WebActivity2.this, response.message);

			}
		}
	}
}
