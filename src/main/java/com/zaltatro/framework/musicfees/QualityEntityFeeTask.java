package com.zaltatro.framework.musicfees;

import com.zaltatro.framework.musicfees.entity.FeeEntity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** The quality check for super or highest quality that a VIP entry starts, with its fee entity. */
public class QualityEntityFeeTask extends SingleFeeTask {
    public QualityEntityFeeTask(KGMusicWrapper wrapper, String from, int quality, boolean isPlaying) {
        super(wrapper, from, quality, isPlaying);
    }

    public void setFeeEntity(FeeEntity entity) {
        setFeeInfo(entity);
    }

    public FeeEntity getFeeEntity() {
        return feeInfo;
    }
}
