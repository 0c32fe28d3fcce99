package com.lanlatra.galaxy.common.db;

import android.net.Uri;

/**
 * The search history table as SearchHistory reads it: GalaxyContract.SearchHistory, whose
 * PROJECTION is read here as ALL_PROJECTION.
 */
public final class SearchHistoryContract {

    public static final Uri CONTENT_URI = GalaxyContract.SearchHistory.CONTENT_URI;

    public static final String[] ALL_PROJECTION = GalaxyContract.SearchHistory.PROJECTION;

    public static final String[] ID_PROJECTION = GalaxyContract.SearchHistory.ID_PROJECTION;
}
