package com.cyvelix.config.callback;

import android.app.Activity;

/**
 * Asks for a rating in the host's own way, in place of the built-in rating dialog.
 */
public interface RatingRequestCallback {

    void onRatingRequest(Activity activity, RatingCallback callback);
}
