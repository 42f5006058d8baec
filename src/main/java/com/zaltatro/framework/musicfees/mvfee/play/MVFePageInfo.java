/*
 * Hands the load-reporting code a fixed page id and context as a LoadCallback; it accepts the
 * failure, attach and content-shown notifications and does nothing with them.
 */
package com.zaltatro.framework.musicfees.mvfee.play;

import android.content.Context;

import com.zaltatro.common.loadinfo.LoadCallback;

/**
 * 提供页面ID和上下文的加载回调
 *
 */
public class MVFePageInfo implements LoadCallback {
    /**
     * The page id is returned unchanged by getPageId; the fragment delegate passes the value it
     * gets from PageIdHelper.
     */
    private int pageId;
    private Context context;


    public MVFePageInfo(int pageId, Context context) {
        super();
        this.pageId = pageId;
        this.context = context;
    }


    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onLoadFailedWithMessage(String message) {

    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onContentShown() {

    }

}
