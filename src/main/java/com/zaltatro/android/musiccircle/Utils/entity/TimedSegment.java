/*
 * Gson-mapped time, source and bitrate; TimeSpanBuilder.toTimedSegment fills bitrate from its
 * count.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

public class TimedSegment {
    @SerializedName(value = "t")
    public long time;

    @SerializedName(value = "f")
    public String from;

    @SerializedName(value = "b")
    public int bitrate;
}
