/*
 * Reports statistics events through UmsAgent. The two shorter report methods fill in empty maps
 * and delegate to reportWithParamsAndExtras, which adds a default listpg_type, turns the
 * parameters into one escaped JSON-like string and logs it before sending. The default listpg_type
 * is shared static state, and setDefaultListPgType changes it for all later reports.
 */
package com.zaltatro.fanxing.pro.imp.subscribe;

import android.content.Context;

import com.zaltatro.fanxing.ums.UmsAgent;
import com.zaltatro.fanxing.util.FxLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class SubscribeStatisticsHelper {
    private static String defaultListPgType = "kgkan";

    public static void setDefaultListPgType(String value) {
        defaultListPgType = value;
    }

    public static void report(Context context, String eventName) {
        reportWithParams(context, eventName, new HashMap<>());
    }

    public static void reportWithParams(Context context, String eventName, Map<String, String> map) {
        reportWithParamsAndExtras(context, eventName, map, new LinkedHashMap<>());
    }

    public static void reportWithParamsAndExtras(Context context, String eventName, Map<String, String> map, Map<String, String> extraParams) {
        if (map == null) {
            map = new HashMap<>();
        }
        // A caller's own listpg_type is kept and only a missing key gets the default; the caller's
        // map is changed in place.
        if (!map.containsKey("listpg_type")) {
            map.put("listpg_type", defaultListPgType);
        }
        String p1value = buildParamJson(map);
        FxLog.log("MySubscribeStatisticsHelper", "key:" + eventName + "  p1Value:" + p1value);
        // The built string goes in the fourth argument, with empty strings in the other text
        // arguments and extraParams passed through.
        UmsAgent.onEventWithAllParams(context, eventName, "", p1value, "", "", extraParams);
    }

    // Builds a JSON object string with escaped quotes from the parameters
    private static String buildParamJson(Map<String, String> parmMap) {
        if (parmMap == null || parmMap.size() <= 0) {
            return "{}";
        }
        StringBuilder sbJson = new StringBuilder();
        sbJson.append("{");
        try {
            for (Map.Entry<String, String> entry : parmMap.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Each quote is written as a backslash and a quote, so a map {a=b} gives
                // {\"a\":\"b\"} with the backslashes kept in the text.
                sbJson.append("\\\"");
                sbJson.append(key);
                sbJson.append("\\\":");
                sbJson.append("\\\"");
                sbJson.append(value);
                sbJson.append("\\\",");
            }
            // Removes the comma after the last pair; the early return above ensures there is at
            // least one pair.
            sbJson.deleteCharAt(sbJson.length() - 1);
        } catch (Exception e) {
        }
        sbJson.append("}");
        return sbJson.toString();
    }
}
