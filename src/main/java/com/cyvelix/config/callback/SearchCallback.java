package com.cyvelix.config.callback;

import android.view.View;
import android.widget.EditText;

/**
 * What a host-made search box reports to the help center.
 */
public interface SearchCallback {

    void onSearch(String keywords);

    void onAttach(View view, EditText editText);
}
