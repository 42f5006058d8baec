package com.zaltatro.android.audiobook.event;

import com.zaltatro.android.audiobook.entity.ProgramAlbumFeeModel;

/** Carries an album's fee information once it is loaded. */
public class FeeInfoEvent {
    private final ProgramAlbumFeeModel feeInfo;

    public FeeInfoEvent(ProgramAlbumFeeModel feeInfo) {
        this.feeInfo = feeInfo;
    }

    public ProgramAlbumFeeModel getFeeInfo() {
        return feeInfo;
    }
}
