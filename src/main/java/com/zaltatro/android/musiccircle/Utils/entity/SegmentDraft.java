/*
 * Gson-mapped time and count, which toSegmentInfo copies into a new SegmentInfo; label has no
 * annotation, so Gson uses its field name, and it is not copied.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 转化成 SegmentInfo
 */

public class SegmentDraft {
    @SerializedName(value = "t")
    public long time;

    @SerializedName(value = "n")
    public int count;

    public String label;

    public SegmentInfo toSegmentInfo() {
        SegmentInfo out = new SegmentInfo();
        out.time = time;
        out.count = count;
        return out;
    }
}
