/*
 * Turns decoded QR text from the CaptureActivity base into navigation to another screen.
 * dealScanResult first parses the text as a JSON object and picks a target screen from its integer
 * action field. Text that fails to parse falls back to an isURL check: matching text opens
 * WebActivity, and anything else produces a toast showing the raw content. Each path builds at
 * most one Intent, which is started at the end.
 */
package com.lanlatra.galaxy.qr;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanlatra.galaxy.discount.view.ActionPreOrderActivity;
import com.lanlatra.galaxy.discount.view.PocketGiftActivity;
import com.lanlatra.galaxy.discovery.ActionCheckInActivity;
import com.lanlatra.galaxy.login.activity.LoginActivity;
import com.lanlatra.galaxy.web.WebActivity;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.lib.log.PrefsHelper;
import com.lanlatra.lib.log.ToastUtil;
import com.google.zxing.client.android.CaptureActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫描二维码并处理结果：
 *  1.JSON格式时按action处理：
 *  {"action":0,"value":"url"} 打开网页
 *  {"action":1,"value":"checkId"} 签到（需手机号登陆）
 *  {"action":2,"value":"community_id","qrCodeId":"..."} 用户下单
 *  {"action":3,"value":"community_id","checkoutId":"...","price":"...","support_coupon":"..."} 红包
 *  2.非JSON格式时，若为网址则打开网页，否则显示扫描结果
 */
public class QrCodeActivity extends CaptureActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Overrides the base scanner's result hook, which receives the decoded string.
	 */
	@Override
	public void dealScanResult(String result) {
		LogUtil.e("yi", "QrCodeActivity dealScanResult result " + result);
		// Null or empty text stops here with a toast and no navigation.
		if(TextUtils.isEmpty(result)){
			ToastUtil.show(this,"主人，识别出错啦，请确认二维码是否正确");
		}else{
			Intent dealIntent = null;
			try {
				JSONObject json = new JSONObject(result);
				// optInt yields 0 when the key is missing or not numeric, so JSON without an
				// action is handled as a web-link request (case 0).
				int action = json.optInt("action");
				// Missing value or qrCodeId keys become empty strings, not null.
				String value = json.optString("value");
				String qrCodeId = json.optString("qrCodeId");
				LogUtil.e("yi", "QrCodeActivity dealScanResult action " + action +
						", value " + value);
				switch (action) {
					case 0:// 跳转到url页面
						if (isWebUrl(value)) {
							dealIntent = new Intent(QrCodeActivity.this, WebActivity.class);
							dealIntent.putExtra("key_web_url", "" + value);
						} else {
							Toast.makeText(QrCodeActivity.this, "错误的二维码信息:" + value, Toast.LENGTH_SHORT).show();
							dealIntent = null;
						}
						break;
					case 1:// 签到，打卡
						// Check-in requires a stored mobile number; without one, LoginActivity is
						// opened instead.
						String phone = PrefsHelper.getInstance(this).getString("key_user_mobile",null);
						if(!TextUtils.isEmpty(phone)) {
							dealIntent = new Intent(QrCodeActivity.this, ActionCheckInActivity.class);
							dealIntent.putExtra("checkin_id", "" + value);
						}else{
							dealIntent = new Intent(QrCodeActivity.this, LoginActivity.class);
							Toast.makeText(QrCodeActivity.this, "请使用手机号登陆", Toast.LENGTH_SHORT).show();
						}
					break;
				
					case 2:// 跳转到用户下单
						dealIntent = new Intent(QrCodeActivity.this, ActionPreOrderActivity.class);
						dealIntent.putExtra("community_id", value);
						dealIntent.putExtra("from", "scan");
						dealIntent.putExtra("qrCodeId", qrCodeId);
					break;
					case 3:
						String checkoutId = json.optString("checkoutId");
						json.optString("orderId");
						String price = json.optString("price");
						String supportCoupon = json.optString("support_coupon");
						dealIntent = new Intent(QrCodeActivity.this, PocketGiftActivity.class);
						dealIntent.putExtra("community_id", value);
						dealIntent.putExtra("from", "scan");
						dealIntent.putExtra("checkout_id", checkoutId);
						// An empty price becomes 0. A non-integer price such as '12.5' makes
						// Long.valueOf throw NumberFormatException, which the second catch turns
						// into an error toast.
						dealIntent.putExtra("real_pay", Long.valueOf(TextUtils.isEmpty(price)?"0":price));
						dealIntent.putExtra("support_coupon",supportCoupon);
						break;
					// Any other action code, negatives included, ends with a toast and no
					// navigation.
					default:
						Toast.makeText(QrCodeActivity.this, "维护中", Toast.LENGTH_SHORT).show();
						dealIntent = null;
						break;
				}
			} catch (JSONException e) {
				// Text that is not a JSON object lands here, and isURL decides whether it is
				// opened as a link.
				if(isURL(result)) {
					if(!result.toUpperCase().startsWith("HTTP")){
						result = "http://" + result;
					}
					dealIntent = new Intent(QrCodeActivity.this, WebActivity.class);
					dealIntent.putExtra("key_web_url", result);
				}else{
					// 非网址时显示扫码获取的信息
					Toast.makeText(QrCodeActivity.this, "错误的二维码信息:"+result, Toast.LENGTH_SHORT).show();
				}
				e.printStackTrace();
			} catch (NumberFormatException e) {
				Toast.makeText(QrCodeActivity.this, "错误的二维码信息:"+result, Toast.LENGTH_SHORT).show();
				dealIntent = null;
				e.printStackTrace();
			}
			// Single exit point: whichever branch built an Intent, it is started only here.
			if(dealIntent!=null)
				startActivity(dealIntent);
		}
	}

	/**
	 * Trims before parsing so surrounding spaces do not hide the scheme, and compares the scheme
	 * ignoring case; the untrimmed value is still what case 0 passes to WebActivity.
	 */
	private static boolean isWebUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		String scheme = Uri.parse(url.trim()).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
