package com.zaltatro.android.common.utils;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.player.queue2.QueueInfoEntity;

/**
 * The texts that tell where a channel's (radio's) songs come from.
 */
public class ChannelUtil {
    /** The source path of the songs of a channel: "电台/" and the channel's name. */
    public static String getSourcePath(Channel channel) {
        return "电台/" + (channel == null || channel.getChannelName() == null ? "" : channel.getChannelName());
    }

    /** The queue's key as its songs carry it (a singer radio's {"title", "id"} JSON). */
    public static String format(QueueInfoEntity queue) {
        return queue == null ? "" : queue.getPageCacheKey();
    }

    /** The queue as the JSON text that the queue keeps it in (its fields and ext_info); "" for none. */
    public static String toJson(QueueInfoEntity queue) {
        return queue == null ? "" : queue.toJson().toString();
    }
}
