package com.zaltatro.common.player.kgplayer.adapter;

import com.zaltatro.common.player.kgplayer.KGPlayerImpl;

/** PlaybackAdapter of the extended player. */
public class KGPlayerImplAdapter extends PlaybackAdapter {
    public KGPlayerImplAdapter(KGPlayerImpl player) {
        super(player);
    }
}
