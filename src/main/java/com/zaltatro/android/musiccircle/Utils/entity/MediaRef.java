package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 媒体引用
 */
public class MediaRef {
    /**
     * 媒体 id
     */
    @SerializedName(value = "mid")
    public long mediaId;

    /**
     * 媒体 hash
     */
    @SerializedName(value = "h")
    public String hash;
}
