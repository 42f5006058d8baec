/*
 * Gson-mapped time and source under "t" and "f", the same keys TimeSpan uses.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

public class TimeSpanRecord {
    @SerializedName(value = "t")
    public long time;

    @SerializedName(value = "f")
    public String from;
}
