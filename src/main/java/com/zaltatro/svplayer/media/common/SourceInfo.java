package com.zaltatro.svplayer.media.common;

/**
 * One source of the short-video player: the file or address to play, the part of it to play
 * (start and duration, seconds), its index in the play list and how to decode it.
 */
public class SourceInfo {
    public int index;
    public String mSourcePath;
    public String videoId;
    /** 0 for a video. */
    public int meidaType;
    /** Decode in hardware (MediaCodec). */
    public boolean useMediacodec;
    public float mStartTimeS;
    public float mDurationS;
    public float mTransitionDurationS;
    /** The end of this source in the whole list, seconds. */
    public float mTatalEndTimeS;

    private int moduleId;
    private int decoderType;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getDecoderType() {
        return decoderType;
    }

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }
}
