package com.zaltatro.android.mymusic;

import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * Base of the sub pages of the "my favourites" tabs. It keeps track of whether the page's list has
 * been loaded and whether the page is on screen, and tells the page when it is shown or hidden.
 */
public class FavAudioSubFragmentBase extends DelegateFragment {

    /** Set by the page once its list was loaded the first time. */
    protected boolean listInitialized = false;

    /** The last visibility hint the tab host gave. */
    protected boolean visibleToUser = false;

    /** True between onFragmentShow and onFragmentHide. */
    protected boolean shownOnScreen = false;

    private long cloudPlaylistId;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibleToUser = isVisibleToUser;
        updateShownState(isVisibleToUser && isPageResume());
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        updateShownState(getUserVisibleHint());
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        updateShownState(false);
    }

    private void updateShownState(boolean shown) {
        if (shown == shownOnScreen) {
            return;
        }
        shownOnScreen = shown;
        if (shown) {
            onFragmentShow();
        } else {
            onFragmentHide();
        }
    }

    /** The page came on screen: visible in its tab and resumed. */
    public void onFragmentShow() {
    }

    /** The page left the screen. */
    public void onFragmentHide() {
    }

    /** The host switched to the tab with this title resource. */
    public void onTabChanged(int resId) {
    }

    /** The id of the cloud playlist the page has selected; 0 when it has none. */
    public long getCloudPlaylistId() {
        return cloudPlaylistId;
    }

    /** The page opens the cloud playlist with this id. */
    public void setCloudPlaylistId(long cloudPlaylistId) {
        this.cloudPlaylistId = cloudPlaylistId;
    }

    /** The tag the page's exposure statistics are filed under; empty for no tag. */
    public String getPageTag() {
        return "";
    }

    protected void setupTitleDelegate() {
        enableTitleDelegate();
    }
}
