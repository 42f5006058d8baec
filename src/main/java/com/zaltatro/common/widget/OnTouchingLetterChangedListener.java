package com.zaltatro.common.widget;

/**
 * Told by a letter index bar which letter the finger is on, and when the finger is lifted after
 * it moved to another letter.
 */
public interface OnTouchingLetterChangedListener {
    void onTouchingLetterChanged(String letter);

    default void onScrolledAndHandUp() {
    }
}
