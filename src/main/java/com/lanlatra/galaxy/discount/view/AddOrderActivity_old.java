/*
 * Shows merchant groups for one city so the user can pick a merchant and go on to a pre-order
 * screen. requestGroups sends what 435 with query parameters built from cityId through the bound
 * messenger service. The reply reaches MessageHandler, and parseGroups fills groupList.
 * GroupAdapter draws one row per group, and each row pages through its products six at a time in
 * three-column grids. The city comes from cached application state, a one-shot location fix on
 * first use, or a pick in the city popup, and each change updates cityId before a new request. A
 * click on a merchant whose isPublish value is non-zero passes its business_id to SearchPresenter,
 * and openPreOrder, the DiscountDetailView callback, starts ActionPreOrderActivity.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.City;
import com.lanlatra.galaxy.common.callback.StringCallback;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.model.ProductGroup;
import com.lanlatra.galaxy.discount.model.ProductInfo;
import com.lanlatra.galaxy.discount.presenter.SearchPresenter;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.FlowImageIndicator;
import com.lanlatra.galaxy.common.view.MyGridView;
import com.lanlatra.galaxy.common.view.MyInListviewPager;
import com.lanlatra.galaxy.common.view.MyNoHorPtrClassicFrameLayout;
import com.lanlatra.galaxy.common.view.MyNoHorizentalListView;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The one activity instance is the click, item-click, location, load-more and pull-to-refresh
 * listener, so handlers tell sources apart by view id or parent id.
 */
