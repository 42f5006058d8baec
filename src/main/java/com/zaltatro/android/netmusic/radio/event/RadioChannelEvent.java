package com.zaltatro.android.netmusic.radio.event;

import com.zaltatro.android.common.entity.Channel;

/** Posted on the event bus when a radio channel was refreshed or picked, so that lists mark it. */
public class RadioChannelEvent {
    public final Channel channel;

    public RadioChannelEvent(Channel channel) {
        this.channel = channel;
    }
}
