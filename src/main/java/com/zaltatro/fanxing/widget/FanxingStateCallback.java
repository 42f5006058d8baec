package com.zaltatro.fanxing.widget;

import com.zaltatro.common.base.AbsFrameworkFragment;

/**
 * The load states of a live list page, as its loaders report them to the page and the page to
 * its failure view: the page (re)appears and loads, the load failed with a code and message, the
 * state view hides as a load starts, and the content is shown.
 */
public interface FanxingStateCallback {

    /** The page shows and loads; fragment is the page the load runs for. */
    void onFragmentResume(boolean noSpring, boolean transparent, AbsFrameworkFragment fragment);

    void onError(int errorCode, String errorMsg);

    /** A load starts: the state (failure / empty) view hides. */
    void onEnter();

    /** The load finished and the content is shown. */
    void onLeave();
}
