package com.valvavia.cyvelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelix.api.ApiCallback;
import com.cyvelix.config.ActivityConfig;
import com.cyvelix.config.UserManager;
import com.cyvelix.init.ImageLoaderInit;
import com.cyvelix.utils.ResourceHelper;
import com.cyvelix.view.CustomDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of the help desk screens: sets up the resource lookup and image loader they use, holds
 * the top-bar look and gives the loading, alert and confirm dialogs. The screens call these under
 * several names, which all lead to the same dialogs and the same look.
 */
public class BaseActivity extends FragmentActivity {

    protected Context context;
    protected Activity activity;
    protected ActivityConfig theme;
    protected ActivityConfig uiConfig;
    protected ActivityConfig activityConfig;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        theme = UserManager.getActivityConfig();
        uiConfig = theme;
        activityConfig = theme;
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderInit.initImageLoader(getApplicationContext());
        }
    }

    /**
     * For a screen with the bar kf5_top_bar: shows the title, and the return button closes the
     * screen.
     */
    protected void setTopBar(String title) {
        findViewById(ResourceHelper.getViewId("kf5_return_img")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(ResourceHelper.getViewId("kf5_title"))).setText(title);
    }

    public void showLoadingDialog(String message) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        loadingDialog.setMessage(message);
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoading(String message) {
        showLoadingDialog(message);
    }

    public void hideLoading() {
        dismissLoadingDialog();
    }

    public void showDialog(String message) {
        showLoadingDialog(message);
    }

    public void dismissDialog() {
        dismissLoadingDialog();
    }

    /**
     * A notice with one button; listener may be null.
     */
    public void showAlertDialog(String title, String message, String button, DialogListener listener) {
        showAlertDialog(title, message, null, button, listener);
    }

    public void showDialog(String title, String message, String button, DialogListener listener) {
        showAlertDialog(title, message, button, listener);
    }

    /**
     * A question: the left button cancels, the right one confirms. A null left text shows no left
     * button.
     */
    public void showAlertDialog(String title, String message, String left, String right, final DialogListener listener) {
        new CustomDialog(this).setTitle(title).setMessage(message)
                .setLeftButton(left, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .setRightButton(right, new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(CustomDialog dialog) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }).show();
    }

    public void showConfirmDialog(String title, String message, String left, String right, DialogCallback callback) {
        showAlertDialog(title, message, left, right, callback);
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * For a request made under the loading dialog: on the main thread, closes the dialog and hands
     * an answer without "error" to onAnswer; an error answer's "message" is shown.
     */
    protected abstract class ApiAnswer implements ApiCallback {

        @Override
        public void onSuccess(final String response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                    try {
                        JSONObject root = new JSONObject(response);
                        if (root.has("error")) {
                            showAlertDialog("温馨提示", root.optString("message"), "确定", null);
                        } else {
                            onAnswer(root);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onFailure(String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissLoadingDialog();
                }
            });
        }

        protected abstract void onAnswer(JSONObject root) throws JSONException;
    }

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * The same as DialogListener, under the name the ticket screen uses.
     */
    public interface DialogCallback extends DialogListener {
    }
}
