/*
 * Callback type reporting a view together with an index for it.
 */
package com.lanlatra.galaxy.home.view;

import android.view.View;

public interface ViewIndexListener {
    void onSelected(View v, int index);
}
