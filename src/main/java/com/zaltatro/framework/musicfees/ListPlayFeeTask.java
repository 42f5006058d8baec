package com.zaltatro.framework.musicfees;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Plays a whole cached list from its first song, with the songs that pass the fee check. */
public class ListPlayFeeTask extends ListFeeTask {
    public ListPlayFeeTask(KGMusicWrapper[] wrappers) {
        super(wrappers);
        setFeeMode(1);
        setPlayFromStart(true);
    }
}
