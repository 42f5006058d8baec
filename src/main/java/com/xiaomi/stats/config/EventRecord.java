/*
 * Adds an event's id, type, time and content to the JSON object built by StatsEvent.toJson, and
 * takes its key unchanged from StatsEvent.
 */
package com.xiaomi.stats.config;

import com.xiaomi.common.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class EventRecord extends StatsEvent {

    public String eventId;
    public int eventType;
    public long eventTime;
    public String eventContent;

    @Override
    public JSONObject toJson() {
        try {
            JSONObject object = super.toJson();
            if (object == null) {
                return null;
            }
            object.put("eventId", eventId);
            object.put("eventType", eventType);
            object.put("eventTime", eventTime);
            // A null content is written as an empty string, so the key is always present.
            object.put("eventContent", eventContent == null ? "" : eventContent);
            return object;
        } catch (JSONException e) {
            Logger.log(e);
        }

        return null;
    }

    @Override
    public String getKey() {
        return super.getKey();
    }


}
