package com.zaltatro.shortvideo.media.effect.map;

import android.graphics.Typeface;

import com.zaltatro.shortvideo.media.effect.BaseParam;

/** The settings of the map overlay (MapFilter): the run's totals, the overlays' images and the video's timing. */
public class MapParam extends BaseParam {
    public int mSurfaceWidth;
    public int mSurfaceHeight;
    /** The font of the counters' digits. */
    public Typeface mTypeface;
    public String mDurationTimeImgPath;
    public String mSpeedImgPath;
    public String mStepSpeedImgPath;
    public String[] mNoteImgPathArray;
    public String mMusicName;
    public float mSumDistance;
    public long mSumStepTime;
    public String mSpeedContent;
    public int mSumStep;
    /** The video's length (ms) over which the counters run up to their totals. */
    public long mSumVideoTime;
    /** Frames before this time (ms) pass unchanged; a negative value turns the overlay off. */
    public long mOffsetTimeMs;
    /** The source whose frames pass unchanged; -1 overlays every source. */
    public int mInvalidVideoIndex = -1;

    public void copyValueFrom(MapParam other) {
        mSurfaceWidth = other.mSurfaceWidth;
        mSurfaceHeight = other.mSurfaceHeight;
        mTypeface = other.mTypeface;
        mDurationTimeImgPath = other.mDurationTimeImgPath;
        mSpeedImgPath = other.mSpeedImgPath;
        mStepSpeedImgPath = other.mStepSpeedImgPath;
        mNoteImgPathArray = other.mNoteImgPathArray;
        mMusicName = other.mMusicName;
        mSumDistance = other.mSumDistance;
        mSumStepTime = other.mSumStepTime;
        mSpeedContent = other.mSpeedContent;
        mSumStep = other.mSumStep;
        mSumVideoTime = other.mSumVideoTime;
        mOffsetTimeMs = other.mOffsetTimeMs;
        mInvalidVideoIndex = other.mInvalidVideoIndex;
    }
}
