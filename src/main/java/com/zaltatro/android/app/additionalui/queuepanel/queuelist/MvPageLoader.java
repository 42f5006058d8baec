package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

/**
 * A queue played from a channel (source 1023): shown with the channel's name; it has no page to
 * open.
 */
public class MvPageLoader extends QueueItem {
    public MvPageLoader(Context context) {
        super(context);
    }

    @Override
    public String getTypeName() {
        return queueInfo == null || queueInfo.title == null ? "" : queueInfo.title;
    }

    @Override
    protected String getTitle() {
        return "\u9891\u9053";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public boolean isOnlineList() {
        return true;
    }
}
