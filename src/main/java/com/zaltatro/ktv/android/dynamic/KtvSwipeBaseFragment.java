package com.zaltatro.ktv.android.dynamic;

import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.zaltatro.ktv.android.common.activity.KtvBaseFragment;
import com.zaltatro.android.mymusic.playlist.FragmentPageListener;
import com.zaltatro.common.widget.listview.extra.PullToRefreshBase;
import com.zaltatro.ktv.android.common.widget.KtvScrollableLayout;

/**
 * Base of the tab pages of the K-song main page (hot, friends, nearby, rooms). The main page shows
 * one of them at a time through setTabVisible, or setHidden for a page that is not alive yet.
 */
public class KtvSwipeBaseFragment extends KtvBaseFragment {

    /** The context the page is attached to. */
    protected Context context;

    /** True while another tab of the main page is shown. */
    protected boolean isHidden;

    /** True between onPause and onResume. */
    protected boolean isPaused;

    /** Where the K-song main page was opened from; the main page hands it on (setSourceType). */
    protected int sourceType;

    private FragmentPageListener pageListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
        onPaused();
    }

    /** Called after onPause has marked the page paused. */
    public void onPaused() {
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        onSkinChanged();
    }

    /** The app's skin changed; pages repaint their own views. */
    public void onSkinChanged() {
    }

    /** The main page received a new intent while this page is open. */
    public void onNewIntent(Intent intent) {
    }

    /** The main page's pull-to-refresh was pulled while this page is shown. */
    public void onParentRefresh(PullToRefreshBase<KtvScrollableLayout> refreshView) {
    }

    /** Scrolls the page's list back to its first row. */
    public void scrollToTop() {
    }

    /** Whether the main page lets the user swipe away from this page. */
    protected boolean supportsSwipe() {
        return true;
    }

    public boolean isPageHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    /** Called by the main page on each live tab page when the selected tab changes. */
    public void setTabVisible(boolean visible) {
        setHidden(!visible);
        onUserVisibleChanged(visible);
    }

    /** The page became the shown tab (true) or stopped being it (false). */
    public void onUserVisibleChanged(boolean visible) {
    }

    /** The user tapped the tab of the page that is already shown. */
    public void onTabReselected() {
    }

    /** The messages of the page's handler (getHandler) go to handleMessage. */
    @Override
    protected void handleSegueMessage(Message msg) {
        handleMessage(msg);
    }

    /** Handles the messages sent through getHandler. */
    protected void handleMessage(Message msg) {
    }

    /** The K-song main page was opened from this source (see MainTabCallback). */
    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    /** The K-song main page changed its mode; a page that follows it overrides this. */
    public void onModeChanged(int mode) {
    }

    /** The K-song main page's scrolling changed state; a page that follows it overrides this. */
    public void onScrollStateChanged(int scrollState) {
    }

    /** The main page's container switched to the tab at index; a page that follows it overrides this. */
    public void onIndexChanged(int index) {
    }

    /** The user logged in to the K-song part; a page that follows it overrides this. */
    public void onUserLoginSuccess() {
    }

    /** The user logged in to the app's account (the login's intent); a page that follows it overrides this. */
    public void onAccountLoginSuccess(Intent intent) {
    }

    public void setPageListener(FragmentPageListener listener) {
        pageListener = listener;
    }

    public FragmentPageListener getPageListener() {
        return pageListener;
    }
}
