package com.zaltatro.framework.musicfees.entity;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * How a fee check at play time came out: what kind of play it was, the song, whether it is a paid
 * song and whether the strengthened purchase dialog was shown for it.
 */
public class FeePlayResult {
    /** A play started by the user tapping a song. */
    public static final int PLAY_TYPE_CLICK = 1;
    /** A play that moved on to the next song of the queue. */
    public static final int PLAY_TYPE_NEXT = 2;

    private int playType;
    private KGMusicWrapper musicWrapper;
    private boolean feeMusic;
    private boolean strengthenDialogShown;

    public FeePlayResult(int playType, KGMusicWrapper musicWrapper) {
        this.playType = playType;
        this.musicWrapper = musicWrapper;
    }

    public int getPlayType() {
        return playType;
    }

    public KGMusicWrapper getMusicWrapper() {
        return musicWrapper;
    }

    public boolean isFeeMusic() {
        return feeMusic;
    }

    public FeePlayResult setFeeMusic(boolean feeMusic) {
        this.feeMusic = feeMusic;
        return this;
    }

    public boolean isStrengthenDialogShown() {
        return strengthenDialogShown;
    }

    public FeePlayResult setStrengthenDialogShown(boolean strengthenDialogShown) {
        this.strengthenDialogShown = strengthenDialogShown;
        return this;
    }
}
