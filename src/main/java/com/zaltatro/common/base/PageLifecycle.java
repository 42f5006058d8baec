package com.zaltatro.common.base;

/**
 * A tab page that its host page (the live-show main page) tells when it is shown, hidden, selected
 * again or switched to another sub tab.
 */
public interface PageLifecycle {

    /** The host switched its second-level tab to the given index. */
    void onSubTabChanged(int index);

    /** The host page came on screen again. */
    void onPageShown();

    /** The host page left the screen. */
    void onPageHidden();

    /** The host's tab of this page was tapped again while selected. */
    void onTabSelectedRefresh(int tab);

    /** Reload the page's data if the page is still alive. */
    void refreshIfAlive();
}
