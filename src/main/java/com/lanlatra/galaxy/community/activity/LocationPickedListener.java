/*
 * Writes the description of the place chosen in the location dialog into the post screen's
 * location text; a failed pick is ignored.
 */
package com.lanlatra.galaxy.community.activity;

import com.umeng.comm.core.beans.LocationItem;
import com.umeng.comm.core.listeners.Listeners;

/**
 * The place picked in the location dialog becomes the feed's address.
 */
final class LocationPickedListener implements Listeners.DialogDataListener<LocationItem> {

    private final CustomPostFeedActivity activity;

    LocationPickedListener(CustomPostFeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(LocationItem item) {
        // Only the description is shown; no other field of the item is kept here.
        activity.locationTv.setText(item.description);
    }

    /**
     * The location text keeps whatever it showed before.
     */
    @Override
    public void onError(Throwable t) {
    }
}
