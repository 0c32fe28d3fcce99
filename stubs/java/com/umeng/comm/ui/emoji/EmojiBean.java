// Stand-in for the Umeng community SDK's EmojiBean: one key of the emoji board; isDouble when
// the emoji takes two chars.
package com.umeng.comm.ui.emoji;

public class EmojiBean {

    private final String emoji;
    public final boolean isDouble;

    public EmojiBean(String emoji) {
        this.emoji = emoji;
        this.isDouble = emoji.length() == 2;
    }

    public String getEmoji() {
        return emoji;
    }
}
