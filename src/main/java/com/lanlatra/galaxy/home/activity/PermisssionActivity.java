/*
 * Makes sure the camera permission is held before QrCodeActivity is opened. The window is kept on
 * and drawn at 60% opacity. On API 23 and above the camera permission is checked: if it is
 * granted, the scanner opens and this activity finishes at once; if not, it is requested, and
 * onRequestPermissionsResult opens the scanner or shows a toast, finishing either way. Below API
 * 23 the scanner opens directly.
 */
package com.lanlatra.galaxy.home.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lanlatra.galaxy.qr.QrCodeActivity;
import com.lanlatra.lib.log.ToastUtil;
import com.lanlatra.lib.common.util.VersionUtil;

public class PermisssionActivity extends Activity {


    /**
     * Matched in onRequestPermissionsResult to pick out this activity's own camera request.
     */
    private final int requestCode = 1001 ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes() ;
        // Adds keep-screen-on to the existing window flags.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ;
        // An alpha of 0.6 draws the whole window at 60% opacity.
        params.alpha = 0.6f ;
        window.setAttributes( params );

        //判断SDK版本号
        if (VersionUtil.getSdkVersion() >= 23) {
            if ( ContextCompat.checkSelfPermission( this, Manifest.permission.CAMERA ) !=
                    PackageManager.PERMISSION_GRANTED ) {
                //申请权限
                ActivityCompat.requestPermissions( this,
                        new String[] { Manifest.permission.CAMERA }, requestCode );
            }else{

                Intent intent = null;
                intent = new Intent();
                intent.setClass( this, QrCodeActivity.class );
                intent.putExtra( "back_title", "" );
                startActivity( intent );
                // Finishing takes this activity off the back stack, so leaving the scanner does
                // not return here.
                PermisssionActivity.this.finish();

            }
        } else {
            //当前版本号小于23

            Intent intent = null;
            intent = new Intent();
            intent.setClass( this, QrCodeActivity.class );
            intent.putExtra( "back_title", "" );
            startActivity( intent );
            PermisssionActivity.this.finish();

        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code go only to the super call.
        if (requestCode == this.requestCode) {
            // grantResults is parallel to permissions. If the prompt is interrupted both are
            // empty, the loop does nothing, and this activity finishes.
            if (permissions.length == 0) {
                PermisssionActivity.this.finish();
            }
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                int grantResult = grantResults[i];
                // Only the camera entry is acted on; a denial shows a toast and finishes without
                // opening the scanner.
                if (TextUtils.equals(permission, Manifest.permission.CAMERA)) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        Intent intent = null;
                        intent = new Intent();
                        intent.setClass(this, QrCodeActivity.class);
                        intent.putExtra("back_title", "");
                        startActivity(intent);
                        PermisssionActivity.this.finish();

                    } else {
                        ToastUtil.show(this, "主人，您已取消了照相机权限，无法扫描了");
                        PermisssionActivity.this.finish();
                    }
                }
            }
        }
    }
}
