/*
 * Narrows CustomDialog's builder methods to return ConfirmDialog so chains can continue with the
 * negative and positive setters. It wraps listeners so they receive this ConfirmDialog.
 */
package com.cyvelix.view;

import android.app.Activity;

/**
 * A CustomDialog with a negative and a positive button, whose listener gets the ConfirmDialog.
 */
public class ConfirmDialog extends CustomDialog {

    public ConfirmDialog(Activity activity) {
        super(activity);
    }

    /**
     * A covariant return keeps the chain typed as ConfirmDialog.
     */
    @Override
    public ConfirmDialog setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public ConfirmDialog setMessage(String message) {
        super.setMessage(message);
        return this;
    }

    public ConfirmDialog setNegativeButton(String text, OnDialogClickListener listener) {
        // Negative maps to the left button and positive to the right.
        setLeftButton(text, adapt(listener));
        return this;
    }

    public ConfirmDialog setPositiveButton(String text, OnDialogClickListener listener) {
        setRightButton(text, adapt(listener));
        return this;
    }

    private CustomDialog.OnDialogClickListener adapt(final OnDialogClickListener listener) {
        // A null listener stays null, so that button only closes the dialog.
        if (listener == null) {
            return null;
        }
        return new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                listener.onClick(ConfirmDialog.this);
            }
        };
    }

    public interface OnDialogClickListener {
        void onClick(ConfirmDialog dialog);
    }
}
