package com.zaltatro.android.netmusic.discovery.flow.zone.moments.feed.holder;

import com.zaltatro.common.entity.AudioQuality;

/** The tag that a row of the quality list carries: the quality that the row stands for. */
public class ItemTag {

    public final AudioQuality data;

    public ItemTag(AudioQuality data) {
        this.data = data;
    }
}
