package com.zaltatro.common.base;

import android.view.View;

/**
 * A page shown as a tab of a host that tells it when the host's tab bar shows or hides it, when the
 * user taps its tab again, and asks it for the list that scrolls under the host's header.
 */
public interface TabCallback {

    /** The host's tab of this page is shown (true) or covered (false). */
    void setTabVisible(boolean visible);

    void onTabShown();

    void onTabHidden();

    /** The host reset its tabs; the page drops state it keeps for the tab. */
    void onTabReset();

    /** The host's look changed; the page redraws its rows. */
    void onRefresh();

    /** The user tapped the page's tab again: the page goes back to its top and reloads. */
    void onEnter();

    /** The view that scrolls under the host's header. */
    View getScrollableView();

    /** The host's main tab of this page was entered again; active tells how (1: by the user). */
    default void onEnterRoomTab(int active) {
    }
}
