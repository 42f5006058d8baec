/*
 * Gson-mapped reply to an action: each field reads a JSON string under the short key in its
 * annotation. A key missing from the JSON leaves its field null, including replyNum and likeNum.
 */
package com.zaltatro.android.musiccircle.Utils.entity;

import com.google.gson.annotations.SerializedName;

/**
 *  动作返回参数
 */
public class ActionReplyInfo {

    @SerializedName(value = "r")
    public String result;

    @SerializedName(value = "action")
    public String action;

    @SerializedName(value = "a")
    public String value;

    @SerializedName(value = "fo")
    public String forward;

    @SerializedName(value = "svar1")
    public String extra1;

    @SerializedName(value = "svar2")
    public String extra2;

    @SerializedName(value = "svar3")
    public String extra3;

    @SerializedName(value = "replynum")
    public String replyNum;

    @SerializedName(value = "likenum")
    public String likeNum;
}
