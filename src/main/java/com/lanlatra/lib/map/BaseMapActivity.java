/*
 * Shows one place on an AMap 2D map with its details from the launching Intent's extras, and dials
 * its phone number on tap. onCreate fills the text views, then creates the MapView and centres the
 * camera on a marker at zoom level 16. The other lifecycle callbacks forward to the MapView, which
 * needs each of them to keep its own state.
 */
package com.lanlatra.lib.map;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.lanlatra.galaxy.R;

/**
 * A merchant on the map: a marker at the extras coordinatesLat/coordinatesLng, and the extras
 * title, address, phone (tap to dial), busLine, railLine and workTime below it.
 */
public class BaseMapActivity extends Activity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_map_activity);
        Intent intent = getIntent();
        // Final so the anonymous click listener can capture it.
        final String phone = intent.getStringExtra("phone");
        ((TextView) findViewById(R.id.lib_map_title)).setText(intent.getStringExtra("title"));
        ((TextView) findViewById(R.id.lib_map_address)).setText(intent.getStringExtra("address"));
        ((TextView) findViewById(R.id.lib_map_bus_line)).setText(intent.getStringExtra("busLine"));
        ((TextView) findViewById(R.id.lib_map_rail_line)).setText(intent.getStringExtra("railLine"));
        ((TextView) findViewById(R.id.lib_map_work_time)).setText(intent.getStringExtra("workTime"));
        TextView phoneView = (TextView) findViewById(R.id.lib_map_phone);
        phoneView.setText(phone);
        phoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and needs no call
                // permission; the user still starts the call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });

        mapView = (MapView) findViewById(R.id.lib_map_view);
        // The MapView has to get onCreate with the saved state before getMap is used below.
        mapView.onCreate(savedInstanceState);
        // A missing coordinate extra defaults to 0, so the marker lands at latitude 0, longitude
        // 0.
        LatLng position = new LatLng(intent.getDoubleExtra("coordinatesLat", 0), intent.getDoubleExtra("coordinatesLng", 0));
        AMap map = mapView.getMap();
        map.addMarker(new MarkerOptions().position(position).title(intent.getStringExtra("title")));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        // The map pauses before the activity does, the reverse of the order in onResume.
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // The MapView is destroyed before the activity so it can release its resources first.
        mapView.onDestroy();
        super.onDestroy();
    }
}
