package com.zaltatro.android.common.utils;

import android.widget.AbsListView;

import com.bumptech.glide.RequestManager;

/** A list's scroll listener that holds back its pictures' loads while the list flings, and lets them go when it stops. */
public class ImagePauseOnScrollListener implements AbsListView.OnScrollListener {

    private final RequestManager requests;

    public ImagePauseOnScrollListener(RequestManager requests) {
        this.requests = requests;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING) {
            requests.pauseRequests();
        } else {
            requests.resumeRequests();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
