package com.zaltatro.android.share.entity;

import java.util.List;

/** The share mission's week: one entry a day, shown on the song share panel. */
public class ShareMissionEntity {
    private List<ShareMissionItemEntity> data;

    public List<ShareMissionItemEntity> getData() {
        return data;
    }
}
