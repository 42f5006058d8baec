package com.zaltatro.android.app.fanxing;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.base.AbsFrameworkActivity;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.PageLifecycle;

/**
 * Base of the pages shown as tabs of the live-show home: the host tells each page when it becomes
 * or stops being the selected tab, and when the host's own tabs change.
 */
public class KanSubBaseFragment extends DelegateFragment implements PageLifecycle {

    /** True while this page is the selected tab of its host. */
    protected boolean currentPlayingSong;

    /** Called by the host for every tab page when the selected tab changes. */
    public void selectedChanged(boolean selected) {
        if (currentPlayingSong == selected) {
            return;
        }
        currentPlayingSong = selected;
        onTabChanged(selected);
    }

    /** This page became (true) or stopped being (false) the selected tab. */
    public void onTabChanged(boolean selected) {
    }

    /** The host switched its second-level tab to the given index. */
    @Override
    public void onSubTabChanged(int index) {
    }

    /** The host page came on screen again; pages that show live data restart it. */
    @Override
    public void onPageShown() {
    }

    @Override
    public void onPageHidden() {
    }

    /** The live-show main page hands on the app's main tab change (onMainTabChanged). */
    @Override
    public void onTabSelectedRefresh(int tab) {
        onMainTabChanged(tab);
    }

    /**
     * A host that makes this page hands it the activity it runs in, as it holds it; the frame's
     * activity is taken as the page's host activity.
     */
    public void setActivity(Context context) {
        if (context instanceof AbsFrameworkActivity) {
            setActivity((AbsFrameworkActivity) context);
        }
    }

    /** The app's main tab changed to tab (98 is the live-show tab). */
    public void onMainTabChanged(int tab) {
    }

    /** The user came back to the room list from a live room opened from it. */
    public void onLeaveRoomList() {
    }

    /** The host's pager shows this page. */
    public void onPageEnter() {
    }

    /** The host's pager shows another page instead of this one. */
    public void onPageLeave() {
    }

    /** The host is going away with this page. */
    public void onPageDestroy() {
    }

    /** Pages that load data reload it here. */
    @Override
    public void refreshIfAlive() {
    }

    /** The host switched its first-level tab to the given position. */
    public void onPageSelected(int position) {
    }

    public boolean isTabSelected() {
        return currentPlayingSong;
    }

    /** Whether this page is alive and the selected tab of its host. */
    public boolean isCurrentPage() {
        return isAlive() && currentPlayingSong;
    }

    /** The outermost page this page is nested in: the live-show main page; null when not nested. */
    public AbsFrameworkFragment getMainKanFragment() {
        AbsFrameworkFragment main = null;
        for (Fragment parent = getParentFragment(); parent != null; parent = parent.getParentFragment()) {
            if (parent instanceof AbsFrameworkFragment) {
                main = (AbsFrameworkFragment) parent;
            }
        }
        return main;
    }
}
