package com.zaltatro.fanxing.shortvideo.player.mvp.cache;

/**
 * Asks the listen page to scroll its header away, so the short-video list can bring the video
 * the player moved to (playEvent) to the top.
 */
public class SvTingHeaderScrollEvent {

    public final SvPlayChangeEvent playEvent;

    public SvTingHeaderScrollEvent(SvPlayChangeEvent playEvent) {
        this.playEvent = playEvent;
    }
}
