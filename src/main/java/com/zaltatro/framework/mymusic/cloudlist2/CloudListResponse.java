/*
 * Holds a cloud list response as Gson maps it: entry count, current and previous list version, and
 * the raw info entries.
 */
package com.zaltatro.framework.mymusic.cloudlist2;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CloudListResponse {

    @SerializedName("count")
    private int count;
    @SerializedName("list_ver")
    private int listVer;
    @SerializedName("pre_list_ver")
    private int preListVer;
    @SerializedName("info")
    private List<Object> info;

    public int getCount() {
        return count;
    }

    public int getListVer() {
        return listVer;
    }

    public int getPreListVer() {
        return preListVer;
    }

    public List<Object> getInfo() {
        return info;
    }
}
