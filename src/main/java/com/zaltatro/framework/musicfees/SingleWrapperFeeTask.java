package com.zaltatro.framework.musicfees;

import com.zaltatro.common.musicfees.dispatch.QueueItem;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The fee check of one song to be played: when the answer lets it be played (whole, or its trial
 * part) it is played from its place in the queue, or inserted and played (setFeeTask); otherwise,
 * and without an answer, nothing is played.
 */
public class SingleWrapperFeeTask extends ListFeeTask {
    public SingleWrapperFeeTask(KGMusicWrapper wrapper) {
        super(new KGMusicWrapper[]{wrapper});
    }

    @Override
    protected boolean handsOnToQueue() {
        return false;
    }

    @Override
    public void onEnd() {
        super.onEnd();
        for (QueueItem<KGMusicWrapper> item : getItems()) {
            if (item.getFeeTask() != null && mayListen(item)) {
                setFeeTask(item.getFeeTask());
            }
        }
    }
}
