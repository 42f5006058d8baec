package com.zaltatro.android.netmusic.discovery.flow.zone.model;

import com.zaltatro.android.common.entity.KGMusic;

/** A karaoke work (opus) posted in a feed, with the song it sings. */
public class KtvBean extends BaseFlowBean {

    public long opusId;
    public long playerId;
    public String opusHash;
    public String opusName;
    public KGMusic music;
    /** The icon under the cover; Integer.MIN_VALUE for none. */
    public int tagIconRes = Integer.MIN_VALUE;
}
