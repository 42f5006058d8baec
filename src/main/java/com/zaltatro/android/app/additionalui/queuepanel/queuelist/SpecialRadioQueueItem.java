package com.zaltatro.android.app.additionalui.queuepanel.queuelist;

import android.content.Context;

/**
 * A radio played as a special radio (source 1013 with a radio): as a radio, tagged as such.
 */
public class SpecialRadioQueueItem extends RadioQueueItem {
    public SpecialRadioQueueItem(Context context) {
        super(context);
    }

    @Override
    public String getLabel() {
        return "\u79c1\u4eba\u7535\u53f0";
    }
}
