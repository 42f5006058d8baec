package com.zaltatro.android.app.tabting.adapter;

import com.zaltatro.common.base.maincontainer.MainContainerPage;

/**
 * What a list that plays videos in place needs to hear from its page: the main tab or sub tab
 * changed, the list started or stopped scrolling, and the page (or the agent page hosting it)
 * resumed or paused.
 */
public interface PlayStateListener {

    void onTabChange(MainContainerPage baseFragment);

    void onScrollingChanged(boolean isScrolling);

    void onPause();

    void onSubTabChange(int pageIndex, boolean fansMode);

    void onAgentFragmentResume();

    void onAgentResume();

    void onAgentFragmentPause();

    void onAgentPause();
}
