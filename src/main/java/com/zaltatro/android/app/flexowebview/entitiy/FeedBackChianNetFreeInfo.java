package com.zaltatro.android.app.flexowebview.entitiy;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * The telecom free-flow state that a web page and the app hand each other: the card's status,
 * phone number and SIM number, and the flow left today and this month.
 */
public class FeedBackChianNetFreeInfo {
    public int status;
    public String phoneNum;
    public String simno;
    public long day;
    public long month;

    /** Null strings are written as "". A failure returns the keys put so far. */
    public String toJSONString() {
        JSONObject json = new JSONObject();
        try {
            json.put("status", status);
            json.put("phoneNum", phoneNum == null ? "" : phoneNum);
            json.put("simno", simno == null ? "" : simno);
            json.put("day", day);
            json.put("month", month);
        } catch (Exception e) {
        }
        return json.toString();
    }

    /** Empty or malformed input yields an instance with default fields. */
    public static FeedBackChianNetFreeInfo fromJsonString(String str) {
        FeedBackChianNetFreeInfo info = new FeedBackChianNetFreeInfo();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONObject json = new JSONObject(str);
                info.status = json.optInt("status");
                info.phoneNum = json.optString("phoneNum");
                info.simno = json.optString("simno");
                info.day = json.optLong("day");
                info.month = json.optLong("month");
            }
        } catch (Exception e) {
        }
        return info;
    }
}
