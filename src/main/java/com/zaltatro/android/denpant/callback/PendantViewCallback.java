package com.zaltatro.android.denpant.callback;

/**
 * A view that shows an avatar pendant (an animated picture): it plays while it has the focus,
 * can be released, and tells whether it was scrolled out of its list.
 */
public interface PendantViewCallback {
    void setFocusOn(boolean on);

    void release();

    boolean isScrollRemove();
}
