/*
 * Shows a web page for a chosen city: it requests a detail URL for the city id and loads that URL
 * into an embedded WebView. A popup under the header lists local cities plus the app's current
 * city; each choice updates cityId and calls loadCompanies, which sends message 281.
 * CompanyHandler turns code 105 into the first load and passes the 281 reply to
 * handleCompanyResponse, then loadWebPage. While the "is_first_loading" preference is true, a
 * one-shot location fix resolves the city, stores location details in preferences and the
 * application, and opens the popup. reloadPending tells the shared refresh buttons whether to
 * reload the page or resend the request.
 */
package com.lanlatra.galaxy.discovery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.common.bean.City;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.AgentUtils;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.galaxy.web.WebJS;
import com.lanlatra.lib.log.LogUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DecCompanyActivity extends BaseFragmentActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener {

	private static final int DEFAULT_STATE = 1;

	public static final String CLASS_NAME = DecCompanyActivity.class
			.getCanonicalName();

	private static final int[] MESSAGE_TYPES = new int[] { 105, 281 };

	private CompanyHandler handler;

	private ViewStub loadingStub;
	private View loadingView;
	private ProgressBar loadingProgress;

	private ViewStub noDataStub;
	private View noDataView;

	private ViewStub noNetStub;
	private View noNetView;
	private DrawableCenterTextView refreshButton;

	private String companyName;
	private String companyAddress;
	private String companyPhone;
	private String companyEmail;

	private TextView emptyText;
	private int pageIndex;
	private PopupWindow cityPopup;
	private View popupView;

	private int cityId;
	private String cityName;
	/**
	 * Name used with cityId 2 when a location attempt returns an error.
	 */
	private String beijingName;

	private TextView gpsCityText;
	/**
	 * Set true only when setupCityPopup starts the location client; onDestroy checks it before
	 * stopping that client.
	 */
	private boolean locating;
	/**
	 * True when loadWebPage found no network, false when loadCompanies did. Example: the URL
	 * arrived but the page load went offline, so refresh calls webView.reload instead of asking
	 * for the URL again.
	 */
	private boolean reloadPending;

	/**
	 * Read from the "is_first_loading" preference, defaulting to true. Only a successful fix
	 * writes false, so after a failed attempt the next launch locates again.
	 */
	private boolean firstLoading;
	private float latitude;
	private float longitude;

	private ListView cityListView;

	NearbyCityAdapter cityAdapter;

	private ServiceConnection serviceConnection = new MessengerServiceConnection(
			CLASS_NAME, MESSAGE_TYPES);

	private AMapLocationClient locationClient = null;

	private WebView webView;
	/**
	 * Last URL taken from a 281 reply; shouldOverrideUrlLoading compares each link's host against
	 * it.
	 */
	public String detailUrl;
	private ProgressBar webProgress;
	private TextView webBackText;
	private TextView webForwardText;
	private TextView refreshText;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_dec_company_layout);

		beijingName = getString(R.string.city_beijing);

		locating = false;
		pageIndex = 1;

		// cityId and cityName must be set before setupViews and setupCityPopup, which write
		// cityName into the header and the popup's GPS entry.
		cityId = GalaxyAppliaction.getInstance().getCityLocalId();

		cityName = GalaxyAppliaction.getInstance().getCityName();

		firstLoading = PreferenceHelper.getInstance().getBoolean2(
				"is_first_loading", true);

		setupViews();

		handler = new CompanyHandler(this);
		replyMessenger = new Messenger(handler);

		doBindService(serviceConnection);

		// Location is started at the end of setupCityPopup, after the popup and gpsCityText exist,
		// and onLocationChanged uses both.
		setupCityPopup();
	}

	@Override
	public void onResume() {
		MobclickAgent.onPageStart("ZhuangXiuGongSi"); // 统计页面
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ZhuangXiuGongSi");
	}

	/**
	 * Ensure to unbind service.
	 */
	@Override
	protected void onDestroy() {
		doUnbindService(serviceConnection, CLASS_NAME, MESSAGE_TYPES);
		super.onDestroy();
		// The client is stopped only if it was started.
		if (locating && locationClient != null)
			locationClient.stopLocation();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_left_textview:
			finish();
			break;

		case R.id.header_right_textview:
			// Opens the popup under the header and switches the arrow to its pressed look; the
			// dismiss listener in setupCityPopup restores the normal color and arrow.
			if (!cityPopup.isShowing()) {
				cityPopup.showAsDropDown(headerLayout, 0, 0);
				rightView.setTextColor(Color.parseColor("#00a051"));
				Drawable drawable = this.getResources().getDrawable(
						R.drawable.btn_errow_press);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				rightView.setCompoundDrawables(null, null, drawable, null);
			}
			break;

		case R.id.tv_act_nearby_city_gps:
			// The GPS entry returns to the city the application holds, which onLocationChanged
			// updates after a successful fix.
			cityId = GalaxyAppliaction.getInstance().getCityLocalId();
			cityName = GalaxyAppliaction.getInstance().getCityName();

			loadCompanies();
			if (cityPopup.isShowing()) {
				cityPopup.dismiss();
			}
			rightView.setText(cityName);

			break;

		// The no-network view's refresh and the bottom-bar refresh share this branch, so both
		// follow reloadPending.
		case R.id.refresh:
		case R.id.tv_act_dec_company_refresh:
			if (reloadPending) {
				webView.reload();
			} else {
				loadCompanies();
			}

			break;
		case R.id.tv_act_dec_company_web_back:
			webView.goBack();

			break;
		case R.id.tv_act_dec_company_web_forword:
			webView.goForward();

			break;

		}
	}

	public void setupCityPopup() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		popupView = inflater.inflate(
				R.layout.actitity_nearby_city_pop_layout, null);

		if (cityPopup == null) {
			popupView.measure(0, 0);
			cityPopup = new PopupWindow(popupView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			cityPopup.setFocusable(true);
			cityPopup.setOutsideTouchable(false);
			cityPopup.setBackgroundDrawable(new BitmapDrawable());
			cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					rightView.setTextColor(getResources().getColor(
							R.color.text_title_color));
					Drawable drawable = DecCompanyActivity.this.getResources()
							.getDrawable(R.drawable.btn_errow_nor);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(),
							drawable.getMinimumHeight());
					rightView.setCompoundDrawables(null, null, drawable, null);
				}
			});

		}

		gpsCityText = (TextView) popupView
				.findViewById(R.id.tv_act_nearby_city_gps);
		gpsCityText.setOnClickListener(this);
		gpsCityText.setText(cityName);
		cityListView = (ListView) popupView.findViewById(R.id.lv_pop_city);

		cityListView.setOnItemClickListener(this);
		ArrayList<CityBean> cityList = CityBean
				.queryCityList(DecCompanyActivity.this);

		cityAdapter = new NearbyCityAdapter(cityList, getApplicationContext());
		cityListView.setAdapter(cityAdapter);

		cityAdapter = new NearbyCityAdapter(cityList, getApplicationContext());
		cityListView.setAdapter(cityAdapter);

		// Location runs only while firstLoading is true, as a single high-accuracy fix with mock
		// locations disabled.
		if (firstLoading) {
			locating = true;
			locationClient = new AMapLocationClient(this.getApplicationContext());
			locationClient.setLocationListener(this);
			// 初始化定位参数
			AMapLocationClientOption option = new AMapLocationClientOption();
			// 设置定位模式为高精度模式
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 是否返回地址信息
			option.setNeedAddress(true);
			// 是否只定位一次
			option.setOnceLocation(true);
			// 设置是否强制刷新WIFI
			option.setWifiActiveScan(true);
			// 设置是否允许模拟位置
			option.setMockEnable(false);
			// 设置定位间隔(毫秒)
			option.setInterval(2000);
			// 给定位客户端对象设置定位参数
			locationClient.setLocationOption(option);
			// 启动定位
			locationClient.startLocation();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.lv_pop_city:

			// position indexes the adapter's city list; both the name and the id come from that
			// same entry before the new request is sent.
			String tabCityName = cityAdapter.getCity(position).cityName;
			cityId = cityAdapter.getCity(position).cityId;

			loadCompanies();

			rightView.setText(tabCityName);

			if (cityPopup.isShowing()) {
				cityPopup.dismiss();
			}

			break;
		}
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (amapLocation != null) {
			// Only an error code of 0 is treated as a fix; anything else falls to the Beijing
			// fallback below without storing anything.
			if (amapLocation.getErrorCode() == 0) {
				PreferenceHelper.getInstance().putValue("is_first_loading",
						false);

				PreferenceHelper.getInstance().putValue("key_baidu_city_code",
						amapLocation.getCityCode());
				cityName = amapLocation.getCity();
				if (cityName != null) {
					ArrayList<City> cities = City.queryCities(this,
							"ct_city_name = ?",
							new String[] { cityName }, null);

					// The located name must match a local row exactly. Example: a city with no row
					// keeps its located name but gets cityId 2.
					if (cities == null || cities.size() == 0) {
						cityId = 2;
					} else {
						cityId = cities.get(0).cityId;
					}
				} else {
					// A fix without a city name uses the Beijing string and cityId 2.
					cityName = getString(R.string.city_beijing);
					cityId = 2;
				}

				// The hotline is read from the tab-city row for the resolved id and stored under
				// "key_hot_line".
				CityBean cityBean = CityBean.queryCity(this,
						"ch_tab_city_id=?",
						new String[] { String.valueOf(cityId) }, null);
				String hotline = cityBean.hotline;
				PreferenceHelper.getInstance().putValue("key_hot_line",
						hotline);

				String province = amapLocation.getProvince();
				String distriction = amapLocation.getDistrict();
				String addrstr = amapLocation.getRoad();

				// Coordinates are narrowed to float before they go to the application object and
				// to preferences.
				latitude = (float) amapLocation.getLatitude();
				longitude = (float) amapLocation.getLongitude();

				LogUtil.error("LOCATION", "" + latitude + ">>>" + longitude);

				GalaxyAppliaction.getInstance().setLatitude(latitude);
				GalaxyAppliaction.getInstance().setLongitude(longitude);
				GalaxyAppliaction.getInstance().setCityLocalId(cityId);

				PreferenceHelper.getInstance().putValue(
						"key_city_local_id", cityId);

				PreferenceHelper.getInstance().putValue(
						"key_current_city_name", cityName);

				PreferenceHelper.getInstance().putValue("key_baidu_province",
						province);
				PreferenceHelper.getInstance().putValue(
						"key_baidu_distriction", distriction);
				PreferenceHelper.getInstance().putValue(
						"key_baidu_addrstr", addrstr);

				PreferenceHelper.getInstance().putValue(
						"key_current_latitude", latitude);
				PreferenceHelper.getInstance().putValue(
						"key_current_longitude", longitude);
			} else {
				// A failed fix changes only the in-memory cityId and cityName; "is_first_loading"
				// stays true.
				cityId = 2;
				cityName = beijingName;
			}

			// For any non-null result, success or error, the popup is opened and the GPS entry
			// shows the resolved name.
			if (!cityPopup.isShowing()) {
				cityPopup.showAsDropDown(headerLayout, 0, 0);
				rightView.setTextColor(Color.parseColor("#00a051"));
				Drawable drawable = this.getResources().getDrawable(
						R.drawable.btn_errow_press);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				rightView.setCompoundDrawables(null, null, drawable, null);
			}

			gpsCityText.setText(cityName);
		}

	}

	@SuppressWarnings("deprecation")
	private void setupViews() {
		initHeaderLayout("", getResources().getString(R.string.dec_company_title), "");

		rightView.setTextColor(getResources().getColor(R.color.text_title_color));

		loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
		noNetStub = (ViewStub) findViewById(R.id.no_net_stub);
		noDataStub = (ViewStub) findViewById(R.id.no_data_stub);

		webView = (WebView) findViewById(R.id.web_des_company_detail);
		// Links on the same host as detailUrl, compared without case, load inside the WebView. Any
		// other host, a link with no host, or a null detailUrl goes to an ACTION_VIEW intent, and
		// a missing handler is caught and ignored. Returning true means the WebView never
		// navigates on its own.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri target = Uri.parse(url);
				String host = target.getHost();
				if (host != null && detailUrl != null && host.equalsIgnoreCase(Uri.parse(detailUrl).getHost())) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}
		});

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// Page scripts can reach the WebJS object under the name "AppJs".
		webView.addJavascriptInterface(new WebJS(this), "AppJs");
		settings.setAllowFileAccess(false);
		// LOAD_NO_CACHE makes each load fetch from the network and not from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setTextSize(WebSettings.TextSize.SMALLER);
		settings.setPluginState(WebSettings.PluginState.ON);

		settings.setUserAgentString(AgentUtils.getUserAgent());
		webView.setHorizontalScrollbarOverlay(true);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		webBackText = (TextView) findViewById(R.id.tv_act_dec_company_web_back);
		webForwardText = (TextView) findViewById(R.id.tv_act_dec_company_web_forword);
		refreshText = (TextView) findViewById(R.id.tv_act_dec_company_refresh);

		webBackText.setOnClickListener(this);
		webForwardText.setOnClickListener(this);
		refreshText.setOnClickListener(this);
		rightView.setOnClickListener(this);

		rightView.setText(cityName);

		Drawable drawable = getResources().getDrawable(
				R.drawable.down_arrow);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		rightView.setCompoundDrawables(null, null, drawable, null);
	}

	/**
	 * The request carries only cityId; the reply returns to CompanyHandler as message 281.
	 * Offline, reloadPending is cleared so refresh repeats this request.
	 */
	public void loadCompanies() {
		if (ConnectivityUtils.isNetworkConnected(this)) {
			hideNoNetwork();

			Bundle bundle = new Bundle();

			java.util.HashMap<String, String> apiParams = ApiParams.buildCityByMobile(cityId);
			String params = ApiParams.toQueryString(apiParams);
			bundle.putString("key_params", params);

			sendMessage(281, bundle);
		} else {
			reloadPending = false;
			showNoNetwork();
		}
	}

	@SuppressWarnings("deprecation")
	private void loadWebPage(String detailUrl) {
		if (ConnectivityUtils.isNetworkConnected(this)) {
			hideNoNetwork();

			// A null or empty URL shows a toast and leaves the WebView as it was.
			if (!TextUtils.isEmpty(detailUrl)) {

				webProgress = (ProgressBar) findViewById(R.id.pb_act_dec_company);

				// A new chrome client is set on every load. The bar is hidden at 100 and otherwise
				// made visible and moved to the new progress.
				webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
						if (newProgress == 100) {
							webProgress.setVisibility(View.INVISIBLE);
						} else {
							if (webProgress.getVisibility() == View.INVISIBLE) {
								webProgress.setVisibility(View.VISIBLE);
							}

							webProgress.setProgress(newProgress);

						}
						super.onProgressChanged(view, newProgress);
					}
				});

				webView.loadUrl(detailUrl);

			} else {
				ToastUtil.showToast(this,getString(R.string.fail_web_loading));
			}

		} else {
			reloadPending = true;
			showNoNetwork();
		}
	}

	@SuppressWarnings("deprecation")
	private void showNoData() {
		// The retry listener is attached only when the stub is first inflated; clicking the empty
		// text calls loadCompanies again.
		if (null == noDataView) {
			noDataView = noDataStub.inflate();

			if (null == emptyText) {
				emptyText = (TextView) noDataView
						.findViewById(R.id.empty_text);
				emptyText.setText(R.string.no_acq_data);
				emptyText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						loadCompanies();
					}
				});
			}
		}

		noDataView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideNoData() {
		if (null != noDataView && noDataView.getVisibility() == View.VISIBLE) {
			noDataView.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showNoNetwork() {
		if (null == noNetView) {
			noNetView = noNetStub.inflate();
		}

		if (null == refreshButton) {
			refreshButton = (DrawableCenterTextView) noNetView
					.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(this);
		}

		noNetView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideNoNetwork() {
		if (null != noNetView && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showLoading() {
		if (null == loadingView) {
			loadingView = loadingStub.inflate();
		}
		if (null == loadingProgress) {
			loadingProgress = (ProgressBar) loadingView
					.findViewById(R.id.rotate_loading);
		}

		loadingView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideLoading() {
		// Acts only after showLoading has looked up loadingProgress; until then the loading view
		// is left untouched.
		if (null != loadingProgress
				&& loadingProgress.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private static final class CompanyHandler extends Handler {
		private final WeakReference<DecCompanyActivity> activityRef;

		public CompanyHandler(DecCompanyActivity activity) {
			activityRef = new WeakReference<DecCompanyActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DecCompanyActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}

			int what = msg.what;
			Bundle data = msg.getData();

			switch (what) {
			// Code 105 triggers the first request, and any no-data view is cleared.
			case 105: // client registered
				activity.loadCompanies();
				activity.hideNoData();
				break;

			case 281:// 公司列表
				// A false "key_status" shows the no-data view; a true one passes the "key_data"
				// text on for parsing.
				boolean status = data.getBoolean("key_status");
				String keyData = data.getString("key_data");
				if (status) {
					activity.handleCompanyResponse(keyData);
					LogUtil.error("yi", "content for [" + what
							+ "] " + keyData);
				} else {
					activity.showNoData();
				}
				break;

			default:

				break;
			}
		}
	}

	/**
	 * Example: {"error":0,"data":"<url>"} loads the URL. A missing "error" also counts as 0
	 * through optInt, and a missing "data" becomes "" through optString, which loadWebPage answers
	 * with a toast. A nonzero error or a JSONException shows the no-data view. Other runtime
	 * exceptions show it too and are then rethrown.
	 */
	public void handleCompanyResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int error = json.optInt("error");
			if (error == 0) {
				detailUrl = json.optString("data");

				hideNoData();
				hideNoNetwork();

				loadWebPage(detailUrl);

			} else {
				showNoData();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			showNoData();
		} catch (RuntimeException e) {
			showNoData();
			throw e;
		}
	}
}
