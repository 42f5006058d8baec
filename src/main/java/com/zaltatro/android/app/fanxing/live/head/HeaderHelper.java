package com.zaltatro.android.app.fanxing.live.head;

import android.support.v4.app.Fragment;

import com.zaltatro.android.app.fanxing.live.view.KanHomePullToRefreshListView;

/**
 * The pull-to-refresh header of a live list (type 1: the live tab, 2: opened from outside): its
 * background is drawn anew when the list is set up and each time its data loads, while the list
 * is on screen.
 */
public class HeaderHelper {
    private final Fragment fragment;
    private final KanHomePullToRefreshListView refreshLayout;
    private final int type;
    private boolean visible;

    public HeaderHelper(Fragment fragment, KanHomePullToRefreshListView refreshLayout, int type) {
        this.fragment = fragment;
        this.refreshLayout = refreshLayout;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void init() {
        updateBackground();
    }

    public void onDataLoaded() {
        if (visible) {
            updateBackground();
        }
    }

    public void onVisible() {
        visible = true;
        updateBackground();
    }

    public void onInvisible() {
        visible = false;
    }

    private void updateBackground() {
        if (refreshLayout != null && fragment != null && fragment.isAdded()) {
            refreshLayout.updateHeaderBackground();
        }
    }
}
