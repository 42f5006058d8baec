/*
 * Decodes a target's unified URL, a Base64 string holding a JSON object, into a JSONObject. It
 * substitutes an empty object when the URL is null, not valid Base64 or not valid JSON, so callers
 * can use opt reads without null checks.
 */
package com.zaltatro.android.adjump;

import android.text.TextUtils;
import android.util.Base64;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdUnifiedUrlParser {

    protected static boolean isUnifiedUrlValid(AdJumpTarget urlStander) {
        if (TextUtils.isEmpty(urlStander.getUnifiedUrl())) {
            DebugLog.debug("AdUnifiedUrlChecker", "UnifiedUrl null");
            return false;
        }
        return true;
    }

    public static JSONObject parseJumpJson(AdJumpTarget stander) {
        JSONObject json = null;
        if (stander.getUnifiedUrl() == null) {
            return AdUnifiedUrlParser.emptyJson();
        }
        json = AdUnifiedUrlParser.decodeJson(stander.getUnifiedUrl());
        return json;
    }

    /**
     * Unlike parseJumpJson, does no null check, so callers must pass a non-null string.
     */
    protected static JSONObject parseJson(String unifiedUrl) {
        return decodeJson(unifiedUrl);
    }

    /**
     * Bytes go through the platform default charset in both directions. Bad Base64 and bad JSON
     * both end in a new empty object, so the result is never null.
     */
    private static JSONObject decodeJson(String unifiedUrl) {
        byte[] decodedBytes = null;
        try {
            decodedBytes = Base64.decode(unifiedUrl.getBytes(), Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            DebugLog.printException(e);
            return emptyJson();
        }
        String decodeStr;
        decodeStr = new String(decodedBytes);
        JSONObject tempJson;
        try {
            tempJson = new JSONObject(decodeStr);
        } catch (JSONException e) {
            e.printStackTrace();
            tempJson = emptyJson();
        }

        return tempJson;
    }

    public static JSONObject emptyJson() {
        return new JSONObject();
    }

    /**
     * Returns true for an empty key list.
     */
    protected static boolean hasAllKeys(JSONObject jsonData, String... params) {
        for (String key : params) {
            if (!jsonData.has(key)) {
                return false;
            }
        }
        return true;
    }

}
