/*
 * Holds the single KGMusic given at construction and returns it unchanged.
 */
package com.zaltatro.android.mymusic.playlist.copyright;

import com.zaltatro.android.common.entity.KGMusic;

public class CopyrightMusic {
    private KGMusic music;

    public CopyrightMusic(KGMusic music) {
        this.music = music;
    }

    public KGMusic getMusic() {
        return music;
    }


}
