/*
 * Runs a password-reset screen that talks to a bound messenger service: each request is a Bundle
 * with a query string under "key_params" and a Params body under "key_post_data", sent with a
 * message id, and the reply comes back to ResetPasswordHandler under that same id. The user first
 * fetches a verification code (214), whose value and session code are stored from the reply. The
 * reset (238) is checked locally against that stored code before it is submitted. A successful
 * reset starts a login request (216) with the new password, then a second login through
 * PayServiceLocator, after which the session is saved in preferences and the screen finishes.
 */
package com.lanlatra.galaxy.login.activity;

import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.application.GalaxyAppliaction;
import com.lanlatra.galaxy.common.base.activity.BaseWhiteActivity;
import com.lanlatra.galaxy.common.bean.Params;
import com.lanlatra.galaxy.common.prefs.PreferenceHelper;
import com.lanlatra.galaxy.common.util.ApiParams;
import com.lanlatra.lib.log.ConnectivityUtils;
import com.lanlatra.galaxy.discount.core.PayServiceLocator;
import com.lanlatra.galaxy.discount.core.callback.Callbacks;
import com.lanlatra.galaxy.discount.util.ImageUtils;
import com.lanlatra.galaxy.discount.pay.PayRepository;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.StringUtils;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResetPasswordActivity1 extends BaseWhiteActivity implements
		View.OnClickListener {
	
	/**
	 * Used as the connection's tag both when binding and when unbinding.
	 */
	public static final String TAG = ResetPasswordActivity1.class
			.getCanonicalName();

	// Message types registered with the service connection
	private static final int[] MESSAGE_IDS = new int[] { 105, 214, 238, 216 };
	
	/**
	 * imageCodeEditor is read as the new password by the reset, the 216 login and the hashed
	 * login, and its input type is what the view-password button toggles.
	 */
	private EditText phoneEditor, verifyCodeEditor, imageCodeEditor;
	private ImageButton clearButton, viewPasswordButton;
	private Button acquireButton, resetButton;
	private View loadingView, marginView;
	private ViewStub loadingStub;
	private TextView errorText;
	private Animation shakeAnimation;
	/**
	 * Handles both the service replies (105, 214, 238, 216) and the local one-second countdown
	 * ticks on message 128.
	 */
	private ResetPasswordHandler handler;

	/**
	 * The same instance and the same MESSAGE_IDS are passed to doBindService and doUnbindService,
	 * so replies for those ids reach replyMessenger while the activity is alive.
	 */
	private ServiceConnection serviceConnection = new MessengerServiceConnection(
			TAG, MESSAGE_IDS);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		errorText = (TextView) findViewById(R.id.tv_error_show);
		marginView = findViewById(R.id.tv_margin);
		// The handler and replyMessenger must exist before binding, so that any reply after
		// doBindService has a target.
		handler = new ResetPasswordHandler(this);
		replyMessenger = new Messenger(handler);
		doBindService(serviceConnection);
		shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
		initHeaderLayout("", getString(R.string.forgot_password), "");

		phoneEditor = (EditText) findViewById(R.id.phone_number_editor);

		clearButton = (ImageButton) findViewById(R.id.action_clear);
		clearButton.setOnClickListener(this);

		loadingStub = (ViewStub) findViewById(R.id.loading_stub);

		acquireButton = (Button) findViewById(R.id.action_acquire);
		acquireButton.setOnClickListener(this);

		verifyCodeEditor = (EditText) findViewById(R.id.verify_code_editor);
		imageCodeEditor = (EditText) findViewById(R.id.et_img_verification);
		viewPasswordButton = (ImageButton) findViewById(R.id.action_view_psd);
		viewPasswordButton.setOnClickListener(this);

		resetButton = (Button) findViewById(R.id.action_reset);
		// Starts disabled; the three text watchers enable it only once the image code, phone and
		// verification code fields are all non-empty.
		resetButton.setEnabled(false);
		resetButton.setOnClickListener(this);
		imageCodeEditor.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				// Any edit clears a shown error before the text changes.
				hideError();
			}

			@Override
			public void afterTextChanged(Editable edit) {
				String value = edit.toString();
				if (TextUtils.isEmpty(value)) {
					imageCodeFilled = false;
					updateResetButton();
				} else {
					imageCodeFilled = true;
					updateResetButton();
				}
			}
		});

		phoneEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				hideError();
			}

			@Override
			public void afterTextChanged(Editable edit) {
				String value = edit.toString();
				if (TextUtils.isEmpty(value)) {
					// The clear button is visible only while the phone field has text, and the
					// visibility is set only when it actually changes.
					if (clearButton.getVisibility() != View.INVISIBLE) {
						clearButton.setVisibility(View.INVISIBLE);
					}
					phoneFilled = false;
					updateResetButton();
				} else {
					if (clearButton.getVisibility() != View.VISIBLE) {
						clearButton.setVisibility(View.VISIBLE);
					}
					phoneFilled = true;
					updateResetButton();
				}
			}
		});

		verifyCodeEditor.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				hideError();
			}

			@Override
			public void afterTextChanged(Editable edit) {
				String value = edit.toString();
				if (TextUtils.isEmpty(value)) {
					verifyCodeFilled = false;
					updateResetButton();
				} else {
					verifyCodeFilled = true;
					updateResetButton();
				}
			}
		});
	}

	/**
	 * Set by the watchers and read only by updateResetButton.
	 */
	private boolean imageCodeFilled = false;
	
	private boolean phoneFilled = false;
	
	private boolean verifyCodeFilled = false;

	private void updateResetButton() {
		// The non-short-circuit & still needs all three flags; for example, phone and code filled
		// but image code empty gives false, so the button stays disabled.
		if (imageCodeFilled & phoneFilled & verifyCodeFilled) {
			resetButton.setEnabled(true);
		} else {
			resetButton.setEnabled(false);
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		
		doUnbindService(serviceConnection, TAG, MESSAGE_IDS);
	}

	/**
	 * The error text and the margin view are always put in opposite states, so after showError or
	 * hideError only one of them is shown.
	 */
	private void showError(String errorMessage) {
		errorText.setText(errorMessage);
		if (errorText.getVisibility() == View.GONE) {
			errorText.setVisibility(View.VISIBLE);
		}
		marginView.setVisibility(View.GONE);
	}

	private void hideError() {
		if (errorText.getVisibility() == View.VISIBLE) {
			errorText.setVisibility(View.GONE);
		}
		marginView.setVisibility(View.VISIBLE);
	}

	/**
	 * Stored only after action_acquire validates the editor; the reset request reuses this value,
	 * not the current editor text.
	 */
	private String phoneNumber;

	/**
	 * verifyCode and sessionCode stay null until a successful 214 reply fills them, so until then
	 * the reset's code check always fails.
	 */
	private String verifyCode;

	private String sessionCode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_clear: {
			hideError();
			// A local copy of the editor text; it does not touch the phoneNumber field.
			String phoneNumber = phoneEditor.getText().toString();
			if (!TextUtils.isEmpty(phoneNumber)) {
				phoneEditor.setText(null);
				phoneEditor.requestFocus();
				if (null != clearButton
						&& clearButton.getVisibility() != View.INVISIBLE) {
					clearButton.setVisibility(View.INVISIBLE);
				}
			}
			break;
		}

		// Sends a code request with the phoneNumber field as action_acquire last stored it, under
		// the same two guards, without re-reading or validating the editor.
		case R.id.btn_act_registnext_requre: {
			hideError();
			// canAcquireCode is set only by message 105, and hasMessages(128) is true while a
			// countdown runs, so taps during the countdown are ignored.
			if (canAcquireCode && !handler.hasMessages(128)) {
				if (!ConnectivityUtils.isNetworkAvailable(this)) {
					showError(getString(R.string.network_anomalies));
					return;
				}
				// Starts the countdown before the request is sent, so the button is throttled even
				// if the reply fails.
				handler.sendEmptyMessageDelayed(128, 1000);
				Bundle requestAcquireCode = new Bundle();
				Params data01 = new Params();
				data01.values.putAll(ApiParams.acquireCodeParams(phoneNumber));
				String query = ApiParams.buildQuery(ApiParams.acquireCodeAction());
				requestAcquireCode.putString("key_params", query);
				requestAcquireCode.putParcelable("key_post_data",
						data01);
				sendMessage(214, requestAcquireCode);
			}
			break;
		}
		case R.id.action_acquire: {
			hideError();
			if (!ConnectivityUtils.isNetworkAvailable(this)) {
				showError(getString(R.string.network_anomalies));
				return;
			}
			// Kept in the field because the later reset request reads phoneNumber from here.
			phoneNumber = phoneEditor.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNumber)) {
				showError(getString(R.string.wrong_phone));
				phoneEditor.startAnimation(shakeAnimation);
				return;
			}
			boolean isPhoneValide = StringUtils.isMobileNumber(phoneNumber);
			if (!isPhoneValide) {
				showError(getString(R.string.wrong_phone));
				phoneEditor.startAnimation(shakeAnimation);
				return;
			}
			// If either guard fails here, the number has still been validated and stored, but no
			// request is sent and no message is shown.
			if (canAcquireCode && !handler.hasMessages(128)) {
				handler.sendEmptyMessageDelayed(128, 1000);
				Bundle requestAcquireCode = new Bundle();
				Params data = new Params();
				data.values.putAll(ApiParams.acquireCodeParams(phoneNumber));
				String query = ApiParams.buildQuery(ApiParams.acquireCodeAction());
				requestAcquireCode.putString("key_params", query);
				requestAcquireCode.putParcelable("key_post_data",
						data);
				sendMessage(214, requestAcquireCode);
			}
			break;
		}

		case R.id.action_reset:
			hideError();
			if (!ConnectivityUtils.isNetworkAvailable(this)) {
				showError(getString(R.string.network_anomalies));
				return;
			}
			String ac = verifyCodeEditor.getText().toString().trim();
			if (TextUtils.isEmpty(ac)) {
				showError(getString(R.string.wrong_ac_password));
				verifyCodeEditor.startAnimation(shakeAnimation);
				return;
			}
			// Exact string match with the code from the 214 reply; for example, a reply code of
			// 4821 is stored as "4821" and only that trimmed input passes.
			boolean isACValide = ac.equals(verifyCode);
			if (!isACValide) {
				showError(getString(R.string.wrong_ac_password));
				verifyCodeEditor.startAnimation(shakeAnimation);
				return;
			}

			String password = imageCodeEditor.getText().toString().trim();
			if (TextUtils.isEmpty(password)) {
				showError(getString(R.string.wrong_password));
				imageCodeEditor.startAnimation(shakeAnimation);
				return;
			}
			// The same field is first required to be non-empty, then to pass isValidPassword, and
			// both failures show wrong_password.
			boolean isPasswordValide = StringUtils.isValidPassword(password);
			if (!isPasswordValide) {
				showError(getString(R.string.wrong_password));
				imageCodeEditor.startAnimation(shakeAnimation);
				return;
			}
			// Stays visible until a 238 or 216 failure, or the login callback, calls hideLoading.
			showLoading();
			Bundle submitData = new Bundle();
			Params data02 = new Params();
			// The sessionCode sent here comes from the 214 reply, together with the stored
			// verifyCode.
			data02.values.putAll(ApiParams.resetPasswordParams(phoneNumber, password, verifyCode, sessionCode));
			String query02 = ApiParams.buildQuery(ApiParams.resetPasswordAction());
			submitData.putString("key_params", query02);
			submitData.putParcelable("key_post_data", data02);
			sendMessage(238, submitData);
			break;

		case R.id.action_view_psd:
			hideError();
			// passwordHidden starts true, so the first tap reveals the text and swaps in the hide
			// icon.
			if (passwordHidden) {
				imageCodeEditor.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				viewPasswordButton.setImageResource(R.drawable.ic_hide_password);
			} else {
				imageCodeEditor.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				viewPasswordButton.setImageResource(R.drawable.ic_view_password);
			}
			// setInputType moves the cursor, so it is put back at the end of the text.
			CharSequence text = imageCodeEditor.getText();
			if (text != null) {
				int length = text.length();
				imageCodeEditor.setSelection(length);
			}
			passwordHidden = !passwordHidden;
			break;

		default:
			break;
		}
	}

	/**
	 * A ViewStub can be inflated only once, so the inflated view is cached in loadingView and only
	 * its visibility is changed after that.
	 */
	private void showLoading() {
		if (loadingView == null) {
			loadingView = loadingStub.inflate();
		}
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		if (null != loadingView && loadingView.getVisibility() == View.VISIBLE) {
			loadingView.setVisibility(View.GONE);
		}
	}

	private boolean passwordHidden = true;

	/**
	 * Only message 105 sets this to true; both acquire branches need it before sending anything.
	 */
	private boolean canAcquireCode = false;

	/**
	 * Seconds left before another code request is allowed; the handler resets it to 60 when it
	 * reaches zero.
	 */
	private int countdown = 60;

	/**
	 * Static with a WeakReference so that queued messages, including the delayed 128 ticks, do not
	 * keep the activity reachable; once the activity is collected, incoming messages are dropped.
	 */
	private static final class ResetPasswordHandler extends Handler {

		private final WeakReference<ResetPasswordActivity1> activityRef;

		public ResetPasswordHandler(ResetPasswordActivity1 activity) {
			activityRef = new WeakReference<ResetPasswordActivity1>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ResetPasswordActivity1 activity = activityRef.get();

			if (activity != null) {
				Bundle data = msg.getData();
				switch (msg.what) {
				// Unlocks code requests for the rest of this activity's life.
				case 105:
					activity.canAcquireCode = true;
					break;
				// A reply counts as success only if "key_status" is true, "key_data" is non-empty
				// JSON and its "error" is 0; every other path, including a parse exception, shows
				// not_acqure_password, while the countdown keeps running.
				case 214:
					boolean s02 = data
							.getBoolean("key_status");
					String content02 = data
							.getString("key_data");
					if (s02) {
						LogUtil.info("yi", "content for [" + msg.what + "]");
						if (StringUtils.isNotEmpty(content02)) {
							try {
								JSONObject jsonObject = new JSONObject(
										content02);
								int error = jsonObject.getInt("error");
								if (error == 0) {
									JSONObject jsonData = jsonObject
											.getJSONObject("data");
									if (jsonData != null) {
										// The code is read as an int and turned into text, which
										// is the form the reset check compares against.
										activity.verifyCode = String
												.valueOf(jsonData.getInt("code"));
										activity.sessionCode = jsonData
												.getString("sessionCode");
									}
								} else {
									String errorMessage = activity
											.getString(R.string.not_acqure_password);
									activity.showError(errorMessage);
								}
							} catch (Exception e) {
								LogUtil.error("yi",
										"can not parse json: " + e.getMessage());
								activity.showError(activity
										.getString(R.string.not_acqure_password));
							}
						} else {
							activity.showError(activity
									.getString(R.string.not_acqure_password));
						}
					} else {
						activity.showError(activity
								.getString(R.string.not_acqure_password));
					}
					break;
				// Trace: countdown starts at 60; the first tick, one second after the tap, sets 59
				// and shows "59秒可重发"; after 60 ticks it reaches 0, is reset to 60, and the button
				// is re-enabled with its original label.
				case 128:
					activity.countdown--;
					if (activity.countdown <= 0) {
						activity.countdown = 60;
						if (activity.acquireButton != null
								&& !activity.acquireButton.isEnabled()) {
							activity.acquireButton.setEnabled(true);
							activity.acquireButton
									.setText(R.string.acque_num);
						}
						// Clears any queued tick so that hasMessages(128) is false again and the
						// next acquire tap is accepted.
						removeMessages(128);
					} else {
						if (activity.acquireButton != null) {
							if (activity.acquireButton.isEnabled()) {
								activity.acquireButton.setEnabled(false);
							}
							String text = String.valueOf(activity.countdown);
							activity.acquireButton.setText(text + "秒可重发");
						}
						// Re-posts itself each second, which keeps hasMessages(128) true for the
						// whole countdown.
						sendEmptyMessageDelayed(128, 1000);
					}
					break;
				// On "error" 0 the reset goes straight into a login request (216) and the loading
				// view stays up; any failure shows the server message or a fixed text and hides
				// the loading view.
				case 238:
					boolean s = data.getBoolean("key_status");
					String content = data.getString("key_data");
					if (s) {
						LogUtil.info("yi", "content for [" + msg.what + "] "
								+ content);
						if (StringUtils.isNotEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								int error = jsonObject.getInt("error");
								String message = jsonObject
										.getString("message");
								if (error == 0) {
									Bundle data6 = new Bundle();
									Params data01 = new Params();
									// The login uses the current editor contents, not the
									// phoneNumber field that the reset sent.
									String phoneNumber = activity.phoneEditor
											.getText().toString().trim();
									String password = activity.imageCodeEditor
											.getText().toString().trim();
									data01.values.putAll(ApiParams.loginParams(phoneNumber,
											password));
									String query02 = ApiParams.buildQuery(ApiParams
											.loginAction());
									data6.putString("key_params",
											query02);
									data6.putParcelable(
											"key_post_data",
											data01);
									activity.sendMessage(216, data6);
								} else {
									activity.showError(message);
									activity.hideLoading();
								}
							} catch (Exception e) {
								LogUtil.error("yi",
										"can not parse json: " + e.getMessage());
								activity.showError("重置失败，请稍后重试");
								activity.hideLoading();
							}
						} else {
							String errorMessage = "重置失败，请稍后重试";
							activity.showError(errorMessage);
							activity.hideLoading();
						}
					} else {
						String errorMessage = "重置失败，请稍后重试";
						activity.showError(errorMessage);
						activity.hideLoading();
					}
					break;

				// A successful login reply carries a "data" array whose first element is the user
				// record; its session token is saved in preferences and in the application before
				// the second login.
				case 216:
					boolean status = data.getBoolean("key_status");
					String contentData = data.getString("key_data");
					if (status) {
						LogUtil.error("yi", "content for [" + msg.what + "]");
						if (StringUtils.isNotEmpty(contentData)) {
							try {
								LogUtil.info("yi", "content for [" + msg.what + "]");
								JSONObject jsonObject = new JSONObject(contentData);
								int error = jsonObject.getInt("error");
								String message = jsonObject.getString("message");
								if (error == 0) {
									JSONArray jsonData = jsonObject.getJSONArray("data");
									if (jsonData != null && jsonData.length() > 0) {
										JSONObject user = jsonData.getJSONObject(0);
										String userName = user.optString("email");
										String mobile = user.optString("mobile");
										user.optString("regdate");
										String sessionToken = user.optString("sessionToken");
										// The stored user name prefers the mobile and falls back
										// to the email when the mobile is empty.
										PreferenceHelper.getInstance().put("key_user_name",
												!TextUtils.isEmpty(mobile) ? mobile : userName);
										// The mobile is stored only if it passes isMobileNumber;
										// otherwise an empty string is stored.
										PreferenceHelper.getInstance().put("key_user_mobile",
												StringUtils.isMobileNumber(mobile) ? mobile : "");
										PreferenceHelper.getInstance().put("key_session_code",
												sessionToken);
										GalaxyAppliaction.getInstance().setSessionToken(sessionToken);
										// The same mobile-then-email choice is used as the account
										// for the API server login.
										String accessNumber = TextUtils.isEmpty(mobile) ? userName
												: mobile;
										activity.loginToApiServer(accessNumber);
									}
								} else {
									activity.showError(message);
									activity.hideLoading();
								}
							} catch (Exception e) {
								LogUtil.error("yi", "can not parse json: " + e.getMessage());
								activity.hideLoading();
							}
						} else {
							String errorMessage = activity.getString(R.string.wrong_login_fail);
							activity.showError(errorMessage);
							activity.hideLoading();
						}
					} else {
						String errorMessage = activity.getString(R.string.wrong_login_fail);
						activity.showError(errorMessage);
						activity.hideLoading();
					}

					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sends message 181 with no payload.
	 */
	private final void notifyFinished() {
		sendMessage(181, null);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			// Uses the window token of imageCodeEditor to dismiss the soft keyboard, and only when
			// the input method is active.
			imm.hideSoftInputFromWindow(imageCodeEditor.getWindowToken(), 0);
		}
	}

	/**
	 * userName is passed as both the user name and the user id, and the password is sent as the
	 * sha512Hex of the trimmed imageCodeEditor text, not as plain text.
	 */
	private void loginToApiServer(String userName) {
		String userId = userName;
		String passwordEncode = ImageUtils.sha512Hex(imageCodeEditor.getText().toString().trim());
		PayServiceLocator.getService(this).login(userName, passwordEncode, userId, null,
				new Callbacks.Callback<PayRepository.Receipt>() {
			@Override
			public void onFinish() {
			}

			@Override
			public void onSuccess(PayRepository.Receipt result) {
				// A non-null result saves its amount as "api_uid" and its count as the pointer
				// value, marks the app as logged in, sends 405 and then 181, sets result code 19
				// and finishes; a null result removes the session and user keys and shows
				// wrong_login_fail.
				if (result != null) {
					LogUtil.error("yi", "loginToApiServer >> onSuccess >>  result >> userId  : " + result.amount);
					PreferenceHelper.getInstance().put("api_uid",
							String.valueOf(result.amount));
					GalaxyAppliaction.getInstance().setLoggedIn(true);
					PreferenceHelper.getInstance().put("key_is_login", true);
					PreferenceHelper.getInstance().put("key_user_pointer_from_mobile", result.count);
					sendMessage(405, null);
					StringUtils.showToast(ResetPasswordActivity1.this, "登录成功");
					notifyFinished();
					setResult(19);
					hideKeyboard();
					hideLoading();
					finish();
				} else {
					hideLoading();
					PreferenceHelper.getInstance().remove("key_session_code");
					PreferenceHelper.getInstance().remove("key_user_name");
					PreferenceHelper.getInstance().remove("key_user_mobile");
					PreferenceHelper.getInstance().remove("api_uid");
					PreferenceHelper.getInstance().remove("key_user_id");
					String errorMessage =ResetPasswordActivity1.this.getString(R.string.wrong_login_fail);
					showError(errorMessage);
				}
			}

			@Override
			public void onError(int errorCode, String message) {
				// Removes only the name, mobile and session keys; "api_uid" and "key_user_id" are
				// left as they are.
				hideLoading();
				PreferenceHelper.getInstance().remove("key_user_name");
				PreferenceHelper.getInstance().remove("key_user_mobile");
				PreferenceHelper.getInstance().remove("key_session_code");
				String errorMessage =ResetPasswordActivity1.this.getString(R.string.wrong_login_fail);
				showError(errorMessage);
			}
		});
	}

}
