package com.zaltatro.android.netmusic.search.callback;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * What the search tabs ask of the search screen that holds them.
 */
public interface SearchFragmentCallback {
    DelegateFragment getDelegateFragment();

    void onPageHidden2();

    void scheduleHotWordStatistics();

    boolean isOnSecondaryTab();

    void turnToEditMode();

    boolean isAllTabEnabled();

    int getSubPage();

    void selectTabTracked(int tabIndex, boolean isClick);

    boolean isEnabled();

    void onTabReselected(int index);
}
