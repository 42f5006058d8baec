package com.zaltatro.common.base;

import com.zaltatro.fanxing.widget.FanxingStateCallback;

/**
 * A page whose load-state view (loading, failure) follows the page: the host tells it when the page
 * resumed, when its content showed or was left, and when loading it failed. It is the live list's
 * state callback too, so the list's loaders report to such a page directly.
 */
public interface FragmentLifecycleListener extends FanxingStateCallback {

    /** The page resumed; lastVisibleFragment is the page that was shown before it, or null. */
    void onFragmentResume(boolean isRestore, boolean isFirstVisible, AbsFrameworkFragment lastVisibleFragment);

    void onError(int errorCode, String msg);

    /** The page's content came on screen. */
    void onEnter2();

    /** The page's content left the screen. */
    void onLeave();
}
