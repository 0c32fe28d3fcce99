/*
 * Link span whose click does nothing, keeping LinkSpan's blue, non-underlined link style.
 */
package com.lanlatra.umwidget.view;

import android.view.View;

public class ActionLinkSpan extends LinkSpan {

    @Override
    protected void onLinkClick(View widget) {
    }
}
