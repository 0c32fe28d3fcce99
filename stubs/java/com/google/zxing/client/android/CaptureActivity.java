// Stand-in for the camera scanner of ZXing's Android client (CaptureActivity, in the
// customised form whose subclasses override dealScanResult). There is no camera here: the
// code comes from the SCAN_RESULT extra of the starting intent, or else from nextResult
// (set beforehand, used once). A code found is handed to dealScanResult and the screen
// closes; with none, the screen says so and waits to be closed.
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.widget.TextView;

public class CaptureActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";

    public static String nextResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra(SCAN_RESULT);
        if (code == null) {
            code = nextResult;
            nextResult = null;
        }
        if (code == null) {
            TextView message = new TextView(this);
            message.setText("No camera to scan with");
            setContentView(message);
            return;
        }
        dealScanResult(code);
        finish();
    }

    /**
     * Gives the scanned code back to the caller in the ZXing result form.
     */
    public void dealScanResult(String result) {
        Intent data = new Intent();
        data.putExtra(SCAN_RESULT, result);
        setResult(RESULT_OK, data);
    }

    public boolean isURL(String text) {
        return Patterns.WEB_URL.matcher(text).matches();
    }
}
