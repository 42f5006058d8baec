package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.common.entity.INotObfuscateEntity;

/**
 * The details of one AI-read work (status 1 is success).
 */
public class AIOpusDetailModel implements INotObfuscateEntity {
    private int status;
    private KGAIOpusData data;

    public boolean isSuccess() {
        return status == 1;
    }

    public KGAIOpusData getData() {
        return data;
    }
}
