package com.zaltatro.framework.musicfees.vip;

import com.zaltatro.android.common.entity.KGMusic;

/**
 * Asks the main screen to download a song in a VIP quality, picked on a VIP page: type 2 is such a
 * download (the song is checked for an earlier download first), quality the quality level picked.
 */
public class VipDownloadEvent {
    private final int type;
    private final KGMusic music;
    private final int quality;

    public VipDownloadEvent(int type, KGMusic music, int quality) {
        this.type = type;
        this.music = music;
        this.quality = quality;
    }

    public int getType() {
        return type;
    }

    public KGMusic getMusic() {
        return music;
    }

    public int getQuality() {
        return quality;
    }
}
