/*
 * Reads a special-item message from JSON with Gson, mapping alert, msgtype and kg_specialid onto
 * private fields exposed through getters. A display time string is kept alongside and is formatted
 * only when setTimeText is called.
 */
package com.zaltatro.android.msgcenter.entity;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.msgcenter.badge.TimeUtil;

public class SpecialMsgEntity {

    @SerializedName("alert")
    @Expose
    private String alert;

    @SerializedName("msgtype")
    @Expose
    private int msgType;

    @SerializedName("kg_specialid")
    @Expose
    private long specialId;

    private String timeText;

    private String label;

    /**
     * Any exception during parsing, including malformed JSON, is caught and turned into null, so
     * callers must check the result.
     */
    public static SpecialMsgEntity fromJson3(String json3) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json3, SpecialMsgEntity.class);
        } catch (Exception ne) {
            return null;
        }
    }

    public long getSpecialId() {
        return specialId;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getAlert() {
        return alert;
    }

    public void setTimeText(long time) {
        // The timestamp is formatted with TimeUtil.formatChatTime with both flags true, and the
        // text is cached for getTimeText, which returns null until this runs.
        timeText = TimeUtil.formatChatTime(time, true, true);
    }

    public String getTimeText() {
        return timeText;
    }

    public String getLabel() {
        return label;
    }
}
