/*
 * Builds the JSON that describes a status record, and reads a smaller record back from such JSON.
 * toJSONString writes the base fields and turns null strings into empty ones. It adds isShowKing
 * as 1 or 0, and nests a kingInfo object only when productId is non-empty. fromJsonString reads
 * back only phoneNum, token, status and from, plus productId and statetag from kingInfo.
 */
package com.zaltatro.android.app.flexowebview.entitiy;

import android.text.TextUtils;

import com.zaltatro.common.business.king.KingHelper;

import org.json.JSONObject;

public class FeedBackWoFreeInfo {
    public int status;
    public int unitry3days;
    public int oldunitry3days;
    public String phoneNum;
    public String token;
    public String simno;
    public long day;
    public long month;
    public String from;
    public String productId;
    public String stateTag;
    public long kingDay;
    public long kingMonth;
    public String kingPhone;
    public int kingState;

    /**
     * Any JSON failure is swallowed, so the string still holds every key written before the
     * failure. An empty or null productId produces output with no kingInfo key at all.
     */
    public String toJSONString(){
        JSONObject json = new JSONObject();
        try {
            json.put("status",status);
            json.put("unitry3days",unitry3days);
            json.put("oldunitry3days",oldunitry3days);
            json.put("phoneNum",phoneNum==null?"":phoneNum);
            json.put("simno",simno==null?"":simno);
            json.put("token",token==null?"":token);
            json.put("day",day);
            json.put("month",month);
            json.put("isShowKing", KingHelper.isShowKing() ? 1 : 0);

            // The king fields travel only as a group, so kingPhone and stateTag may be written as
            // null-valued entries when productId alone is set.
            if (!TextUtils.isEmpty(productId)) {
                JSONObject kingJson = new JSONObject();
                kingJson.put("productId", productId);
                kingJson.put("statetag", stateTag);
                kingJson.put("kingDay", kingDay);
                kingJson.put("kingMonth", kingMonth);
                kingJson.put("kingPhone",kingPhone);
                kingJson.put("kingState",kingState);
                json.put("kingInfo", kingJson);
            }

        }catch (Exception e){ }
        return json.toString();
    }

    /**
     * Never returns null: an empty or unparsable string yields an object with default field
     * values. The day, month, simno and king day/month/phone/state fields are never read back
     * here.
     */
    public static FeedBackWoFreeInfo fromJsonString(String str) {
        final FeedBackWoFreeInfo info = new FeedBackWoFreeInfo();
        try {
            if (!TextUtils.isEmpty(str)) {
                JSONObject json = new JSONObject(str);
                info.phoneNum = json.optString("phoneNum");
                info.token = json.optString("token");
                info.status = json.optInt("status");
                info.from = json.optString("from");

                if (json.has("kingInfo")) {
                    JSONObject kingInfo = json.getJSONObject("kingInfo");
                    info.productId = kingInfo.getString("productId");
                    info.stateTag = kingInfo.getString("statetag");
                    // When kingInfo is present, status is forced to 8, overriding the value read
                    // above. If productId or statetag is missing, getString throws first, so
                    // status keeps the earlier value and stateTag stays null.
                    info.status = 8;
                }
            }
        } catch (Exception e) {
            ;
        }
        return info;
    }
}
