package com.zaltatro.shortvideo.statistics;

import com.zaltatro.common.utils.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The extra field of the short-video statistics: key and value pairs written as one JSON object.
 */
public class SVStatisticsUtil {

    /** keyValues holds key, value, key, value ...; a key without a value is left out. */
    public static String getStatisticsJson(String... keyValues) {
        JSONObject json = new JSONObject();
        if (keyValues != null) {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                try {
                    json.put(keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
                } catch (JSONException e) {
                    DebugLog.printException(e);
                }
            }
        }
        return json.toString();
    }
}
