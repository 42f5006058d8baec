/*
 * Mutable holder whose toTimedSegment copies from and time, puts count into bitrate and drops
 * name.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

public class TimeSpanBuilder {
    public String name;
    public String from;
    public long time;
    public int count;

    public TimedSegment toTimedSegment() {
        TimedSegment out = new TimedSegment();
        out.from = from;
        out.time = time;
        out.bitrate = count;
        return out;
    }
}
