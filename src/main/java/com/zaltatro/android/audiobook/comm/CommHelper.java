package com.zaltatro.android.audiobook.comm;

import com.zaltatro.android.common.delegate.DelegateFragment;

/** The actions that the pages of a bought book share, taken for the page by its callback. */
public class CommHelper {

    /** What the page does for the shared header: subscribe to the book, scroll its list back up. */
    public interface Callback {
        void onSubscribeClick();

        void scrollToTop(android.view.View v);
    }

    private final DelegateFragment fragment;
    private final Callback callback;

    public CommHelper(DelegateFragment fragment, Callback callback) {
        this.fragment = fragment;
        this.callback = callback;
    }
}
