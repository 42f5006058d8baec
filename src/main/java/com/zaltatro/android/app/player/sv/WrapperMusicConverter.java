package com.zaltatro.android.app.player.sv;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** The song of a queued wrapper as a KGMusic, e.g. to download what plays. */
public final class WrapperMusicConverter {

    private WrapperMusicConverter() {
    }

    /**
     * The wrapper's song; with copy, a copy of it, so that the caller may change it without touching
     * the queue's song. Null for no wrapper or a wrapper that holds only a file.
     */
    public static KGMusic toKGMusic(KGMusicWrapper wrapper, boolean copy) {
        KGMusic music = wrapper == null ? null : wrapper.getKGMusic();
        if (music == null) {
            return null;
        }
        return copy ? KGMusic.fromMusic(music) : music;
    }
}
