/*
 * Wraps an AlertDialog.Builder. Setters configure the builder, and the first show() creates the
 * dialog from it. Later shows reuse the same dialog. Setters called after the first show() change
 * only the builder, not the dialog already created.
 */
package com.cyvelix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a left (cancel) and a right (confirm) button. A button without a listener just
 * closes the dialog. The dialog can be shown again after it closed.
 */
public class CustomDialog {

    private final AlertDialog.Builder builder;
    /**
     * Null until the first show(), so isShowing() and dismiss() handle that case.
     */
    private AlertDialog dialog;

    public CustomDialog(Context context) {
        builder = new AlertDialog.Builder(context);
    }

    public CustomDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public CustomDialog setLeftButton(String text, OnDialogClickListener listener) {
        // Left is the builder's negative button and right its positive one.
        builder.setNegativeButton(text, click(listener));
        return this;
    }

    public CustomDialog setRightButton(String text, OnDialogClickListener listener) {
        builder.setPositiveButton(text, click(listener));
        return this;
    }

    private DialogInterface.OnClickListener click(final OnDialogClickListener listener) {
        // Passing null gives the builder a button with no callback; AlertDialog still closes on
        // the click.
        if (listener == null) {
            return null;
        }
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Passes this wrapper, not the platform DialogInterface, so callers stay on this
                // API.
                listener.onClick(CustomDialog.this);
            }
        };
    }

    public void show() {
        if (dialog == null) {
            dialog = builder.create();
        }
        dialog.show();
    }

    public boolean isShowing() {
        // False before the first show().
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing before the first show().
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public interface OnDialogClickListener {
        void onClick(CustomDialog dialog);
    }
}
