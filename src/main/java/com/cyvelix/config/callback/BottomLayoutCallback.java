package com.cyvelix.config.callback;

import android.view.View;
import android.widget.EditText;

/**
 * What a host-made reply bar reports back to the ticket screen.
 */
public interface BottomLayoutCallback {

    void onLayoutCreated(View view, EditText editText);

    void onChooseImage(int position);

    void onContentEmpty();
}
