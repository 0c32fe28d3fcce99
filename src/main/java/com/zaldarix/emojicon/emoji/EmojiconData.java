package com.zaldarix.emojicon.emoji;

/**
 * The 100 emoji of the panel: the 80 faces U+1F600..U+1F64F and 20 vehicles U+1F680..U+1F693.
 */
public class EmojiconData {

    public static final Emojicon[] DATA = new Emojicon[100];

    static {
        for (int i = 0; i < 80; i++) {
            DATA[i] = new Emojicon(0, (char) 0, new String(Character.toChars(0x1F600 + i)));
        }
        for (int i = 0; i < 20; i++) {
            DATA[80 + i] = new Emojicon(0, (char) 0, new String(Character.toChars(0x1F680 + i)));
        }
    }
}
