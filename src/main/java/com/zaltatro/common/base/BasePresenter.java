package com.zaltatro.common.base;

/** A page's presenter: its page tells it when the page is destroyed, so that it lets its work go. */
public interface BasePresenter {
    void onDestroy();
}
