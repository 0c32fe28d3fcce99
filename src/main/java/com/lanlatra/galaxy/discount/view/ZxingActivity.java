/*
 * Displays a payment QR code and closes once a payment-result broadcast reports success. onCreate
 * registers PayResultReceiver, renders the pay_pos_zxing extra as a QR bitmap and, when a
 * checkout_id extra is present, passes it to CheckoutRemoteSource.onResult. On error_code 0 the
 * receiver finishes with result 200; otherwise it shows a toast. The close button and the back key
 * finish with RESULT_OK, and onDestroy unregisters the receiver.
 */
package com.lanlatra.galaxy.discount.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanlatra.galaxy.R;
import com.lanlatra.galaxy.common.AppConstants;
import com.lanlatra.galaxy.common.base.activity.BaseActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.galaxy.discount.presenter.CheckoutRemoteSource;
import com.lanlatra.galaxy.discount.presenter.ResultListener;
import com.lanlatra.lib.log.LogUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZxingActivity extends BaseActivity implements View.OnClickListener {

    private static final String KEY_ID = "checkout_id";

    private static final String KEY_ZXING = "pay_pos_zxing";

    private ImageView qrImageView;

    private ImageView closeButton;

    private String zxingUrl;

    private String checkoutId;

    private ResultListener presenter;

    private PayResultReceiver resultReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zxing);
        ///////////////////////////////////////////////////////////////////////////////////////////
        // 初始化 BroadcastReceiver
        ///////////////////////////////////////////////////////////////////////////////////////////
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.IntentActions.ACTION_PAY_RESULT);
        this.resultReceiver = new PayResultReceiver();
        // From API 33 (TIRAMISU) a receiver registered at runtime must declare whether it is
        // exported; RECEIVER_NOT_EXPORTED accepts broadcasts from this app only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(this.resultReceiver, filter);
        }
        this.presenter = new CheckoutRemoteSource(this);
        this.checkoutId = getIntent().getStringExtra(KEY_ID);
        this.zxingUrl = getIntent().getStringExtra(KEY_ZXING);
        this.qrImageView = (ImageView) findViewById(R.id.zxing_code);
        this.closeButton = (ImageView) findViewById(R.id.action_close);
        this.closeButton.setOnClickListener(this);
        // Both sides come from qr_size, so the bitmap is square; the dimension in pixels is
        // truncated to an int.
        int qrWidth = (int) getResources().getDimension(R.dimen.qr_size);
        int qrHeight = (int) getResources().getDimension(R.dimen.qr_size);
        LogUtil.error("yi", "onCreate >> qrSize : " + qrWidth + " ; zxingUrl : " + this.zxingUrl);
        this.qrImageView.setImageBitmap(createQrBitmap(this.zxingUrl, qrWidth, qrHeight));
        // The checkout id is reported only when the launching Intent supplied a non-empty one.
        if (!TextUtils.isEmpty(this.checkoutId)) {
            this.presenter.onResult(this.checkoutId);
        }
    }


    @Override
    protected void onDestroy() {
        unregisterReceiver(resultReceiver);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int act = event.getAction();
        int code = event.getKeyCode();
        // Only the release of the back key finishes the activity. The event is still passed to
        // super, so the key press is handled normally.
        if (act == KeyEvent.ACTION_UP && code == KeyEvent.KEYCODE_BACK) {
            //当系统按键为返回按键时的处理，实现自己的逻辑
            setResult(RESULT_OK);
            finish();
        }
        return super.dispatchKeyEvent(event);
    }


    /**
     * 传入二维码字符串和二维码的宽高,生成二维码位图
     */
    private final Bitmap createQrBitmap(String content, int width, int height) {
        // Returns null for null or empty content, or when ZXing cannot encode it. Otherwise each
        // matrix cell becomes an opaque black or white ARGB pixel, stored row by row at index
        // y*width+x; for a width of 300, cell (5,2) lands at index 605.
        Bitmap BitmapImg = null;
        int[] QrCodePixels;
        try {
            if (null != content && !"".equals(content) && content.length() >= 1) {
                Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
                // The UTF-8 hint makes non-ASCII content encode as UTF-8 bytes.
                hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
                QRCodeWriter qrCodeWriter = new QRCodeWriter();
                BitMatrix qrCodeMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, width, height, hst);
                QrCodePixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        if (qrCodeMatrix.get(x, y)) {
                            QrCodePixels[y * width + x] = 0xff000000;
                        } else {
                            QrCodePixels[y * width + x] = 0xffffffff;
                        }
                    }
                }
                BitmapImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The row stride equals the width, because the pixel array has no padding between
                // rows.
                BitmapImg.setPixels(QrCodePixels, 0, width, 0, 0, width, height);
            } else {
                return null;
            }
        } catch (WriterException e) {
            LogUtil.info("yi", "create qrcode error", e);
            return null;
        }
        return BitmapImg;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.action_close:
                    setResult(RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Acts only on ACTION_PAY_RESULT intents that carry a "pay_result" bundle. Result code 200
     * lets the caller tell a completed payment from RESULT_OK, which the close button and the back
     * key return.
     */
    private final class PayResultReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                Bundle extras = intent.getBundleExtra("pay_result");
                if (TextUtils.equals(action, AppConstants.IntentActions.ACTION_PAY_RESULT) && extras != null) {
                    // 处理抓到的消息
                    if (extras.getInt("error_code") == 0) {
                        ZxingActivity.this.setResult(200);
                        ZxingActivity.this.finish();
                    } else {
                        ToastUtil.show(ZxingActivity.this, "支付未完成");
                    }
                }
            }
        }
    }
}
