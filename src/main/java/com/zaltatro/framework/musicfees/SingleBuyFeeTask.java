package com.zaltatro.framework.musicfees;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;

import java.util.List;

/** The fee check of a download that the user buys song by song. */
public class SingleBuyFeeTask extends DownloadListFeeTask {
    public SingleBuyFeeTask(List<KGSong> songs, Bundle args) {
        super(songs, args, false);
    }

    /** Queued even without songs: the purchase is judged from its arguments. */
    @Override
    public boolean canQueue() {
        return true;
    }
}
