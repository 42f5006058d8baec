package com.zaltatro.android.app.player.comment.emoji;

/** Hears the height of the soft keyboard that EmojiKeyboard watches. */
public interface EmojiKeyboardListener {

    /**
     * @param height      the keyboard's height in pixels, 0 when it is hidden
     * @param orientation the screen's orientation (Configuration.ORIENTATION_PORTRAIT or _LANDSCAPE)
     */
    void onKeyboardHeightChanged(int height, int orientation);
}
