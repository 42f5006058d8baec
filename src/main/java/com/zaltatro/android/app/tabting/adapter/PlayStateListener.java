package com.zaltatro.android.app.tabting.adapter;

import com.zaltatro.common.base.maincontainer.MainContainerEvent;

/**
 * What a list that plays videos in place needs to hear from its page, which hands each call on to
 * its listeners: an event of the main container (type 99: shown again), the list started or stopped
 * scrolling, the page was reset, a sub tab was selected (by the user or not), and the page (or the
 * agent page hosting it) resumed or paused.
 */
public interface PlayStateListener {

    void dispatchMainEvent(MainContainerEvent event);

    void dispatchScrollState(boolean scrolling);

    void dispatchPageReset();

    void dispatchPageSelected(int pageIndex, boolean manual);

    void dispatchFragmentResume();

    void dispatchResume();

    void dispatchFragmentPause();

    void dispatchPause();
}
