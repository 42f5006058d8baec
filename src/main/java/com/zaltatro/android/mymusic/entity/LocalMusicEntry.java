package com.zaltatro.android.mymusic.entity;

import com.zaltatro.android.common.entity.LocalMusic;

/** One song of the local list, as a query of the local songs gives it back. */
public class LocalMusicEntry {
    private final LocalMusic music;

    public LocalMusicEntry(LocalMusic music) {
        this.music = music;
    }

    public LocalMusic getMusic() {
        return music;
    }
}
