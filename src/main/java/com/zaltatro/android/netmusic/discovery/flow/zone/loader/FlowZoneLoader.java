package com.zaltatro.android.netmusic.discovery.flow.zone.loader;

import com.zaltatro.android.netmusic.discovery.flow.protocol.FlowResultBuilder;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserPrefs;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * Asks the server where the zone entry that the user last saw (its fdid) now stands in the feed:
 * {"status":1,"data":{"position":n}}. Blocks: call it off the main thread.
 */
public class FlowZoneLoader {

    /** The zone's address; the first commit doesn't give it, so a placeholder host stands in. */
    public static final ConfigKey URL = new ConfigKey("listen.flow.zone_url");
    static final String DEFAULT_URL = "http://flow.music.example/v1/zone/position";

    /** Status 1 when the server answered; position -1 when the entry has no place. */
    public static class FlowZoneState {
        public int status;
        public int position = -1;
    }

    public FlowZoneState load(int fdid) {
        FlowZoneState state = new FlowZoneState();
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.put("userid", UserPrefs.getValidUserId());
        params.put("fdid", fdid);
        try {
            JSONObject json = FlowResultBuilder.send("GET", URL, DEFAULT_URL, params);
            state.status = json.optInt("status");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                state.position = data.optInt("position", -1);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
            state.status = 0;
        }
        return state;
    }
}
