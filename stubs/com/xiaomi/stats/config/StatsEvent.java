/* Stand-in for the Mi push SDK's base stats record, which can't be had here: the app a record belongs to, as JSON. */
package com.xiaomi.stats.config;

import org.json.JSONException;
import org.json.JSONObject;

public class StatsEvent {
    public String appId;
    public String packageName;

    public JSONObject toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("appId", appId == null ? "" : appId);
            object.put("packageName", packageName == null ? "" : packageName);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }

    /** The key the record is kept under: its app. */
    public String getKey() {
        return appId;
    }
}
