package com.zaltatro.framework.musicfees;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/** The fee check of encrypted local files to be upgraded to a plain mp3 download. */
public class LocalUpgradeFeeTask extends DownloadListFeeTask {
    public LocalUpgradeFeeTask(List<KGSong> songs, Bundle args) {
        super(songs, args, false);
    }

    /** Queued even without songs: the upgrade is judged from its arguments. */
    @Override
    public boolean canQueue() {
        return true;
    }
}
