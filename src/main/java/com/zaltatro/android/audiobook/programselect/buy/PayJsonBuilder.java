/*
 * Serializes a pay request to a JSON string with fixed type and client fields, the caller's token,
 * business type and two nested objects, and the current user id from UserPrefs.
 */
package com.zaltatro.android.audiobook.programselect.buy;

import com.zaltatro.common.environment.UserPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买
 */
public class PayJsonBuilder {

    public static String buildPayJson(JSONObject bizPayJson, JSONObject bizContentJson, String token,String bizType) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", 1);
            json.put("clienttype", "Android");
            json.put("token", token);
            json.put("userid", UserPrefs.getValidUserId()+"");
            json.put("biz_type", bizType);
            json.put("biz_pay",bizPayJson);
            json.put("biz_content",bizContentJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


}
