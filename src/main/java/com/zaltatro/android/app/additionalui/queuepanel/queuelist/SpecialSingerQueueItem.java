package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

/**
 * A singer's songs played as a special radio (source 1016 with a radio): opens the singer's page
 * as a singer's queue does, tagged as a radio.
 */
public class SpecialSingerQueueItem extends SingerQueueItem {
    public SpecialSingerQueueItem(Context context) {
        super(context);
    }

    @Override
    public String getLabel() {
        return "\u6b4c\u624b\u7535\u53f0";
    }
}
