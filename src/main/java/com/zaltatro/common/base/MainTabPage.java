package com.zaltatro.common.base;

/**
 * A page shown as a tab of the main screen: the main screen tells it when its pager's state
 * changes, which tab is selected, and when the page is entered, left, resumed or paused.
 */
public interface MainTabPage {

    void onPageStateChanged(int state);

    void onPageSelected(int position);

    void onPageResume();

    void onPagePause();

    void onPageEnter();

    void onPageLeave();
}
