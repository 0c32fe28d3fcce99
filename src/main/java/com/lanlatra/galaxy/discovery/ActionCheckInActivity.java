/*
 * Runs a check-in for the id passed in the "checkin_id" intent extra and shows the outcome in a
 * dialog. onCreate builds the views and the dialog, creates a handler-backed reply Messenger and
 * binds the service. When the handler gets code 105 it calls loadData, which either shows the
 * no-network view or shows loading and sends a 414 request with the check-in id and session code.
 * The 414 reply is parsed as JSON and its text goes into the dialog, whose finish button and back
 * or menu keys close the activity.
 */
package com.lanlatra.galaxy.discovery;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseFragmentActivity;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.common.view.DrawableCenterTextView;
import com.lanlatra.lib.log.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionCheckInActivity extends BaseFragmentActivity {

	public static final String CLASS_NAME = ActionCheckInActivity.class
			.getCanonicalName();

	/**
	 * Passed both to the service connection and to doUnbindService, so the codes registered on
	 * bind are the same ones released on destroy; each one has a case in CheckInHandler.
	 */
	private static final int[] MESSAGE_TYPES = new int[] { 105, 103, 414 };

	private CheckInHandler handler;

	private ViewStub loadingStub;
	private View loadingView;

	private ViewStub noNetStub;
	private View noNetView;
	private DrawableCenterTextView refreshButton;

	private View resultView;
	private TextView resultText;
	private Button finishButton;

	private AlertDialog dialog;

	private View extraView;

	private ServiceConnection serviceConnection = new MessengerServiceConnection(
			CLASS_NAME, MESSAGE_TYPES);

	/**
	 * Replaced in onCreate by getStringExtra, which yields null when the extra is absent; that
	 * value goes straight into ApiParams.buildSignGroupon.
	 */
	String checkinId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_checkin_layout);

		checkinId = getIntent().getStringExtra("checkin_id"); // 获取checkid

		initViews();

		// The handler and replyMessenger are created before doBindService, because replies from
		// the bound service arrive through this messenger.
		handler = new CheckInHandler(this);
		replyMessenger = new Messenger(handler);

		doBindService(serviceConnection);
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
	}

	private void initViews() {
		loadingStub = (ViewStub) findViewById(R.id.loading_view_stub);
		noNetStub = (ViewStub) findViewById(R.id.no_net_stub);

		// Inflated with no parent so setupDialog can make it the dialog's content; initViews must
		// run before any reply arrives, since requestCheckIn and the handler write into
		// resultText.
		resultView = View.inflate(this, R.layout.show_sign_result_view, null);

		setupDialog();
	}

	/**
	 * Runs when the handler sees code 105; without a network it only shows the no-network view and
	 * sends nothing.
	 */
	public void loadData() {
		LogUtil.error("yi", "loadDataFromNet MSG_START");
		if (ConnectivityUtils.isNetworkConnected(this)) {
			hideNoNetwork();
			showLoading();
			requestCheckIn(checkinId);

		} else {
			showNoNetwork();
		}
	}

	/**
	 * 签到
	 */
	private void requestCheckIn(String checkinId) {

		String sessionCode = GalaxyAppliaction.getInstance().getSessionCode();

		// With an empty or null session code no request is sent, and the failure text is shown in
		// the dialog at once.
		if (!TextUtils.isEmpty(sessionCode)) {
			Bundle bundle = new Bundle();
			bundle.putString("key_class_name", CLASS_NAME);

			java.util.HashMap<String, String> apiParams = ApiParams.buildSignGroupon(checkinId,
					sessionCode);

			String params = ApiParams.toQueryString(apiParams);
			bundle.putString("key_params", params);

			// The reply comes back to CheckInHandler as message 414, with the JSON text under
			// "key_data".
			sendMessage(414, bundle);
		} else {
			hideLoading();
			resultText.setText("签到失败");
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private void setupDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// The dialog is not cancelable, so the only exits are the key listener below and the
		// finish button, and both also finish the activity.
		dialog.setCancelable(false);
		dialog.setView(resultView);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Menu or back, on any key action, dismisses the dialog and finishes; returning
				// true consumes the key so default handling does not run as well.
				if (keyCode == KeyEvent.KEYCODE_MENU
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					finish();
					return true;
				}
				return false;
			}
		});

		finishButton = (Button) resultView
				.findViewById(R.id.btn_act_sign_finish);
		finishButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}

				finish();
			}

		});
		resultText = (TextView) resultView
				.findViewById(R.id.tv_show_sign_result);

		Window dialogWindow = dialog.getWindow();

		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);

		dialogWindow.setGravity(Gravity.CENTER);

	}

	@SuppressWarnings("deprecation")
	private void showNoNetwork() {
		// A ViewStub can be inflated only once, so the inflated view is cached and later calls
		// only toggle visibility.
		if (null == noNetView) {
			noNetView = noNetStub.inflate();
		}

		if (null == refreshButton) {
			refreshButton = (DrawableCenterTextView) noNetView
					.findViewById(R.id.refresh);
			refreshButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		}

		noNetView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideNoNetwork() {
		if (null != noNetView
				&& noNetView.getVisibility() == View.VISIBLE) {
			noNetView.setVisibility(View.GONE);
		}
	}

	@SuppressWarnings("deprecation")
	private void showLoading() {
		if (null == loadingView) {
			loadingView = loadingStub.inflate();
		}

		loadingView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("deprecation")
	private void hideLoading() {
		if (null != loadingView
				&& loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	/**
	 * Static, holding only a weak reference, so queued messages do not keep a destroyed activity
	 * alive; once it is gone, messages are dropped.
	 */
	private static final class CheckInHandler extends Handler {

		private final WeakReference<ActionCheckInActivity> activityRef;

		public CheckInHandler(
				ActionCheckInActivity activity) {
			activityRef = new WeakReference<ActionCheckInActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ActionCheckInActivity activity = activityRef.get();
			if (null == activity) {
				return;
			}

			int what = msg.what;
			Bundle data = msg.getData();

			switch (what) {
			case 105: // client registered
				LogUtil.error("yi", "handleMessage MSG_CLIENT_REGISTERED");
				activity.loadData();
				break;

			case 103:
				activity.hideLoading();
				activity.finish();
				break;

			case 414: // sign-in result
				LogUtil.error("yi",
						"MSG_SIGN KEY_DATA " + data.getString("key_data"));
				
				// Expects an int "error" and a string "data"; getInt and getString throw
				// JSONException if either key is missing, which lands in the failure branch below.
				try {
					String keyData = data.getString("key_data");
					JSONObject json = new JSONObject(keyData);

					
					int error = json.getInt("error");
					String content = json.getString("data");

					// Example: {"error":1,...} shows the failure text, while
					// {"error":0,"data":"text"} shows "text". In both branches, loading is hidden
					// and the text is set only when the dialog was not already showing.
					if(error != 0){ //签到失败
						if (!activity.dialog.isShowing()) {
							activity.dialog.show();
							activity.hideLoading();
							activity.resultText.setText("签到失败");
						}
						
					}else{ //签到成功
						if (!activity.dialog.isShowing()) {
							activity.dialog.show();
							activity.hideLoading();
							activity.resultText.setText(content);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					activity.hideLoading();
					activity.resultText.setText("签到失败");
					if (!activity.dialog.isShowing()) {
						activity.dialog.show();
					}
				}
				
				break;

			default:

				break;
			}
		}
	}

	/**
	 * Hides the no-network view only when "error" is 0; optInt yields 0 for a missing key, so a
	 * response without "error" also counts as success.
	 */
	public void handleResponse(String response) {
		try {
			JSONObject json = new JSONObject(response);
			int error = json.optInt("error");
			if (error == 0) {
				hideNoNetwork();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
