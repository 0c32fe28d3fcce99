package com.cyvelix.callback;

import android.view.View;

import com.zaldarix.emojicon.emoji.Emojicon;

/**
 * Receives taps on the emoji panel.
 */
public interface EmojiconListener {

    void onEmojiconClicked(Emojicon emojicon);

    void onEmojiconBackspaceClicked(View view);
}
