package com.zaltatro.shortvideo.media.common;

/** One video frame on its way through the effect filters; a filter may swap its texture for its own output. */
public class MediaData {
    /** The frame's texture; -1 when there is none. */
    public int mTextureId = -1;
    /** Which of the edited sources the frame comes from. */
    public int mSourceIndex;
    public long mTimestampMs;
}
