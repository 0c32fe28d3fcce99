// Stand-in for AMap search's PoiSearch: its server cannot be reached, so a bound search hands on
// to Android's Geocoder, whose addresses nearest the centre (at most a page) are the places. The
// answer comes on the main thread: 1000 with them, or the SDK's IO error 1902 if the geocoder fails.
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
                PoiResult result = null;
                int code = SUCCESS;
                try {
                    result = new PoiResult(new Geocoder(context).getFromLocation(bound.center.latitude,
                            bound.center.longitude, query.pageSize));
                } catch (IOException e) {
                    code = ERROR_IO;
                }
                answer(result, code);
            }
        }).start();
    }

    private void answer(final PoiResult result, final int code) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, code);
                }
            }
        });
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }

    public static class Query {
        private int pageSize = 20;

        public Query(String keyword, String category, String city) {
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
        }
    }
}
