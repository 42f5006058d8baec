/*
 * Gson-mapped time and count under keys "t" and "n", filled by SegmentDraft.toSegmentInfo.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

public class SegmentInfo {

    @SerializedName(value = "t")
    public long time;

    @SerializedName(value = "n")
    public int count;
}
