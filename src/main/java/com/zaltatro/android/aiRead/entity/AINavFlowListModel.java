package com.zaltatro.android.aiRead.entity;

import com.zaltatro.android.aiRead.playmgr.KGAIOpusData;
import com.zaltatro.android.common.entity.INotObfuscateEntity;

import java.util.List;

/**
 * The AI-read works of the AI-read main page's feed (status 1 is success).
 */
public class AINavFlowListModel implements INotObfuscateEntity {
    private int status;
    private List<KGAIOpusData> data;

    public int getStatus() {
        return status;
    }

    public List<KGAIOpusData> getData() {
        return data;
    }

    /** A success that holds works. */
    public boolean isValid() {
        return status == 1 && data != null && !data.isEmpty();
    }

    /** A success that holds none. */
    public boolean isEmpty() {
        return status == 1 && (data == null || data.isEmpty());
    }
}
