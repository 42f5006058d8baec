package com.zaltatro.android.app.player.shortvideo.ccvideo.entity;

import com.zaltatro.android.app.player.shortvideo.entity.SvVideoInfoEntity;

/**
 * An ad video placed into a CC video at s_time; startAt is its start time, -1 when it has none.
 */
public class SvCCVideoAdEntity extends SvCCSegmentVideoInfo {
    public int id;
    public long startAt = -1;
    private SvVideoInfoEntity.DataBean adVideoInfo;

    public int getId() {
        return id;
    }

    public long getStartAt() {
        return startAt;
    }

    public SvVideoInfoEntity.DataBean getAdVideoInfo() {
        return adVideoInfo;
    }

    public void setAdVideoInfo(SvVideoInfoEntity.DataBean adVideoInfo) {
        this.adVideoInfo = adVideoInfo;
    }
}
