/*
 * Shows a paged list of nearby merchants, filtered by city and sub-category, with a category popup
 * and a city popup that drop down under the header. onCreate reads the stored position and city,
 * builds the category adapters, binds to a message service and wires up pull-to-refresh and
 * load-more. Building the city popup also starts a one-shot location request when the
 * first-loading flag is set. Each load path resets or advances pageNumber and then calls
 * loadMerchants, which sends message 239 with a query string for the chosen city mode,
 * sub-category and page. Replies arrive on MessageHandler, which passes successful bodies to
 * parseMerchantResponse to fill the merchants list shared with the adapter.
 */
package com.lanlatra.galaxy.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.bean.City;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.home.adapter.NearbyCityAdapter;
import com.lanlatra.galaxy.home.adapter.NearbyListAdapter;
import com.lanlatra.galaxy.home.adapter.NearbySubTabAdapter;
import com.lanlatra.galaxy.home.adapter.NearbyTabAdapter;
import com.lanlatra.galaxy.home.bean.CityBean;
import com.lanlatra.galaxy.home.bean.CategoryBean;
import com.lanlatra.galaxy.home.bean.MerchantItem;
import com.lanlatra.galaxy.home.bean.SubCategoryBean;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.LogUtil;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页附近商家界面
 */
public class NearbyMerchantActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AMapLocationListener {
	/**
	 * Density-specific patterns with a %s slot; chooseImageUrl picks one, and initViews passes it
	 * to the category tab adapter.
	 */
	private static final String URL_TEMPLATE_2X = "http://s1.merchant-images.example/app/images/fujinshangjia/%s_2x.png";
	private static final String URL_TEMPLATE_15X = "http://s1.merchant-images.example/app/images/fujinshangjia/%s_1.5x.png";
	private static final String URL_TEMPLATE_3X = "http://s1.merchant-images.example/app/images/fujinshangjia/%s_3x.png";
	/**
	 * Codes given to the service connection on bind and again on unbind; 239 is also the code
	 * loadMerchants sends and MessageHandler parses.
	 */
	private static final int[] HANDLED_MESSAGES = { 105, 239 };

	private static final String CLASS_NAME = NearbyMerchantActivity.class.getCanonicalName();
	private float latitude, longitude;// 从配置文件里获取登录时的经纬度
	private GridView categoryGrid;
	private ListView merchantListView;
	private PopupWindow cityPopup;// 选城市的popuwindow
	private View cityPopupView;
	private TextView cityGpsText;// 定位城市
	private ListView cityListView;// 选择城市列表
	private View categoryPopupView;
	private PopupWindow categoryPopup;// 选分类的popuwindow
	private ListView bigCategoryList;// 大分类
	private ListView subCategoryList;// 小分类
	private ProgressBar loadingProgress;
	private ViewStub loadingViewStub;
	private View loadingView;
	private ViewStub noNetViewStub;
	private View noNetView;
	private DrawableCenterTextView refreshButton;
	private ViewStub emptyViewStub;
	private View emptyView;// 空视图
	private TextView emptyText;
	private TextView noDataText;
	private String emptyMessage;
	private String noMoreMessage;
	PtrClassicFrameLayout refreshLayout;
	private MessageHandler messageHandler;
	private LoadMoreListViewContainer loadMoreContainer;
	private NearbyCityAdapter cityAdapter;
	private ArrayList<CategoryBean> bigCategories;
	private NearbyTabAdapter bigCategoryAdapter;
	private ArrayList<SubCategoryBean> subCategories;
	private NearbySubTabAdapter subCategoryAdapter;
	private String cityName;
	/**
	 * Starts at 0 and changes only when a sub-category row is tapped; every merchant request sends
	 * it unchanged.
	 */
	private int subCategoryId;// 选中的小分类ID
	private int cityId;
	/**
	 * onLoadMore increments it before a request, and every reset path sets it back to 1; the parse
	 * and failure branches test pageNumber == 1 to choose between the empty view and a load-more
	 * error.
	 */
	private int pageNumber;// 附近商家请求用到分页的当前页数。
	/**
	 * Boxed; loaded from the is_first_loading preference (default true) and cleared after a
	 * successful fix; it gates starting the location client and the reload on message 105.
	 */
	private Boolean isFirstLoading;// 首次进入定位
	/**
	 * Becomes true only after startLocation has run, so onDestroy stops only a client that was
	 * created.
	 */
	private Boolean isLocating;// 是否开启了定位
	/**
	 * TRUE at start, so the first dismissal of the city popup triggers a load; picking a city sets
	 * it FALSE before dismissing so that dismissal sends no second request, and each dismissal
	 * leaves it FALSE.
	 */
	private Boolean shouldReload;
	/**
	 * True while a pull-to-refresh load is pending; the next successful parse then replaces the
	 * list instead of appending to it, and finishRefresh closes the header.
	 */
	private boolean isRefreshing;
	private ServiceConnection serviceConnection = new MessengerServiceConnection(CLASS_NAME,
			HANDLED_MESSAGES);

