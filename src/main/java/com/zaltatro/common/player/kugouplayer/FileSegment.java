package com.zaltatro.common.player.kugouplayer;

/**
 * One piece of a merge: a file, the span [startms, endms] of the song it covers, and where in the
 * file that span begins (offsetms). An accompany piece is the accompaniment, not a recording.
 */
public class FileSegment {
    public String path;
    public boolean accompany;
    public long startms;
    public long endms;
    public long offsetms;
    /** 1 for a piece that already holds the sung song (voice and accompaniment), else 0. */
    public int mixed;

    public FileSegment(String path) {
        this(path, false, 0, 0, 0);
    }

    public FileSegment(String path, boolean accompany, long startms, long endms, long offsetms) {
        this(path, accompany, startms, endms, offsetms, 0);
    }

    public FileSegment(String path, boolean accompany, long startms, long endms, long offsetms, int mixed) {
        this.path = path;
        this.accompany = accompany;
        this.startms = startms;
        this.endms = endms;
        this.offsetms = offsetms;
        this.mixed = mixed;
    }
}
