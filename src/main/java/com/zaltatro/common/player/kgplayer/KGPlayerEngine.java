package com.zaltatro.common.player.kgplayer;

import android.content.Context;

/**
 * The plain (not extended) player engine: KGPlayer's MediaPlayer playback, reached by the
 * managers through KGPlayerEngineAdapter for its effects.
 */
public class KGPlayerEngine extends KGPlayer {
    public KGPlayerEngine(Context context) {
        super(context);
    }
}