	/**
	 * The same list object backs merchantAdapter, so change it here and then call
	 * notifyDataSetChanged.
	 */
	final ArrayList<MerchantItem> merchants = new ArrayList<MerchantItem>();
	private NearbyListAdapter merchantAdapter = new NearbyListAdapter(this, merchants);
	private String imageUrlTemplate = null;
	/**
	 * False means query by coordinates, true means query by city id only; the city list sets it
	 * true, and the GPS entry or a reloading dismissal sets it back to false.
	 */
	private boolean useCityQuery = false;
	// 定义位置
	private AMapLocationClient locationClient = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 初始化获取初始化经纬度和城市信息
		setContentView(R.layout.activity_nearby_mearchant_layout);
		noMoreMessage = getResources().getString(R.string.nomore);
		emptyMessage = this.getResources().getString(R.string.empty);
		shouldReload = Boolean.TRUE;
		// 根据手机的分辨率获取dpi，选择相对应的图片资源
		chooseImageUrl();
		// 获取配置文件值
		loadPreferences();
		// Builds the category adapters that initCategoryPopup, at the end of onCreate, attaches to
		// its two lists.
		initViews();

		// The handler exists before the messenger and the bind, so replies always have a target.
		messageHandler = new MessageHandler(NearbyMerchantActivity.this);
		mMessenger = new Messenger(messageHandler);
		doBindService(serviceConnection);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.lc_nearby_list_container);
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				// Advances the page before requesting; for example, with page 1 shown, scrolling
				// to the end requests page 2, which parseMerchantResponse appends.
				pageNumber++;
				loadMerchants();
			}
		});
		// The empty view and text found here are what the parse and failure paths attach to the
		// list as its empty view.
		emptyView = (LinearLayout) findViewById(R.id.empty_view);
		noDataText = (TextView) findViewById(R.id.tv_noData);
		merchantListView = (ListView) findViewById(R.id.nearby_list_view);
		merchantListView.setAdapter(merchantAdapter);
		merchantListView.setOnItemClickListener(this);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_home_fujin);
		refreshLayout.setLastUpdateTimeRelateObject(this);
		refreshLayout.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Goes through refreshFromFirstPage, so a pull always reloads from page 1 and the
				// result replaces the list.
				refreshFromFirstPage();
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Allows the pull only when the merchant list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, merchantListView,
						header);
			}
		});// 下拉刷新
			// 下拉刷新参数
		refreshLayout.setResistance(1.7f);
		refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
		refreshLayout.setDurationToClose(200);
		refreshLayout.setDurationToCloseHeader(1000);
		// Refresh starts when the finger is released, not while still pulling.
		refreshLayout.setPullToRefresh(false);

		// 初始化头部布局
		String middleTitle = getString(R.string.all);
		// The right-hand placeholder is replaced a few lines below by the stored cityName.
		initHeaderLayout("", middleTitle, "北京");
		mHeadRightView.setTextColor(this.getResources().getColor(R.color.text_title_color));
		mHeadRightView.setText(cityName);
		mHeadMiddleView.setOnClickListener(this);
		mHeadRightView.setOnClickListener(this);
		mHeadRightView.setVisibility(View.VISIBLE);
		Resources res = getResources();
		// setCompoundDrawables does not size drawables itself, unlike the WithIntrinsicBounds
		// variant, so bounds are set first.
		Drawable drawable = res.getDrawable(R.drawable.btn_errow_nor);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		mHeadMiddleView.setCompoundDrawables(null, null, drawable, null);
		Drawable drawable1 = res.getDrawable(R.drawable.down_arrow);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		mHeadRightView.setCompoundDrawables(null, null, drawable1, null);
		// 初始化中间分类的popupwindow
		initCategoryPopup();
	}

	@Override
	public void onResume() {
		// 友盟统计页面开始
		MobclickAgent.onPageStart("FuJinShangJia_LieBiaoYe"); // 统计页面
		// Page timing uses the same page name in onResume and onPause, bracketing the time the
		// screen is visible.
		super.onResume();
	}

	@Override
	public void onPause() {
		// 友盟统计页面结束
		MobclickAgent.onPageEnd("FuJinShangJia_LieBiaoYe");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unbinds with the same codes used when binding.
		doUnbindService(serviceConnection, CLASS_NAME, HANDLED_MESSAGES);
		// Unboxes isLocating, which is true only after startLocation has run in initCityPopup.
		if (isLocating) {
			locationClient.stopLocation();
		}
	}

	/**
	 * 定位监听回调
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Error code 0 is the success case; any other result skips all storing but still opens the
		// city popup below.
		if (amapLocation != null && amapLocation.getErrorCode() == 0) {
			// 定位成功回调信息，设置相关消息
			PreferenceHelper.getInstance().putValue("is_first_loading", false);

			// 保存定位的城市id、坐标，省，区，街道等信息
			PreferenceHelper.getInstance().putValue("key_baidu_city_code", amapLocation.getCityCode());
			cityName = amapLocation.getCity();
			GalaxyAppliaction.getInstance().setCityName(cityName);
			// 保存当前的城市名称
			PreferenceHelper.getInstance().putValue("key_current_city_name", cityName);

			// 每次定位成功都从数据库里查询cityname对于的cityid是否存在，防止定位的城市名称，不是数据库里保存的可用城市，抓取默认北京cityNmae和cityid
			if (cityName != null) {
				// Maps the located name to a local city id; an unknown name falls back to id 2,
				// and a null name also replaces cityName with the localized string.
				ArrayList<City> cityList = City.queryCities(
						NearbyMerchantActivity.this, "ct_city_name = ?",
						new String[] { cityName }, null);
				if ((cityList != null) && (cityList.size() != 0)) {
					cityId = cityList.get(0).cityId;
				} else {
					cityId = 2;
				}
			} else {
				cityName = getString(R.string.city_beijing);
				cityId = 2;
			}

			// The hot line is looked up by the resolved id, so a fallback id stores the hot line
			// of the fallback city.
			CityBean mBean = CityBean.queryCity(
					NearbyMerchantActivity.this, "ch_tab_city_id=?",
					new String[] { String.valueOf(cityId) }, null);
			// 保存当前定位城市的热线
			PreferenceHelper.getInstance().putValue("key_hot_line", mBean.hotline);

			// 保存当前定位的城市id
			PreferenceHelper.getInstance().putValue("key_city_local_id", cityId);

			String province = amapLocation.getProvince();
			PreferenceHelper.getInstance().putValue("key_baidu_province", province);
			String district = amapLocation.getDistrict();
			PreferenceHelper.getInstance().putValue("key_baidu_distriction", district);
			String address = amapLocation.getRoad();
			PreferenceHelper.getInstance().putValue("key_baidu_addrstr", address);
			// 保存经纬度
			latitude = (float) amapLocation.getLatitude();
			GalaxyAppliaction.getInstance().setLatitude(latitude);
			longitude = (float) amapLocation.getLongitude();
			// Longitude is stored through setLongitude, and loadPreferences reads it back with
			// getLongitude. Both ends must change together.
			GalaxyAppliaction.getInstance().setLongitude(longitude);
			PreferenceHelper.getInstance().putValue("key_current_latitude", latitude);
			PreferenceHelper.getInstance().putValue("key_current_longitude", longitude);
			// 首次进入定位置为false
			isFirstLoading = false;
			LogUtil.error("LOCATION", latitude + ">>>" + longitude);
			// Clears the shown list without loading; the next load comes from dismissing the city
			// popup opened below, while shouldReload is still TRUE.
			merchants.clear();
			merchantAdapter.notifyDataSetChanged();
		}
		// Runs even after a failed fix, so the user can still pick a city by hand; the GPS entry
		// and header then show whatever cityName holds.
		if (!cityPopup.isShowing()) {
			cityPopup.showAsDropDown(mHeader, 0, 0);
			mHeadRightView.setTextColor(Color.parseColor("#00a051"));
			Drawable drawable = getResources().getDrawable(R.drawable.btn_errow_press);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			mHeadRightView.setCompoundDrawables(null, null, drawable, null);
		}
		cityGpsText.setText(cityName);
		mHeadRightView.setText(cityName);
		pageNumber = 1;
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.header_middle_title:// 选分类
				// Opening the category popup highlights its first row, turns the title green and
				// swaps in the pressed arrow; the dismiss listener restores both.
				if (!categoryPopup.isShowing()) {
					// 弹出时默认选中第一项
					categoryPopup.showAsDropDown(mHeader, 0, 0);
					// Row 0 is selected and checked each time the popup opens; the adapter's own
					// selected index is not changed here.
					bigCategoryList.setSelection(0);
					bigCategoryList.setItemChecked(0, true);
					mHeadMiddleView.setTextColor(Color.parseColor("#00a051"));
					Drawable drawable = getResources().getDrawable(R.drawable.btn_errow_press);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mHeadMiddleView.setCompoundDrawables(null, null, drawable, null);
					bigCategoryList.setSelection(0);
				}
				break;
			case R.id.header_right_textview:
				if (!cityPopup.isShowing()) {
					cityPopup.showAsDropDown(mHeader, 0, 0);
					mHeadRightView.setTextColor(Color.parseColor("#00a051"));
					Drawable drawable = getResources().getDrawable(R.drawable.btn_errow_press);
					drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
					mHeadRightView.setCompoundDrawables(null, null, drawable, null);

				}
				break;
			// 选择当前定位城市
			case R.id.tv_act_nearby_city_gps:
				// FALSE, so the dismiss below does not send a duplicate request.
				shouldReload = Boolean.FALSE;
				// Takes the city name and id held by the application object, not the values in
				// this activity's fields.
				cityName = GalaxyAppliaction.getInstance().getCityName();
				mHeadRightView.setText(cityName);
				cityId = GalaxyAppliaction.getInstance().getCityLocalId();
				if (cityPopup.isShowing()) {
					cityPopup.dismiss();
				}
				merchants.clear();
				merchantAdapter.notifyDataSetChanged();
				// Resets the load-more footer to a non-empty, has-more state before page 1 is
				// fetched.
				loadMoreContainer.loadMoreFinish(false, true);
				// The GPS choice switches back to the coordinate-based query.
				useCityQuery = false;
				showLoading();
				pageNumber = 1;
				loadMerchants();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_act_nearby_catgoyy_big_title:
			// 点击大分类
			CategoryBean category = bigCategoryAdapter.getRecord(position);
			String parentId = category.id;
			bigCategoryAdapter.setSelectedIndex(position);
			bigCategoryAdapter.notifyDataSetInvalidated();
			subCategories.clear();

			// Fills the list with the children of the tapped parent, or with every sub-category
			// when that parent has none; the first query result only decides which branch runs.
			ArrayList<SubCategoryBean> beans = SubCategoryBean.querySubCategories(
					NearbyMerchantActivity.this, Integer.parseInt(parentId));
			if (!beans.isEmpty()) {
				subCategories.addAll(SubCategoryBean.querySubCategories(
						NearbyMerchantActivity.this, Integer.parseInt(parentId)));
			} else {
				// 如果没有子分类
				subCategories.addAll(SubCategoryBean
						.queryAllSubCategories(NearbyMerchantActivity.this));
			}
			subCategoryAdapter.notifyDataSetChanged();
			break;
		case R.id.lv_act_nearby_catgoyy_sub_title:
			// 点击小分类
			SubCategoryBean subCategory = subCategoryAdapter.getSubTab(position);
			String categoryTitle = subCategory.title;
			subCategoryId = subCategory.id;
			subCategoryAdapter.setSelectedIndex(subCategoryId);
			mHeadMiddleView.setText(categoryTitle);
			merchants.clear();
			merchantAdapter.notifyDataSetChanged();
			loadMoreContainer.loadMoreFinish(false, true);
			pageNumber = 1;
			loadMerchants();
			showLoading();
			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
			}
			break;
		case R.id.lv_pop_city:
			// FALSE, so dismissing the popup below does not send a second request.
			shouldReload = Boolean.FALSE;
			String selectCity = cityAdapter.getCity(position).cityName;
			cityId = cityAdapter.getCity(position).cityId;
			pageNumber = 1;
			// Switches to the city-id-only query, which ignores the coordinates, until the GPS
			// entry or a reloading dismissal resets it.
			useCityQuery = true;
			merchants.clear();
			merchantAdapter.notifyDataSetChanged();
			loadMoreContainer.loadMoreFinish(false, true);
			showLoading();
			loadMerchants();
			mHeadRightView.setText(selectCity);
			if (cityPopup.isShowing()) {
				cityPopup.dismiss();
			}
			break;
		case R.id.nearby_list_view:
			Intent intent = new Intent(NearbyMerchantActivity.this, WebActivity.class);
			// parseMerchantResponse reads the URL with optString, which yields an empty string
			// when web_detail_url is missing, so such merchants open nothing.
			MerchantItem mItem = (MerchantItem) parent.getItemAtPosition(position);// 获取点击到的Item对象
            if (mItem != null) {
                String detailUrl = mItem.detailUrl; // 获取商家详情的url
                if(!TextUtils.isEmpty(detailUrl)){
                    intent.putExtra("key_web_url", detailUrl);
                    intent.putExtra("key_web_img", mItem.imageUrl);
                    startActivity(intent);
                }
            }
			
			break;
		default:
			break;
		}
	}

	/**
	 * 获取配置文件参数
	 */
	public void loadPreferences() {
		// Location has not started yet; initCityPopup sets this flag if it starts the client.
		isLocating = Boolean.FALSE;
		pageNumber = 1;
		latitude = GalaxyAppliaction.getInstance().getLatitude();
		longitude = GalaxyAppliaction.getInstance().getLongitude();

		cityName = GalaxyAppliaction.getInstance().getCityName();
		cityId = GalaxyAppliaction.getInstance().getCityLocalId();

		// Defaults to true when the preference has never been written, so the first launch starts
		// location.
		isFirstLoading = PreferenceHelper.getInstance().getBoolean2("is_first_loading", true);
	}

	public void chooseImageUrl() {
		float scale = GalaxyAppliaction.getInstance().getDensity();
		// Picks the icon scale from the display density; for example, 1.5 selects the 1.5x
		// pattern, 2.0 the 2x pattern and 3.0 the 3x pattern.
		if (scale < 1.8) {
			imageUrlTemplate = URL_TEMPLATE_15X;
		} else if (scale > 1.8 && scale < 2.4) {
			imageUrlTemplate = URL_TEMPLATE_2X;
		} else if (scale > 2.4) {
			imageUrlTemplate = URL_TEMPLATE_3X;
		}
	}

	/**
	 * 初始化View
	 */
	public void initViews() {
		subCategoryId = 0;
		loadingViewStub = (ViewStub) findViewById(R.id.loading_view_stub);
		noNetViewStub = (ViewStub) findViewById(R.id.no_net_stub);
		// The loading view stays up until a parse or a failed reply calls hideLoading.
		showLoading();
		merchants.clear();
		// 查询分类
		bigCategories = CategoryBean.queryCategories(this);
		bigCategoryAdapter = new NearbyTabAdapter(bigCategories, imageUrlTemplate, this);
		subCategories = new ArrayList<SubCategoryBean>();
		subCategoryAdapter = new NearbySubTabAdapter(this, subCategories);
	}

	public void initCityPopup() {
		cityPopupView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actitity_nearby_city_pop_layout, null);
		if (cityPopup == null) {
			// Measuring with unspecified constraints lets the view report its size before the
			// popup is created.
			cityPopupView.measure(0, 0);
			cityPopup = new PopupWindow(cityPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Focusable and outside-touchable with a background, so a touch outside or Back
			// dismisses it and runs the dismiss listener.
			cityPopup.setFocusable(true);
			cityPopup.setOutsideTouchable(true);
			cityPopup.setBackgroundDrawable(new BitmapDrawable());

		}
		cityGpsText = (TextView) cityPopupView.findViewById(R.id.tv_act_nearby_city_gps);
		cityGpsText.setOnClickListener(this);
		cityGpsText.setText(cityName);
		cityListView = (ListView) cityPopupView.findViewById(R.id.lv_pop_city);
		cityListView.setOnItemClickListener(this);
		// 当city_catergory_popup消失时要显示更改图片
		cityPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

				mHeadRightView.setTextColor(NearbyMerchantActivity.this.getResources().getColor(
						R.color.text_title_color));
				Drawable drawable = getResources().getDrawable(R.drawable.btn_errow_nor);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(),
						drawable.getMinimumHeight());
				mHeadRightView.setCompoundDrawables(null, null, drawable, null);

				// The reloading dismissal always uses the coordinate query for page 1 with the
				// current city id and sub-category.
				if (shouldReload) {
					Bundle bundle = new Bundle();
					pageNumber = 1;
					useCityQuery = false;
					// Without a network it only shows the no-network view; no request is sent.
					if (!ConnectivityUtils.isNetworkAvailable(NearbyMerchantActivity.this)) {
						showNoNet();
					} else {
						// The request goes out for page 1 and pageNumber is left at 1.
						bundle.putString("key_params", ApiParams.toQueryString(ApiParams.buildNearbyShop(cityId, latitude,
								longitude, subCategoryId, pageNumber, 10)));
						sendMessage(239, bundle);
						hideNoNet();
					}
				}
				// Any dismissal leaves reloading off, so later dismissals only restore the header.
				shouldReload = Boolean.FALSE;
			}
		});
		// The list rows come from the local city table.
		ArrayList<CityBean> cities = CityBean.queryCityList(NearbyMerchantActivity.this);
		cityAdapter = new NearbyCityAdapter(cities, getApplicationContext());
		cityListView.setAdapter(cityAdapter);

		// Location starts only when isFirstLoading is true; the fix arrives later through
		// onLocationChanged.
		if (isFirstLoading) {
			// 初始化定位
			locationClient = new AMapLocationClient(getApplicationContext());
			// 设置定位回调监听
			locationClient.setLocationListener(this);
			AMapLocationClientOption clientOption = new AMapLocationClientOption();
			// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
			clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			// 设置是否需要显示地址信息
			clientOption.setNeedAddress(true);
			// 设置只定位一次
			clientOption.setOnceLocation(true);
			// 设置强制刷新WIFI
			clientOption.setWifiActiveScan(true);
			// 设置不允许模拟位置
			clientOption.setMockEnable(false);
			// 设置定位间隔,单位毫秒
			clientOption.setInterval(2000);
			// 给定位客户端对象设置定位参数
			locationClient.setLocationOption(clientOption);

			// 启动
			locationClient.startLocation();
			// Recorded so onDestroy knows the client exists and must be stopped.
			isLocating = true;

		}

	}

	private void initCategoryPopup() {
		categoryPopupView = ((LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.actitity_nearby_catgory_tag_pop_layout, null);
		bigCategoryList = (ListView) categoryPopupView
				.findViewById(R.id.lv_act_nearby_catgoyy_big_title);
		bigCategoryList.setAdapter(bigCategoryAdapter);
		bigCategoryList.setOnItemClickListener(this);
		subCategoryList = (ListView) categoryPopupView
				.findViewById(R.id.lv_act_nearby_catgoyy_sub_title);
		subCategoryList.setAdapter(subCategoryAdapter);
		subCategoryList.setOnItemClickListener(this);
		bigCategoryList.setVerticalScrollBarEnabled(false);
		// Starts with the first big category selected, while the right-hand list holds every
		// sub-category rather than that parent's children.
		bigCategoryAdapter.setSelectedIndex(0);
		CategoryBean category = bigCategoryAdapter.getRecord(0);
		String parentId = category.id;

		bigCategoryAdapter.notifyDataSetInvalidated();
		subCategories.clear();
		subCategories.addAll(SubCategoryBean.queryAllSubCategories(this));
		subCategoryAdapter.notifyDataSetChanged();
		// The popup is created only while the field is null, so a repeated call reuses it.
		if (categoryPopup == null) {
			categoryPopupView.measure(0, 0);
			categoryPopup = new PopupWindow(categoryPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			categoryPopup.setFocusable(true);
			categoryPopup.setOutsideTouchable(true);
			categoryPopup.setBackgroundDrawable(new BitmapDrawable());
		}
		// 当catergory_tag_popup消失时要显示更改图片
		categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mHeadMiddleView.setTextColor(NearbyMerchantActivity.this.getResources().getColor(
						R.color.text_title_color));
				Drawable drawable = getResources().getDrawable(R.drawable.btn_errow_nor);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				mHeadMiddleView.setCompoundDrawables(null, null, drawable, null);
			}
		});
		// The city popup is built here, after the category popup, and may start location.
		initCityPopup();
	}

	/**
	 * 下拉刷新的方法，也是默认加载的方法，将pageNumber恢复成1
	 */
	private void refreshFromFirstPage() {
		// isRefreshing makes the next successful parse replace the list rather than append to it.
		isRefreshing = true;
		pageNumber = 1;
		loadMerchants();
	}

	/**
	 * Does nothing unless a pull-to-refresh is pending, so the failure paths can call it every
	 * time.
	 */
	private void finishRefresh() {
		if (isRefreshing) {
			isRefreshing = false;
			refreshLayout.refreshComplete();
		}
	}

	/**
	 * 附近商家请求，网络请求辅助方法
	 */
	public void loadMerchants() {
		// The no-network path also closes any open refresh header, so the pull does not stay
		// stuck.
		if (!ConnectivityUtils.isNetworkAvailable(this)) {
			showNoNet();
			finishRefresh();
		} else {
			LogUtil.error("yi", pageNumber + "page");
			hideNoNet();
			// Both request shapes ask for 10 items per page, the same size parseMerchantResponse
			// tests to decide whether more pages exist.
			if (useCityQuery) {
				// 用户手动选择了城市，根据标签分类查询
				Bundle bundle1 = new Bundle();
				bundle1.putString("key_params",
						ApiParams.toQueryString(ApiParams.buildNearbyShopByLocation(cityId, subCategoryId, pageNumber,
								10)));
				sendMessage(239, bundle1);
			} else {
				// 页面初次加载的情况, 直接根据标签和位置来请求(位置通过经纬度获取，直接传递城市id)
				Bundle bundle1 = new Bundle();
				bundle1.putString("key_params", ApiParams.toQueryString(ApiParams.buildNearbyShop(cityId, latitude,
						longitude, subCategoryId, pageNumber, 10)));
				sendMessage(239, bundle1);

			}

		}
	}

	private void showLoading() {
		// A ViewStub can be inflated only once, so the inflated view is kept and reused.
		if (loadingView == null) {
			loadingView = loadingViewStub.inflate();
		}
		if (loadingProgress == null) {
			loadingProgress = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		// Checks the progress bar, which exists only after showLoading has inflated the stub, then
		// hides the whole loading view.
		if (null != loadingProgress) {
			if (loadingProgress.getVisibility() == View.VISIBLE) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	private void showNoNet() {
		if (noNetView == null) {
			noNetView = noNetViewStub.inflate();
		}
		// The retry button is wired once; a retry reloads whatever pageNumber currently holds.
		if (refreshButton == null) {
			refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showLoading();
					loadMerchants();
				}
			});
		}
		noNetView.setVisibility(View.VISIBLE);

	}

	private void hideNoNet() {
		if (null != noNetView) {
			if (noNetView.getVisibility() == View.VISIBLE) {
				noNetView.setVisibility(View.GONE);
			}
		}
	}

	private void showEmpty() {
		if (emptyView == null) {
			emptyView = emptyViewStub.inflate();
		}
		emptyView.setVisibility(View.VISIBLE);
		emptyText = (TextView) emptyView.findViewById(R.id.empty_text);
		emptyText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_no_collection, 0, 0);
	}

	private void hideEmpty() {
		if (null != emptyView) {
			if (emptyView.getVisibility() == View.VISIBLE) {
				emptyView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 解析并设置数据
	 */
	public void parseMerchantResponse(String body) {
		// Stays false if any JSONException is thrown, which the finally block uses to show the
		// no-data text.
		boolean parsed = false;
		try {
			JSONObject jsonObject = new JSONObject(body);
			// getInt throws when the error key is missing, so such a body is treated as a parse
			// failure.
			int status = jsonObject.getInt("error");
			if (status == 0) {

				JSONArray array = jsonObject.getJSONObject("data").getJSONArray("list");
				final ArrayList<MerchantItem> newItems = new ArrayList<MerchantItem>();
				for (int index = 0; index < array.length(); index++) {
					MerchantItem item = new MerchantItem();
					JSONObject object = array.getJSONObject(index);
					// getString throws for any missing required field, which drops the whole page
					// and shows the no-data text.
					item.distance = object.getString("distance");
					item.orderCount = object.getString("orderCount");
					item.id = object.getString("id");
					item.title = object.getString("title");
					item.address = object.getString("address");
					item.imageUrl = object.getString("img");
					item.detailUrl = object.optString("web_detail_url");
					newItems.add(item);
				}
				// A refresh replaces the list with page 1 and closes the header without touching
				// the load-more footer.
				if (isRefreshing) {
					isRefreshing = false;
					pageNumber = 1;
					merchants.clear();
					merchants.addAll(newItems);
					merchantAdapter.notifyDataSetChanged();
					refreshLayout.refreshComplete();
				} else if (newItems.size() == 10) {
					merchants.addAll(newItems);
					merchantAdapter.notifyDataSetChanged();
					loadMoreContainer.loadMoreFinish(merchants.isEmpty(), emptyMessage, true,
							noMoreMessage);
				} else {
					merchants.addAll(newItems);
					merchantAdapter.notifyDataSetChanged();
					loadMoreContainer.loadMoreFinish(merchants.isEmpty(), emptyMessage, false,
							noMoreMessage);
					// Only an empty list after a short page shows the no-merchant text.
					if (merchants.isEmpty()) {
						merchantListView.setEmptyView(emptyView);
						noDataText.setText(getString(R.string.no_merchant));
					}

				}
			} else {
				// A non-zero error on page 1 shows the empty view; on a later page the footer
				// reports an error instead.
				if (pageNumber == 1) {
					merchantListView.setEmptyView(emptyView);
					noDataText.setText(getString(R.string.no_acq_data));
				} else {
					loadMoreContainer
							.loadMoreError(0, (getString(R.string.no_acq_data)));
				}
				finishRefresh();
			}
			parsed = true;
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// 仅在解析失败时显示无数据
			if (!parsed) {
				merchantListView.setEmptyView(emptyView);
				noDataText.setText(getString(R.string.no_data));
			}
		}
		// Runs after every outcome, including a parse failure, so the loading view never stays up
		// after a reply.
		hideLoading();
	}

	/**
	 * Static, and holds the activity only weakly, so pending messages do not keep a finished
	 * activity in memory.
	 */
	private static final class MessageHandler extends Handler {

		private final WeakReference<NearbyMerchantActivity> activityRef;

		public MessageHandler(NearbyMerchantActivity activity) {
			activityRef = new WeakReference<NearbyMerchantActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final NearbyMerchantActivity activity = activityRef.get();
			// Messages that arrive after the activity has been collected are dropped.
			if (activity != null) {
				Bundle data = msg.getData();
				switch (msg.what) {
				// Only logs the body when the status is true.
				case 209: {
					boolean status = data.getBoolean("key_status");
					String bodyOrMessage = data.getString("key_data");
					if (status) {
						LogUtil.info("yi", "content for [" + msg.what + "] " + bodyOrMessage);
					}
				}
					break;
				case 105:
					// While the first fix is pending, nothing loads here; otherwise page 1 reloads
					// in the current city mode.
					if (!activity.isFirstLoading) {
						activity.shouldReload = Boolean.FALSE;
						Bundle bundle1 = new Bundle();
						activity.pageNumber = 1;
						activity.loadMerchants();
					}

					break;
				case 239: {
					// key_status picks the path: true passes key_data to the parser, and false
					// shows the failure state.
					boolean status = data.getBoolean("key_status");
					String bodyOrMessage = data.getString("key_data");
					if (status) {
						activity.parseMerchantResponse(bodyOrMessage);
						LogUtil.error("yi", "++++++++content for [" + msg.what + "] "
								+ bodyOrMessage);
					} else {
						// A failed reply for page 1 shows the empty view, a later page shows a
						// footer error, and both close the refresh header and the loading view.
						if (activity.pageNumber == 1) {
							activity.merchantListView.setEmptyView(activity.emptyView);
							activity.noDataText
									.setText(activity.getString(R.string.no_acq_data));
						} else {
							activity.loadMoreContainer.loadMoreError(0, (activity
									.getString(R.string.no_acq_data)));
						}
						activity.finishRefresh();
						activity.hideLoading();
					}
				}
					break;
				default:
					break;
				}

			}

		}
	}

}
