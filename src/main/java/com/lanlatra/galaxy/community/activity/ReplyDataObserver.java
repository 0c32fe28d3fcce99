package com.lanlatra.galaxy.community.activity;

import android.database.DataSetObserver;

import java.lang.ref.WeakReference;

/**
 * Keeps the reply screen's submit button in step with its pictures: a reply with a picture may be
 * sent without text.
 */
final class ReplyDataObserver extends DataSetObserver {

    private final WeakReference<ReplyPostrActivity> activityRef;

    ReplyDataObserver(ReplyPostrActivity activity) {
        activityRef = new WeakReference<ReplyPostrActivity>(activity);
    }

    @Override
    public void onChanged() {
        ReplyPostrActivity activity = activityRef.get();
        if (activity != null) {
            boolean hasText = activity.contentEdit.getText().toString().trim().length() > 0;
            activity.submitButton.setEnabled(hasText || !activity.publishList.isEmpty());
        }
    }
}
