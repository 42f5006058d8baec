package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

/**
 * A queue played from one song (sources 1017 and 1021): shown with the song's name; it has no
 * page to open.
 */
public class AlbumQueueItem extends QueueItem {
    public AlbumQueueItem(Context context) {
        super(context);
    }

    @Override
    public String getTypeName() {
        return queueInfo == null || queueInfo.title == null ? "" : queueInfo.title;
    }

    @Override
    protected String getTitle() {
        return "\u5355\u66f2";
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public String getPathKey() {
        return super.getPathKey() + "/\u5355\u66f2";
    }
}
