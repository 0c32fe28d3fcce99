/*
 * Base clickable span that draws link text in the fixed colour rgb(45, 97, 175) without underline;
 * subclasses decide what a click does.
 */
package com.lanlatra.umwidget.view;

import android.graphics.Color;
import android.text.TextPaint;

import com.lanlatra.umwidget.listener.ListenerHolder.BaseClickableSpan;

public abstract class LinkSpan extends BaseClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        ds.setColor(Color.rgb(45, 97, 175));
        ds.setUnderlineText(false);
    }
}
