package com.zaltatro.android.netmusic.discovery.flow.zone.moments.entity;

import com.zaltatro.android.netmusic.discovery.flow.zone.moments.feed.holder.ItemTag;
import com.zaltatro.common.entity.AudioQuality;

/** One quality that an MV can be played in, as a row of the quality list; the row carries it as its tag. */
public class QualityItem extends ItemTag {

    public final AudioQuality quality;

    public QualityItem(AudioQuality quality) {
        super(quality);
        this.quality = quality;
    }
}
