package com.cyvelix.config.callback;

/**
 * Takes the user's rating: 1 satisfied, 0 not satisfied.
 */
public interface RatingCallback {

    void onRating(int rating);
}
