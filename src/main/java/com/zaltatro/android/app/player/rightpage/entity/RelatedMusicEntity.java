package com.zaltatro.android.app.player.rightpage.entity;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * A version of the playing song listed on the right page; showVersion marks a version that the
 * row labels as such (one taken from the other versions' list).
 */
public class RelatedMusicEntity {
    public KGMusic music;
    public boolean showVersion;
    /** Its place in a related-songs list, from 1. */
    public int rank;

    public RelatedMusicEntity(KGMusic music, boolean showVersion) {
        this.music = music;
        this.showVersion = showVersion;
    }
}
