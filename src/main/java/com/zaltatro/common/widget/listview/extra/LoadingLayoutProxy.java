package com.zaltatro.common.widget.listview.extra;

import com.zaltatro.common.widget.XCommonLoadingLayout;

/** Lets callers change the look of a pull-to-refresh header's loading view. */
public class LoadingLayoutProxy {

    private final XCommonLoadingLayout loadingLayout;

    public LoadingLayoutProxy(XCommonLoadingLayout loadingLayout) {
        this.loadingLayout = loadingLayout;
    }

    /** The loading view's type, as XCommonLoadingLayout.setViewType takes it. */
    public void setLoadingType(int type) {
        loadingLayout.setViewType(type);
    }

    /** The loading view's size, as XCommonLoadingLayout.setViewSize takes it. */
    public void setLoadingStyle(int style) {
        loadingLayout.setViewSize(style);
    }
}
