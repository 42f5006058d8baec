package com.zaltatro.android.app.msgchat.bean;

/**
 * One key of the chat's emotion keyboard: the picture it shows (the delete key is the keyboard's
 * own delete picture).
 */
public class EmotionItem {
    public int iconRes;

    public EmotionItem(int iconRes) {
        this.iconRes = iconRes;
    }
}
