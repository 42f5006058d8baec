package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.framework.statistics.easytrace.EasyTraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A trace record of something that can be shared: besides the event's own fields it carries the
 * share address (in absSvar5, where the share record keeps its content address) and an extra text.
 */
public class ShareTraceTask extends EasyTraceTask {

    public ShareTraceTask(Context context, EasyTraceEvent event) {
        super(context, event);
    }

    public ShareTraceTask setShareUrl(String shareUrl) {
        setAbsSvar5(shareUrl);
        return this;
    }

    public ShareTraceTask setExtra(String extra) {
        setCustom("extra", extra);
        return this;
    }
}
