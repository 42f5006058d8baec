package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;

import java.util.Collections;

/** The fee check of a song to be set as a ringtone: it is downloaded for it. */
public class RingtoneFeeTask extends SongListFeeTask {
    protected final KGSong song;

    public RingtoneFeeTask(KGSong song) {
        super(Collections.singletonList(song), DownloadListFeeTask.BEHAVIOR_DOWNLOAD);
        this.song = song;
    }

    public KGSong getSong() {
        return song;
    }

    /** Whether the song may be had for the ringtone. */
    public boolean isAllowed() {
        return getAllowedSongs().contains(song);
    }
}
