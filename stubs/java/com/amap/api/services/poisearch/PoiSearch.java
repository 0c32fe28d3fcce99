// Stand-in for AMap search's PoiSearch (its server is out of reach): the places are what Android's
// Geocoder finds at the centre, a page at most; on the main thread 1000, or IO error 1902 if it fails.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.io.IOException;

public class PoiSearch {

    private static final int SUCCESS = 1000;
    private static final int ERROR_IO = 1902;

    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.context = context;
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                PoiResult found = null;
                try {
                    found = new PoiResult(new Geocoder(context).getFromLocation(bound.center.latitude,
                            bound.center.longitude, query.pageSize));
                } catch (IOException e) {
                    // ERROR_IO below
                }
                final PoiResult result = found;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPoiSearched(result, result == null ? ERROR_IO : SUCCESS);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public static class Query {
        private int pageSize = 20;

        /**
         * Keyword, category and city are ignored here, unlike AMap's Query, which narrows the
         * search by them.
         */
        public Query(String keyword, String category, String city) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        /**
         * Radius and distance sorting are ignored here, unlike AMap, which keeps results inside
         * the circle and can sort them by distance.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
        }
    }
}
