package com.lanlatra.galaxy.community.span;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Marks an @name in a post's text; a tap on it goes to the listener.
 */
public class AtFriendClickSpan extends ClickableSpan {

    private final View.OnClickListener listener;

    public AtFriendClickSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(Color.parseColor("#2d61af"));
        ds.setUnderlineText(false);
    }
}
