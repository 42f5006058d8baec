package com.zaltatro.common.player.base;

import com.zaltatro.common.player.kugouplayer.FileSegment;
import com.zaltatro.common.player.kugouplayer.MediaMerge;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the merges of recorded pieces into one song file, one at a time: a new merge replaces the
 * one still running, and clear drops it.
 */
public class ItemInfo {
    private static MediaMerge current;

    /** Merges segments, in order on the song's time line, into destPath. */
    public static synchronized void mergeSegments(String destPath, List<FileSegment> segments, MediaMerge.MergeSegmentListener listener) {
        clear();
        current = new MediaMerge(destPath, new ArrayList<>(segments));
        current.setListener(listener);
        current.start();
    }

    /**
     * Merges the pieces of a segue (the original record, the accompaniment between, the new
     * voice) into destPath; extra, when given, is laid under them as a further segment.
     */
    public static synchronized void mergeSegueSegments(String destPath, List<FileSegment> segments, FileSegment extra, MediaMerge.MergeSegmentListener listener) {
        List<FileSegment> all = new ArrayList<>(segments);
        if (extra != null) {
            all.add(extra);
        }
        mergeSegments(destPath, all, listener);
    }

    /** Drops the merge that is running, if any. */
    public static synchronized void clear() {
        if (current != null) {
            current.release();
            current = null;
        }
    }
}
