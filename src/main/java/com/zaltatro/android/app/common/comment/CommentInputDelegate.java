package com.zaltatro.android.app.common.comment;

/**
 * A comment page's input that opens its own panel when the page comes up (the comment list asks
 * it once the page is visible and its soft-input mode is set).
 */
public interface CommentInputDelegate {
    void showInputPanel();
}
