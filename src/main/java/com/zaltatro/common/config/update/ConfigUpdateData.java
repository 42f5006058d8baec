/*
 * Gson fills this paging block of a config reply from the annotated JSON keys; fetchUpdate reads
 * the profile, whether another page follows, and the cursor to send next.
 */
package com.zaltatro.common.config.update;

import com.google.gson.annotations.SerializedName;

public class ConfigUpdateData {

    @SerializedName("need_next_time")
    public boolean needNextTime;

    @SerializedName("cursor_id")
    public int cursorId;

    @SerializedName("profile")
    public String profile;

    @Override
    public String toString() {
        return "KGConfigUpdateData{" +
                "needNextTime=" + needNextTime +
                ", cursorId=" + cursorId +
                ", profile='" + profile + '\'' +
                '}';
    }
}
