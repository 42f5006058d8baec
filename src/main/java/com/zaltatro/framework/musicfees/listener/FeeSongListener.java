package com.zaltatro.framework.musicfees.listener;

import com.zaltatro.framework.musicfees.entity.FeePlayResult;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** Hears how the fee check of a song about to play came out. */
public interface FeeSongListener {
    /**
     * @param success whether the song may play
     * @return true when the listener took care of the result (the others are not asked)
     */
    boolean onPlaySongResult(boolean success, KGMusicWrapper musicWrapper, FeePlayResult result);
}
