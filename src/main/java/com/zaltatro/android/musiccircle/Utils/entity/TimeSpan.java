/*
 * Gson-mapped time and source string under keys "t" and "f".
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

public class TimeSpan {
    @SerializedName(value = "t")
    public long time;

    @SerializedName(value = "f")
    public String from;
}
