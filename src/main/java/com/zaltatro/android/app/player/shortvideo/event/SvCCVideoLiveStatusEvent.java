package com.zaltatro.android.app.player.shortvideo.event;

import com.zaltatro.android.app.player.shortvideo.entity.SvLiveV2Entity;

/** A short video author's live state came back; the live preview refreshes when it is its author's. */
public class SvCCVideoLiveStatusEvent {
    public final SvLiveV2Entity.DataBean mLiveStatus;

    public SvCCVideoLiveStatusEvent(SvLiveV2Entity.DataBean liveStatus) {
        this.mLiveStatus = liveStatus;
    }
}
