package com.zaltatro.ktv.android.main.entity;

/**
 * One entry of the emoji table: the text that replaces its code in a message.
 */
public class KtvExpressionInfo {
    private String emojiContent;

    public String getEmojiContent() {
        return emojiContent;
    }
}
