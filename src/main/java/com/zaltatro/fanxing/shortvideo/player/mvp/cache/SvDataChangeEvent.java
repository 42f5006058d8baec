package com.zaltatro.fanxing.shortvideo.player.mvp.cache;

import com.zaltatro.fanxing.tingtab.TingSvVideoEntity;

import java.util.List;

/**
 * Posted by the short-video player after it loaded another page of the list it was opened with,
 * so the list it came from (mFrom) appends the same page.
 */
public class SvDataChangeEvent {

    public final int mFrom;
    public final int mPage;
    public final boolean mHasNext;
    private final List<TingSvVideoEntity> videos;

    public SvDataChangeEvent(int from, int page, boolean hasNext, List<TingSvVideoEntity> videos) {
        this.mFrom = from;
        this.mPage = page;
        this.mHasNext = hasNext;
        this.videos = videos;
    }

    public List<TingSvVideoEntity> getTingSvTabVideos() {
        return videos;
    }
}
