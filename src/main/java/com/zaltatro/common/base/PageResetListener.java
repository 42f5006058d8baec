package com.zaltatro.common.base;

/**
 * A part of a page that keeps state of its own and is told when the page starts over (for
 * example when the list it belongs to is loaded anew), so that it can drop that state.
 */
public interface PageResetListener {
    void onPageReset();
}
