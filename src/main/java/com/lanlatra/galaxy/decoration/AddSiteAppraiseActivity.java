/*
 * Collects an appraisal of one person: a required 1–5 star rating, optional text of at least 10
 * characters, and a progress step picked from a bottom dialog. On submit it posts a ParamsResult
 * with code 2038 and the form values over EventBus. It then waits for a Response2 carrying the
 * same code in onEvent. While a request is pending the loading overlay is shown and the header
 * submit button is disabled; the response hides and re-enables them, and on status 0 it closes the
 * screen.
 */
package com.lanlatra.galaxy.decoration;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.galaxy.common.base.adapter.BaseListAdapter;
import com.lanlatra.lib.api.model.user.ApiModels;
import com.lanlatra.lib.api.event.ParamsResult;
import com.lanlatra.lib.api.event.Response2;
import com.lanlatra.lib.api.model2.Models;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;
import com.lanlatra.lib.log.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/***************************************************************************************************
 * 
 * 评价完成节点
 * 
 **************************************************************************************************/

public class AddSiteAppraiseActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * A ViewStub can be inflated only once, so showLoading inflates it on first use and keeps the
	 * result in loadingView.
	 */
	private ViewStub loadingStub;

	private EditText contentEt;

	private TextView subjectTv;

	private String subject;
	/**
	 * Filled from the text box when submit is tapped; the submit callback reads it later.
	 */
	private String message;
	private String vendorId;
	private String buildingId;
	private int progressId;
	private String appraiseName; //被评价者
	private TextView star1;
	private TextView star2;
	private TextView star3;
	private TextView star4;
	private TextView star5;
	/**
	 * -1 means no star chosen yet; submit is refused until setStar stores a value from 1 to 5.
	 */
	private int rating = -1; //评分

	private View loadingView;

	private TextView siteStepTv;
	/**
	 * The steps offered in the dialog; a step whose min is above currentState.min is shown as not
	 * started and cannot be picked.
	 */
	private ArrayList<Models.Range> states;
	private Models.Range currentState;
	private StepAdapter stepAdapter;
	/**
	 * Stays null until the user picks a step; buildStepDialog then falls back to currentState as
	 * the highlighted item.
	 */
	private Models.Range selectedState;
	private Dialog stepDialog;
	private ApiModels.UserInfo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Registered here and unregistered in onDestroy, so Response2 events reach onEvent only
		// while this activity exists.
		EventBus.getDefault().register(this);

		setContentView(R.layout.activity_add_site_appraise_layout);

		// Extras must be read before initViews, which uses appraiseName and currentState.unit
		// straight away.
		buildingId = getIntent().getStringExtra("buildingId");
		progressId = getIntent().getIntExtra("progressId", -1);
		appraiseName = getIntent().getStringExtra("mAppraiseName");
		states = (ArrayList<Models.Range>) getIntent().getSerializableExtra("states");
		currentState = (Models.Range) getIntent().getSerializableExtra("mCurrentState");
		vendorId = getIntent().getStringExtra("vendorId");
		user = (ApiModels.UserInfo) getIntent().getSerializableExtra("user");

		initViews();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			// Checks run in order: a too-short text stops submission first, then a missing rating;
			// only when both pass is the request sent.
			case R.id.header_right_textview: {
				//评论
				if (contentEt != null) {
					message = contentEt.getText().toString();
					// Empty text is allowed. Non-empty text under 10 characters is rejected, so 8
					// characters shows the toast, while 10 or more passes.
					if (!TextUtils.isEmpty(message) && message.length() < 10) {
						StringUtils.showToast(this, "最少输入10个字");
						break;
					}
				}
				if(rating == -1) {
					StringUtils.showToast(this, "请选择满意度");
					break;
				}
				submitAppraise();
			} break;

			case R.id.post_feed_star1: {
				setStar(1);
			} break;
			case R.id.post_feed_star2: {
				setStar(2);
			} break;
			case R.id.post_feed_star3: {
				setStar(3);
			} break;
			case R.id.post_feed_star4: {
				setStar(4);
			} break;
			case R.id.post_feed_star5: {
				setStar(5);
			} break;
			case R.id.site_step: {
				//选择进展节点
				if (!user.userType.equals("1701")) {
					// The dialog is built on first tap and reused. notifyDataSetChanged redraws
					// the list with the latest selectedState each time it opens.
					if(stepDialog == null) {
						stepDialog = buildStepDialog(this);
					}
					if(!stepDialog.isShowing()) {
						stepDialog.show();
					}
					stepAdapter.notifyDataSetChanged();
				}
			} break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Subscribe
	public void onEvent(Response2 event) {

		if (event == null) {
			return;
		}

		// Only responses with code 2038, the code posted by submitAppraise, are handled; any other
		// event is ignored.
		if (event.code == 2038) {
			hideLoading();
			// Re-enables the submit button disabled in submitAppraise, whether the request
			// succeeded or failed, so the user can retry after an error.
			mHeadRightView.setClickable(true);
			if (event.status == 0) {
				ToastUtil.show(this, "发表评价成功");

				finish();
			} else {
				LogUtil.e("yi", "CustomPostFeedActivity >> onEvent >> event.errorMsg : " + event.message);
				ToastUtil.show(this, event.message);
			}
		}
	}

	@Override
	public void onBackPressed() {

		finish();
	}

	private void initViews() {

		loadingStub = (ViewStub) findViewById(R.id.loading_stub);

		initHeaderLayout("", "评价", "发布");

		mHeadRightView.setVisibility(View.VISIBLE);
		mHeadRightView.setOnClickListener(this);

		// The header back view closes the screen without submitting, the same as onBackPressed.
		mHeadLeftView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		subjectTv = (TextView) findViewById(R.id.subject_tv);
		subjectTv.setText("您要评价的人：" + appraiseName);

		contentEt = (EditText) findViewById(R.id.content_et);

		findViewById(R.id.post_feed_star_ll).setVisibility(View.VISIBLE);
		star1 = (TextView) findViewById(R.id.post_feed_star1);
		star2 = (TextView) findViewById(R.id.post_feed_star2);
		star3 = (TextView) findViewById(R.id.post_feed_star3);
		star4 = (TextView) findViewById(R.id.post_feed_star4);
		star5 = (TextView) findViewById(R.id.post_feed_star5);
		star1.setOnClickListener(this);
		star2.setOnClickListener(this);
		star3.setOnClickListener(this);
		star4.setOnClickListener(this);
		star5.setOnClickListener(this);

		mHeadMiddleView.setText("评价");
		findViewById(R.id.site_step).setOnClickListener(this);
		siteStepTv = (TextView) findViewById(R.id.site_step_tv);
		siteStepTv.setText(currentState.unit);
	}

	protected void submitAppraise() {

		// The callback runs whether or not the permission is granted; the outcome is only passed
		// along as "haspermission" set to "yes" or "no".
		checkPermission(new String[] { Manifest.permission.READ_PHONE_STATE }, new PermissionResultCallback() {

			@Override
			public void onPermissionResult(boolean hasPermission) {

				ParamsResult event = new ParamsResult();
				event.code = 2038;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("haspermission", (hasPermission ? "yes" : "no"));
				params.put("subject", subject);
				params.put("message", message);
				params.put("buildingId", buildingId);
				params.put("vendorId", String.valueOf(vendorId));
				params.put("rating", String.valueOf(rating));
				// The overlay is shown and the button disabled before posting, so a second tap
				// cannot send a duplicate request until onEvent answers.
				showLoading();
				mHeadRightView.setClickable(false);
				event.params = params;
				EventBus.getDefault().post(event);
			}
		});
	}

	/**
	 * Stars up to position are lit and the rest cleared. For example, setStar(3) lights stars 1–3,
	 * clears 4 and 5, and sets rating to 3.
	 */
	private void setStar(int position) {
		LogUtil.e("yi", "setStar position " + position);
		rating = position;
		star1.setBackgroundResource(position >= 1 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
		star2.setBackgroundResource(position >= 2 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
		star3.setBackgroundResource(position >= 3 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
		star4.setBackgroundResource(position >= 4 ? R.drawable.lib_style_star_selected : R.drawable.lib_style_star_normal);
		star5.setBackgroundResource(position < 5 ? R.drawable.lib_style_star_normal : R.drawable.lib_style_star_selected);
	}

	public void showLoading() {

		if (loadingView == null) {
			loadingView = loadingStub.inflate();
		}

		loadingView.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {

		// Returns early when the overlay was never inflated or is already hidden, so calling it
		// before any submit does nothing.
		if (loadingView == null || loadingView.getVisibility() != View.VISIBLE) {
			return;
		}

		loadingView.setVisibility(View.GONE);

	}

	/*****************************更改进展**********************************/
	public Dialog buildStepDialog(Context context) {
		// Inflated with a null parent because the Dialog's content view becomes its parent.
		View view = LayoutInflater.from(context).inflate(R.layout.site_step_bottom_dialog, null);
		ListView stepList = (ListView) view.findViewById(R.id.site_step_list);
		stepAdapter = new StepAdapter(context);
		stepAdapter.setItems(states);
		stepAdapter.setCurrentState(currentState);
		// A step picked earlier keeps its highlight; otherwise the current step is marked.
		if (selectedState != null) {
			stepAdapter.setSelectedState(selectedState);
		} else {
			stepAdapter.setSelectedState(currentState);
		}
		stepList.setAdapter(stepAdapter);
		stepAdapter.notifyDataSetChanged();
		final Dialog dialog = new Dialog(context, R.style.selectorDialog);
		dialog.setContentView(view);
		// The menu key dismisses the dialog; returning false leaves the key for any further
		// handling.
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					dialog.dismiss();
				}
				return false;
			}
		});
		// Bottom gravity with full width and wrap-content height makes the dialog a bottom sheet
		// sized to its list.
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//这里点击可转之前的
				if (states.get(position).min <= currentState.min) {
					selectedState = states.get(position);
					stepAdapter.setSelectedState(selectedState);
					siteStepTv.setText(states.get(position).unit);
					dialog.dismiss();
				}
			}
		});
		return dialog;
	}

	/**
	 * Lists the steps, marking the selected one and graying out those later than the current step.
	 * Steps are compared by their min values, not by object identity.
	 */
	private class StepAdapter extends BaseListAdapter {
		private ArrayList<Models.Range> items;
		private Context context;
		private Models.Range selectedState;
		private Models.Range currentState;

		public StepAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns null for a position past the end instead of throwing.
			return items == null || items.size() <= i ? null : items.get(i);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.adapter_site_step_item, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.item_name);
				holder.icon = (TextView) convertView.findViewById(R.id.item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			// Recycled rows keep their old text color and icon visibility, so every branch below
			// must set both again.
			Models.Range state = items.get(position);
			if (state != null) {
				holder.name.setText(state.unit);
				// selectedState and currentState must be set before the list is drawn, since both
				// are dereferenced here.
				if (state.min == selectedState.min) {
					holder.icon.setVisibility(View.VISIBLE);
					holder.name.setTextColor(AddSiteAppraiseActivity.this.getResources().getColor(R.color.orange_text));
				} else {
					holder.name.setTextColor(AddSiteAppraiseActivity.this.getResources().getColor(R.color.text_color));
					holder.icon.setVisibility(View.INVISIBLE);
					// A step after the current one gets the "(未开始)" suffix and the divider color,
					// matching the click rule that refuses it.
					if (state.min > currentState.min) {
						holder.name.setText(state.unit + "(未开始)");
						holder.name.setTextColor(AddSiteAppraiseActivity.this.getResources().getColor(R.color.view_divider));
					}
				}
			}
			return convertView;
		}

		public void setItems(ArrayList<Models.Range> items) {
			this.items = items;
		}

		public void setCurrentState(Models.Range currentState) {
			this.currentState = currentState;
		}

		public void setSelectedState(Models.Range selectedState) {
			this.selectedState = selectedState;
		}
	}

	/**
	 * Caches a row's two views in its tag so getView skips findViewById on recycled rows.
	 */
	private class ItemHolder {
		public TextView name;
		public TextView icon;
	}
}
