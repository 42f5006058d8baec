package com.zaltatro.android.netmusic.discovery.adapter.common;

import android.view.View;

import com.bumptech.glide.RequestManager;

/**
 * The base of a discovery row that builds its own views: it keeps the page's image loader, and is
 * told of clicks on its views (with the listener the page gives, if any, told after the row).
 */
public abstract class BaseDiscoveryAdapter implements View.OnClickListener {
    protected RequestManager requestManager;
    protected View.OnClickListener clickListener;

    protected BaseDiscoveryAdapter(RequestManager requestManager, View.OnClickListener clickListener) {
        this.requestManager = requestManager;
        this.clickListener = clickListener;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
