/*
 * Gson-mapped time, source and count; count keeps its default of 1 when "n" is missing.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

public class RepeatedTimeSpan {
    @SerializedName(value = "t")
    public long time;

    @SerializedName(value = "f")
    public String from;

    @SerializedName(value = "n")
    public int count = 1;
}
