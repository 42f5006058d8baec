package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

/**
 * A queue of any other source: the history shows its songs without a source row.
 */
public class FlowZoneUtils extends QueueItem {
    public FlowZoneUtils(Context context) {
        super(context);
    }
}
