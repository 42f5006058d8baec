/*
 * Stores a list of splash ads as one JSON array string and reads it back. Each element goes
 * through SplashJsonCodec, and the bookkeeping fields that parseSplashInfo skips are restored
 * separately.
 */
package com.zaltatro.android.splash.model;

import android.text.TextUtils;

import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashListJsonCodec {

    public static String toJsonString(List<SplashAd> hm) throws JSONException {
        // An empty list becomes "", which fromJsonString turns back into an immutable empty list
        // without parsing.
        if (hm.isEmpty()) {
            return "";
        }
        JSONArray arr = new JSONArray();
        for (SplashAd info : hm) {
            arr.put(toJsonObject(info));
            if (DebugLog.DEBUG) {
                DebugLog.debug("SplashUtilV3", "splash in toJSON() : " + arr.toString());
            }
        }
        return arr.toString();
    }

    public static JSONObject toJsonObject(SplashAd splashInfo) throws JSONException {
        return SplashJsonCodec.toJsonObject(splashInfo);
    }

    public static List<SplashAd> fromJsonString(String str) throws JSONException {
        if (TextUtils.isEmpty(str)) {
            return Collections.emptyList();
        }
        JSONArray arr = new JSONArray(str);
        List<SplashAd> ll = new ArrayList<SplashAd>();
        for (int i = 0; i < arr.length(); i++) {
            // getJSONObject throws JSONException for an element that is not an object. Entries
            // written by toJsonString always carry "id", so parseSplashInfo returns a SplashAd for
            // them.
            JSONObject obj = arr.getJSONObject(i);
            SplashAd sp = SplashJsonCodec.parseSplashInfo(obj);
            sp.setTimeStamp(obj.optLong("ts"));
            sp.setTodayShowCount(obj.optInt("todayHaveShow"));
            sp.setLastShowTime(obj.optLong("lastShowTime"));
            sp.setDiscard(obj.optBoolean("isDiscard"));
            sp.setPreloaded(obj.optBoolean("oneShotWidgetClose"));
            ll.add(sp);
            if (DebugLog.DEBUG) {
                DebugLog.debug("SplashUtilV3", "splash int toList(): " + sp);
            }
        }
        return ll;
    }

}
