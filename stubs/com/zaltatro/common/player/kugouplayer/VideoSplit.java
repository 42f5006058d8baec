package com.zaltatro.common.player.kugouplayer;

import android.media.MediaExtractor;
import android.media.MediaFormat;

/**
 * Stand-in for the video splitter of the native player library (libkgplayer), which can't be had:
 * the app only opens a video with it to learn its length, which this reads through Android's own
 * MediaExtractor (the longest track's duration).
 */
public class VideoSplit {
    private MediaExtractor extractor;
    private long durationMs;

    public static VideoSplit create() {
        return new VideoSplit();
    }

    /** Opens the video at path; false, with a duration of 0, when it can't be read. */
    public boolean open(String path) {
        release();
        durationMs = 0;
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    durationMs = Math.max(durationMs, format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
            }
            return true;
        } catch (Exception e) {
            release();
            return false;
        }
    }

    /** The opened video's length in ms; 0 before open or when it can't be read. */
    public long getDurationMs() {
        return durationMs;
    }

    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }
}
