/*
 * Static helpers that build and show dialogs from layout resources, and forward toast and
 * phone-number masking calls to ToastUtil. The AlertDialog methods show the dialog first and then
 * set its content. showDialogWithStyle instead sets content, resizes the window to the screen
 * width less side margins, and only then shows it. The picker and menu dialogs come from
 * BottomSheetDialogs and are returned unshown.
 */
package com.lanlatra.lib.log;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.lanlatra.umwidget.BottomSheetDialogs;

/**
 * 功能描述:对话框的显示和隐藏处理
 */

public class DialogUtil {
    private DialogUtil() {
    }

    /**
     * Shows a dialog whose whole root view runs callback.onClick() and then dismisses. A null
     * callback throws on the first click, and if onClick throws, the dialog stays open.
     */
    public static AlertDialog showDialogWithClick(final Activity context, int resId , int rootViewId,
                                         final ClickCallback callback) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        // A transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would replace content set earlier.
        dialog.show();
        dialog.setContentView(resId);
        Window window = dialog.getWindow();
        // rootViewId must exist in layout resId; otherwise findViewById returns null and
        // setOnClickListener throws.
        View rootView = window.findViewById(rootViewId);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClick();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static AlertDialog showDialog(Activity context, int resId) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.setContentView(resId);
        return dialog;
    }

    public static Dialog showDialogWithStyle(final Activity context, int resId, int style) {
        final Dialog dialog = new Dialog(context, style);
        dialog.setContentView(resId);

        WindowManager windowManager = context.getWindowManager();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        Display display = windowManager.getDefaultDisplay();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        int w = display.getWidth();
        // Width is the display width less twice dp2px(15): with a 1080-pixel display and dp2px
        // returning 45, the dialog is 990 pixels wide.
        layoutParams.width = w - StringUtils.dp2px(context, 15.0F) * 2;
        window.setAttributes(layoutParams);
        dialog.show();
        return dialog;
    }

    /**
     * Shows a dialog of resId in the given style, as showDialogWithStyle does.
     */
    public static Dialog createDialog(Activity context, int resId, int style) {
        return showDialogWithStyle(context, resId, style);
    }

    /**
     * The bottom picker dialog (first_tv, second_tv, third_tv); the caller shows it.
     */
    public static Dialog createPickerDialog(Context context) {
        return BottomSheetDialogs.createBottomSheet(context);
    }

    public static Dialog createMenuDialog(Context context) {
        // Same bottom sheet as createPickerDialog; the caller shows it.
        return BottomSheetDialogs.createBottomSheet(context);
    }

    public static void showToast(Context context, String text) {
        ToastUtil.show(context, text);
    }

    /**
     * Same call as showToast.
     */
    public static void showMessage(Context context, String text) {
        ToastUtil.show(context, text);
    }

    /**
     * Names that are mobile numbers are shown masked.
     */
    public static boolean needsMask(String name) {
        return ToastUtil.isPhoneNumber(name);
    }

    public static String mask(String name) {
        return ToastUtil.maskPhoneNumber(name);
    }

    /**
     * Run by showDialogWithClick when the root view is clicked, before the dialog is dismissed.
     */
    public interface ClickCallback {
        void onClick();
    }
}
