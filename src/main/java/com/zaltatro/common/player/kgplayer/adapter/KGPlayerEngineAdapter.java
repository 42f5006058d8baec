package com.zaltatro.common.player.kgplayer.adapter;

import com.zaltatro.common.player.kgplayer.KGPlayerEngine;

/** PlaybackAdapter of the plain player engine. */
public class KGPlayerEngineAdapter extends PlaybackAdapter {
    public KGPlayerEngineAdapter(KGPlayerEngine player) {
        super(player);
    }
}
