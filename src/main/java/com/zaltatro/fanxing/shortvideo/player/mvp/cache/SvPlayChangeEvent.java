package com.zaltatro.fanxing.shortvideo.player.mvp.cache;

/**
 * Posted by the short-video player when it moves to another video: the entry it was opened from
 * (mFrom, the "key.from" of its arguments), the video's index in the list it was given and its id.
 */
public class SvPlayChangeEvent {

    public final int mFrom;
    public final int index;
    public final String mVideoId;

    public SvPlayChangeEvent(int from, int index, String videoId) {
        this.mFrom = from;
        this.index = index;
        this.mVideoId = videoId;
    }
}
