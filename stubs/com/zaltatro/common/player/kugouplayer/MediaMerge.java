package com.zaltatro.common.player.kugouplayer;

import java.util.List;

/**
 * Stand-in for the native media merger of the player library (libkgplayer), which can't be had:
 * it decodes the segments, lays them on one time line and encodes them to one file. With no
 * native library in this build a merge can't start; start reports completion with result -1.
 */
public class MediaMerge {

    public interface MergeSegmentListener {
        void onUpdate(MediaMerge mediaMerge, int percent);

        /** result 0 when the merged file was written, another value on failure. */
        void onCompletion(MediaMerge mediaMerge, int result);
    }

    private final String destPath;
    private final List<FileSegment> segments;
    private MergeSegmentListener listener;

    public MediaMerge(String destPath, List<FileSegment> segments) {
        this.destPath = destPath;
        this.segments = segments;
    }

    public void setListener(MergeSegmentListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (listener != null) {
            listener.onCompletion(this, -1);
        }
    }

    public void release() {
        listener = null;
    }
}
