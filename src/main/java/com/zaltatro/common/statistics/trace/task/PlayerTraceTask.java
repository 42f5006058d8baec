package com.zaltatro.common.statistics.trace.task;

import android.content.Context;

import com.zaltatro.common.statistics.trace.StatisticsItem;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * A trace record of the player page: besides the event's own fields it carries the playing song's
 * name (sn), hash (sh) and duration, and
 * the singer or item it concerns.
 */
public class PlayerTraceTask extends EasyTraceTask {

    public PlayerTraceTask(Context context, StatisticsItem item) {
        super(context, item);
    }

    public PlayerTraceTask setDisplayName(String displayName) {
        setSn(displayName);
        return this;
    }

    public PlayerTraceTask setHash(String hash) {
        setSh(hash);
        return this;
    }

    public PlayerTraceTask setDuration(String duration) {
        setCustom("duration", duration);
        return this;
    }

    /** The singer of the song shown (an id, "-1" for none). */
    public PlayerTraceTask setSingerId(String singerId) {
        setCustom("singer_id", singerId);
        return this;
    }

    /** What the action was taken on, such as the followed singer's name. */
    public PlayerTraceTask setItem(String item) {
        setCustom("item", item);
        return this;
    }
}
