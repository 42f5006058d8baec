package com.zaltatro.android.common.utils;

import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.RequestManager;

/**
 * A list's scroll listener that stops loading pictures while the list is dragged or flung and
 * takes it up again when the list comes to rest, through the request manager it is given.
 * Subclasses hear the scroll in handleScrollStateChanged and handleScrolled.
 */
public class GlideScrollListener extends RecyclerView.OnScrollListener {
    private RequestManager requestManager;

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        handleScrollStateChanged(recyclerView, newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        handleScrolled(recyclerView, dx, dy);
    }

    public void handleScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (requestManager == null) {
            return;
        }
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            requestManager.resumeRequests();
        } else {
            requestManager.pauseRequests();
        }
    }

    public void handleScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
