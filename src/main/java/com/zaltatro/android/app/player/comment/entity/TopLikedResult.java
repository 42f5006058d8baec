package com.zaltatro.android.app.player.comment.entity;

import com.zaltatro.android.app.common.comment.entity.CmtMidDiversionResult;

/** A user's most liked comments: status 1 with the comments as an attention card. */
public class TopLikedResult {
    private int status;
    private CmtMidDiversionResult.AttentionBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public CmtMidDiversionResult.AttentionBean getData() {
        return data;
    }

    public void setAttention(CmtMidDiversionResult.AttentionBean attention) {
        this.data = attention;
    }
}
