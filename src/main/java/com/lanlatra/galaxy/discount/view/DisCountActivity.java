/*
 * Shows a pull-to-refresh list of discount items under a header image and update-time line, driven
 * by a FlashSalePresenter that calls back into this activity through the DiscountListView methods.
 * onCreate wires the views, then asks the presenter for the first load. Results come back through
 * showItems and showCountdown, and screen state through the show/hide pairs for the loading, empty
 * and no-network overlays. Each overlay is inflated from its ViewStub the first time it is shown
 * and cached. Tapping a row opens DisDetailActivity, and the header's right text opens the order
 * list or, when logged out, LoginActivity.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.common.view.TimeTextView;
import com.lanlatra.galaxy.discount.model.DiscountItem;
import com.lanlatra.galaxy.discount.model.KeyValuePair;
import com.lanlatra.galaxy.discount.presenter.FlashSalePresenter;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.lib.log.IdGenerator;
import com.lanlatra.lib.log.LogUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;

public class DisCountActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener, DiscountListView, LoadMoreHandler, PtrHandler{
	private PtrClassicFrameLayout ptrFrame;
	private LoadMoreListViewContainer loadMoreContainer;
	private ListView listView;
	private DiscountAdapter adapter;
	private SimpleDraweeView headImage;
	private TextView updateTimeView;
	private FlashSalePresenter presenter;
	private LayoutInflater inflater;
	private ViewStub loadingStub,emptyStub,noNetStub;
	/**
	 * Each stays null until its show method first inflates the matching stub, so every hide method
	 * checks for null.
	 */
	private View loadingView,emptyView,noNetView;
	private DrawableCenterTextView refreshButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_discount);
		// The presenter is created before any view lookup, but its first load only starts at the
		// end of onCreate, once the adapter and header views its callbacks touch exist.
		presenter = new FlashSalePresenter(this,this);
		loadingStub = (ViewStub)findViewById(R.id.loading_stub);
		emptyStub = (ViewStub)findViewById(R.id.empty_stub);
		noNetStub = (ViewStub)findViewById(R.id.no_net_stub);
		initHeaderLayout("", getString(R.string.discount), getString(R.string.my_order_list));
		mHeadRightView.setVisibility(View.VISIBLE);
		mHeadRightView.setOnClickListener(this);
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.classic_frame);
		ptrFrame.setLastUpdateTimeRelateObject(this);
		ptrFrame.setPtrHandler(this);
		ptrFrame.setResistance(1.7f);
		// A release only triggers a refresh once the pull reaches 1.2 times the header height;
		// with setPullToRefresh(false), that happens on release, not while pulling.
		ptrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
		ptrFrame.setDurationToClose(200);
		ptrFrame.setDurationToCloseHeader(1000);
		ptrFrame.setPullToRefresh(false);
		ptrFrame.disableWhenHorizontalMove(true);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more);
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(this);
		inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		// The header is attached to the list with addHeaderView before setAdapter, the order older
		// ListView versions require, and then sits at list position 0.
		View headerView = inflater.inflate(R.layout.fragment_discount_head, null);
		headImage = (SimpleDraweeView)headerView.findViewById(R.id.head_img);
		headImage.setImageURI(Uri.parse("http://appimg.example/henpianyi_2x.png"));
		updateTimeView = (TextView)headerView.findViewById(R.id.head_update_time);
		listView = (ListView)findViewById(R.id.list_view);
		listView.setOnItemClickListener(this);
		listView.addHeaderView(headerView);
		adapter = new DiscountAdapter(this);
		listView.setAdapter(adapter);
		// The first load passes true and the pull-to-refresh path passes false.
		presenter.loadItems(true);
	}
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("HenPianYi");
	}
	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("HenPianYi");
	}
	@Override
	public void onClick(View v) {
		if(v == null){
			return;
		}
		switch(v.getId()){
		case R.id.header_right_textview:
			if(GalaxyAppliaction.getInstance().isLogin()){
				openMyOrders();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.refresh:
			// Only the no-network overlay's refresh button reaches this case, because showNoNet
			// registers this activity as its listener.
			presenter.loadIfOnline(this);
			break;
		}
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The parent's adapter wraps ours and counts the header, so the position needs no offset,
		// and a header tap yields null and is ignored.
		DiscountItem item = (DiscountItem)parent.getItemAtPosition(position);
		if(item != null){
			MobclickAgent.onEvent(this, "ShangPinXiangQing"); 
			Intent intent = new Intent();
			intent.setClass(this, DisDetailActivity.class);
			// The item's type value is sent under the "end_time" key and its id under
			// "community_id".
			intent.putExtra("end_time", item.type);
			intent.putExtra("community_id", item.id);
			startActivity(intent);
		}
	}
	private void openMyOrders() {
		Intent intent = new Intent();
		intent.setClass(this, MyOrderListActivity.class);
		intent.putExtra("back_title", "惠一起");
		startActivity(intent);
	}
	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,View header) {
		// The check runs on the list itself rather than the content argument, so a pull starts
		// only when the list is scrolled to its top.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView,header);
	}
	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		presenter.loadItems(false);
		// The header closes as soon as loadItems returns, without waiting for showItems.
		ptrFrame.refreshComplete();
	}
	@Override
	public void onLoadMore(LoadMoreContainer loadMoreContainer) {
		
	}
	/**
	 * A ViewStub can be inflated only once, so the inflated view is kept and later calls just make
	 * it visible.
	 */
	@Override
	public void showLoading() {
		if(loadingView == null){
			loadingView = loadingStub.inflate();
		}
		loadingView.setVisibility(View.VISIBLE);
	}
	@Override
	public void hideLoading() {
		if(loadingView != null && loadingView.getVisibility()==View.VISIBLE){
			loadingView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void showEmpty() {
		if(emptyView == null){
			emptyView = emptyStub.inflate();
		}
		emptyView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideEmpty() {
		if(emptyView != null && emptyView.getVisibility()==View.VISIBLE){
			emptyView.setVisibility(View.GONE);
		}
		
	}
	@Override
	public void showNoNet() {
		if(noNetView == null){
			noNetView = noNetStub.inflate();
		}
		noNetView.setVisibility(View.VISIBLE);
		// The button is looked up and its listener set again on every call, including after the
		// first inflation.
		refreshButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
		refreshButton.setOnClickListener(this);
	}
	@Override
	public void hideNoNet() {
		if(noNetView != null && noNetView.getVisibility()==View.VISIBLE){
			noNetView.setVisibility(View.GONE);
		}
		
		
	}
	@Override
	public void showCountdown(KeyValuePair keyValuePair) {
		// The pair's name is the header image URI, falling back to icon_default when empty, and
		// its value fills the update-time string.
		if(!TextUtils.isEmpty(keyValuePair.name)){
			headImage.setImageURI(Uri.parse(keyValuePair.name));
		}else{
			headImage.setImageResource(R.drawable.icon_default);
		}
		updateTimeView.setText(getResources().getString(R.string.discount_udpate_time, keyValuePair.value));
	}
	@Override
	public void showItems(ArrayList<DiscountItem> items) {
		// A null or empty result leaves the adapter's current rows untouched; emptiness is shown
		// only through showEmpty.
		if(items != null && !items.isEmpty()){
			if(items != null && !items.isEmpty()){
				adapter.setItems(items);
				adapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void setLoadMoreState(boolean enable, boolean success) {
		// Both arguments are ignored, and the container gets the same fixed finish call with its
		// footer message every time.
		loadMoreContainer.loadMoreFinish(false, "", false, "更多内容，敬请期待");
	}
	
	private class DiscountAdapter extends BaseAdapter{
		private Context context;
		/**
		 * The list passed to setItems is stored as given, and rows change only after
		 * notifyDataSetChanged.
		 */
		private ArrayList<DiscountItem> items;
		public DiscountAdapter(Context context){
			this.context = context;
		}
		public void setItems(ArrayList<DiscountItem> items){
			this.items = items;
		}
		@Override
		public int getCount() {
			return items!=null?items.size():0;
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		public DiscountItem getItemAt(int position){
			// Positions come from the ListView and stay below getCount, so get is not called past
			// the end.
			return items!=null?items.get(position):null;
		}
		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return (long)position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows reuse the ViewHolder kept in their tag, so the findViewById calls run
			// only for newly inflated rows.
			if(view==null){
				viewHolder = new ViewHolder();
				view = View.inflate(context, R.layout.fragment_discount_item, null);
				viewHolder.image = (SimpleDraweeView)view.findViewById(R.id.item_img);
				viewHolder.title = (TextView)view.findViewById(R.id.item_title);
				viewHolder.discount= (TextView)view.findViewById(R.id.item_discount);
				viewHolder.price = (TextView)view.findViewById(R.id.item_commodity_price);
				viewHolder.saleNumber = (TextView)view.findViewById(R.id.item_sale_number);
				viewHolder.endTime = (TimeTextView)view.findViewById(R.id.item_end_time);
				view.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder)view.getTag();
			}
			DiscountItem itemBean = getItemAt(position);
			LogUtil.error("yi", "position : "+position+" ; itemBean.icon : "+itemBean.description);
			if(itemBean != null){
				if(!TextUtils.isEmpty(itemBean.title)){
					// The item's title is loaded as the image URI; when it is empty, the image
					// view keeps whatever it showed before.
					viewHolder.image.setImageURI(Uri.parse(itemBean.title));
				}
				viewHolder.title.setText(itemBean.description);
				viewHolder.discount.setText(ToastUtil.formatPrice(DisCountActivity.this, itemBean.amount, 40f));
				// setFlags replaces all paint flags with strike-through plus anti-alias, so the
				// original price appears crossed out.
				viewHolder.price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
				viewHolder.price.setText(ToastUtil.formatPrice(DisCountActivity.this, itemBean.count, 28f));
				// The item's state value is shown as the number sold.
				viewHolder.saleNumber.setText(getResources().getString(R.string.discount_sale_number, String.valueOf(itemBean.state)));
				// a positive value is the time left until the end, otherwise the time until the start
				if(itemBean.type > 0){
					// For example, a type of 90000 shows formatTime(90) in the end text, and -5000
					// takes the else branch and shows formatTime(5) in the start text.
					viewHolder.endTime.setText(getResources().getString(R.string.discount_end_tiem, IdGenerator.formatTime(itemBean.type/1000)));
				}else{
					viewHolder.endTime.setText(getResources().getString(R.string.discount_start_tiem, IdGenerator.formatTime(Math.abs(itemBean.type)/1000)));
				}
				
			}
			return view;
		}
		
	    /**
	     * Holds one row's child views so that binding a recycled row skips the lookups.
	     */
	    private class ViewHolder {
	        public ImageView image;
	        public TextView title;
	        public TextView discount;
	        public TextView price;
	        public TextView saleNumber;
	        public TimeTextView endTime;
	    }
		
	}

	

}
