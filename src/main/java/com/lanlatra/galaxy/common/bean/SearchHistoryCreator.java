package com.lanlatra.galaxy.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a SearchHistory from the fields its writeToParcel wrote.
 */
public class SearchHistoryCreator implements Parcelable.Creator<SearchHistory> {

    @Override
    public SearchHistory createFromParcel(Parcel source) {
        return new SearchHistory(source);
    }

    @Override
    public SearchHistory[] newArray(int size) {
        return new SearchHistory[size];
    }
}
