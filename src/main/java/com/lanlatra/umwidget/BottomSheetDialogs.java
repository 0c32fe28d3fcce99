/*
 * Builds a dialog from the common bottom-sheet layout in the selector dialog style, pins its
 * window to the bottom of the screen and dismisses it on the menu key. The dialog is returned
 * unshown, so the caller must show it.
 */
package com.lanlatra.umwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

public class BottomSheetDialogs {
    public static Dialog createBottomSheet(Context context) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.common_bottom_sheet, null);
        Dialog dialog = new Dialog(context,
                R.style.selectorDialog);
        dialog.setContentView(dialogView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    dialog.dismiss();
                }
                // Returning false leaves the key unconsumed, so the dialog's own key handling,
                // such as back, still runs after a menu-key dismiss.
                return false;
            }
        });

        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }
}
