/*
 * Runs the confirm-and-pay screen for a pre-order: it shows the goods name and prepay price from
 * the intent, collects contact, address, visit time and a note, and passes the work to a
 * PaymentPresenter that calls back through the ShopView methods. A broadcast receiver registered
 * in onCreate and removed in onDestroy carries payment results back into the presenter. Picking
 * contact or address opens InPutUserInforActivity with request 16, and a result code of 21 makes
 * the presenter reload data for the community. Loading state lives in a ViewStub that is inflated
 * on first use.
 */
package com.lanlatra.galaxy.discount.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.presenter.PaymentPresenter;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 确认支付页面
 */
public class PreOrderActivity extends BaseActivity implements TextWatcher,
		View.OnClickListener, BaseActivity.DateSelectedListener, ShopView {

	/**
	 * Read with a default of -1, so a missing extra is displayed as that value.
	 */
	private int prePayPrice ;
	private long communityId ;
	private int processId ;

	private TextView goodsNameView,serviceView,addressView,comeTimeView,
					 comeTimeTab,plusNumView,payWayView;

	private String goodsName ;
	private EditText noteInput ;
	private Button payButton ;

    private View loadingView;
    private ViewStub loadingStub;

	/**
	 * Created with this activity both as the context and as the view it reports to.
	 */
	private PaymentPresenter presenter;

    //微信支付的广播接收器
    private PayResultReceiver payReceiver;

	/**
	 * The receiver is registered before the presenter exists, but presenter is assigned later in
	 * this method, before any broadcast can be handled on the main thread.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pre_order);

        //创建一个Intent过滤器,用于记录在微信平台的支付的结果
        IntentFilter intentFilter = new IntentFilter();
        // Both the generic and the WX_PAY_RESULT actions go to the same receiver, which tells them
        // apart by action.
        intentFilter.addAction(AppConstants.IntentActions.PAY_RESULT);
        intentFilter.addAction(AppConstants.IntentActions.WX_PAY_RESULT);

        payReceiver = new PayResultReceiver();
        //注册接收器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 a context-registered receiver can be marked not exported, so only
            // broadcasts from this app reach it.
            registerReceiver(payReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(payReceiver, intentFilter);
        }

		prePayPrice = getIntent().getIntExtra("pre_pay_price", -1);
		communityId = getIntent().getLongExtra("community_id",0);
        processId = getIntent().getIntExtra("processId", 0);

        presenter = new PaymentPresenter(this, this);
		goodsName = getIntent().getStringExtra("goods_name");

		initHeaderLayout("", getString(R.string.commit_pre_order), "");

		goodsNameView = (TextView) findViewById(R.id.tv_act_pre_order_goods_name);
		goodsNameView.setText(goodsName);
		payButton = (Button) findViewById(R.id.btn_act_pre_order_sure_and_pay);
         payButton.setOnClickListener(this);
		serviceView = (TextView)findViewById(R.id.tv_act_pre_order_service);
		serviceView.setOnClickListener(this);
		addressView = (TextView)findViewById(R.id.tv_act_pre_order_service_adress);
		addressView.setOnClickListener(this);
		comeTimeView = (TextView)findViewById(R.id.tv_act_pre_come_time);
		comeTimeView.setOnClickListener(this);
		comeTimeTab = (TextView)findViewById(R.id.tv_act_pre_order_comr_time_tab);
		noteInput = (EditText)findViewById(R.id.edit_act_pre_come_note);
		noteInput.addTextChangedListener(this);
		plusNumView = (TextView)findViewById(R.id.tv_act_pre_order_plus_num);
		// The prepay price goes to getPriceSpan unchanged, including the -1 default.
		plusNumView.setText(ToastUtil
				.getPriceSpan(this, prePayPrice, 40f));
		payWayView = (TextView)findViewById(R.id.tv_act_pre_order_pay_way);
		
		loadingStub = (ViewStub)findViewById(R.id.loading_stub);

		// Date picks from the base class's picker arrive in onDateSelected.
		setSelectedDateListener(this);
        
		// Shows the loading view through the presenter before any data is requested.
		presenter.showLoading();

        // For process 3 the visit time is the current moment, formatted as "yyyy-MM-dd HH:mm:ss",
        // and the time picker views are not made visible here.
        if(processId==3){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar calendar = Calendar.getInstance();
            LogUtil.error("yi","current time " + format.format(calendar.getTime()));
            presenter.showCount(format.format(calendar.getTime()), calendar.getTimeInMillis());
        } else {
            comeTimeTab.setVisibility(View.VISIBLE);
            comeTimeView.setVisibility(View.VISIBLE);
        }
	}

    /**
     * onPageStart here and onPageEnd in onPause bracket each visible period for analytics.
     */
    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("TiJiaoYuYueDan"); //统计页面
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd("TiJiaoYuYueDan"); //统计页面
        super.onPause();
    }

	/**
	 * The null check guards against onCreate not reaching the assignment.
	 */
	@Override
    protected void onDestroy() {
        if (payReceiver != null) {
            this.unregisterReceiver(payReceiver);
        }
        super.onDestroy();
    }

    /**
     * 处理第三方服务返回的支付回调结果
     */
    private final class PayResultReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(null != intent) {
                String action = intent.getAction();
                LogUtil.error("yi","PayReceiver >> onReceive >>  intent >> action : " + action );
                if(!TextUtils.isEmpty(action)) {

                    // Both actions read the result from the same "pay_result" bundle; a missing
                    // bundle is ignored.
                    Bundle bundle = intent.getBundleExtra("pay_result");

                    if(action.equals(AppConstants.IntentActions.PAY_RESULT)) {
                        if(null != bundle) {
                            // Bundle.getInt returns 0 for a missing key, so a bundle without
                            // "error_code" counts as success here.
                            int errorCode = bundle.getInt("error_code");
                            LogUtil.error("yi","PayReceiver >> onReceive >>  intent >> errorCode : " + errorCode );
                            // Passes success as a boolean: error code 0 gives true, any other
                            // value gives false.
                            presenter.setRefreshing(errorCode == 0);
                        }

                    } else if(action.equals(AppConstants.IntentActions.WX_PAY_RESULT)) {

                        if(null != bundle) {
                            int errorCode = bundle.getInt("error_code");
                            // On success an analytics event is logged and presenter.showError is
                            // called; any other code only hides the loading view.
                            if(errorCode == 0) {
                                MobclickAgent.onEvent(PreOrderActivity.this,"WeiXinZhiFuChengGou");
                                presenter.showError();
                            } else {
                                presenter.hideLoading();
                            }
                        }
                    }

                }

            }
		}

	}
	
	/**
	 * Request 16 is the one used for both the contact and the address pickers.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must match; other results, including cancel, leave the screen unchanged.
		if(requestCode == 16 && resultCode == 21){
			presenter.showProduct(communityId);
		}
	}
	
	@Override
	public void onClick(View v) {
         if(v == null){
        	 return ;
         }
		switch(v.getId()){
		// The current note text is read at click time, so no text watcher state is needed.
		case R.id.btn_act_pre_order_sure_and_pay:
             String note = noteInput.getText().toString();
             MobclickAgent.onEvent(PreOrderActivity.this,"QueRenZhiFu_WeiXin");
             // The third argument is passed as null from this screen.
             presenter.showSku(communityId, note, null);
			break;
		// The address and contact views open the same activity with the same request code, so
		// onActivityResult handles both alike.
		case R.id.tv_act_pre_order_service_adress:
			Intent intent = new Intent();
			intent.setClass(PreOrderActivity.this, InPutUserInforActivity.class);
			startActivityForResult(intent, 16);
			break;
			case R.id.tv_act_pre_order_service:
				Intent in = new Intent();
				in.setClass(PreOrderActivity.this, InPutUserInforActivity.class);
				startActivityForResult(in, 16);
				break;
		// The view id is passed so the picker's result comes back to onDateSelected with that id.
		case R.id.tv_act_pre_come_time:
			super.showDateTimePicker(R.id.tv_act_pre_come_time);
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}
	
	@Override
	public void onDateSelected(int id, String value, long millis) {
		// An empty value from the picker is ignored and leaves the current time unchanged.
		if(TextUtils.isEmpty(value)){
		    return;
		}
		presenter.showCount(value, millis);
	}

    @Override
    public void showAddress(String name, String phone, String address) {
        // Name and phone are shown only when both are non-empty; otherwise the previous text
        // stays.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phone)) {
            serviceView.setText(name + " " + phone);
        }
        if (!TextUtils.isEmpty(address)) {
            addressView.setText(address);
        }
    }

    @Override
    public void showComeTime(String comeTime) {
        comeTimeView.setText(comeTime);
    }

    /**
     * Both enabled state and label come from the presenter, which decides when paying is allowed.
     */
    @Override
    public void resetPayButton(boolean enable, String text) {
        LogUtil.error("yi", "resetPayBtn enable " + enable + ", text " + text);
        payButton.setEnabled(enable);
        payButton.setText(text);
    }

    @Override
    public void showOrderInfo(String payInfo) {
        LogUtil.error("yi", "responseOrderInfo " + payInfo);
    }

    @Override
    public void onCancelPay() {

    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onOrderUpdate(String oderNo, String status, long token) {

    }

    /**
     * The dialog has only a title and message, so the user dismisses it by touching outside it or
     * pressing back.
     */
    @Override
    public void showUnconfirmedDialog() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("提示");
        dialogBuilder.setMessage("抱歉,支付结果未确认成功");
        dialogBuilder.show();
    }

    @Override
    public void showWxNotSupported() {
        payWayView.setText("微信支付(请安装最新版本的微信微信APP)");
        payWayView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.wx_no_support, 0, 0, 0);
    }

    /**
     * Result code 200 signals success and 201 failure to the activity that started this one.
     */
    @Override
    public void finishWithResult(boolean success){
        setResult(success ? 200 : 201);
        finish();
    }

    @Override
    public void showErrorMessage(String msg) {
        ToastUtil.showToast(this, msg);
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    /**
     * A ViewStub can be inflated only once, so the inflated view is cached and reused.
     */
    @Override
    public void showLoading() {
        if(loadingView == null){
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if loading was never shown, because the stub is then still not inflated.
     */
    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
        }
    }

}
