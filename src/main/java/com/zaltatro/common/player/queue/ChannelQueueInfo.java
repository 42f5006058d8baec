package com.zaltatro.common.player.queue;

import com.zaltatro.common.player.queue2.QueueInfoEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.List;

/**
 * Queue built from a channel (music link source 1023). channelSongs holds the channel's songs
 * that QueueInfoFactory.createForChannel gave it; they are not serialized with the queue.
 */
public class ChannelQueueInfo extends QueueInfoEntity {
    public transient List<KGMusicWrapper> channelSongs;

    public ChannelQueueInfo() {
        musicLinkSource = 1023;
    }
}
