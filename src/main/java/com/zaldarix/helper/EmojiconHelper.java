package com.zaldarix.helper;

import android.view.KeyEvent;
import android.widget.EditText;

import com.zaldarix.emojicon.emoji.Emojicon;

/**
 * Types emoji into a text field and deletes from it, as the keyboard would.
 */
public class EmojiconHelper {

    /**
     * Replaces the selection (or inserts at the cursor) with the emoji.
     */
    public static void input(EditText editText, Emojicon emojicon) {
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
    }

    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }
}
