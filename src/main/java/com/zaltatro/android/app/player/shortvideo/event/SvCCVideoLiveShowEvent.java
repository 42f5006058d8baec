package com.zaltatro.android.app.player.shortvideo.event;

/** The live preview of a short video's author (userid) was shown (isShowLive) or hidden. */
public class SvCCVideoLiveShowEvent {
    public final boolean isShowLive;
    public final long userid;

    public SvCCVideoLiveShowEvent(boolean isShowLive, long userid) {
        this.isShowLive = isShowLive;
        this.userid = userid;
    }
}
