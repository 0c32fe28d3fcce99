/*
 * A CustomDialog with fixed title and buttons. Each button reports a rating to the listener set
 * later.
 */
package com.cyvelix.view;

import android.app.Activity;

/**
 * Asks the user to rate the chat: 1 satisfied, 0 not satisfied.
 */
public class RatingDialog extends CustomDialog {

    private OnRatingListener listener;

    public RatingDialog(Activity activity) {
        super(activity);
        setTitle("请对本次服务进行评价");
        // Left (not satisfied) sends 0 and right (satisfied) sends 1.
        setLeftButton("不满意", rating(0));
        setRightButton("满意", rating(1));
    }

    private CustomDialog.OnDialogClickListener rating(final int which) {
        return new CustomDialog.OnDialogClickListener() {
            @Override
            public void onClick(CustomDialog dialog) {
                // Read at click time, so the listener may be set after construction; without one
                // the click only closes the dialog.
                if (listener != null) {
                    listener.onRatingSelected(RatingDialog.this, which);
                }
            }
        };
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.listener = listener;
    }

    public interface OnRatingListener {
        void onRatingSelected(RatingDialog dialog, int which);
    }
}