public class AddOrderActivity_old extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, DiscountDetailView,
		AMapLocationListener, LoadMoreHandler, PtrHandler {
	public static final String classTag = AddOrderActivity_old.class
			.getCanonicalName();
	/**
	 * The same array goes to the connection when it is built and to doUnbindService in onDestroy,
	 * so both sides use one set of message codes.
	 */
	private static final int[] handledWhats = { 105, 435 };

	private ServiceConnection serviceConnection = new MessengerServiceConnection(
			classTag, handledWhats);

	private DrawableCenterTextView refreshButton;
	private TextView emptyText;
	private ViewStub emptyStub;
	private View emptyView;
	private ViewStub noNetStub;
	private View noNetView;

	private View loadingView;
	private ProgressBar loadingProgress;
	private ViewStub loadingStub;
	/**
	 * A Boolean object rather than a primitive; restoreCachedLocation sets it to false before
	 * onDestroy unboxes it, so that call has to stay in onCreate.
	 */
	private Boolean locationStarted;
	private LoadMoreListViewContainer loadMoreContainer;

	private MyNoHorPtrClassicFrameLayout refreshLayout;
	private SearchPresenter presenter;

	private NearbyCityAdapter cityAdapter;

	private PopupWindow cityPopup;
	private View popupView;

	private ArrayList<ProductGroup> groupList = new ArrayList<ProductGroup>();
	private MyNoHorizentalListView merchantList;

	private EditText searchEdit;

	private ProductInfo selectedMerchant;

	private GroupAdapter groupAdapter;
	private TextView gpsCityText;

	private int cityId;
	private String cityName;
	private float latitude;
	private float longitude;

	private boolean pendingReload;
	/**
	 * Starts true so the first dismissal of the popup loads data. The dismiss listener clears it,
	 * and city picks clear it before dismissing so that one pick sends one request.
	 */
	private Boolean shouldReloadOnDismiss;
	private ListView cityListView;
	private MessageHandler messageHandler;

	private int screenWidth;
	private int columnWidth;

	private int groupHeight; // full height
	private int collapsedGroupHeight; // large than a row small than two row

	/**
	 * Reset from the is_first_loading preference in restoreCachedLocation, which decides whether
	 * initCityPopup starts a location fix.
	 */
	private Boolean firstLoading = true;

	private AMapLocationClient locationClient = null;
	private float density;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_order_layout_old);
		
		// Sizes are computed first because GroupAdapter and MerchantAdapter read groupHeight,
		// collapsedGroupHeight and columnWidth when they build rows.
		initSizes();
		loadingStub = (ViewStub) this.findViewById(R.id.loading_view_stub);
		emptyStub = (ViewStub) this.findViewById(R.id.empty_layout_stub);
		noNetStub = (ViewStub) this.findViewById(R.id.no_net_stub);
		presenter = new SearchPresenter(this, this);
		// With this true, the first popup dismissal triggers requestGroups(true).
		shouldReloadOnDismiss = true;

		loadMoreContainer = (LoadMoreListViewContainer) this
				.findViewById(R.id.load_more);
		// The load-more callback is empty; the container is only used to reset or finish its
		// footer in requestGroups and parseGroups.
		loadMoreContainer.useDefaultFooter();

		loadMoreContainer.setLoadMoreHandler(this);
		initHeaderLayout("", getString(R.string.self_order), "北京");
		mHeadRightView.setVisibility(View.VISIBLE);

		// refresh layout
		refreshLayout = (MyNoHorPtrClassicFrameLayout) this
				.findViewById(R.id.classic_frame);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(this);
		// Release-to-refresh: with setPullToRefresh(false) a refresh starts only when the user
		// lets go after pulling 1.2 header heights, and horizontal drags do not start one.
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		refreshLayout.setPullToRefresh(false);
		refreshLayout.disableWhenHorizontalMove(true);

		groupAdapter = new GroupAdapter();

		merchantList = (MyNoHorizentalListView) findViewById(R.id.lv_act_dis_merchant);
		merchantList.setAdapter(groupAdapter);

		messageHandler = new MessageHandler(this);
		// Messages that reach mMessenger run on messageHandler, so service replies with what 435
		// arrive in parseGroups on the main thread.
		mMessenger = new Messenger(messageHandler);
		doBindService(serviceConnection);

		// Default city id until restoreCachedLocation or a location fix replaces it.
		cityId = 2;
		mHeadRightView.setTextColor(Color.parseColor("#00a051"));

		mHeadRightView.setOnClickListener(this);
		mHeadRightView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.btn_errow_press, 0);

		// Has to run before initCityPopup: it sets firstLoading and cityName, which initCityPopup
		// reads, and it resets locationStarted to false, which would cancel the true set by
		// initCityPopup if the order were swapped.
		restoreCachedLocation();

		initCityPopup();
	}

	/**
	 * Derives the grid cell and pager sizes. Example: screenWidth 1080 with dp2px giving 150 for
	 * 50, 240 for 80 and 120 for 40 gives columnWidth (1080-150)/4 = 232, groupHeight 2*232+240 =
	 * 704 and collapsedGroupHeight 232+120 = 352.
	 */
	public void initSizes() {
		density = GalaxyAppliaction.getInstance().getDensity();
		screenWidth = GalaxyAppliaction.getInstance().getScreenWidth();
		columnWidth = (screenWidth - ToastUtil.dp2px(AddOrderActivity_old.this,
				50)) / 4;
		groupHeight = (columnWidth * 2 + ToastUtil.dp2px(this, 80));
		collapsedGroupHeight = (columnWidth + ToastUtil.dp2px(this, 40));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		doUnbindService(serviceConnection, classTag, handledWhats);

		// Stops the client only when initCityPopup started one in this instance; otherwise
		// locationClient stays null.
		if (locationStarted) {
			locationClient.stopLocation();
		}
	}

	@Override
	protected void onResume() {
		// Page tracking is started here and ended in onPause under the same page name, so the two
		// names must match.
		MobclickAgent.onPageStart("ZiZhuXiaDan");
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd("ZiZhuXiaDan");
		super.onPause();
	}

	/**
	 * Left empty, so the footer never pages; all groups arrive in one response.
	 */
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Checks merchantList instead of the content view the frame passes in, so pull-down starts
		// only when that list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame,
				merchantList, header);
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		requestGroups(true);
	}

	/**
	 * Runs once per start because the option asks for a single fix. On success it stores the city,
	 * hotline, address parts and coordinates in preferences and application state, and clears the
	 * first-loading flags so later launches skip locating. On failure or null it still shows the
	 * popup and writes the cached cityName into the header.
	 */
	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		if (aMapLocation != null) {
			if (aMapLocation.getErrorCode() == 0) {
				// 可在其中解析amapLocation获取相应内容。
				PreferenceHelper.getInstance().putValue("is_first_loading",
						false);
				PreferenceHelper.getInstance().putValue("key_baidu_city_code",
						aMapLocation.getCityCode());

				cityName = aMapLocation.getCity();
				GalaxyAppliaction.getInstance().setCityName(cityName);
				PreferenceHelper.getInstance().putValue("key_current_city_name",
						cityName);
				if (cityName != null) {
					ArrayList<City> cities = City.queryCities(
							AddOrderActivity_old.this, "ct_city_name = ?",
							new String[] { cityName }, null);
					// A city name that is not in the local city table falls back to id 2.
					if (cities == null || cities.size() == 0) {
						cityId = 2;
					} else {
						cityId = cities.get(0).cityId;
					}
				} else {
					cityName = getString(R.string.city_beijing);
					cityId = 2;
				}

				// The hotline is looked up by the resolved cityId, so it matches the fallback id
				// when the name is unknown.
				CityBean hotlineCity = CityBean
						.queryCity(
								AddOrderActivity_old.this,
								"ch_tab_city_id=?",
								new String[] { String.valueOf(cityId) }, null);
				String hotLine = hotlineCity.hotline;
				PreferenceHelper.getInstance().putValue("key_hot_line", hotLine);
				PreferenceHelper.getInstance()
						.putValue("key_city_local_id", cityId);

				String provinceString = aMapLocation.getProvince();
				PreferenceHelper.getInstance().putValue("key_baidu_province",
						provinceString);

				String district = aMapLocation.getDistrict();
				PreferenceHelper.getInstance().putValue("key_baidu_distriction",
						district);

				String addrStr = aMapLocation.getRoad();
				PreferenceHelper.getInstance()
						.putValue("key_baidu_addrstr", addrStr);

				Double latibude = aMapLocation.getLatitude();
				latitude = (float) latibude.doubleValue();
				GalaxyAppliaction.getInstance().setLatitude(
						(float) latibude.doubleValue());
				// Longitude is stored through setLongitude, and restoreCachedLocation reads it
				// back through getLongitude. The two calls must stay paired.
				Double longtitude = aMapLocation.getLongitude();
				longitude = (float) longtitude.doubleValue();
				GalaxyAppliaction.getInstance().setLongitude(
						(float) longtitude.doubleValue());
				PreferenceHelper.getInstance().putValue("key_current_latitude",
						latitude);
				PreferenceHelper.getInstance().putValue(
						"key_current_longitude", longitude);
				// Clears only the in-memory flag; the stored is_first_loading was set false at the
				// start of this branch and is what restoreCachedLocation reads next time.
				firstLoading = false;
				LogUtil.error("LOCATION", latitude + ">>>" + longitude);
			}
		}
		// Opening the popup after a fix lets the user confirm or change the located city;
		// dismissing it then runs the first load through the dismiss listener.
		if (!cityPopup.isShowing()) {
			cityPopup.showAsDropDown(mHeader, 0, 0);
		}

		gpsCityText.setText(cityName);
		mHeadRightView.setText(cityName);
	}

	/**
	 * Inflates a new popup view on each call but builds the PopupWindow only while cityPopup is
	 * null, so a second call would rewire widgets that the window does not show.
	 */
	public void initCityPopup() {
		LayoutInflater layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = layoutInflater.inflate(
				R.layout.actitity_nearby_city_pop_layout, null);
		if (cityPopup == null) {
			// Measuring with zero specs sizes the content before the window is created with full
			// width and wrapped height.
			popupView.measure(0, 0);
			cityPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			cityPopup.setFocusable(true);
			cityPopup.setOutsideTouchable(true);
			// A non-null background is set next to outside-touchable so taps outside the popup
			// close it.
			cityPopup.setBackgroundDrawable(new BitmapDrawable());
		}

		gpsCityText = (TextView) popupView
				.findViewById(R.id.tv_act_nearby_city_gps);
		gpsCityText.setOnClickListener(this);
		gpsCityText.setText(cityName);

		cityListView = (ListView) popupView.findViewById(R.id.lv_pop_city);
		cityListView.setOnItemClickListener(this);
		// Dismissal reloads only when shouldReloadOnDismiss is still true, showing the no-network
		// view if offline, and then clears the flag whatever the outcome.
		cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (shouldReloadOnDismiss) {
					boolean hasNet = ConnectivityUtils
							.isNetworkConnected(AddOrderActivity_old.this);
					if (!hasNet) {
						showNoNet();
					} else {
						showLoading();
						requestGroups(true);
					}
				}

				shouldReloadOnDismiss = false;
			}
		});

		ArrayList<CityBean> cities = CityBean.queryCityList(this);
		cityAdapter = new NearbyCityAdapter(cities, getApplicationContext());
		cityListView.setAdapter(cityAdapter);

		// Only on the first load (or until a fix succeeds) does the activity ask for a location;
		// otherwise the cached city from restoreCachedLocation is used.
		if (firstLoading) {
			locationClient = new AMapLocationClient(getApplicationContext());
			locationClient.setLocationListener(this);
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			option.setNeedAddress(true);
			// A single high-accuracy fix with address lookup and mock locations turned off; with
			// once-location set, the 2000 ms interval does not lead to repeated fixes.
			option.setOnceLocation(true);
			option.setWifiActiveScan(true);
			option.setMockEnable(false);
			option.setInterval(2000);
			locationClient.setLocationOption(option);
			locationClient.startLocation();
			locationStarted = true;
		}
	}

	/**
	 * Copies the last known coordinates, city and local city id from the application object, and
	 * reads the first-loading flag with true as the default when the preference is absent.
	 */
	public void restoreCachedLocation() {
		locationStarted = false;
		latitude = GalaxyAppliaction.getInstance().getLatitude();
		longitude = GalaxyAppliaction.getInstance().getLongitude();
		cityName = GalaxyAppliaction.getInstance().getCityName();
		cityId = GalaxyAppliaction.getInstance().getCityLocalId();
		firstLoading = PreferenceHelper.getInstance().getBoolean2(
				"is_first_loading", true);
	}

	/**
	 * With forceLoading true, callers have already shown the loading view and the load-more footer
	 * is reset. With false, this method shows the loading view itself. Offline, it shows the
	 * no-network view and closes any open refresh header.
	 */
	private void requestGroups(boolean forceLoading) {
		boolean connected = ConnectivityUtils.isNetworkConnected(AddOrderActivity_old.this);
		if (!connected) {
			showNoNet();
			refreshLayout.refreshComplete();
		} else {
			if (forceLoading) {
				if (loadMoreContainer != null) {
					loadMoreContainer.loadMoreFinish(false, true);
				}
			} else {
				showLoading();
			}
			LogUtil.error("yi", "cityId---->" + cityId);
			// The request goes out as what 435 with the params string under key_params; the reply
			// comes back under the same code to MessageHandler.
			Bundle data = new Bundle();
			HashMap<String, String> params = ApiParams
					.buildSupplementInfo(cityId);
			String paramStr = ApiParams.toQueryString(params);
			data.putString("key_params", paramStr);

			sendMessage(435, data);
			hideNoNet();
		}
	}

	/**
	 * Inflates the stub on first use and keeps the inflated view, since a ViewStub can be inflated
	 * only once.
	 */
	@Override
	public void showLoading() {
		if (loadingView == null) {
			loadingView = loadingStub.inflate();
		}

		if (loadingProgress == null) {
			loadingProgress = (ProgressBar) loadingView
					.findViewById(R.id.rotate_loading);
		}

		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		// Hides the loading view only after its progress bar has been found, that is, only after
		// showLoading has run at least once.
		if (loadingProgress != null
				&& loadingProgress.getVisibility() == View.VISIBLE)
			loadingView.setVisibility(View.GONE);
	}

	/**
	 * Inflates lazily and wires the refresh button once; that button's click runs
	 * requestGroups(false).
	 */
	private void showNoNet() {
		if (noNetView == null) {
			noNetView = noNetStub.inflate();
		}

		if (refreshButton == null) {
			refreshButton = (DrawableCenterTextView) noNetView
					.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(this);
		}

		noNetView.setVisibility(View.VISIBLE);

	}

	private void hideNoNet() {
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	/**
	 * The empty view and its icon are looked up and set on every call, while the stub is inflated
	 * only once.
	 */
	private void showEmpty() {
		if (emptyView == null) {
			emptyView = emptyStub.inflate();
		}
		emptyView.setVisibility(View.VISIBLE);

		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0,
				R.drawable.ic_no_collection, 0, 0);

	}

	private void hideEmpty() {
		if (emptyView != null && emptyView.getVisibility() == View.VISIBLE) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_right_textview:
			if (!cityPopup.isShowing() && mHeader != null) {
				cityPopup.showAsDropDown(mHeader, 0, 0);
			}
			break;
		case R.id.refresh:
			showLoading();
			requestGroups(false);
			break;
		// Choosing the GPS city row uses the application's stored city rather than this activity's
		// fields. Clearing the flag before dismissing stops the dismiss listener from sending a
		// second request.
		case R.id.tv_act_nearby_city_gps:
			shouldReloadOnDismiss = false;
			cityName = GalaxyAppliaction.getInstance().getCityName();
			mHeadRightView.setText(cityName);
			cityId = GalaxyAppliaction.getInstance().getCityLocalId();

			if (cityPopup.isShowing()) {
				cityPopup.dismiss();
			}

			showLoading();
			requestGroups(true);
			break;

		default:
			break;
		}
	}

	/**
	 * Parses the service reply into groupList. The list is cleared before the error check, so an
	 * error response or a missing data array leaves the list empty and shows the empty view. A
	 * JSON error also shows the empty view but keeps any groups added before the failing element.
	 */
	public void parseGroups(String content) {

		try {
			JSONObject json = new JSONObject(content);
			hideLoading();
			refreshLayout.refreshComplete();
			if (json != null) {
				groupList.clear();
				groupAdapter.notifyDataSetChanged();
				int error = json.optInt("error");
				String message = json.optString("message");
				if (error == 0) {
					JSONArray jsonArray = json.optJSONArray("data");
					// An empty but present data array hides the empty view and adds no groups, so
					// the screen shows a blank list.
					if (jsonArray != null) {
						hideEmpty();
						int length = jsonArray.length();
						for (int i = 0; i < length; i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							ProductGroup group = new ProductGroup();
							// The group id goes into title and the group name into subtitle; rows
							// display only subtitle.
							group.title = jo.optString("id");
							group.subtitle = jo.optString("name");

							// When a group has no inner data array, products is not assigned here,
							// and the row's pager falls back to zero pages.
							JSONArray groups = jo.optJSONArray("data");

							ArrayList<ProductInfo> products = new ArrayList<ProductInfo>();
							if (groups != null) {
								int groupLength = groups.length();
								for (int j = 0; j < groupLength; j++) {
									JSONObject pJo = groups.optJSONObject(j);
									if (pJo != null) {
										ProductInfo info = new ProductInfo();
										// Fields are filled from differently named keys:
										// productName holds business_id (used for search and
										// key_id), productId holds business_name (shown in the
										// grid), skuCode holds discount_info and brand holds
										// groupon_name.
										info.productName = pJo
												.optString("business_id");

										info.productId = pJo
												.optString("business_name");

										info.skuCode = pJo
												.optString("discount_info");

										// isPublish goes into quantity: 1 hides the front label, 0
										// shows it, and only non-zero values let the merchant be
										// clicked.
										info.quantity = pJo.optInt("isPublish");
										info.imageUrl = pJo.optString("logo");
										info.brand = pJo
												.optString("groupon_name");
										products.add(info);
									}
								}
								group.products = products;
							}

							groupList.add(group);
							LogUtil.error("yi", "content----->size; "
									+ groupList.size());
							// The adapter holds the same groupList reference and is refreshed
							// after each group, so rows appear as they are parsed.
							if (groupAdapter != null) {
								groupAdapter.setGroups(groupList);
								groupAdapter.notifyDataSetChanged();
							}
							loadMoreContainer.loadMoreFinish(true,
									false);
							refreshLayout.refreshComplete();
						}
					} else {
						showEmpty();
					}
				} else {
					showEmpty();
				}
			} else {
				showEmpty();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			hideLoading();
			refreshLayout.refreshComplete();
			showEmpty();
		}

	}

	/**
	 * Serves both the city list in the popup and every merchant grid, told apart by the parent's
	 * id. Any parent other than lv_pop_city is taken to be a grid backed by MerchantAdapter.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent != null) {
			if (parent.getId() == R.id.lv_pop_city) {
				shouldReloadOnDismiss = false;
				// The request goes out before the header text changes and before the dismissal;
				// shouldReloadOnDismiss was cleared first so the dismissal adds no second request.
				String selectCity = cityAdapter.getCity(position).cityName;
				cityId = cityAdapter.getCity(position).cityId;
				showLoading();
				requestGroups(true);
				mHeadRightView.setText(selectCity);
				if (cityPopup.isShowing()) {
					cityPopup.dismiss();
				}
			} else {
				MerchantAdapter merchantAdapter = (MerchantAdapter) parent
						.getAdapter();
				selectedMerchant = (ProductInfo) merchantAdapter
						.getItem(position);
				// Only merchants with a non-zero isPublish value start a search, keyed by
				// business_id; the merchant is kept in selectedMerchant for openPreOrder.
				if (selectedMerchant != null && selectedMerchant.quantity != 0) {
					presenter.search(selectedMerchant.productName);
					MobclickAgent.onEvent(AddOrderActivity_old.this,
							"DianJiPinPai");
				}
			}

		}

	}

	class GroupViewHolder {
		public TextView titleText;
		public FlowImageIndicator indicator;
		public MyInListviewPager pager;
		public ViewGroup.LayoutParams pagerLayoutParams;
		public GoodsPagerAdapter pagerAdapter;
	}

	/**
	 * One row per group: a title, a page indicator and a pager of product grids. Holders are
	 * reused through the view tag.
	 */
	private class GroupAdapter extends BaseListAdapter {
		private ArrayList<ProductGroup> groups;

		public void setGroups(ArrayList<ProductGroup> groups) {
			this.groups = groups;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return groups == null ? 0 : groups.size();
		}

		@Override
		public Object getItem(int arg0) {
			return groups.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			GroupViewHolder holder = null;
			if (contentView == null) {
				holder = new GroupViewHolder();
				contentView = View.inflate(AddOrderActivity_old.this,
						R.layout.merchant_dis_group_item, null);
				holder.indicator = (FlowImageIndicator) contentView
						.findViewById(R.id.idicator_act_add_order_group);
				holder.titleText = (TextView) contentView
						.findViewById(R.id.tv_act_addorder_group_name);
				holder.pager = (MyInListviewPager) contentView
						.findViewById(R.id.vp_act_add_order_group_viewpager);

				// New rows start at the full two-row height; the height is then chosen per item
				// when the row is bound below.
				holder.pagerLayoutParams = holder.pager.getLayoutParams();
				if (holder.pagerLayoutParams != null) {
					holder.pagerLayoutParams.height = groupHeight;
					holder.pager.setLayoutParams(holder.pagerLayoutParams);
				}

				holder.pagerAdapter = new GoodsPagerAdapter();
				holder.pager.setAdapter(holder.pagerAdapter);

				// Computed from the number of groups, not products; the per-item count below
				// overwrites it when the row is bound.
				int pageCount = groups == null || groups.isEmpty() ? 0
						: (groups.size() % 6 == 0 ? groups.size() / 6 : groups
								.size() / 6 + 1);
				holder.indicator.setCount(pageCount);
				final GroupViewHolder finalHolder = holder;

				holder.pager
						.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
							@Override
							public void onPageScrollStateChanged(int arg0) {
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageSelected(int arg0) {
								// Guards against selecting an indicator dot that does not exist
								// when the page count and the indicator's children differ.
								if (finalHolder.indicator.getChildCount() > arg0) {
									finalHolder.indicator.setSeletion(arg0);
								}
							}

						});
				contentView.setTag(holder);
			} else {
				holder = (GroupViewHolder) contentView.getTag();
			}

			holder.titleText.setText(groups.get(position).subtitle);
			// Passing new items makes the pager rebuild all pages, because GoodsPagerAdapter
			// returns POSITION_NONE.
			holder.pagerAdapter.setItems(groups.get(position).products);

			ArrayList<ProductInfo> products = groups.get(position).products;

			// More than three products need a second grid row, so the full height is used; three
			// or fewer fit in one row.
			if (holder.pagerLayoutParams != null) {
				if (products != null && products.size() > 3) {
					holder.pagerLayoutParams.height = groupHeight;
				} else {
					holder.pagerLayoutParams.height = collapsedGroupHeight;
				}
			}
			// Six products per page, rounded up: 7 products give 7/6+1 = 2 pages, 12 give 2, and
			// none give 0.
			int pageCount = products == null || products.isEmpty() ? 0
					: (products.size() % 6 == 0 ? products.size() / 6 : products
							.size() / 6 + 1);

			// A single page hides the indicator; zero pages leave it visible with a count of 0.
			if (pageCount == 1) {
				holder.indicator.setVisibility(View.GONE);
			} else {
				holder.indicator.setVisibility(View.VISIBLE);
				holder.indicator.setCount(pageCount);
			}

			return contentView;
		}
	}

	/**
	 * Splits a group's products into pages of up to six, each page a new three-column grid made in
	 * instantiateItem.
	 */
	public class GoodsPagerAdapter extends PagerAdapter {
		private ArrayList<ProductInfo> items = new ArrayList<ProductInfo>();
		private StringCallback listener;

		private void setItems(ArrayList<ProductInfo> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Same ceiling division as the row's indicator, so pages and dots agree; a null list
			// gives 0 pages and no grid is built.
			int count = items == null || items.isEmpty() ? 0 : items.size() % 6 == 0 ? items
					.size() / 6 : items.size() / 6 + 1;
			return count;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == (View) arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Every grid uses the activity as its item-click listener, which is why onItemClick
			// casts a non-city parent's adapter to MerchantAdapter.
			MerchantAdapter attdapter = new MerchantAdapter();
			MyGridView gridView = new MyGridView(AddOrderActivity_old.this);
			gridView.setNumColumns(3);

			gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			gridView.setPadding(ToastUtil.dp2px(AddOrderActivity_old.this, 10), 0, ToastUtil.dp2px(AddOrderActivity_old.this, 10), 0);
			gridView.setAdapter(attdapter);
			gridView.setOnItemClickListener(AddOrderActivity_old.this);

			// Slices the six items for this page. Example: position 1 with 7 items gives start 6,
			// end 12 clamped to 7, so the grid holds one item.
			int startIndex = position * 6;
			int endIndex = startIndex + 3 * 2;
			if (endIndex > items.size()) {
				endIndex = items.size();
			}

			ArrayList<ProductInfo> thirdItems = new ArrayList<ProductInfo>();
			for (int i = startIndex; i < endIndex; i++) {
				thirdItems.add(items.get(i));
			}

			LogUtil.error("yi", "thirdlistSize---->" + thirdItems.size());
			container.addView(gridView);
			attdapter.setItems(thirdItems);
			attdapter.notifyDataSetChanged();

			return gridView;
		}

		/**
		 * Each page is the grid view itself, so removing the object removes the page, which
		 * matches isViewFromObject.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void setListener(StringCallback listener) {
			this.listener = listener;
		}
	}

	class MerchantViewHolder {
		SimpleDraweeView image;
		TextView frontLabel;
		TextView nameText;
		RelativeLayout container;
	}

	/**
	 * Backs one page's grid of up to six merchants; items is a new list made for each page in
	 * instantiateItem.
	 */
	private class MerchantAdapter extends BaseListAdapter {
		private ArrayList<ProductInfo> items;

		public void setItems(ArrayList<ProductInfo> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup arg2) {
			MerchantViewHolder holder = null;
			if (contentView == null) {
				holder = new MerchantViewHolder();
				contentView = LayoutInflater.from(AddOrderActivity_old.this)
						.inflate(R.layout.merchant_gride_layout, arg2, false);
				holder.container = (RelativeLayout) contentView
						.findViewById(R.id.rl_bg_merchant);
				// Cells are columnWidth tall with 5 dp side margins, so they line up with the
				// heights from initSizes.
				RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) holder.container
						.getLayoutParams();
				if (layoutParam != null) {
					layoutParam.setMargins(ToastUtil.dp2px(AddOrderActivity_old.this, 5), 0,
							ToastUtil.dp2px(AddOrderActivity_old.this, 5), 0);
					layoutParam.height = columnWidth;
					holder.container.setLayoutParams(layoutParam);
				}

				holder.image = (SimpleDraweeView) contentView
						.findViewById(R.id.iv_dis_merchant);
				holder.frontLabel = (TextView) contentView
						.findViewById(R.id.tv_dis_merchant_front);
				holder.nameText = (TextView) contentView
						.findViewById(R.id.merchant_name);
				contentView.setTag(holder);
			} else {
				holder = (MerchantViewHolder) contentView.getTag();
			}

			// Values other than 0 and 1 leave the label as it was, which on a recycled cell may
			// come from an earlier merchant.
			if (items.get(position).quantity == 1) { // 已发布
				if (holder.frontLabel.getVisibility() == View.VISIBLE) {
					holder.frontLabel.setVisibility(View.GONE);
				}
			} else if (items.get(position).quantity == 0) {// 未发布
				if (holder.frontLabel.getVisibility() == View.GONE) {
					holder.frontLabel.setVisibility(View.VISIBLE);
				}
			}
			holder.image.setImageURI(Uri
					.parse(items.get(position).imageUrl));
			holder.nameText.setText(items.get(position).productId);

			return contentView;
		}

	}

	/**
	 * Merges the stored selectedMerchant with the info passed in. Both must be non-null, otherwise
	 * a no-data toast is shown. The merchant gives the id, name, discount info and logo; info
	 * gives the remaining extras.
	 */
	@Override
	public void openPreOrder(ProductInfo info) {
		if (selectedMerchant != null && info != null) {
			Intent intent = new Intent();
			intent.setClass(this, ActionPreOrderActivity.class);
			intent.putExtra("key_id",
					selectedMerchant.productName);
			intent.putExtra("key_name",
					selectedMerchant.productId);
			intent.putExtra("key_discount_info",
					selectedMerchant.skuCode);
			intent.putExtra("key_discount_logo",
					selectedMerchant.imageUrl);
			intent.putExtra("key_sku_id", info.stock);
			intent.putExtra("key_image", info.unit);
			LogUtil.error("yi", "discountBandName---->" + info.category);
			intent.putExtra("key_discount_band_name",
					info.category);
			intent.putExtra("key_discount_group_time",
					info.price);
			intent.putExtra("key_discount_group_name",
					selectedMerchant.brand);
			intent.putExtra(
					"from",
					"self");
			startActivity(intent);
		} else {
			ToastUtil.showToast(AddOrderActivity_old.this,
					getString(R.string.no_acq_data));

		}
	}

	@Override
	public void showToast(String msg) {
		ToastUtil.showToast(this, msg);
	}

	/**
	 * Static and holding only a weak reference, so pending messages do not keep the activity
	 * alive; messages that arrive after it is gone are dropped.
	 */
	private static final class MessageHandler extends Handler {
		private final WeakReference<AddOrderActivity_old> activityRef;

		public MessageHandler(AddOrderActivity_old activity) {
			activityRef = new WeakReference<AddOrderActivity_old>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			AddOrderActivity_old activity = activityRef.get();
			if (activity != null) {
				Bundle bundle = msg.getData();
				switch (msg.what) {
				// Code 105 reloads through requestGroups(false), which shows the loading view
				// itself.
				case 105:
					activity.requestGroups(false);

					break;
				// Only key_data is used; a null payload skips parsing, which leaves the loading
				// view and refresh header as they were.
				case 435:
					boolean status = bundle
							.getBoolean("key_status");
					String content = bundle
							.getString("key_data");
					if (content != null) {
						activity.parseGroups(content);
					}

					LogUtil.error("yi", "content------>addOrder" + content);

					break;
				default:
					break;
				}
			}
		}
	}
}
