/*
 * A selection dialog that lists candidate places, with a placeholder row always on top that stands
 * for choosing no location. setLocation fills the rows, then either just refreshes them when a
 * location is already known or starts the AMap location client. Each successful fix is passed to
 * the inherited callback and starts a nearby POI search, whose results replace the rows. The
 * location client is released when a search result arrives or when the dialog is dismissed,
 * whichever comes first.
 */
package com.lanlatra.galaxy.discuz.block;

import android.content.Context;
import android.location.Location;
import android.view.View;
import android.widget.AdapterView;

import com.lanlatra.galaxy.R;
import com.lanlatra.lib.log.LogUtil;
import com.lanlatra.umwidget.adapter.FriendListAdapter;
import com.lanlatra.umwidget.adapter.FriendViewHolder;
import com.lanlatra.umwidget.view.BaseSelectDialog;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are AMapLocation objects; POI results are copied into them so that supplied locations and
 * search results share one row type.
 */
public class LocationPickerDialog extends BaseSelectDialog<AMapLocation> implements AMapLocationListener {
    /**
     * Created only when setLocation gets no location, and set back to null on release so that
     * dismiss does not destroy it twice.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;

    /**
     * Text of the placeholder row; bindItem also compares addresses against it to recognise that
     * row.
     */
    private String emptyText = "";

    public LocationPickerDialog(Context context) {
        this(context, 0);
    }

    public LocationPickerDialog(Context context, int theme) {
        super(context, theme);
        // Assigned before the view is built, so the placeholder row and bindItem both see the same
        // text.
        emptyText = "不显示位置";
        setContentView(createView());
    }

    @Override
    protected View createView() {
        View view = super.createView();
        listView.setFooterDividersEnabled(false);
        return view;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void setupAdapter() {
        // The name line shows the address; the info line shows the location detail, except on the
        // placeholder row.
        adapter = new FriendListAdapter<AMapLocation>(getContext()) {
            @Override
            public void bindItem(FriendViewHolder viewHolder, AMapLocation location, int position) {
                viewHolder.avatar.setVisibility(View.GONE);
                viewHolder.nameView.setText(location.getAddress());
                boolean isDefaultText = emptyText.equals(location.getAddress());
                LogUtil.error("yi", "isDefaultText " + isDefaultText);
                // The placeholder has no detail, so its second line is hidden, but only when it is
                // row 0 and carries the placeholder text.
                if (position == 0 && isDefaultText) {
                    viewHolder.infoView.setVisibility(View.GONE);
                } else {
                    viewHolder.infoView.setVisibility(View.VISIBLE);
                    viewHolder.infoView.setText(location.getLocationDetail());
                }

            }
        };
        listView.setAdapter(adapter);
        searchText.setText("我的位置");
        // The OK button is hidden because tapping a row makes the choice.
        contentView.findViewById(R.id.search_ok_btn).setVisibility(View.GONE);
        listView.setFooterDividersEnabled(false);
    }

    /**
     * Only refreshes the list; when it has no rows it also turns off the footer dividers.
     */
    private void hideSearchBox() {
        if (adapter != null) {
            if (adapter.getCount() == 0) {
                listView.setFooterDividersEnabled(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemChosen(position);
            }
        });
    }

    /**
     * The list is filled before startLocating runs, because startLocating counts the rows to
     * decide whether a refresh is enough.
     */
    public synchronized void setLocation(Location location, List<AMapLocation> list) {
        fillList(list);
        this.location = location;
        startLocating();
    }


    /**
     * Clears the rows, puts the placeholder first, then appends the given entries. For example, a
     * list of 3 gives 4 rows and preselects the first given entry, which is row 1. A null or empty
     * list leaves only the placeholder and keeps the previous selection.
     */
    private void fillList(List<AMapLocation> list) {
        List<AMapLocation> items = adapter.getItems();
        adapter.getItems().clear();
        AMapLocation emptyLocation = new AMapLocation(emptyText);
        emptyLocation.setAddress(emptyText);
        items.add(emptyLocation);
        if (list != null) {
            items.addAll(list);
        }
        if (list != null && list.size() > 0) {
            selected = list.get(0);
        }
    }

    private void startLocating() {
        // With a known location, the list is refreshed only when it holds at least one real entry
        // besides the placeholder; no fix is requested.
        if (location != null) {
            if (adapter.getCount() >= 2) {
                hideSearchBox();
            }
        } else {
            locationClient = new AMapLocationClient(getContext());
            clientOption = new AMapLocationClientOption();
            // High accuracy with GPS first, addresses requested and a 1000 ms interval, so fixes
            // keep arriving until the client is destroyed.
            clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            locationClient.setLocationListener(this);
            clientOption.setNeedAddress(true);
            clientOption.setGpsFirst(true);
            clientOption.setInterval(1000);
            locationClient.setLocationOption(clientOption);
            locationClient.startLocation();
        }

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // An error code of 0 marks a usable fix; failed fixes are ignored, and each good fix
        // starts a new search and reports to the callback.
        if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
            LogUtil.error("yi", "onLocationChanged address " + aMapLocation.getAddress());
            searchNearby(aMapLocation);
            callback.onSelected(aMapLocation);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Releases the client if no nearby search result has done so already.
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
            clientOption = null;
        }
    }

    /**
     * Searches within a 5000 m radius of the fix, with an empty keyword and type, limited to the
     * fix's city code and 30 results per page.
     */
    public void searchNearby(AMapLocation location) {
        LatLonPoint point = new LatLonPoint(location.getLatitude(), location.getLongitude());
        PoiSearch.SearchBound centerPoint = new PoiSearch.SearchBound(point, 5000, true);
        PoiSearch.Query query = new PoiSearch.Query("", "", location.getCityCode());
        query.setPageSize(30);//设置每页最多返回多少条poiitem
        PoiSearch poiSearch = new PoiSearch(getContext(), query);
        poiSearch.setBound(centerPoint);//设置周边搜索的中心点以及区域
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult result, int code) {
                if (result != null) {
                    ArrayList<PoiItem> pois = result.getPois();
                    if (pois != null && !pois.isEmpty()) {
                        ArrayList<AMapLocation> lists = new ArrayList<>();
                        for (PoiItem poiItem : pois) {
                            AMapLocation aMapLocation = new AMapLocation("");
                            aMapLocation.setCity(poiItem.getCityName());
                            aMapLocation.setCityCode(poiItem.getCityCode());
                            aMapLocation.setAdCode(poiItem.getAdCode());
                            aMapLocation.setProvince(poiItem.getProvinceName());
                            // The detail joins province, city, district name and snippet; the
                            // snippet alone becomes the address shown as the row name.
                            aMapLocation.setLocationDetail(poiItem.getProvinceName() + poiItem.getCityName() + poiItem.getAdName() + poiItem.getSnippet());
                            aMapLocation.setAddress(poiItem.getSnippet());
                            lists.add(aMapLocation);
                        }
                        fillList(lists);
                        hideSearchBox();
                    }
                }
                // Runs whether or not the search found anything, so the first search result stops
                // further fixes.
                if (locationClient != null) {
                    locationClient.onDestroy();
                    locationClient = null;
                    clientOption = null;
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {

            }
        });//回调
        // Asynchronous; the list changes only when the listener above runs.
        poiSearch.searchPOIAsyn();
    }
}
