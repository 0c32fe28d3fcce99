/*
 * Lets the user type a query and pick one matching StatusInfo entry, which is handed back to the
 * launching activity. Each edit with non-empty text calls searchProducts on ProductNamePresenter.
 * The CartView methods below then swap the loading, no-network and empty views and fill the inner
 * ProductAdapter. Those views come from ViewStubs inflated on first use and kept in fields.
 * Tapping a row with a non-zero retryCount writes its code, message and retryCount onto the launch
 * intent and finishes with result code 21.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.galaxy.common.constant.CommonIntentKeys;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.galaxy.discount.model.StatusInfo;
import com.lanlatra.galaxy.discount.presenter.ProductNamePresenter;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import com.lanlatra.galaxy.common.view.LoadMoreListViewContainer;

import java.util.ArrayList;

public class InputTextActivity extends BaseActivity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, CartView {

	/**
	 * Built in onCreate, with this activity passed for both constructor arguments.
	 */
	private ProductNamePresenter searchPresenter;
	private EditText goodsNameEdit;
	private ListView productList;
	private ProductAdapter adapter;

	/**
	 * Inflated only on the first showLoading; until then loadingView and loadingBar stay null, so
	 * hideLoading does nothing.
	 */
	private ViewStub loadingStub;
	private View loadingView;
	private ProgressBar loadingBar;
	
	/**
	 * A ViewStub can be inflated only once, so showNoNet keeps the result in noNetView and reuses
	 * it after that.
	 */
	private ViewStub noNetStub;
	
	private View noNetView;
	
	/**
	 * Looked up and given its click listener only once, on the first showNoNet.
	 */
	private DrawableCenterTextView retryButton;
	
	/**
	 * Once passed to setEmptyView, the ListView shows this layout whenever the adapter reports
	 * zero rows.
	 */
	private LinearLayout emptyView;
	private TextView emptyText;

	private LoadMoreListViewContainer loadMoreContainer;
	/* Handler for delayed execution. */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_txt_layout);

		adapter = new ProductAdapter();

		loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
		noNetStub = (ViewStub) findViewById(R.id.special_no_net_stub);
		emptyView = (LinearLayout) findViewById(R.id.special_pic_empty_view);
		emptyText = (TextView)findViewById(R.id.tv_sp_pic);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.iv_input_list_container);
		loadMoreContainer.useDefaultFooter();
		loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer loadMoreContainer) {
				
			}
		});

		productList = (ListView) findViewById(R.id.lv_input_production);
		productList.setAdapter(adapter);
		productList.setOnItemClickListener(this);

		mHeadMiddleView = (TextView) findViewById(R.id.header_middle_title);
		mHeadLeftView = (TextView) findViewById(R.id.header_left_textview);
		mHeadLeftView.setOnClickListener(this);
		mHeadMiddleView.setText("商品名称");

		searchPresenter = new ProductNamePresenter(this, this);

		goodsNameEdit = (EditText) findViewById(R.id.et_goods_name);
		goodsNameEdit.setFocusable(true);
		goodsNameEdit.addTextChangedListener(this);
		// The keyboard request is posted 1000 ms later rather than made during onCreate, when the
		// field is not yet attached to a window.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showKeyboard();
			}
		}, 1000);

		// Runs last, so productList and emptyView are both assigned and the null checks inside
		// pass.
		bindEmptyView();
	}

	/**
	 * 显示键盘
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(goodsNameEdit, 0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Guards the cast and getItem call below, since ProductAdapter.getItem does no bounds
		// check of its own.
		if (adapter != null && position < adapter.getCount()) {
			StatusInfo product = (StatusInfo) adapter.getItem(position);
			// A row whose retryCount is 0 only shows a toast and leaves the screen open.
			if (product.retryCount != 0) {
				// Reuses the launching intent itself as the result intent, so any extras the
				// caller sent come back along with the three added here.
				Intent intent = getIntent();
				intent.putExtra("key_id", product.code);
				intent.putExtra("key_name", product.message);
				intent.putExtra(CommonIntentKeys.REMAIN_TIME_KEY, product.retryCount);
				setResult(21, intent);
				finish();
			} else {
				ToastUtil.show(this, "商家编号不能为空");
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Clearing the field starts no search, so the list keeps the last results it received.
		if (s.toString().length() > 0) {
			searchPresenter.searchProducts(s.toString());
		}
		// Reset on every edit, whether or not a search was started.
		emptyText.setText(getString(R.string.no_find_production));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.header_left_textview:
			finish();
			break;
		}
	}

	@Override
	public void setGoodsName(String name) {
		// Null or empty names are ignored. setText fires afterTextChanged, which starts a search.
		// setSelection moves the cursor to the end, e.g. to index 3 for "abc".
		if (!TextUtils.isEmpty(name)) {
			goodsNameEdit.setText(name);
			goodsNameEdit.setSelection(name.length());
		}
	}

	@Override
	public String getGoodsName() {
		return goodsNameEdit.getText().toString();
	}

	@Override
	public void onSearchError(String message) {
	}

	@Override
	public void showNoNet() {
		if (noNetView == null) {
			noNetView = noNetStub.inflate();
		}
		if (retryButton == null) {
			retryButton = (DrawableCenterTextView) noNetView.findViewById(R.id.refresh);
			retryButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The retry button hides the panel first and then searches again, but only
					// when the field has text; with an empty field it just hides.
					hideNoNet();
					if (getGoodsName().length() > 0) {
						showLoading();
						searchPresenter.searchProducts(getGoodsName());
					}
				}
			});
		}
		noNetView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideNoNet() {
		// Does nothing if showNoNet has never inflated the panel.
		if (noNetView != null && noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showLoading() {
		if (loadingView == null) {
			loadingView = loadingStub.inflate();
		}
		if (loadingBar == null) {
			loadingBar = (ProgressBar) loadingView.findViewById(R.id.rotate_loading);
		}
		loadingView.setVisibility(View.VISIBLE);

	}

	@Override
	public void hideLoading() {
		// Does nothing until showLoading has inflated the view and found the progress bar.
		if (loadingBar != null && loadingBar.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showToast(String message) {
		ToastUtil.show(this, message);
	}
	
	@Override
	public void bindEmptyView() {
		if (productList != null && emptyView != null) {
			productList.setEmptyView(emptyView);
		}
	}
	@Override
	public void showProducts(ArrayList<StatusInfo> products) {
		// For null or empty results the empty view is bound again; setItems then clears the
		// adapter, so that view appears.
		if (products == null || products.isEmpty()) {
			productList.setEmptyView(emptyView);
		}
		if (adapter != null) {
			adapter.setItems(products);
		}
	}

	/**
	 * Keeps its own list and copies incoming entries into it, so later changes to the caller's
	 * list do not alter the rows.
	 */
	private class ProductAdapter extends BaseListAdapter {
		private ArrayList<StatusInfo> items;

		public ProductAdapter() {
			super();
			items = new ArrayList<StatusInfo>();
		}

		public void setItems(ArrayList<StatusInfo> items) {
			// The old rows are dropped even when the new list is null, which leaves the adapter
			// empty.
			if (this.items != null) {
				this.items.clear();
				if (items != null) {
					this.items.addAll(items);
				}
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductViewHolder holder = null;
			// Rows are recycled: the holder is created with a new view and later read back from
			// its tag.
			if (convertView == null) {
				holder = new ProductViewHolder();
				convertView = LayoutInflater.from(InputTextActivity.this).inflate(R.layout.act_product_item_layout, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_product_item);
				convertView.setTag(holder);
			} else {
				holder = (ProductViewHolder) convertView.getTag();
			}
			holder.nameText.setText(items.get(position).message);
			// Sets selected in both branches because a recycled row may still hold the state of
			// the entry it showed before.
			if(items.get(position).success) {
				holder.nameText.setSelected(true);
			} else {
				holder.nameText.setSelected(false);
			}
			return convertView;
		}
	}

	private class ProductViewHolder {

		public TextView nameText;
	}
}
