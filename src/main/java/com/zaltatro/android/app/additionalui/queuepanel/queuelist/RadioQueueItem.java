package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

/**
 * A queue played from a radio (source 1013): shown with the radio's name; this version has no
 * radio page to open.
 */
public class RadioQueueItem extends QueueItem {
    public RadioQueueItem(Context context) {
        super(context);
    }

    @Override
    public String getTypeName() {
        return queueInfo == null || queueInfo.title == null ? "" : queueInfo.title;
    }

    @Override
    protected String getTitle() {
        return "\u7535\u53f0";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isOnlineList() {
        return true;
    }

    @Override
    public String getPathKey() {
        return super.getPathKey() + "/\u7535\u53f0";
    }
}
