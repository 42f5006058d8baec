package com.zaltatro.android.mymusic.localmusic.invalid;

import com.zaltatro.android.common.entity.LocalMusic;

import java.util.List;

/** Downloaded songs whose files are gone were found: the invalid-song pages take them. */
public class InvalidMusicEvent {
    private final List<LocalMusic> musics;

    public InvalidMusicEvent(List<LocalMusic> musics) {
        this.musics = musics;
    }

    public List<LocalMusic> getMusics() {
        return musics;
    }
}
