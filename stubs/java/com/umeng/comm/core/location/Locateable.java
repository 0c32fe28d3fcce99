// Stand-in for the Umeng community SDK's Locateable: a location provider it can be given.
package com.umeng.comm.core.location;

import android.content.Context;
import android.location.Location;

import com.umeng.comm.core.listeners.Listeners;

public interface Locateable {
    void requestLocation(Context context, Listeners.SimpleFetchListener<Location> listener);

    void unbind();

    void onPause();
}
