/*
 * Lets a page show a load's outcome: LoadInfo calls it to show failures or shown content, and to
 * fetch the page's context and page id.
 */
package com.zaltatro.common.loadinfo;

import android.content.Context;

/**
 * 绑定UI
 */
public interface LoadCallback {

    /**
     * 显示加载失败
     */
    void onLoadFailed();

    /**
     * 显示带有message的加载失败
     *
     * @param message message
     */
    void onLoadFailedWithMessage(String message);

    Context getContext();

    int getPageId();

    void onContentShown();

    void onAttached();
}
