package com.zaltatro.android.app.fanxing;

import android.view.View;

import com.zaltatro.common.base.FragmentLauncher;

/**
 * Base of the first-level tab pages of the live-show main page (follow, nearby). The main page's
 * pager marks the page it shows with the visibility hint; that makes the page the content root.
 */
public class KanSubTabBaseFragment extends KanSubBaseFragment {

    /** Opened from outside the live-show main page (its "IS_FROM_OUT" argument). */
    protected boolean fromOut;

    /** True while the main page's pager shows this page. */
    protected boolean contentRoot;

    /** True while the whole main page is hidden, e.g. under another page. */
    protected boolean hidden;

    /** Pages that keep their list when another tab is selected set it. */
    protected boolean keepDataWhenUnselected;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (contentRoot != isVisibleToUser) {
            contentRoot = isVisibleToUser;
            onPageVisibleChanged(isVisibleToUser ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void onSubTabChanged(int index) {
        super.onSubTabChanged(index);
        onTabSelected(index);
    }

    /** The main page selected the tab at position; contentRoot tells whether it is this one. */
    public void onTabSelected(int position) {
    }

    /** This page became the content root or stopped being it; state is a View visibility. */
    public void onPageVisibleChanged(int state) {
    }

    /** The page's content came on screen or left it. */
    public void handleFragmentVisible(boolean visible) {
    }

    /** The number of pages on the stack of the page's task changed. */
    public void onStackCountChanged(int stackCount) {
    }

    /** Called by the main page when it is shown again. */
    public void onTabShown() {
        hidden = false;
    }

    /** Called by the main page when it is hidden. */
    public void onTabHidden() {
        hidden = true;
    }

    /** The page is the content root and the main page is not hidden. */
    public boolean isPageVisible() {
        return contentRoot && !hidden;
    }

    /** isPageVisible, and with checkTop also the page in front of its task. */
    public boolean isCurrentPage(boolean checkTop) {
        if (checkTop && FragmentLauncher.getCurrentFragment() != getMainKanFragment()) {
            return false;
        }
        return isPageVisible();
    }

    /** The main page's tab of this page was tapped again while it showed. */
    public void onTabReselected() {
    }

    /** The page's list was dropped (e.g. the user changed); it loads anew when shown. */
    public void onPageReset() {
    }

    /** Which of the main page's tabs this page is (0 unless a page says). */
    public int getSubTabType() {
        return 0;
    }

    /** The skin changed: the page draws its views again. */
    public void onSkinRefresh() {
    }
}
