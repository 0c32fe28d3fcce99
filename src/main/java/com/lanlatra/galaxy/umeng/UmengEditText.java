package com.lanlatra.galaxy.umeng;

import android.content.Context;
import android.util.AttributeSet;

import com.umeng.comm.ui.widgets.CommentEditText;

/**
 * The comment box of the feed screens: Umeng's CommentEditText, which offers the back key to its
 * listener while the keyboard is up.
 */
public class UmengEditText extends CommentEditText {

    public UmengEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
