package com.zaltatro.framework.musicfees;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.filemanager.entity.KGFile;

/** The ringtone check for a song that may already be on the device as a file. */
public class RingtoneFeeV2Task extends RingtoneFeeTask {
    private final KGFile file;

    public RingtoneFeeV2Task(KGSong song, KGFile file) {
        super(song);
        this.file = file;
    }

    public KGFile getFile() {
        return file;
    }
}
