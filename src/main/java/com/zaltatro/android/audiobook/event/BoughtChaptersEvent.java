package com.zaltatro.android.audiobook.event;

import com.zaltatro.framework.musicfees.audiobook.AudioBookSelectListPayInfoEntity;

import java.util.ArrayList;
import java.util.List;

/** Posted once chapters were bought (with tickets or coins): the chapters now owned. */
public class BoughtChaptersEvent {
    private final List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> boughtList;

    public BoughtChaptersEvent(List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> boughtList) {
        this.boughtList = boughtList == null
                ? new ArrayList<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo>() : boughtList;
    }

    /** Never null. */
    public List<AudioBookSelectListPayInfoEntity.DataBean.AudioBookInfo> getBoughtList() {
        return boughtList;
    }
}
