package com.zaltatro.framework.musicfees;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The list check for free audio (source types 14 and 15, played by a user without VIP): the same
 * rules as a list, with the list's source type kept for the answer.
 */
public class ArrayFeeTask extends ListFeeTask {
    public ArrayFeeTask(KGMusicWrapper[] wrappers) {
        super(wrappers);
    }

    public int getSourceType() {
        return sourceType;
    }
}
